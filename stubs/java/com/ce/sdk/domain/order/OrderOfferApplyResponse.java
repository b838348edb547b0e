// Stand-in for the backend SDK's order offer apply answer.
package com.ce.sdk.domain.order;

public class OrderOfferApplyResponse {
}
