// Stand-in for the backend SDK's catalog item display info.
package com.ce.sdk.domain.mobilelist;

import java.util.List;

public class DisplayInfo {

    private String title;
    private List<String> smallImage;

    public String getTitle() {
        return title;
    }

    public List<String> getSmallImage() {
        return smallImage;
    }
}
