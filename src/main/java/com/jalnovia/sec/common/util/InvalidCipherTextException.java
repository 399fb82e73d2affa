/*
 * Checked exception raised by the PKCS#1 padding code for oversized or malformed blocks.
 */
package com.jalnovia.sec.common.util;

/**
 * 非法密文异常
 */
public class InvalidCipherTextException extends Exception {
    private static final long serialVersionUID = -4073501991725423201L;

    public InvalidCipherTextException(String msg) {
        super(msg);
    }
}
