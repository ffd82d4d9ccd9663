package pl.obrilin.printer.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import pl.obrilin.printer.devices.AbstractPrinter;
import pl.obrilin.printer.gui.ImageItem;

/**
 * Owns one Bluetooth connection and one active print queue; setup must run before connecting,
 * printing or querying busy state.
 */
public class PrintManager {
	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_TASK_COMPLETED = 10;
	
	public static final int CANCEL = 11;
	
	public static final int UNPAUSE = 12;
	public static final int PAUSE = 13;
	public static final int PAUSING = 14;
	
	
	
	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Name of the connected device
	public static String mConnectedDeviceName = null;
	private PrintQueue queue;
	public boolean printAfterConnect = false;
	public AbstractPrinter printer = null;
	public Context context;
	public PrintManagerHandler handler;
	
	public BluetoothAdapter mBluetoothAdapter = null;
	public BluetoothService mBluetoothService = null;

	public boolean textMode = false;

	public boolean toastMsg = true;
	
	// Set on the handler's thread and polled by PauseTask on the queue's thread.
	public volatile int pauseStatus = UNPAUSE;
	
	public PrintManager(Context context, AbstractPrinter printer) {
		this.context = context;
		this.printer = printer;
	}
	

	/**
	 * Try to connect printer using values from shared preferences
	 * 
	 * @return <code>false</code> if no printer address is stored, <code>true</code> otherwise
	 */
	public boolean connectPrinter() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String mac = sharedPrefs.getString("printerMac", null);
		return connectPrinter(mac);
	}
	/**
	 * Try to connect printer to mac address of the bluetooth module
	 * @param mac
	 * @return <code>false</code> if no printer address is given, <code>true</code> otherwise
	 */
	public boolean connectPrinter(String mac) {
		boolean connected = true;
		// only connect when the service is idle
		if (mBluetoothService.getState() == BluetoothService.STATE_NONE) {
			if (null != mac && !mac.equals("")) {
				// Get the BluetoothDevice object
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
				mBluetoothService.connect(device, false);
				// Stores the address and device name on every connect attempt, not only on
				// success.
				savePrinter(mac, device.getName());
			} else {
				Toast.makeText(context, "Please register printer!", 5).show();
				connected = false;
			}
		}
		
		return connected;
				
	}
	
	private void savePrinter(String mac, String name) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putString("printerMac", mac);
		edit.putString("printerName", name);
		edit.commit();
	}

	

	/**
	 * Initialize print manager
	 * @param mHandler
	 */
	public void setup(Handler mHandler) {
		if (null == mBluetoothService) {
			PrintManagerHandler handler = new PrintManagerHandler(this,
					mHandler);
			this.handler = handler;
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mBluetoothService = new BluetoothService(context, handler);
		}
	}
	
	public void cancel() {
		if (null != queue) {
			queue.cancel();
		}
	}
	
	public void print(ArrayList<PrintTask> tasks) {
		if (null != tasks) {
			// Capacity is the task count plus slack of ten; offer on a full ArrayBlockingQueue
			// returns false and the task is dropped silently.
			queue = new PrintQueue(tasks.size() + 10, this);
			// The consumer starts before tasks are offered, so it may see an empty queue; it only
			// finishes once tasksInserted is set after the loop.
			queue.start();
			for (int i=0; i < tasks.size(); i++) {
				PrintTask task = tasks.get(i);
				task.printer = this.printer;
				task.device = mBluetoothService;
				queue.offer(task);
			}
			queue.tasksInserted = true;
		}
	}
	
	public void print(ByteArrayOutputStream commands) {
		printer.sendCommands(mBluetoothService, commands);
	}
	
	public void print(ImageItem[] data) {
		if (null != data) {
			// Each selected image can add a spacer, a pause and itself, so three slots per item plus
			// slack is needed; offer drops anything past capacity.
			queue = new PrintQueue(data.length * 3 + 10, this);
			// The same spacer and pause objects are offered between every pair of selected items,
			// so they must not change state when printed.
			PrintTask space = new PrintTask(printer, mBluetoothService);
			space.append(AbstractPrinter.ESC_J);
			// The feed amount is cast to one byte, so values above 255 wrap.
			space.append(new byte[] {(byte) printer.prefs.autoLine});
			PrintTask pause = new PauseTask(this);
			pause.time = printer.prefs.pauseAfterEachLine;
			queue.start();
			for (int i = 0; i < data.length; i++) {
				ImageItem item = data[i];
				if (item.selected) {
					// Checks the array index, not the count of selected items, so an unselected
					// first item still puts a spacer before the next selected one.
					if (i > 0) {
						queue.offer(space);
						queue.offer(pause);
					}
					queue.offer(item.getPrintTask(context, printer, mBluetoothService));
				}
			}
			// A fresh spacer for the trailing feed, so the shared between-item spacer keeps its
			// autoLine value.
			space = new PrintTask(printer, mBluetoothService);
			space.append(AbstractPrinter.ESC_J);
			space.append(new byte[] {(byte) printer.prefs.autoLineEnd});
			queue.offer(space);
			queue.tasksInserted = true;
		}
	}

	public void loadSharedPrinterPrefs() {
		this.printer.context = context;
		Prefs prefs = getStoredPrefs(context);
		printer.prefs = prefs;
	}
	
	public static Prefs getStoredPrefs(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Prefs prefs = Prefs.getStoredPrefs(sharedPrefs);
		return prefs;
	}

	public Prefs getPrefs() {
		return printer.prefs;
	}


	public void disconnectPrinter() {
		if (null != mBluetoothService && mBluetoothService.getState() != BluetoothService.STATE_NONE) {
			// In text mode the connection is stopped with stopNow instead of stop.
			if (textMode) {
				mBluetoothService.stopNow();	
			} else {
				mBluetoothService.stop();
			}
			
		}		
	}


	public boolean pause(int miliseconds) {
		// Pausing is ignored while idle or in text mode; false tells the caller so.
		if (null != this.mBluetoothService && mBluetoothService.getState() != BluetoothService.STATE_NONE && !textMode) {
			this.mBluetoothService.pause(miliseconds);
			return true;
		}
		return false;
	}


	/**
	 * Throws if setup has not created the service yet.
	 */
	public boolean isBusy() {
		return this.mBluetoothService.getState() != BluetoothService.STATE_NONE;
	}

	public void unPause() {
		if (null != this.mBluetoothService && mBluetoothService.getState() != BluetoothService.STATE_NONE && !textMode) {
			this.mBluetoothService.unPause();
		}
	}
}
