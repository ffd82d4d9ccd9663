/*
 * Reacts to messages on the print manager's behalf: it records the connected device name, shows
 * toasts when the manager allows them, cancels the running queue, and sets the volatile pause
 * status that the pause task polls. Every message is then handed to the superclass handler.
 */
package pl.obrilin.printer.core;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class PrintManagerHandler extends HandlerDecorator {
	private PrintManager manager;
	public PrintManagerHandler(PrintManager manager, Handler handler) {
		this.manager = manager;
		// The wrapped handler may be null, as it is for the one PrintService creates.
		decoratedHandler = handler;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PrintManager.MESSAGE_STATE_CHANGE:
			break;
		case PrintManager.MESSAGE_DEVICE_NAME:
			// save the connected device's name
			manager.mConnectedDeviceName = msg.getData().getString(PrintManager.DEVICE_NAME);
			break;
		case PrintManager.MESSAGE_TOAST:
			if (manager.toastMsg) {
				Toast.makeText(manager.context, msg.getData().getString(PrintManager.TOAST),
					Toast.LENGTH_SHORT).show();
			}
			break;
		case PrintManager.CANCEL:
			manager.cancel();
			break;
		case PrintManager.UNPAUSE:
			manager.pauseStatus = PrintManager.UNPAUSE;
			break;
		case PrintManager.PAUSE:
			manager.pauseStatus = PrintManager.PAUSE;
			break;
		case PrintManager.PAUSING:
			manager.pauseStatus = PrintManager.PAUSING;
			break;
		}
		// Reached for every message, including the state change that is a no-op above and any
		// message type not listed.
		super.handleMessage(msg);
	}
	 	
}
