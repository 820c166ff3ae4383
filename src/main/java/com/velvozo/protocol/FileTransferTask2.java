/*
 * Tracks one file download from start to finish. The task can be restored from, and saved as, a
 * caret-separated string of 12 fields. startTransfer launches a StreamDownloader. The downloader
 * feeds chunks back through readWithTimeout, which buffers them and appends them to the file at
 * path. It reports the end through onCallback, which sets the final state, reads the image kind
 * from the file's first bytes and notifies the listener. Each started transfer adds one to
 * AppState.activeSendCount, and dropping the connection takes it off again.
 */
package com.velvozo.protocol;

import android.graphics.Bitmap;

import com.mellefen.ui.AppState;
import com.downloader.net.ProgressCallback;
import com.downloader.net.ResultListener2;
import com.downloader.net.StreamChannel;
import com.downloader.net.StreamDownloader;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * 文件传输任务
 * 
 */
public final class FileTransferTask2 implements StreamChannel, ProgressCallback {
	
	/**
	 * Signatures compared by imageTypeFromHeader; only as many leading bytes as each array holds
	 * are checked.
	 */
	private static byte[] jpegMagic = { (byte) 0xFF, (byte) 0xD8 };
	private static byte[] bmpMagic = { 0x42, 0x4D };
	private static byte[] pngMagic = { (byte) 0x89, (byte) 0x50, 0x4E, 0x47 };
	private static byte[] gifMagic = { 0x47, 0x49, 0x46 };
	/** 全局标识 */
	public long taskId;
	public Bitmap bitmap;
	public String path;
	public String url;
	public int index;
	/**
	 * Bytes already appended to the file in this transfer; -1 marks a task not yet started.
	 */
	public long offset;
	public String fileName;
	public long totalSize;
	public long checksum;
	public long bytesDone;
	/** 状态标志（1：开始传输） */
	public int state;
	/** 进度条 */
	public int progress;
	public byte flag;
	public byte type;
	public byte status;
	/**
	 * Non-null only while this task counts in AppState.activeSendCount; clearing it is always
	 * paired with the decrement.
	 */
	public StreamDownloader connection;
	public int code;
	public int kind; // 0=jpeg 1=bmp, 2=png, 3=gif, 4=other
	public long lastUpdate;
	public int retryStep;
	public boolean paused;
	public int isFile;
	private int errorCount;
	private int ackCount;
	private ResultListener2 listener;
	/**
	 * Token handed to the downloader; callbacks carrying any other token come from an earlier
	 * transfer and are ignored.
	 */
	private long startTime;
	private byte[] buffer;
	private int bufferLength;

	/** 构造函数 */
	public FileTransferTask2(String serialized) {
		connection = null;
		path = null;
		Vector parts = StringUtils.splitNonBlank(serialized, "^");
		// Fewer than 12 fields leaves path null, which marks the restored task as unusable.
		if (parts != null && parts.size() >= 12) {
			try {
				this.path = (String) parts.get(0);
				this.url = (String) parts.get(1);
				this.fileName = (String) parts.get(2);
				this.index = Integer.parseInt((String) parts.get(3));
				this.type = (byte) Integer.parseInt((String) parts.get(4));
				this.totalSize = Long.parseLong((String) parts.get(5));
				this.status = (byte) Integer.parseInt((String) parts.get(6));
				this.checksum = Long.parseLong((String) parts.get(7));
				this.flag = (byte) Integer.parseInt((String) parts.get(8));
				this.state = Integer.parseInt((String) parts.get(9));
				this.kind = Integer.parseInt((String) parts.get(10));
				this.code = Integer.parseInt((String) parts.get(11));
				if (this.flag == 0) {
					this.offset = -1;
				}
				// Saved paths are file paths (PocApp.queueImage), read as files again.
				this.retryStep = 1;
				paused = false;
				startTime = 0;
			} catch (Exception e) {
				// Fields parsed before the failing one keep their values; only path is reset.
				path = null;
			}
		}
		bitmap = null;
		progress = 0;
		lastUpdate = System.currentTimeMillis();
	}

	/** 构造函数 */
	public FileTransferTask2(String path, int index, String fileName, long totalSize, int kind) {
		bytesDone = 0;
		offset = -1;
		retryStep = 1;
		state = 0;
		type = 0;
		this.totalSize = totalSize;
		this.index = index;
		this.fileName = new String(fileName);
		flag = 0;
		this.path = new String(path);
		this.kind = kind;
		// Placeholder URL; with flag 0, startTransfer does nothing until flag is set to 1.
		url = "url";
		status = 0;
		checksum = 0;
		code = 0;
		paused = false;
		progress = 0;
		startTime = 0;
		lastUpdate = System.currentTimeMillis();
	}

	/**
	 * Checks the last three letters case-insensitively, only for names longer than 5 characters.
	 * For example, "photo.PNG" gives 2, while "a.png" has 5 characters and gives 4.
	 */
	public static int imageTypeFromName(String s) {
		int result = 4;
		if (s.length() > 5) {
			String end = s.substring(s.length() - 3);
			if ((end.charAt(0) == 'P' || end.charAt(0) == 'p')
					&& (end.charAt(1) == 'N' || end.charAt(1) == 'n')
					&& (end.charAt(2) == 'G' || end.charAt(2) == 'g'))
				result = 2;
			else if ((end.charAt(0) == 'J' || end.charAt(0) == 'j')
					&& (end.charAt(1) == 'P' || end.charAt(1) == 'p')
					&& (end.charAt(2) == 'G' || end.charAt(2) == 'g'))
				result = 0;
			else if ((end.charAt(0) == 'G' || end.charAt(0) == 'g')
					&& (end.charAt(1) == 'I' || end.charAt(1) == 'i')
					&& (end.charAt(2) == 'F' || end.charAt(2) == 'f'))
				result = 3;
			else if ((end.charAt(0) == 'B' || end.charAt(0) == 'b')
					&& (end.charAt(1) == 'M' || end.charAt(1) == 'm')
					&& (end.charAt(2) == 'P' || end.charAt(2) == 'p'))
				result = 1;
		}
		return result;
	}

	/**
	 * Returns -1 for null or fewer than 6 bytes, else 0 to 3 on a signature match and 4 otherwise.
	 */
	public static int imageTypeFromHeader(byte[] data) {
		int result = -1;
		if (data != null && data.length >= 6) {
			if (data[0] == jpegMagic[0] && data[1] == jpegMagic[1])
				result = 0;
			else if (data[0] == bmpMagic[0] && data[1] == bmpMagic[1])
				result = 1;
			else if (data[0] == pngMagic[0] && data[1] == pngMagic[1]
					&& data[2] == pngMagic[2] && data[3] == pngMagic[3])
				result = 2;
			else if (data[0] == gifMagic[0] && data[1] == gifMagic[1]
					&& data[2] == gifMagic[2])
				result = 3;
			else
				result = 4;
		}
		return result;
	}

	@Override
	public final int onCallback(int responseCode, long token) {
		if (token == startTime) {
			if (state == 1) {
				// Code 0 means success: state becomes 4 and kind is re-detected from the saved
				// file.
				if (responseCode == 0) {
					state = 4;
					if (state == 2) {

						File file = new File(path);
						try {
							file.delete();
						} catch (Exception e) {
						}
					} else {
						// Read failures are ignored and kind keeps its previous value.
						try {
							FileInputStream in = new FileInputStream(path);
							byte[] buffer = new byte[6];
							in.read(buffer, 0, 6);
							kind = imageTypeFromHeader(buffer);
							in.close();
						} catch (Exception ex) {

						}
					}
				} else {
					// -100 returns the task to state 0 so it can start again; any other code marks
					// it failed with state 2. Both delete the partial file.
					if (responseCode == -100) {
						state = 0;
						File file = new File(path);
						try {
							file.delete();
						} catch (Exception e) {
						}
					} else {
						state = 2;
						File file = new File(path);
						try {
							file.delete();
						} catch (Exception e) {
						}
					}
				}

				if (connection != null) {
					connection = null;
					AppState.activeSendCount--;
				}

				listener.onResult(index, fileName);
			} else if (state == 5) {
				File file = new File(path);
				try {
					file.delete();
				} catch (Exception e) {
				}

				if (connection != null) {
					connection = null;
					AppState.activeSendCount--;
				}

				state = 0;
				listener.onResult(index, fileName);
			}
		}
		return 0;
	}

	/**
	 * Runs only when flag is 1 and no transfer is running or complete; otherwise it returns 0
	 * without acting.
	 */
	public final int startTransfer(ResultListener2 l) {
		if (flag == 1 && state != 4 && state != 1) {
			AppState.activeSendCount++;
			boolean fileOK = false;
			try {
				// Opening in append mode probes that the path is writable; on failure the slot
				// taken above is returned and -1 is reported.
				FileOutputStream f = new FileOutputStream(path, true);
				f.close();
				fileOK = true;
			} catch (Exception e) {
			}
			if (fileOK == true) {

				offset = 0;

				listener = l;
				state = 1;

				// Writes append, so any earlier content must be removed first.
				File file = new File(path);
				try {
					file.delete();
				} catch (Exception e) {
				}

				buffer = new byte[1024 * 30];
				bufferLength = 0;
				
				startTime = System.currentTimeMillis();
				connection = new StreamDownloader(url, this, this, index,
						startTime);
				
				errorCount = 0;
				ackCount = 0;
				offset = 0;
				connection.start();
			} else {
				AppState.activeSendCount--;
				state = 2;
				return -1;
			}
		}
		return 0;
	}

	@Override
	public final int readWithTimeout(byte[] data, int length, int total, int chunkNo, long token) {
		if (token == startTime) {
			if (state == 1) {
				if (chunkNo == 0) {
					File file = new File(path);
					try {
						file.delete();
					} catch (Exception e) {
					}
				}
				try {
					// Each call stores the total size in index.
					index = total;
					ByteUtil.copyBytes(data, buffer, 0, bufferLength, length);

					bufferLength += length;

					// Flushes when the buffer passes 25 KB or holds the last bytes. For example,
					// with 10 KB chunks the third chunk brings bufferLength to 30720 and triggers
					// a write. The 30 KB buffer must have room for each chunk added.
					if ((bufferLength > 1024 * 25) || (offset + bufferLength == index)) {
						FileOutputStream f = new FileOutputStream(path, true);
						try {
							f.write(buffer, 0, bufferLength);
						} finally {
							f.close();
						}

						offset += bufferLength;
						bufferLength = 0;

						errorCount = 0;
						ackCount = 0;

						listener.onFinish();

					}
				} catch (Exception ex) {
					errorCount++;
					bufferLength = 0;
					return -1;
				}
			}
		}

		return 0;
	}

	/**
	 * Marks the task for cleanup; the downloader's later callback sees state 5 and deletes the
	 * file.
	 */
	public final void cancel() {
		state = 5;

		if (connection != null)
			connection.cancel();

		buffer = null;
		bufferLength = 0;
		System.gc();
	}

	@Override
	public final void setBlocking(boolean mode) {
		if (0 == startTime) {
			ackCount++;
			bufferLength = 0;
		}
	}

	@Override
	public final String toString() {
		// Only state 4 is saved, so any other state is restored as 0 and the field order matches
		// the string constructor.
		int flag = 0;
		if (state == 4)
			flag = 4;
		return new StringBuilder(String.valueOf(path)).append("^").append(url).append("^")
				.append(fileName).append("^").append(index).append("^")
				.append(type).append("^").append(totalSize).append("^")
				.append(status).append("^").append(checksum).append("^")
				.append(this.flag).append("^").append(flag).append("^")
				.append(kind).append("^").append(code).toString();
	}
}
