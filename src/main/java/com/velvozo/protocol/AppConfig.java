/*
 * Holds per-instance fields (key, token, status, priority and the like) alongside static account,
 * server, counter and connection flags that all instances share. Every constructor call resets
 * those statics, except version and debugMode, to fixed defaults, so creating another instance
 * wipes values already set.
 */
package com.velvozo.protocol;

public final class AppConfig {
	public String key;
	public String label;
	public String title;
	public String remark;
	public String path;
	public String mode;
	public boolean connected;
	public boolean busy;

	private String original;

	public static String account;
	public static String password;
	public String token;

	public static String serverHost;
	public static String serverPort;

	public int status;

	public static int connectCount;
	public static int retryCount;
	public static int sendCount;

	public static boolean loggedIn;

	public static boolean autoReconnect;
	public static boolean keepAlive;

	public int priority;
	public int flags;

	public static String version;
	public static boolean debugMode;

	/**
	 * Both key and original start as ent; key is public and may change, while original stays
	 * private.
	 */
	public AppConfig(String ent) {
		account = "";
		password = "";
		token = "";
		serverHost = "203.0.113.10";
		serverPort = String.valueOf(2802);
		status = 0;
		connectCount = 0;
		retryCount = 0;
		sendCount = 0;
		loggedIn = false;
		autoReconnect = true;
		keepAlive = true;
		priority = 1;
		flags = 0;
		key = ent;
		original = ent;
	}
}
