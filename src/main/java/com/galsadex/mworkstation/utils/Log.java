/*
 * Appends one timestamped, tagged line per call to a crash log inside a folder on external
 * storage. It creates the folder and the file when they are missing, and it deletes the file and
 * starts over once it grows past the size limit.
 */
package com.galsadex.mworkstation.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
	private static final String HEALTH_PATH = "Emergecny";
	private static final String LOG_FILE = "crash.log";
	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes. The check runs before each write, so the file can go
	 * slightly past this size before the next call deletes it.
	 */
	private static long LOG_FIlE_SIZE = 1024 * 1024 * 10;

	@SuppressLint("SimpleDateFormat")
	public static void log2File(String tag, String log) {
		// A null tag or message becomes empty text, because string concatenation would otherwise
		// write the word "null".
		String tagmsg = tag == null ? "" : tag;
		String msg = log == null ? "" : log;
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe, and
		// log calls can come from any thread.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String toWrite = sdf.format(new Date()) + "   " + tagmsg
				+ "(Thread:" + Thread.currentThread().getId() + "):" + msg
				+ "\n";
		String path = Environment.getExternalStorageDirectory()
				+ "/" + HEALTH_PATH;
		File topFile = new File(path);
		if (!topFile.exists()) {
			topFile.mkdir();
		}
		path = Environment.getExternalStorageDirectory()
				+ "/" + HEALTH_PATH + "/" + LOG_FILE;
		File file = new File(path);
		if (file.exists() && file.length() > LOG_FIlE_SIZE) {
			file.delete();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		FileOutputStream fs;
		try {
			// The true argument opens the file in append mode, so each call adds a line after the
			// existing ones. Any I/O failure is printed and not thrown to the caller.
			fs = new FileOutputStream(file, true);
			try {
				fs.write(toWrite.getBytes());
			} finally {
				fs.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
