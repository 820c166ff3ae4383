/*
 * Two fixed lookup tables of eight entries each, one of bytes and one of ints.
 */
package com.velvozo.config;

public final class Constants {
    public static final byte[] byteSteps = {4, 12, 20, 28, 36, 44, 52, 60};

    public static final int[] intSteps = {13, 14, 16, 18, 20, 21, 27, 32};
}
