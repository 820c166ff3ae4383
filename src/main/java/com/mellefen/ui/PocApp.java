package com.mellefen.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Vibrator;

import com.downloader.net.HttpRequestThread;
import com.velvozo.protocol.AppConfig;
import com.velvozo.protocol.ContactEntry;
import com.velvozo.protocol.FileTransferTask2;
import com.velvozo.util.Md5;

import java.io.FileInputStream;
import java.io.InputStream;

public class PocApp extends Application {
	
	public static boolean installPending;
	public AppState manager;
	
	private int maxCacheSize;
	private static Vibrator vibrator = null;

	// 初始化最大文件缓存数量
	public PocApp() {
		maxCacheSize = 100;
	}
	
	/**
	 * Returns -1 when the file is unreadable, 10,000,000 bytes or larger, or over 4,000,000
	 * pixels; 0 for type 4 or a failed hash; 1 when queued; 2 when queued and already uploading.
	 */
	private int queueImage(String filePath, long callTargetId) {
		// 检查文件大小,不能超过10M
		int fileSize = getAvailableBytes(filePath);
		// The byte count comes from available(), which is -1 when the file cannot be opened, so
		// that case is rejected here too.
		if (fileSize >= 10000000 || fileSize <= 0) {
			return -1;
		}
		// 检查文件分辨率,不能超过像素400万个
		int imageType = readImageType(filePath);
		// Type 4 skips the pixel check because it returns 0 just below.
		if (imageType != 4 && getImagePixels(filePath) > 4000000) {
			return -1;
		}
		// 检查文件格式
		if (imageType == 4) {
			return 0;
		}
		String md5Hash = readFileContent(filePath);
		if (md5Hash == null) {
			// 读取文件失败
			return 0;
		}
		// 创建文件发送任务
		FileTransferTask2 transferTask = new FileTransferTask2(filePath, fileSize, md5Hash, callTargetId, imageType);
		// 加载缩略图数据
		if (transferTask.flag == 0) {
			resolvePathAndLoad(transferTask);
		} else {
			finishUpload(transferTask);
		}
		// 添加到任务列表
		enqueueTask(transferTask);
		// Saved after enqueueTask so the stored list includes the new task and any task it pushed
		// out.
		manager.saveSendFile();
		if (transferTask.state == 1) {
			return 2;
		}
		return 1;
	}
	
	/**
	 * Scales to exactly 48x48 without keeping aspect ratio; for example, 96x192 uses factors 0.5
	 * and 0.25. A failed decode leaves bitmap null, and the exception from getWidth makes this
	 * return null.
	 */
	private static Bitmap decodeScaledBitmap(java.io.InputStream inputStream) {

		Bitmap bitmap = null;
		Bitmap resultBitmap = null;
		boolean reused = false;

		try {
			try {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (java.lang.OutOfMemoryError error) {
			}

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (width * height > 9000000) {
				resultBitmap = null;
			} else if (width == 48 || height == 48) {
				reused = true;
				resultBitmap = bitmap;
			} else {
				float widthScale = 48.0f / width;
				float heightScale = 48.0f / height;
				android.graphics.Matrix matrix = new android.graphics.Matrix();
				matrix.postScale(widthScale, heightScale);
				resultBitmap = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			}
		} catch (java.lang.Exception exception) {
			resultBitmap = null;
		}
		// The source is recycled unless it is the bitmap being returned.
		if (bitmap != null && !reused) {
			try {
				bitmap.recycle();
			} catch (java.lang.Exception exception) {
				resultBitmap = null;
			}
		}
		return resultBitmap;
	}

	private static Bitmap loadBitmap(String filePath) {
		Bitmap bitmap = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			bitmap = decodeScaledBitmap(inputStream);
		} catch (java.lang.Exception exception) {
			bitmap = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (java.lang.Exception exception) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * taskId holds the pixel count, and a thumbnail is made only below 4,000,000 pixels.
	 */
	private static void loadImageData(FileTransferTask2 task, String filePath) {
		task.taskId = 0L;
		task.taskId = getImagePixels(filePath);
		task.bitmap = null;
		if (task.taskId < 4000000L && task.taskId > 0L) {
			task.bitmap = loadBitmap(filePath);
		}
	}
	
	private static int getAvailableBytes(String filePath) {
		FileInputStream inputStream = null;
		int result;
		try {
			inputStream = new FileInputStream(filePath);
			result = inputStream.available();
		} catch (Exception exception) {
			result = -1;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception exception) {
			}
		}
		return result;
	}

	public static void pickImage(Activity activity) {
		System.gc();
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction("android.intent.action.GET_CONTENT");
		activity.startActivityForResult(intent, 1);
		System.gc();
	}

	public static void viewFile(Activity activity, String filePath) {
		Intent intent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.parse("file://" + filePath);
		intent.setDataAndType(uri, "image/*");
		// 0x40000000 is FLAG_ACTIVITY_NO_HISTORY, so the viewer is not kept in the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		activity.startActivity(intent);
	}

	public static void viewImageUri(Activity activity, String uriString) {
		Intent intent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.parse(uriString);
		intent.setDataAndType(uri, "image/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		activity.startActivity(intent);
	}
	
	/**
	 * entry.title is a content URI, entry.type is the expected total size and getLastSeen() is the
	 * offset already sent. If the size differs, null is returned. Otherwise at most 2048 bytes
	 * come back; for example, size 5000 at offset 4096 yields 904 bytes. At or past the end, null
	 * is returned.
	 */
	private byte[] readChunkFromUri(ContactEntry entry) {
		InputStream inputStream = null;
		byte[] buffer;
		try {
			Uri uri = Uri.parse(entry.title);
			inputStream = getContentResolver().openInputStream(uri);
			int available = inputStream.available();
			if (available != entry.type) {
				buffer = null;
			} else {
				inputStream.skip(entry.getLastSeen());
				int remaining = available - (int) entry.getLastSeen();
				if (remaining > 0 && remaining <= 2048) {
					buffer = new byte[remaining];
					inputStream.read(buffer, 0, remaining);
				} else if (remaining > 2048) {
					buffer = new byte[2048];
					inputStream.read(buffer, 0, 2048);
				} else {
					buffer = null;
				}
			}
			inputStream.close();
			inputStream = null;
		} catch (Exception exception) {
			buffer = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception exception) {
			}
		}
		return buffer;
	}
	

	private static String readFileContent(String filePath) {
		String md5Hash = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			md5Hash = Md5.digestStream(inputStream);
		} catch (Exception exception) {
			md5Hash = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception exception) {
			}
		}
		return md5Hash;
	}
	
	public final String getPathFromIntent(Intent data) {
		Uri uri = data.getData();
		Cursor q = getContentResolver().query(uri, null, null, null, null);
		// The MediaStore "_data" column holds the file system path; a missing column throws.
		int index = q.getColumnIndexOrThrow("_data");
		q.moveToFirst();
		String filePath = q.getString(index);
		return filePath;
	}
	

	public final void cancelTransfers() {
		manager.sendFileThread.notifyWaiter();
	}

	/**
	 * Any running vibration is cancelled and the service is fetched again before each new
	 * vibration.
	 */
	public final void vibrate(int duration) {
		if(vibrator!=null) {
			vibrator.cancel();
			vibrator = null;
		}
		if (vibrator == null) {
			vibrator = (android.os.Vibrator) getSystemService("vibrator");
		}
		if(vibrator!=null) {			
			vibrator.vibrate(duration);
		}
	}

	public final void recordSendItem(int sendid, String fileName, int length, long duration) {
		manager.unusedCounter = sendid;
		manager.spareIndex = length;
		manager.spareTime = duration;
		manager.openActivityWithExtra(AppState.currentActivity, 
				"file_send", 
				"File_SEND_ITEM",
				sendid + ";" + fileName);
	}

	/**
	 * Global call and contact state is cleared before the manager shuts down, and the process is
	 * killed last.
	 */
	public final void restartApp(Activity activity) {
		AppState.callStage = 0;
		if (manager.spareSlot == 1) {
			VolumeMuteHelper.getInstance(this).unmute();
		}
		AppState.cancelNotifications();
		AppState.pendingContactOp = null;
		Md5.logAppTexrt("ItemOpenApp = null");
		try {
			Thread.sleep(500L);
		} catch (Exception exception) {
		}
		manager.release();
		if (AppConfig.debugMode) {
			manager.cancelWakeups();
		}
		if(AppState.commandText != null) {
			manager.applySmsCommand();
			AppState.commandText = null;
		}
		AppState.selectedIndex = 0;

		if (manager.heartbeatMonitor != null) {
			manager.heartbeatMonitor.running = false;
			manager.heartbeatMonitor = null;
		}
		if (manager.groupJoinTask != null) {
			manager.groupJoinTask.shutdown();
			manager.groupJoinTask = null;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		ActivityManager am = (ActivityManager) activity.getSystemService("activity");
		am.restartPackage(activity.getPackageName());
	}

	public final void installApk(Activity activity, String name) {
		// A null name restarts instead of installing.
		if (name != null) {
			installPending = true;
			Intent intent = new Intent("android.intent.action.VIEW");
			Uri uri = Uri.parse("file://" + name);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			activity.startActivity(intent);
		} else {
			restartApp(activity);
		}
	}

	public final void handleImageIntent(Intent data, long callTargetId) {
		// 从Intent中解析文件路径
		String filePath = getPathFromIntent(data);
		int result = queueImage(filePath, callTargetId);

		if (result == 0) {
			AppState.showToast("请选择过图片文件,目前不支持这种格式");
		} else if (result == 1) {
			AppState.showToast("图片已加入传输管理中");
		} else if (result == 2) {
			AppState.showToast("图片已加入传输管理中，正在上传");
		} else {
			AppState.showToast("上传图片过大");
		}
	}

	public final void startTask(FileTransferTask2 transferTask) {
		if (transferTask.flag == 0) {
			resolvePathAndLoad(transferTask);
		} else {
			finishUpload(transferTask);
		}
	}
	
	private void resolvePathAndLoad(FileTransferTask2 transferTask) {
		try {
			// The thumbnail is skipped for type 4 and for index 2,000,000 or more.
			if (transferTask.kind != 4 && transferTask.index < 2000000) {
				String realPath;
				// With retryStep 0 the path is a content URI that must be resolved to a file;
				// otherwise it is already a file path.
				if (transferTask.retryStep == 0) {
					Uri uri = Uri.parse(transferTask.path);
					Cursor q = getContentResolver().query(uri, null, null, null, null);
					int colIndex = q.getColumnIndexOrThrow("_data");
					q.moveToFirst();
					realPath = q.getString(colIndex);
				} else {
					realPath = transferTask.path;
				}
				loadImageData(transferTask, realPath);
			}
		} catch (Exception exception) {
			transferTask.bitmap = null;
		}
		// Set even when loading failed.
		transferTask.progress = 101;
		System.gc();
	}
	
	private static void finishUpload(FileTransferTask2 transferTask) {
		// Only tasks in state 4 get a thumbnail; all others have their bitmap cleared.
		if (transferTask.state == 4) {
			try {
				if (transferTask.kind != 4 && transferTask.index < 2000000) {
					loadImageData(transferTask, transferTask.path);
				}
			} catch (Exception exception) {
				transferTask.bitmap = null;
			}
			transferTask.progress = 101;
		} else {
			transferTask.bitmap = null;
		}
		System.gc();
	}

	/**
	 * Level 0 entries name a content URI; all others name a file path.
	 */
	public final byte[] readChunk(ContactEntry entry) {
		if (entry.level == 0) {
			return readChunkFromUri(entry);
		} else {
			return readChunkFromFile(entry);
		}
	}
	
	private static byte[] readChunkFromFile(ContactEntry entry) {
		byte[] buffer;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(entry.title);
			int available = inputStream.available();
			if (available != entry.type) {
				buffer = null;
			} else {
				inputStream.skip(entry.getLastSeen());
				int remaining = available - (int) entry.getLastSeen();
				if (remaining > 0 && remaining <= 2048) {
					buffer = new byte[remaining];
					inputStream.read(buffer, 0, remaining);
				} else if (remaining > 2048) {
					buffer = new byte[2048];
					inputStream.read(buffer, 0, 2048);
				} else {
					buffer = null;
				}
			}
			inputStream.close();
			inputStream = null;
		} catch (Exception exception) {
			buffer = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception exception) {
			}
		}
		return buffer;
	}
	
	private static int readImageType(String filePath) {
		FileInputStream inputStream = null;
		int imageType;
		try {
			inputStream = new FileInputStream(filePath);
			// The first 6 bytes decide the type; a read failure gives -1, which is not 4, so the
			// pixel limit still applies.
			byte[] headerBuffer = new byte[6];
			inputStream.read(headerBuffer, 0, 6);
			imageType = FileTransferTask2.imageTypeFromHeader(headerBuffer);
		} catch (Exception exception) {
			imageType = -1;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception exception) {
			}
		}
		return imageType;
	}

	private static int getImagePixels(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		BitmapFactory.decodeFile(filePath, options);
		int height = options.outHeight;
		int width = options.outWidth;
		int pixels = width * height;
		// Unreadable dimensions become 4,000,002, which is above both 4,000,000 limits, so such
		// files are rejected and get no thumbnail.
		if (pixels <= 1) {
			pixels = 4000002;
		}
		return pixels;
	}

	/**
	 * The list holds at most maxCacheSize (100) tasks with the newest at index 0. At most two
	 * transfers run at once: sendQueue counts them for flag 0 and activeSendCount for the rest.
	 */
	public final void enqueueTask(FileTransferTask2 transferTask) {
		if (manager.messageList.size() >= maxCacheSize) {
			FileTransferTask2 task = manager.messageList.get(maxCacheSize - 1);
			if (task.flag == 0) {
				task.state = 0;
				manager.removeSendTaskRef(task.index, task.fileName);
			} else {
				task.cancel();
			}
			// 列表已满时移除最后一项
			manager.messageList.remove(maxCacheSize - 1);
		}
		// 将任务添加到列表头部
		manager.messageList.add(0, transferTask);
		if (transferTask.state != 4) {
			if (transferTask.flag == 0) {
				// 队列未满时加入发送队列
				if (transferTask.state != 1 && manager.sendQueue.size() < 2) {
					transferTask.state = 1;
					if (!manager.queueSendTask(transferTask.index, transferTask.fileName)) {
						// 添加失败
						transferTask.state = 2;
					}
				}
			} else {
				if (transferTask.state != 1 && AppState.activeSendCount < 2) {
					// 启动传输
					transferTask.startTransfer(manager);
				}
			}
		}
	}
	
	@Override
	public void onCreate() {
		// Cleared on every process start. The manager must exist before HttpRequestThread, which
		// is given it.
		installPending = false;
		manager = new AppState(this);
		new HttpRequestThread(manager);
	}

	@Override
	public void onTerminate() {
	}
}
