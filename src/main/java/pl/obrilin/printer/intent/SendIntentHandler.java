/*
 * Base handler whose two methods return null, meaning nothing to print; subclasses override them
 * per media type and can use the stored context.
 */
package pl.obrilin.printer.intent;

import android.content.Context;
import android.content.Intent;

import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.gui.ImageItem;

public class SendIntentHandler {

	protected Context context;

	public SendIntentHandler(Context context) {
		this.context = context;
	}

	ImageItem[] handleSendMultiple(Intent intent, Prefs prefs) {
		return null;
	}

	public ImageItem[] handleSend(Intent intent, Prefs prefs) {
		return null;
	}

}
