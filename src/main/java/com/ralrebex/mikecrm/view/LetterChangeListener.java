/*
 * Receives the letter string whenever SideBar's touched slot moves to a new letter.
 */
package com.ralrebex.mikecrm.view;

public interface LetterChangeListener {

    void onLetterChanged(String letter);
}
