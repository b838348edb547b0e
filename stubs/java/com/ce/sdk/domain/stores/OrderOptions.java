// Stand-in for the backend SDK's store order option.
package com.ce.sdk.domain.stores;

public class OrderOptions {

    private String optionName;
    private String title;
    private String instructions;
    private String informationField;
    private String errorMessageIfInformationFieldIsEmpty;
    private int displayRank;

    public String getOptionName() {
        return optionName;
    }

    public String getTitle() {
        return title;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getInformationField() {
        return informationField;
    }

    public String getErrorMessageIfInformationFieldIsEmpty() {
        return errorMessageIfInformationFieldIsEmpty;
    }

    public int getDisplayRank() {
        return displayRank;
    }
}
