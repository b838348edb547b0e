package com.ce.android.base.app.util.brand;

import com.ce.android.base.app.IncentivioAplication;

/**
 * App-wide switches that are not part of the brand contract.
 */
public class AppConfigs {

    public static boolean isFutureDates() {
        return IncentivioAplication.getIncentivioAplicationInstance().isFutureDates();
    }

    public static boolean hideQtyPicker() {
        return false;
    }

    public static IBrandProperties.PlaceClientType getPlaceClientType() {
        return IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE;
    }
}
