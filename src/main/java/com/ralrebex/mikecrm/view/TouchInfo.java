/*
 * Plain holder of a touch's index, checked flag, origin coordinates and attached data object.
 */
package com.ralrebex.mikecrm.view;

class TouchInfo {
    int index;
    boolean checked;
    float originX, originY;
    Object data;
}
