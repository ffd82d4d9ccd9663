/*
 * An Android service that takes print requests as intents and feeds them to a PrintManager set up
 * for a VLine_112 printer. A start command is refused with a toast while the Bluetooth connection
 * is not idle. Otherwise the stored printer preferences are loaded, and the intent's action picks
 * one of three paths: a shared item resolved into images, raw image bytes wrapped in a bitmap
 * task, or a raw command with optional preferences in JSON.
 */
package pl.obrilin.printer.core;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.widget.Toast;

import java.util.ArrayList;

import pl.obrilin.printer.devices.VLine_112;
import pl.obrilin.printer.graphics.BitmapUtil;
import pl.obrilin.printer.gui.ImageItem;
import pl.obrilin.printer.intent.SendIntentResolver;
import pl.obrilin.printer.pdf.PDFSendIntentResolver;

public class PrintService extends Service {
	private PrintManager printManager;
	public static final String SEND_INTENT = "com.compart.print.sendto";
	public static final String IMAGE_INTENT = "com.compart.print.image";
	public static final String COMMAND_INTENT = "com.compart.print.command";
	

	public PrintService() {
		printManager = new PrintManager(this, new VLine_112());
		// setup wraps this handler inside its own PrintManagerHandler.
		printManager.setup(new PrintManagerHandler(printManager, null));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onHandleIntent(intent);
		// START_STICKY lets the system restart the service with a null intent, which the null
		// check below turns into a no-op.
		return START_STICKY;
	}

    protected void onHandleIntent(Intent intent) {
    	if (printManager.isBusy()) {
    		Toast.makeText(this, "Printer busy", Toast.LENGTH_SHORT).show();
    		return;
    	}
		if (intent != null && printManager.mBluetoothAdapter != null) {
			// Reloaded for every job; the command path may then replace these preferences with
			// ones given as JSON.
			printManager.loadSharedPrinterPrefs();
			if (SEND_INTENT.equals(intent.getAction())) {
				// The shared intent arrives nested inside an extra named intent.
				Intent sendIntent = intent.getParcelableExtra("intent");
				SendIntentResolver intentResolver = new PDFSendIntentResolver();
				ImageItem[] data = intentResolver.resolveSendIntent(this, sendIntent, printManager);
				printManager.print(data);
			} else if (IMAGE_INTENT.equals(intent.getAction())) {
				byte[] imageBytes = intent.getByteArrayExtra("image");
				Bitmap bit = BitmapUtil.toBitmap(imageBytes);
				// Built without a printer or device; print(ArrayList) fills in both before
				// queueing it.
				BitmapPrintTask task = new BitmapPrintTask();
				task.addBitmap(new LazyBitmap(bit));
				ArrayList<PrintTask> tasks = new ArrayList<>();
				tasks.add(task);
				printManager.print(tasks);
			} else if (COMMAND_INTENT.equals(intent.getAction())) {
				String json = intent.getStringExtra("prefs");
				if (null != json) {
					Prefs prefs = Prefs.fromJson(json);
					printManager.printer.prefs = prefs;
				}
				byte[] command = intent.getByteArrayExtra("command");
				PrintTask task = new PrintTask();
				// Without a command, an empty task is still queued, so a job still goes through
				// connect, print and completion.
				if (null != command) {
					task.append(command);
				}
				ArrayList<PrintTask> tasks = new ArrayList<>();
				tasks.add(task);
				printManager.print(tasks);
			}
        }
        
        
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only start the service with intents.
		return null;
	}
	

}
