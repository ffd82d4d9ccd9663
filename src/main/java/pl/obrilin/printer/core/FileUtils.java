package pl.obrilin.printer.core;

import android.content.Context;
import android.net.Uri;

public class FileUtils {
	/**
	 * The file path of a file Uri or of a plain path, such as the cache copy that
	 * PDFSendIntentHandler makes of a content Uri; null for other schemes.
	 */
	public static String getPath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// A Uri with no scheme is read as a plain file path.
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		return null;
	}
}
