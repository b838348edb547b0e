// Stand-in for the backend SDK's store display info.
package com.ce.sdk.domain.stores;

public class DisplayInfo {

    private String title;
    private String shortDescription;
    private String smallImage;

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getSmallImage() {
        return smallImage;
    }
}
