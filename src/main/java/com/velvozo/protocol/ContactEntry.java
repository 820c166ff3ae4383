package com.velvozo.protocol;

public final class ContactEntry {

	private long lastSeen;
	public String name;
	public String title;
	public int type;
	public long version;
	public int state;
	public int priority;
	private byte flag;
	public int level;

	public ContactEntry(FileTransferTask2 ftInfo) {
		lastSeen = -1;
		priority = 1;
		flag = 1;
		state = 0;
		version = 0;
		type = ftInfo.index;
		// name is the file's MD5 (the key the queue and the file server's replies match on), title
		// its path.
		name = new String(ftInfo.fileName);
		title = new String(ftInfo.path);
		state = 1;
		level = ftInfo.retryStep;
	}

	public final long getLastSeen() {
		return lastSeen;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}
}
