/*
 * Six measurement-unit constants, ordered PX first through MM last.
 */
package com.daltalin.utils;

public enum Unit {
    PX,
    DP,
    SP,
    PT,
    IN,
    MM;

    private Unit() {
    }
}
