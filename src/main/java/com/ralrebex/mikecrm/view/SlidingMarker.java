package com.ralrebex.mikecrm.view;

/**
 * Marker interface with no methods.
 */
interface SlidingMarker {
}
