/*
 * Outcome of one purchase attempt, such as a refused unavailable product.
 */
package com.sellerex.titan;

class PurchaseResult {
    String productId;
    int resultCode;
    String errorMessage;
}
