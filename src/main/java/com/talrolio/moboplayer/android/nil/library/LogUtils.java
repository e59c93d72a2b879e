/*
 * Appends one line ending in CRLF to a text file, creating the parent directories first; errors
 * are printed and swallowed rather than thrown.
 */
package com.talrolio.moboplayer.android.nil.library;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class LogUtils {

	public static void writeLog(String filepath, String conent) {
		// filepath must contain a slash; otherwise lastIndexOf returns -1 and substring throws
		// before anything is written.
		String folderfile = filepath.substring(0, filepath.lastIndexOf("/"));
		File fdir = new File(folderfile);
		if (!fdir.exists()) {
			fdir.mkdirs();
		}
		BufferedWriter out = null;
		try {
			// The true flag opens the file in append mode, so each call adds to what is already
			// there.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath, true)));
			out.write(conent + "\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
