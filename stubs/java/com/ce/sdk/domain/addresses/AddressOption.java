// Stand-in for the backend SDK's address choice row.
package com.ce.sdk.domain.addresses;

public class AddressOption {

    private String addressLine;
    private boolean selected;

    public AddressOption(String addressLine, boolean selected) {
        this.addressLine = addressLine;
        this.selected = selected;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
