package com.jalnovia.sec.common;

/** Wrapper class for resource IDs. */
public final class R {
    private R() {
    }
}
