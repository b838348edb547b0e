/*
 * Declares an empty model type with no fields or methods.
 */
package com.ce.android.base.app.model;

public class DrawerMenuItem {
}
