/*
 * Holds a URL and name, with index -1 until assigned.
 */
package com.velvozo.protocol;

public final class TaskInfo {
	public String url;
	public String name;
	public int index = -1;
}
