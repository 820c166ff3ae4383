/*
 * Mutable box for one byte, read and replaced through its accessors.
 */
package com.velvozo.protocol;

public final class ByteHolder {
	private byte value;

	public ByteHolder(byte v) {
		value = v;
	}

	public final byte getValue() {
		return value;
	}

	public final void setValue(byte v) {
		value = v;
	}
}
