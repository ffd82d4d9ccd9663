/*
 * Maps a send intent to ImageItem entries by action and MIME type, passing image types to
 * ImageSendIntentHandler. A JSON "prefs" extra is applied to the printer before any items are
 * built.
 */
package pl.obrilin.printer.intent;

import android.content.Context;
import android.content.Intent;

import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.core.PrintManager;
import pl.obrilin.printer.gui.ImageItem;

public class SendIntentResolver {

	// kontrola intentu i jego dalsza obsluga
	public ImageItem[] resolveSendIntent(Context context, Intent intent,
			PrintManager printManager) {
		
		ImageItem[] data = null;
		String action = intent.getAction();
		String type = intent.getType();
		// zapis paremetrów zawartych w Extra
		String prefsString = intent
				.getStringExtra("prefs");
		// Applied first so the handlers below pass the parsed Prefs to every item; ACTION_SEND
		// with image/jpeg and a prefs extra yields one item carrying them.
		if (prefsString != null) {
			Prefs prefs = Prefs
					.fromJson(prefsString);
			printManager.printer.prefs = prefs;
		}
		// obsluga wybranych akcji
		if ((Intent.ACTION_SEND.equals(action) && type != null)) {
			if ("text/plain".equals(type)) {
				// plain text is not handled
			} else if (type.startsWith("image/")) {
				SendIntentHandler handler = new ImageSendIntentHandler(
						context);
				data = handler.handleSend(intent,
						printManager.printer.prefs);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
				&& type != null) {
			if (type.startsWith("image/")) {
				SendIntentHandler handler = new ImageSendIntentHandler(
						context);
				data = handler.handleSendMultiple(intent,
						printManager.printer.prefs);
			}
		}
		// A null result makes PrinterActivity open in settings mode.
		return data;
	}

}
