// Stand-in for the backend SDK's order option row.
package com.ce.sdk.domain.stores;

public class OrderOptionsKeys {

    private String optionName;
    private boolean selected;

    public OrderOptionsKeys(String optionName, boolean selected) {
        this.optionName = optionName;
        this.selected = selected;
    }

    public String getOptionName() {
        return optionName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
