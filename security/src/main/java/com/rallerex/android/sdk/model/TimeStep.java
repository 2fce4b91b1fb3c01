/*
 * Three constants, each carrying a fixed integer code that getCode returns.
 */
package com.rallerex.android.sdk.model;

public enum TimeStep {

    SECOND(1),
    MINUTE(2),
    HOUR(3);

    private final int code;

    TimeStep(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
