/*
 * Plain holder for a result code with its name and description.
 */
package com.velvozo.protocol;

public final class ResultInfo {
	public int code;
	public String name;
	public String description;
}
