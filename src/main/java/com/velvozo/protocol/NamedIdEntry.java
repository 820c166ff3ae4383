/*
 * A name, type and id triple. The name is copied, so null throws.
 */
package com.velvozo.protocol;

public final class NamedIdEntry {
	public String name;
	public int type;
	public long id;

	public NamedIdEntry(String name, int type, long id) {
		this.name = new String(name);
		this.type = type;
		this.id = id;
	}
}
