/*
 * Queues local files for upload to a media server over a TcpSender and runs HTTP transfers through
 * FileDownloader, keeping each record's progress in AppState.pttData. An upload is identified by
 * file size plus MD5 text (stored in fileName): connect() opens the socket, a 9000 reply makes it
 * send a LoginFileServerReq, and a zero-status 9062 reply sets state 2 and announces each
 * first-of-its-kind pending task with a SetParaRequest. Replies 9202 and 9204 then request the
 * chunk at an offset, complete every task sharing the size and hash by notifying its recipients,
 * or cancel them. HTTP tasks sit in a separate list keyed by record time and finish through
 * onSent.
 */
package com.velvozo.protocol;

import android.os.Message;

import com.downloader.net.FileDownloader;
import com.downloader.net.SocketListener;
import com.downloader.net.TcpSender;
import com.downloader.net.TransferListener;
import com.mellefen.ui.AppState;
import com.velvozo.log.Logger;
import com.velvozo.util.Md5;
import com.velvozo.util.StringUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

/**
 * 文件传输线程
 */
public final class TransferThread extends Thread implements TransferListener, SocketListener {

	private AppState appState;
	/**
	 * Upload tasks in arrival order; several may share one size and hash, and only the earliest
	 * in-progress one is announced, the rest completing or failing with it.
	 */
	private Vector pendingTasks = null;
	/**
	 * Tasks driven by the TransferListener callbacks, found by fileRecord.lastModified rather than
	 * by hash.
	 */
	private Vector httpTasks = null;
	/**
	 * Null until connect() runs, and set back to null by onError.
	 */
	private TcpSender connection;
	/**
	 * run() waits on this monitor after each pass.
	 */
	private LockObject lock;
	/**
	 * 0 with no connection, 1 once connect() starts, 2 after a zero-status 9062 reply; requests
	 * for queued uploads go out only in state 2.
	 */
	private int state;
	/**
	 * Replaced each time run() finds an http path at the head of pendingTasks.
	 */
	private FileDownloader httpConnection;

	public TransferThread(AppState ctx) {
		lock = new LockObject();
		appState = ctx;
		state = 0;
		pendingTasks = new Vector();
		httpTasks = new Vector();
	}

	/**
	 * Answers a 9000 packet with a LoginFileServerReq carrying the user id and the session end
	 * time cut to int; nothing is sent while the socket is down, and the result is always null.
	 */
	private Message sendFileData(AppState ctx) {
		NamedBytes out = new NamedBytes();
		LoginFileServerReq tcpClient = new LoginFileServerReq();
		try {
			if (connection != null && connection.isConnected()) {
				out.label = String.valueOf(tcpClient.packet.sigType);
				out.data = tcpClient.buildRequest(ctx.userSession.contact.userId, (int) ctx.userSession.endTime);
				connection.enqueue(out);
			}
		} catch (ProtocolException ex) {
			Logger.log(1, "ERROR", "doSendFileData exception = " + ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Routes a server packet by sigType; a null payload or an unlisted type is dropped, and any
	 * handler exception is printed rather than passed back to the socket.
	 */
	private Message dispatchResponse(AppState ctx, Packet resp, byte[] payload) {
		try {
			if (payload != null) {
				switch (resp.sigType) {
				case 9062:
					handleInitResponse(resp, payload);
					break;

				case 9202:
					handleTaskUpdate(resp, payload);
					break;

				case 9204:
					handleFileStatus(resp, payload);
					break;

				case 9206:
					handleOtherResponse(resp, payload);
					break;

				case 9208:
					handleLoginResponse(resp, payload);
					break;

				case 9000:
					sendFileData(ctx);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first pending task whose size and hash both match, or null; finishAllTasks and
	 * cancelTask call it in a loop that ends only once finishTask has removed every match.
	 */
	private FileTransferTask findTask(int fileSize, String fileHash) {
		FileTransferTask task = null;
		for (int i = 0; i < pendingTasks.size(); i++) {
			task = (FileTransferTask) pendingTasks.get(i);
			if (task.fileSize == fileSize && task.fileName.equals(fileHash)) {
				break;
			}
			task = null;
		}
		return task;
	}

	/**
	 * Looks up an HTTP task by its record's lastModified, the same key setMessageStatus uses; null
	 * when absent.
	 */
	private FileTransferTask findHttpTask(long idx) {
		FileTransferTask task = null;
		for (int i = 0; i < httpTasks.size(); i++) {
			task = (FileTransferTask) httpTasks.get(i);
			if (task.fileRecord.lastModified == idx) {
				break;
			}
			task = null;
		}
		return task;
	}

	private static byte[] JPEG_MAGIC = { (byte) 0xff, (byte) 0xd8 };
	private static byte[] BMP_MAGIC = { 0x42, 0x4d };
	private static byte[] PNG_MAGIC = { (byte) 0x89, 0x50, 0x4e, 0x47 };
	private static byte[] GIF_MAGIC = { 0x47, 0x49, 0x46 };

	/**
	 * Returns the Md5.digestStream text of the file, or null if it can't be opened or read; with
	 * the size it becomes the upload's identity.
	 */
	public static String readFileText(String path) {
		FileInputStream in = null;
		String hash = null;
		try {
			in = new FileInputStream(path);
			hash = Md5.digestStream(in);
		} catch (Exception ex) {
		}

		if (in != null) {
			try {
				in.close();
			} catch (Exception ex) {
			}
		}
		return hash;
	}

	/**
	 * Uses available() on a freshly opened stream as the file length; -1 when the file can't be
	 * opened.
	 */
	private static int getFileSize(String path) {
		FileInputStream in = null;
		int size;
		try {
			in = new FileInputStream(path);
			size = in.available();
		} catch (Exception ex) {
			size = -1;
		}

		if (in != null) {
			try {
				in.close();
			} catch (Exception ex) {
			}
		}
		return size;
	}

	/**
	 * Unlike finishTask, this updates every pending task sharing the size and hash, so duplicates
	 * show the same percentage.
	 */
	private void updateProgress(int fileSize, String fileHash, int progress) {
		for (int i = 0; i < pendingTasks.size(); i++) {
			FileTransferTask task = (FileTransferTask) pendingTasks.get(i);
			if (task.fileSize == fileSize && task.fileName.equals(fileHash)) {
				setProgress(task, progress);
			}
		}
	}

	/**
	 * Marks the HTTP task 100 or -1, drops it from httpTasks by lastModified and persists all
	 * records.
	 */
	private void finishHttpTask(long idx, boolean success) {
		FileTransferTask task = findHttpTask(idx);
		if (success) {
			setProgress(task, 100);
		} else {
			setProgress(task, -1);
		}
		for (int i = 0; i < httpTasks.size(); i++) {
			task = (FileTransferTask) httpTasks.get(i);
			if (task.fileRecord.lastModified == idx) {
				httpTasks.remove(i);
				break;
			}
		}
		AppState.pttData.saveAll();
	}

	/**
	 * Sends one chunk in a SetParaReq: uploadStart is the task's startTime, and offset and length
	 * place the bytes in the file.
	 */
	private void sendFileChunk(AppState ctx, int fileSize, String fileHash, int uploadStart, int offset, int length,
			byte[] data) {
		NamedBytes out = new NamedBytes();
		SetParaReq tcpClient = new SetParaReq();
		try {
			if (connection != null && connection.isConnected()) {
				out.label = String.valueOf(tcpClient.packet.sigType);
				out.data = tcpClient.buildRequest(ctx.userSession.contact.userId, fileSize, fileHash, uploadStart,
						offset, length, data);
				connection.enqueue(out);
			}
		} catch (ProtocolException ex) {
			Logger.log(1, "ERROR", "doSendFileData exception = " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Announces the uploaded file to one recipient with a SendFileSetGetPacket; the name sent is
	 * the last '/' segment of the local path, e.g. photo.jpg for /sdcard/a/photo.jpg, target is
	 * the kind byte and idx the recipient id.
	 */
	private void sendFileDelete(AppState ctx, int fileSize, String fileHash, String localPath, String fileExt,
			int target, long idx) {
		NamedBytes out = new NamedBytes();
		SendFileSetGetPacket tcpClient = new SendFileSetGetPacket();
		try {
			if (connection != null && connection.isConnected()) {
				Vector v = StringUtils.splitToVector(localPath, "/");
				String fileName = (String) v.get(v.size() - 1);
				out.label = String.valueOf(tcpClient.packet.sigType);
				out.data = tcpClient.buildSendFileSetGet(ctx.userSession.contact.userId, fileSize, fileHash,
						fileName, fileExt, (byte) target, idx);
				connection.enqueue(out);
			}
		} catch (ProtocolException ex) {
			Logger.log(1, "ERROR", "doSendFileDel exception = " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * The record's flags field carries progress: 0 to 100 while queued or done, -1 after failure,
	 * and pttData gets the same value under the record's lastModified.
	 */
	private static void setProgress(FileTransferTask task, int progress) {
		task.fileRecord.flags = progress;
		AppState.pttData.setMessageStatus(task.fileRecord.lastModified, progress);
	}

	/**
	 * Removal matches on lastModified rather than object identity, and all records are saved after
	 * every completion or failure.
	 */
	private void finishTask(FileTransferTask task, boolean success) {
		if (success) {
			setProgress(task, 100);
		} else {
			setProgress(task, -1);
		}
		for (int i = 0; i < pendingTasks.size(); i++) {
			FileTransferTask t = (FileTransferTask) pendingTasks.get(i);
			if (task.fileRecord.lastModified == t.fileRecord.lastModified) {
				pendingTasks.remove(i);
				break;
			}
		}
		AppState.pttData.saveAll();
	}

	/**
	 * Returns the next block of at most 2048 bytes from offset, or null at or past the end; the
	 * length comes from available() before skipping. Example: a 5000-byte file gives 2048 bytes at
	 * offset 0, 904 bytes at offset 4096 and null at offset 5000.
	 */
	private static byte[] readChunk(InputStream src, long offset) {
		byte[] buffer = null;
		try {
			long fileLen = src.available();
			src.skip(offset);
			long tailLen = fileLen - offset;
			if ((tailLen > 0L) && (tailLen <= 2048L)) {
				buffer = new byte[(int) tailLen];
				src.read(buffer, 0, buffer.length);
			} else if (tailLen > 2048L) {
				buffer = new byte[2048];
				src.read(buffer, 0, buffer.length);
			} else {
				buffer = null;
			}
		} catch (Exception ex) {
			buffer = null;
		}

		return buffer;
	}

	/**
	 * A zero status moves to state 2 and at once announces the queued uploads; any other status
	 * leaves state unchanged, and errors are swallowed.
	 */
	private Message handleInitResponse(Packet p, byte[] pd) {
		try {
			LoginFileServerResponse resp = new LoginFileServerResponse();
			resp.parseResponse(pd, p, Packet.headerLength);
			if (resp.status == 0) {
				state = 2;
				processQueue();
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Handles 9208 by parsing a SendFileSetGetRsp and logging any failure; no task state changes.
	 */
	private static Message handleLoginResponse(Packet p, byte[] pd) {
		try {
			SendFileSetGetRsp resp = new SendFileSetGetRsp();
			resp.parseInfo(pd, p);
		} catch (Exception ex) {
			Logger.log(1, "INFOR", "doLogin response exception = " + ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Handles 9206 the same way with a SendFileDeleteResponse.
	 */
	private static Message handleOtherResponse(Packet p, byte[] pd) {
		try {
			SendFileDeleteResponse resp = new SendFileDeleteResponse();
			resp.parse(pd, p, Packet.headerLength);
		} catch (Exception ex) {
			Logger.log(1, "INFOR", "doLogin response exception = " + ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Completes every pending task with this size and hash: each is sent on by target type, then
	 * marked 100 and removed, and the lookup repeats until none is left. Type 6 goes to each uid
	 * CallRecordStore lists for targetId except the user; 2 and unlisted types use target byte 2;
	 * 0 and 1 pass their own type; 4 posts UI message 10109 with 0; 5 goes to each member of the
	 * ChatManager.pendingItems entry whose groupId equals the record's lastModified, which is then
	 * removed.
	 */
	private void finishAllTasks(int fileSize, String fileHash) {
		FileTransferTask task = findTask(fileSize, fileHash);
		while (task != null) {
			if (task.targetType == 6) {
				List uids = CallRecordStore.loadRecords(AppState.pocApp, task.targetId);
				if (uids != null) {
					for (int i = 0; i < uids.size(); i++) {
						// Stored ids are strings; a non-numeric one throws and ends this pass
						// inside the calling handler's catch.
						long uid = Long.parseLong((String) uids.get(i));
						if (uid != appState.userSession.contact.userId) {
							sendFileDelete(appState, task.fileSize, task.fileName, task.fileRecord.getLocalPath(),
									getFileExtension(task), 0, uid);
						}
					}
				}
			} else if (task.targetType == 2) {
				sendFileDelete(appState, task.fileSize, task.fileName, task.fileRecord.getLocalPath(),
						getFileExtension(task), 2, task.targetId);
			} else if (task.targetType == 0 || task.targetType == 2 || task.targetType == 1) {
				sendFileDelete(appState, task.fileSize, task.fileName, task.fileRecord.getLocalPath(),
						getFileExtension(task), task.targetType, task.targetId);
			} else if (task.targetType == 4) {
				Message msg = AppState.newMessage(1, 10109, 0, task);
				AppState.postUiMessage(msg);
			} else if (task.targetType == 5) {
				UserGroup grp = null;
				int i;
				for (i = 0; i < ChatManager.pendingItems.size(); i++) {
					grp = (UserGroup) ChatManager.pendingItems.get(i);
					if (task.fileRecord.lastModified == grp.groupId) {
						break;
					}
					grp = null;
				}
				if (grp != null) {
					for (int j = 0; j < grp.members.size(); j++) {
						sendFileDelete(appState, task.fileSize, task.fileName, task.fileRecord.getLocalPath(),
								getFileExtension(task), 0, ((Long) grp.members.get(j)).longValue());
					}
					ChatManager.pendingItems.remove(i);
				}
			} else {
				sendFileDelete(appState, task.fileSize, task.fileName, task.fileRecord.getLocalPath(),
						getFileExtension(task), 2, task.targetId);
			}
			finishTask(task, true);
			task = findTask(fileSize, fileHash);
		}
		return;
	}

	/**
	 * Sent only while connected; the hash travels in task.fileName alongside the size and user id.
	 */
	private void sendSetParaRequest(FileTransferTask task) {
		NamedBytes out = new NamedBytes();
		SetParaRequest tcpClient = new SetParaRequest();
		try {
			if (connection != null && connection.isConnected()) {
				out.label = String.valueOf(tcpClient.packet.sigType);
				out.data = tcpClient.buildSetPara(appState.userSession.contact.userId, task.fileSize,
						task.fileName);
				connection.enqueue(out);
			}
		} catch (ProtocolException ex) {
			Logger.log(1, "ERROR", "doSendFile exception = " + ex.getMessage());
			ex.printStackTrace();
		}
		return;
	}

	/**
	 * Handles 9202: type 0 completes, 1 and 2 cancel, and 3 stores the reply's size as startTime
	 * and its offset, then sends the chunk at that offset; other types are ignored and errors
	 * swallowed.
	 */
	private Message handleTaskUpdate(Packet p, byte[] pd) {
		FileTransferTask task = null;
		try {
			SendFileResponse2 resp = new SendFileResponse2();
			resp.parse(pd, p, Packet.headerLength);
			task = findTask(resp.fileId, resp.fileName);
			if (resp.fileType == 0) {
				finishAllTasks(resp.fileId, resp.fileName);
			} else if (resp.fileType == 1) {
				cancelTask(resp.fileId, resp.fileName);
			} else if (resp.fileType == 2) {
				cancelTask(resp.fileId, resp.fileName);
			} else if (resp.fileType == 3) {
				task.startTime = resp.size;
				task.offset = resp.offset;
				sendFileContent(task);
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Takes the last '.'-separated piece of the local path, e.g. jpg for photo.jpg, falling back
	 * to dat only when the split is null or empty.
	 */
	private static String getFileExtension(FileTransferTask task) {
		String fileExt = "dat";
		Vector v = StringUtils.splitToVector(task.fileRecord.getLocalPath(), ".");
		if (v != null && v.size() > 0) {
			fileExt = (String) v.elementAt(v.size() - 1);
		}
		return fileExt;
	}

	/**
	 * For each in-progress task (flags 0 to 100) with no earlier in-progress task of the same size
	 * and hash, it connects and stops in state 0, sends a SetParaRequest in state 2, or stops in
	 * state 1. Example: tasks A, B, A2 with A2 duplicating A send requests for A and B only.
	 */
	private void processQueue() {
		int i;
		for (i = 0; i < pendingTasks.size(); i++) {
			boolean isPending = false;
			FileTransferTask task = (FileTransferTask) pendingTasks.get(i);
			if (task.fileRecord.flags >= 0 && task.fileRecord.flags <= 100) {
				for (int j = 0; j < pendingTasks.size() && j < i; j++) {
					FileTransferTask t = (FileTransferTask) pendingTasks.get(j);
					if (t.fileRecord.flags >= 0 && t.fileRecord.flags <= 100 && t.fileSize == task.fileSize
							&& t.fileName.equals(task.fileName)) {
						isPending = true;
						break;
					}
				}
				if (!isPending) {
					if (state == 0) {
						connect();
						return;
					}
					if (state == 2) {
						sendSetParaRequest(task);
						continue;
					}
					break;
				}
			}
		}
	}

	/**
	 * Fails every pending task with this size and hash: type 4 posts UI message 10109 and type 5
	 * posts 10110, both with -1, then each is set to -1 and removed.
	 */
	private void cancelTask(int fileSize, String fileHash) {
		FileTransferTask task = findTask(fileSize, fileHash);
		while (task != null) {
			if (task.targetType == 4) {
				Message msg = AppState.newMessage(1, 10109, -1, task);
				AppState.postUiMessage(msg);
			} else if (task.targetType == 5) {
				Message msg = AppState.newMessage(1, 10110, -1, task);
				AppState.postUiMessage(msg);
			}
			finishTask(task, false);
			task = findTask(fileSize, fileHash);
		}
		return;
	}

	/**
	 * Handles 9204, where the reply's resultCode carries the file size: 0 completes, 1, 2 and 4
	 * cancel, and 3 resumes from the reply's fileSize as offset; unlike 9202 it leaves startTime
	 * as it was.
	 */
	private Message handleFileStatus(Packet p, byte[] pd) {
		FileTransferTask task = null;
		try {
			SendFileResponse resp = new SendFileResponse();
			resp.parseInfo(pd, p, Packet.headerLength);
			if (resp.rspType == 0) {
				finishAllTasks(resp.resultCode, resp.fileHash);
			} else if (resp.rspType == 1) {
				cancelTask(resp.resultCode, resp.fileHash);
			} else if (resp.rspType == 2) {
				cancelTask(resp.resultCode, resp.fileHash);
			} else if (resp.rspType == 3) {
				task = findTask(resp.resultCode, resp.fileHash);
				task.offset = resp.fileSize;
				sendFileContent(task);
			} else if (resp.rspType == 4) {
				cancelTask(resp.resultCode, resp.fileHash);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Sets state 1 before opening; a live connection is closed and reopened in connect mode 3 and
	 * otherwise replaced, and a missing or dead one is always replaced by a new TcpSender with
	 * this as listener.
	 */
	private synchronized void connect() {
		state = 1;

		if (connection != null && connection.isConnected()) {
			if (appState.userSession.connectMode == 3) {
				connection.close();
				connection.connect();
			} else {
				connection = new TcpSender(this, appState.userSession.mediaIp,
						appState.userSession.mediaPort, 1);
			}
		} else {
			connection = new TcpSender(this, appState.userSession.mediaIp, appState.userSession.mediaPort,
					1);
		}
	}

	/**
	 * Reads the chunk at task.offset and reports offset × 100 / fileSize clamped to 0..99, so only
	 * finishTask sets 100; e.g. offset 4096 of 5000 gives 81.
	 */
	private byte[] readFileData(FileTransferTask task) {
		FileInputStream in = null;
		byte[] chunk = null;
		try {
			in = new FileInputStream(task.fileRecord.getLocalPath());
			chunk = readChunk(in, task.offset);
			in.close();
			in = null;
		} catch (Exception ex) {
			chunk = null;
		}

		if (in != null) {
			try {
				in.close();
			} catch (Exception ex) {
			}
		}

		long t = task.offset * 100L;
		int r = (int) (t / task.fileSize);
		if (r < 0) {
			r = 0;
		} else if (r >= 100) {
			r = 99;
		}
		updateProgress(task.fileSize, task.fileName, r);

		return chunk;
	}

	/**
	 * A failed or past-the-end read still sends a chunk with length 0 and null data at the current
	 * offset.
	 */
	private void sendFileContent(FileTransferTask task) {
		byte[] data = readFileData(task);
		if (data != null) {
			sendFileChunk(appState, task.fileSize, task.fileName, (int) task.startTime, (int) task.offset, data.length,
					data);
		} else {
			sendFileChunk(appState, task.fileSize, task.fileName, (int) task.startTime, (int) task.offset, 0,
					data);
		}
		return;
	}

	/**
	 * Each pass starts the head task: a local path beginning with http gets a FileDownloader,
	 * otherwise it connects in state 0 or announces the head in state 2. It then blocks on lock
	 * until notified and sleeps 5 seconds if still disconnected.
	 */
	@Override
	public final void run() {
		while (true) {
			if (pendingTasks.size() != 0) {
				if (((FileTransferTask) pendingTasks.get(0)).fileRecord.getLocalPath().indexOf("http") == 0) {
					FileTransferTask task = (FileTransferTask) pendingTasks.get(0);
					httpConnection = new FileDownloader(this, task.fileRecord.getLocalPath(),
							task.fileRecord.getRemotePath(), task.fileSize, task.fileName, task.fileRecord.lastModified);
				} else if (state == 0) {
					connect();
				} else if (state == 2) {
					sendSetParaRequest((FileTransferTask) pendingTasks.get(0));
				}
			}

			try {
				synchronized (lock) {
					lock.wait();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (state == 0) {
				try {
					sleep(5000);
				} catch (InterruptedException localInterruptedException) {
					localInterruptedException.printStackTrace();
				}
			}
		}
	}

	/**
	 * Re-announces queued uploads, then restarts every HTTP task with this as listener.
	 */
	public final void resumeTasks() {
		processQueue();
		for (int i = 0; i < httpTasks.size(); i++) {
			FileTransferTask task = (FileTransferTask) httpTasks.get(i);
			task.start(this);
		}
	}

	/**
	 * Socket replies are handled under this object's monitor, as are the other callbacks and
	 * connect.
	 */
	@Override
	public final synchronized void onResponse(Packet packet, byte[] data) {
		dispatchResponse(appState, packet, data);
	}

	/**
	 * A socket error cancels every pending upload (each cancelTask call removes all tasks sharing
	 * the head's size and hash), returns state to 0 and shuts down and drops the sender, so the
	 * next addTask or processQueue reconnects.
	 */
	@Override
	public final synchronized void onError(int error) {
		if (pendingTasks.size() > 0) {
			while (pendingTasks.size() > 0) {
				FileTransferTask task = (FileTransferTask) pendingTasks.get(0);
				cancelTask(task.fileSize, task.fileName);
			}
		}
		state = 0;
		if (connection != null) {
			connection.disconnect();
		}

		if (connection == null || !connection.isConnected()) {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			connection.stop();
			connection.close();
		}
		connection = null;
		return;
	}

	/**
	 * flags becomes completionPercent × 100 / fileSize, capped at 100; e.g. 2500 with fileSize
	 * 10000 gives 25. An unknown idx is ignored.
	 */
	@Override
	public final synchronized void onReceived(long idx, int completionPercent) {
		FileTransferTask task = findHttpTask(idx);
		if (task != null && task != null) {
			task.fileRecord.flags = (int) (completionPercent * 100L / task.fileSize);
			if (task.fileRecord.flags > 100) {
				task.fileRecord.flags = 100;
			}
			AppState.pttData.setMessageStatus(idx, task.fileRecord.flags);
		}
		return;
	}

	/**
	 * completionPercent 0 counts as success: type 4 sets the Avatar flags to 2, others post UI
	 * message 10201, and the task finishes at 100; any other value sets Avatar flags 1 for type 4
	 * and finishes at -1.
	 */
	@Override
	public final synchronized void onSent(long idx, int completionPercent) {
		FileTransferTask task = findHttpTask(idx);
		if (task != null) {
			if (completionPercent == 0) {
				if (task.targetType == 4) {
					Avatar ch = ChatManager.findRecord(task.targetId);
					ch.flags = 2;
				} else {
					try {
						Message msg = AppState.newMessage(1, 10201, 0, task);
						AppState.postUiMessage(msg);
					} catch (Exception ex) {
						Logger.log(1, "INFOR", "getHeartBeat exception = " + ex.getMessage());
						ex.printStackTrace();
					}
				}
				finishHttpTask(idx, true);
			} else {
				if (task.targetType == 4) {
					Avatar ch = ChatManager.findRecord(task.targetId);
					ch.flags = 1;
				}
				finishHttpTask(idx, false);
			}
		}
		return;
	}

	/**
	 * Sizes and hashes the file, records it in pttData (type 6 under the active session's target,
	 * 4 and 5 not at all, others under targetId), then queues it. If an in-progress task with the
	 * same size and hash is already queued, no new SetParaRequest goes out and the new task ends
	 * with the first. In state 0 it connects; in state 1 it waits for processQueue after login.
	 */
	public final void addTask(LocalFileRecord file, long targetId, int targetType) {
		int fileSize = getFileSize(file.getLocalPath());
		String hash = readFileText(file.getLocalPath());
		FileTransferTask task = new FileTransferTask(file, fileSize, hash, targetId, targetType);
		FileTransferTask t = null;
		if (targetType == 6) {
			long gwid = AppState.pttData.getTargetId(appState.activeSession);
			int uid = AppState.pttData.getMessageIndex(appState.activeSession);
			AppState.pttData.appendMessage(gwid, uid, file);
		} else if (targetType != 4 && targetType != 5) {
			AppState.pttData.appendMessage(targetId, targetType, file);
		}

		for (int i = 0; i < pendingTasks.size(); i++) {
			t = (FileTransferTask) pendingTasks.get(i);
			if (t.fileSize == fileSize && t.fileName.equals(hash) && t.fileRecord.flags >= 0
					&& t.fileRecord.flags <= 100) {
				break;
			}
			t = null;
		}

		pendingTasks.add(task);
		if (state == 0) {
			connect();
		} else if (state == 2 && t == null) {
			sendSetParaRequest(task);
		}
		return;
	}

	/**
	 * Queues a text (the record's local path) to several people: the text is written to a file
	 * under /sdcard/mypttdownload that is uploaded as addTask does. The task keeps the record's
	 * time, by which the type-5 branches find its ChatManager.pendingItems entry (each member is
	 * sent the file) and mark the text sent or failed in each chat.
	 */
	public final void addMessage(LocalFileRecord text, long targetId, int targetType) {
		// A write failure closes the stream and returns, so nothing is queued.
		String path = "/sdcard/mypttdownload/" + text.lastModified + ".txt";
		java.io.FileOutputStream out = null;
		try {
			out = new java.io.FileOutputStream(path);
			out.write(text.getLocalPath().getBytes("GBK"));
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			return;
		}
		LocalFileRecord file = new LocalFileRecord(text.getMainId(), text.getType(), path, text.getRemotePath(), "");
		file.lastModified = text.lastModified;
		addTask(file, targetId, targetType);
	}

	public final int getTaskCount() {
		return pendingTasks.size() + httpTasks.size();
	}

	/**
	 * Indexes pendingTasks first, then httpTasks; e.g. with 3 pending and 2 HTTP tasks, index 4 is
	 * httpTasks[1].
	 */
	public final String getTaskDescription(int index) {
		String s = null;
		if (index < pendingTasks.size()) {
			s = ((FileTransferTask) pendingTasks.get(index)).toString();
		} else {
			s = ((FileTransferTask) httpTasks.get(index - pendingTasks.size())).toString();
		}
		return s;
	}

	/**
	 * Builds a task from a URL string; progress in 0..100 is reset to 0 while -1 is kept. Tasks
	 * with fileSize -1 or type 4 are dropped, and queued tasks are not started here.
	 */
	public final void addTaskFromUrl(String url) {
		FileTransferTask task = new FileTransferTask(url);
		if (task.fileRecord.flags >= 0 && task.fileRecord.flags <= 100) {
			task.fileRecord.flags = 0;
		}
		if (task.fileSize != -1 && task.targetType != 4) {
			if (task.fileRecord.getLocalPath().indexOf("http") == 0) {
				httpTasks.add(task);
			} else {
				pendingTasks.add(task);
			}
		}
	}

	/**
	 * Unlike addTaskFromUrl, starts the task at once with this as listener.
	 */
	public final void addHttpTask(FileTransferTask task) {
		httpTasks.add(task);
		task.start(this);
	}
}
