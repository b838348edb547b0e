// Stand-in for the backend SDK's chosen order option.
package com.ce.sdk.domain.payment;

public class OrderOptionInfo {

    private String optionName;
    private String information;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
