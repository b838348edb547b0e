// Stand-in for the backend SDK's catalog item.
package com.ce.sdk.domain.mobilelist;

import java.util.List;

public class Item {

    private String itemId;
    private int price;
    private int maxItemSelections;
    private List<DisplayInfo> displayInfo;

    public String getItemId() {
        return itemId;
    }

    public int getPrice() {
        return price;
    }

    public int getMaxItemSelections() {
        return maxItemSelections;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }
}
