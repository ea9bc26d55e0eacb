/*
 * Holds one static string table used by translate and format across the client. initialize reads a
 * locale resource from the JAR and falls back first to the default resource, then to an empty
 * table. setStrings installs a table loaded from record storage instead. One of these two must run
 * before translate or format, which read the table directly.
 */
package no.syneria.wegolf.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.I18nStrings;
import unnamed.Log;

/**
 * Holder of the translation strings, loaded from a resource per locale.
 */
public final class I18n {

	private static I18nStrings strings;

	protected I18n() {
	}
  
	public static void initialize(String locale) {
		Log.log("I18N.initialize" + ": locale: " + locale);

		strings = null;
		if (locale == null) {
			locale = "default";
		}

		DataInputStream str = null;
		try {

            InputStream is = new I18n().getClass().getResourceAsStream(
                "/i18n/strings_" + locale + ".txt");

            
            // A missing locale file falls back to the default resource; if that is also missing,
            // the table ends up empty.
            if (is == null) {
                is = new I18n().getClass().getResourceAsStream(
                "/i18n/strings_" + "default" + ".txt");
            }
            
			String s = null;
			if (is != null) {
				str = new DataInputStream(is);
				int numberOfBytesRead = 0;
				int totalBytesRead = 0;
				byte[] fullBuffer = new byte[64000];
				boolean readingComplete = false;
                                
				// Reads 2048-byte chunks and copies each to the running offset until read returns
				// -1, e.g. a 5000-byte file reads 2048, 2048 and 904 bytes.
				while (!readingComplete) {
					byte[] mediumBuffer = new byte[2048];
					numberOfBytesRead = str.read(mediumBuffer);
					if (numberOfBytesRead >= 0) {
						System.arraycopy(mediumBuffer, 0, fullBuffer,
								totalBytesRead, numberOfBytesRead);
						totalBytesRead += numberOfBytesRead;
					} else {
						readingComplete = true;
					}
				}
				// The bytes are decoded with the platform's default character encoding.
				s = new String(fullBuffer, 0, totalBytesRead);

			}

			if (s != null) {
				strings = (I18nStrings) I18nStrings.decodeFromString(s);
			} else {
				strings = new I18nStrings();

			}
		} catch (IOException e) {
			Log.log("Did not find string properties");
			strings = new I18nStrings();
		} finally {
			if (str != null) {
				try {
					str.close();
				} catch (IOException ioe) {
				}
			}
		}
	}
	
	public static void setStrings(I18nStrings _strings) {
	  strings = _strings;
	}
	
	public static String translate(String key) {
		return strings.translate(key);
	}

	public static String format(String key, Object[] params) {
		return strings.translateWithArgs(key, params);
	}
}
