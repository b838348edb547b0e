// Stand-in for the backend SDK's offer purchase type.
package com.ce.sdk.domain.Offers;

public enum PurchaseType {
    INTEGRATED,
    STANDALONE
}
