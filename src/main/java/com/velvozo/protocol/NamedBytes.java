/*
 * Plain holder pairing a byte array with a text label.
 */
package com.velvozo.protocol;

public final class NamedBytes
{
    public byte[] data;
    public String label;
}
