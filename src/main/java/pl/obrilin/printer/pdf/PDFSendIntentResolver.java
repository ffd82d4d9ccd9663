/*
 * Chooses how an incoming intent becomes page items: PDF send and view intents go to
 * PDFSendIntentHandler, and any other intent falls back to the superclass.
 */
package pl.obrilin.printer.pdf;

import android.content.Context;
import android.content.Intent;

import pl.obrilin.printer.core.Prefs;
import pl.obrilin.printer.core.PrintManager;
import pl.obrilin.printer.gui.ImageItem;
import pl.obrilin.printer.intent.SendIntentHandler;
import pl.obrilin.printer.intent.SendIntentResolver;

public class PDFSendIntentResolver extends SendIntentResolver {

	@Override
	public ImageItem[] resolveSendIntent(Context context, Intent intent, PrintManager printerManager){
        String action = intent.getAction();
        String type = intent.getType();
        String prefsString = intent.getStringExtra("prefs");
        // Prefs serialized as JSON in the "prefs" extra replace the printer's prefs before the
        // handler reads them, so they apply to these pages.
        if(prefsString!=null){
	    	Prefs prefs = Prefs.fromJson(prefsString);
	    	printerManager.printer.prefs = prefs;
        }  
        SendIntentHandler handler;
        ImageItem[] data = null;

        // The type check is a prefix match, so a type with parameters after application/pdf also
        // qualifies, while a null type never does.
        if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("application/pdf")) {
            handler = new PDFSendIntentHandler(context);
            data = handler.handleSend(intent, printerManager.printer.prefs);
        }else if (Intent.ACTION_VIEW.equals(action) && type != null && type.startsWith("application/pdf")) {
            handler = new PDFSendIntentHandler(context);
            data = handler.handleSend(intent, printerManager.printer.prefs);
        }else{
            data = super.resolveSendIntent(context, intent, printerManager);
        }
        return data;
	}
}
