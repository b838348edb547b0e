// Stand-in for the backend SDK's store opening hours of one day.
package com.ce.sdk.domain.stores;

public class OrderHours {

    private String dayOfWeek;
    private String startTime;
    private String endTime;

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
