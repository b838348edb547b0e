package com.ce.android.base.app.interfaces;

/**
 * Tells the host of a single-choice list which row was tapped.
 */
public interface IPickupMethodSelection {

    void onClickAction(int position);
}
