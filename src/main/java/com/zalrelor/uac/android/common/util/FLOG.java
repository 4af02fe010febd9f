/*
 * Mirrors debug, info and warning lines to logcat and, after initialize, to a text file, one line
 * each in the form "time level/tag: message".
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

/**
 * The SDK's file log: each line goes to LOG and, once initialize has named the app's files
 * directory, is also appended to the file uac.log there.
 */
public class FLOG {

	private static final String TAG = "FLOG";

	private static File file = null;

	public static synchronized void initialize(Context context) {
		// Only sets the target; the file is created by the first write, and calling again points
		// later writes at the new context's directory.
		file = new File(context.getFilesDir(), "uac.log");
	}

	public static void d(String tag, String msg) {
		LOG.d(tag, msg);
		write("D", tag, msg);
	}

	public static void i(String tag, String msg) {
		LOG.i(tag, msg);
		write("I", tag, msg);
	}

	public static void w(String tag, String msg) {
		LOG.w(tag, msg);
		write("W", tag, msg);
	}

	private static synchronized void write(String level, String tag, String msg) {
		// Before initialize, lines reach logcat only.
		if (null == file) {
			return;
		}
		// The file is reopened in append mode and closed for every line. write and initialize
		// share the class lock, so lines never interleave and the target cannot change in the
		// middle of a write.
		try (Writer out = new FileWriter(file, true)) {
			out.write(TimeUtils.nowTime() + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (Throwable t) {
			LOG.w(TAG, "[file:" + file + "] write failed(Throwable)", t);
		}
	}
}
