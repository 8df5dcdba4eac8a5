package com.selnolix.tvbutlerforphone.utils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the bytes startByte..endByte of url with a ranged GET and writes them into target at
 * startByte. It finishes on success and on failure alike; getDownloadSize tells how much arrived.
 */
public class FileDownloadThread extends Thread {
	private static final int BUFFER_SIZE = 4096;
	private URL url;
	private String rootDir;
	private File target;
	private int startByte;
	private int endByte;
	private volatile int downloadSize = 0;
	private volatile boolean finished = false;

	public FileDownloadThread(URL url, String rootDir, File target, int startByte, int endByte) {
		this.url = url;
		this.rootDir = rootDir;
		this.target = target;
		this.startByte = startByte;
		this.endByte = endByte;
	}

	@Override
	public void run() {
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {
			raf = new RandomAccessFile(target, "rw");
			// The range is inclusive: bytes 0..4095 give 4096. An end below the start fetches
			// nothing, but the file is still opened.
			int remain = endByte - startByte + 1;
			if (remain > 0) {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				// HTTP byte ranges are inclusive on both ends, matching remain above.
				conn.setRequestProperty("Range", "bytes=" + startByte + "-" + endByte);
				InputStream is = conn.getInputStream();
				// Each part writes at its own offset, so several threads can fill one file.
				raf.seek(startByte);
				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				// A server that ignores Range sends the whole file; no more than this part is written.
				while (remain > 0 && (len = is.read(buffer, 0, Math.min(BUFFER_SIZE, remain))) != -1) {
					raf.write(buffer, 0, len);
					// Volatile, because other threads poll it while the download runs.
					downloadSize += len;
					remain -= len;
				}
				is.close();
			}
		} catch (Exception e) {
			// Failures are only logged. Callers compare getDownloadSize with the part length to
			// see whether it completed.
			DebugUtil.debug("FileDownloadThread", rootDir + ": " + e);
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
			// Set in finally, so it becomes true on failure as well as on success.
			finished = true;
		}
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isFinished() {
		return finished;
	}
}
