/*
 * Downloads one file over HTTP on its own thread and checks it against an expected MD5. The
 * constructor starts the thread. Each attempt of run first keeps a file already on disk if its
 * digest matches; otherwise it deletes the file, connects, and streams the body through transfer
 * and copyStream into the file, reporting progress. A mismatching download is deleted and retried,
 * for at most six attempts. The final code, 0 or -1, goes to listener.onSent.
 */
package com.downloader.net;

import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader extends Thread
{
	private URL url = null;
	private HttpURLConnection connection;
	private FileOutputStream outputStream;
	private int status;                                 // 任务状态
	private int totalLength;                            // 任务总大小
	private TransferListener listener;
	private String filePath;
	private long taskKey;
	private String md5;
	
	public FileDownloader(TransferListener listener, String url, String path, int fileSize,String md5, long taskKey)
	{
		this.listener = listener;
		totalLength = fileSize;
		status = 1;
		filePath = path;
		this.md5 = md5.trim();
		this.taskKey = taskKey;
		// A malformed URL leaves url null, so every later connection attempt fails and run ends
		// with -1.
		try{
			this.url = new URL(url);
		}catch (Exception e){
			e.printStackTrace();
			this.url = null;
		}
		// The thread starts here, so the instance must be fully set up before this call.
		start();
	}

	/**
	 * 接收文件
	 */
	private int transfer()
	{
		try
		{
			// If openConnection failed, connection is null and this throws, giving -1.
			DataInputStream dataInputStream = new DataInputStream(connection.getInputStream());
			int ret = -1;
			try{
				ret = copyStream(dataInputStream);
			}catch(Exception e){
				ret = -1;
			}
			dataInputStream.close();
			return ret;
		}
		catch (Exception e)
		{
			return -1;
		}
		finally
		{
			connection = null;
		}
	}

	private int copyStream(DataInputStream dataInputStream)
	{
		byte[] temp = new byte[1024];
		// A flush happens at 10240 bytes, so the buffer holds at most 10239 + 1024 = 11263 bytes,
		// which fits in 11440.
		byte[] buffer = new byte[11440];
		int targetSize = 0;
		int readSize = 0;
		int fullSize = 0;
		try{
			// Reading stops once totalLength bytes have arrived, even if the stream has more.
			while (fullSize < totalLength && (readSize = dataInputStream.read(temp)) != -1)
			{
				fullSize += readSize;
				listener.onReceived(this.taskKey, fullSize);
				ByteUtil.copyBytes(temp, buffer, 0, targetSize, readSize);
				targetSize += readSize;
				if (targetSize >= 10240)
				{
					outputStream.write(buffer, 0, targetSize);
					targetSize = 0;
					sleep(100);
				}
			}
			if (targetSize != 0)
			{
				outputStream.write(buffer, 0, targetSize);
			}
			// Success only means enough bytes arrived; run still checks the MD5.
			if (fullSize >= totalLength)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}catch(Exception e){
			return -1;
		}
	}
	
	private static String digestFile(String fileName) {
		FileInputStream fis = null;
		String uploadfileMD5 = null;
		// Returns null on any failure, such as a missing file, and null never matches md5.
		try {
			fis = new FileInputStream(fileName);
			uploadfileMD5 = Md5.digestStream(fis);
		} 
		catch (Exception e) {
			uploadfileMD5 = null;
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return uploadfileMD5;
	}

	private boolean openConnection()
	{
		try
		{
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Accept-Language", "zh-cn");
			connection.setRequestProperty("Accept-Encoding", "");
			connection.setConnectTimeout(10000);
			connection.setAllowUserInteraction(true);
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.setReadTimeout(50000);
			connection.connect();
			return true;
		}
		catch (Exception e)
		{
			connection = null;
			return false;
		}
	}

	@Override
	public final void run()
	{
		try {
			sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		int code = -1;
		int retryCount = 0;
		// retryCount starts at 0 and is checked before it is incremented, so the loop allows six
		// attempts.
		while (code == -1 && retryCount <= 5)
		{
			retryCount++;
			String fileMD5 = digestFile(filePath);
			if(fileMD5!=null && fileMD5.equals(md5))
			{
				code = 0;
				break;
			}
			else
			{
				File file = new File(filePath);
				try{file.delete();}catch(Exception e){}
			}
			// The boolean result is ignored; transfer detects a missing connection itself.
			openConnection();
			try
			{
				// The file is opened for appending, which relies on the earlier delete to start
				// each attempt from an empty file.
				outputStream = new FileOutputStream(this.filePath,true);
				code = transfer();
				outputStream.close();
				outputStream = null;
				if (code == 0)
				{
					String downloadedMD5 = digestFile(filePath);
					if (downloadedMD5 == null || !downloadedMD5.equals(md5))
					{
						code = -1;
						File file = new File(filePath);
						try{file.delete();}catch(Exception e){}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				this.url = null;
			}
			if (code == -1  && retryCount <= 5)
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if(listener != null){
			listener.onSent(this.taskKey , code);
		}
	}
}
