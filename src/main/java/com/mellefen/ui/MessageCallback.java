/*
 * Callback contract for screens: connect, disconnect and refresh notices, and raw Message
 * delivery.
 */
package com.mellefen.ui;

import android.os.Message;

public abstract interface MessageCallback {
	public abstract void onConnected();

	public abstract void onDisconnected();

	public abstract void onRefresh();

	public abstract void onMessage(Message msg);
}
