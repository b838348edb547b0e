// Stand-in for the backend SDK's pickup method row.
package com.ce.sdk.domain.stores;

public class OrderMethods {

    private String title;
    private boolean selected;

    public OrderMethods(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
