/*
 * Static helper that reads a whole stream into one string.
 */
package es.cynotix.twolines.core.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Utils {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		StringBuilder text = new StringBuilder();
		Reader reader = new InputStreamReader(is, "UTF-8");
		try {
			// Reads 4096 chars at a time until read returns -1. The finally block closes the
			// reader, and with it the stream, even when a read throws.
			char[] buffer = new char[4096];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				text.append(buffer, 0, read);
			}
		} finally {
			reader.close();
		}
		return text.toString();
	}
}
