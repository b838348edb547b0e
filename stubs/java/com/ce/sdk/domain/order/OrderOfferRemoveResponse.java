// Stand-in for the backend SDK's order offer remove answer.
package com.ce.sdk.domain.order;

public class OrderOfferRemoveResponse {
}
