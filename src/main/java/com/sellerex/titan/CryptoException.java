/*
 * Unchecked wrapper so crypto and encoding failures propagate without checked declarations.
 */
package com.sellerex.titan;

public class CryptoException extends RuntimeException {
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
