/*
 * Holds one null-check helper; it delegates to Objects.requireNonNull and returns its argument.
 */
package com.jalnovia.sec.common.util;

import java.util.Objects;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }
}
