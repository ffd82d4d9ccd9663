/*
 * Turns image share intents into ImageItem arrays. Each item is labelled "image N", created with
 * true, and holds its stream Uri and the Prefs reference passed in.
 */
package pl.obrilin.printer.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.gui.ImageItem;

public class ImageSendIntentHandler extends SendIntentHandler {

	public ImageSendIntentHandler(Context context) {
		super(context);
	}

	@Override
	ImageItem[] handleSendMultiple(Intent intent, Prefs prefs) {
		ImageItem[] data = null;
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			// Labels are 1-based: three Uris give "image 1" to "image 3". A missing list returns
			// null.
			data = new ImageItem[imageUris.size()];
			int i = 0;
			for (Uri uri : imageUris) {
				ImageItem img = new ImageItem("image " + (i + 1),
						true, uri, prefs);
				data[i] = img;
				i++;
			}
		}

		return data;
	}

	@Override
	public ImageItem[] handleSend(Intent intent, Prefs prefs) {
		ImageItem[] data = null;
		Uri imageUri = intent
				.getParcelableExtra(Intent.EXTRA_STREAM);
		// With no EXTRA_STREAM the result is null; otherwise it is a single-element array.
		if (imageUri != null) {
			data = new ImageItem[1];
			ImageItem img = new ImageItem("image 1",
					true, imageUri, prefs);

			data[0] = img;
			img.path = imageUri;
		}

		return data;
	}
}
