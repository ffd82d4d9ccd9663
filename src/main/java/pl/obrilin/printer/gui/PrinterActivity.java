/*
 * Builds a PrintManager for a VLine_112 printer and turns the launch intent into ImageItem
 * entries. From there it takes one of three paths: a preferences fragment when nothing was
 * resolved, a grid preview of the items, or handing the whole intent to a service and closing.
 * Bluetooth is checked in onStart, and onActivityResult handles the answers to the enable request,
 * the device picker and the settings screen. mHandler receives connection state, device name and
 * toast messages from the PrintManager and shows them in the action bar subtitle. The print menu
 * item prints the resolved items, or in settings mode a screenshot of the window.
 */
package pl.obrilin.printer.gui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.obrilin.printer.R;
import pl.obrilin.printer.core.BitmapPrintTask;
import pl.obrilin.printer.core.BluetoothService;
import pl.obrilin.printer.core.LazyBitmap;
import pl.obrilin.printer.core.PrintManager;
import pl.obrilin.printer.core.PrintTask;
import pl.obrilin.printer.devices.VLine_112;
import pl.obrilin.printer.intent.SendIntentResolver;
import pl.obrilin.printer.pdf.PDFSendIntentResolver;

public class PrinterActivity extends Activity {

	// Debug
	private static final String TAG = "PrinterActivity";
	/**
	 * Gates the log calls wrapped in if (D).
	 */
	private static final boolean D = true;
	// Emulator
    private static final boolean EMULATOR = false;
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	private static final int REQUEST_ENABLE_BT = 3;
	private static final int RESULT_SETTINGS = 5;
	
	private static final String ONGOING_NOTIFICATION_ID = null;

	private PrintManager printManager = null;
	/**
	 * Items resolved from the launch intent; null means no supported send intent, which switches
	 * the activity into settings mode.
	 */
	private ImageItem[] data;
	private Uri uri = null;

	private GridView grid;
	private ImageAdapter adapter;

	/**
	 * True when no items were resolved; it hides two menu items and makes Print capture a
	 * screenshot instead of printing data.
	 */
	private boolean settingsMode;

	private View customActionBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D)
			Log.e(TAG, "+++ ON CREATE +++");
		// Preferences are loaded before setup. The same handler is passed to setup again in
		// onStart and after Bluetooth is enabled.
		printManager = new PrintManager(this, new VLine_112());
		printManager.loadSharedPrinterPrefs();
		printManager.setup(mHandler);
		// The subtitle stays empty until the first state message arrives.
		setStatus("");
		// A null adapter means the device has no Bluetooth, so the activity is closed.
		if (printManager.mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();
		}
		SendIntentResolver resolver = new PDFSendIntentResolver();
		// The resolver may also replace the printer prefs from a "prefs" extra, and returns null
		// for unsupported actions or types.
		data = resolver.resolveSendIntent(this, getIntent(), printManager);

		// No grid is created in this branch, so displayPreview can only run when data is non-null.
		if (data == null) {
			settingsMode = true;
			// Display the fragment as the main content.
			FragmentManager mFragmentManager = getFragmentManager();
			FragmentTransaction mFragmentTransaction = mFragmentManager
					.beginTransaction();
			AppPreferences.PrefsFragment mPrefsFragment = new AppPreferences.PrefsFragment();
			mFragmentTransaction.replace(android.R.id.content, mPrefsFragment);
			mFragmentTransaction.commit();
		} else {
			// Set up the window layout
			setContentView(R.layout.main);
			grid = (GridView) findViewById(R.id.gridView_item);
		}

		// noPreview from the shared preferences, overridden by the intent extras
		Boolean noPreview = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("noPreview", false);
		Intent sendIntent = getIntent();
		// Only the presence of the extra matters, not its value.
		if (sendIntent.hasExtra("prefs")) {
			noPreview = true; // omiń preview gdy zdefiniowano prefs Extra
		}
		// Runs after the stored setting and the prefs check, so a Picasa provider path found in
		// the extras always forces the preview.
		if (sendIntent.getExtras() != null
				&& sendIntent
						.getExtras()
						.toString()
						.contains("com.google.android.gallery3d.provider/picasa/")) {
			// kontrola gdy drukuje PICASA - ignorować noPreview
			noPreview = false;
		}
		// decyzja co dalej po otrzymaniu intentu
		if (data != null) {
			// Example: stored noPreview false and no prefs extra shows the grid; the same intent
			// with a prefs extra goes to the service instead.
			if (!noPreview) {
				displayPreview();
			} else {
			 // hand the intent over to the print service
            printManager = null;
       		Intent msgIntent = new Intent("com.compart.print.sendto");
       		msgIntent.setPackage(getPackageName());
       		msgIntent.putExtra("intent", sendIntent);
       		startService(msgIntent);
			finish();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");
		// printManager is null only when the intent was handed to the service.
		if (printManager != null) {
			// Enabling is asynchronous; the answer comes back in onActivityResult under
			// REQUEST_ENABLE_BT, which then calls setup.
			if (!printManager.mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				printManager.setup(mHandler);
			}
		}
	}

	private void ensureDiscoverable() {
		if (D)
			Log.d(TAG, "ensure discoverable");
		// Asks for 300 seconds of discoverability only when the adapter is not already connectable
		// and discoverable.
		if (printManager.mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * The Handler that gets information back from the PrintManagerClass
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what selects the message kind; for state changes arg1 carries the BluetoothService
			// state.
			switch (msg.what) {
			case PrintManager.MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:
					// The device name is static and set by MESSAGE_DEVICE_NAME, so it should arrive before
					// the connected state for the title to show it.
					setStatus(getString(R.string.title_connected_to,
							PrintManager.mConnectedDeviceName));
					break;
				case BluetoothService.STATE_CONNECTING:
					setStatus(R.string.title_connecting);
					break;
				// Listening and idle both show as not connected.
				case BluetoothService.STATE_LISTEN:
				case BluetoothService.STATE_NONE:
					setStatus(R.string.title_not_connected);
					break;
				}
				break;
			case PrintManager.MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;

				// arg1 is the number of valid bytes in the buffer.
				String readMessage = new String(readBuf, 0, msg.arg1);
				break;
			case PrintManager.MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);
				break;

			case PrintManager.MESSAGE_DEVICE_NAME:
				// save info about lastly connected Device
				PrintManager.mConnectedDeviceName = msg.getData().getString(
						PrintManager.DEVICE_NAME);
				break;
			// The text comes from the bundle under the TOAST key and is shown with the application
			// context.
			case PrintManager.MESSAGE_TOAST:

				Toast.makeText(getApplicationContext(),
						msg.getData().getString(PrintManager.TOAST),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	void handleSendText(Intent intent) {
		intent.getStringExtra(Intent.EXTRA_TEXT);
	}
	
	/**
	 * Needs the grid from R.layout.main, so it is only called when data is non-null.
	 */
	void displayPreview () {
		
		adapter = new ImageAdapter(this, R.layout.list_item, data);
		grid.setAdapter(adapter);
		OnItemClickListenerListViewItem clickList = new OnItemClickListenerListViewItem();
		grid.setOnItemClickListener(clickList);

		// The master checkbox comes from the activity layout and is stored on the adapter, whose
		// listener then acts on its items.
		adapter.checkBoxMaster = (CheckBox) findViewById(R.id.checkBox_master);

		adapter.checkBoxMaster
				.setOnCheckedChangeListener(new MasterCheckBoxListener(adapter));
	}
 
	/**
	 * Two overloads set the subtitle from a string resource or from plain text.
	 */
	private final void setStatus(int resId) {
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle(resId);
	}

	private final void setStatus(CharSequence subTitle) {
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle(subTitle);
	}

	/**
	 * Captures the current content of the window as a bitmap.
	 */
	public Bitmap takeScreenshot() {
		// Uses the window's root view, so the capture includes the decor as well as the content.
		View rootView = findViewById(android.R.id.content).getRootView();
		rootView.setDrawingCacheEnabled(true);
		// Copied so the returned bitmap does not depend on the drawing cache, which is released
		// once caching is turned off.
		Bitmap bit = Bitmap.createBitmap(rootView.getDrawingCache());
		rootView.setDrawingCacheEnabled(false);
		return bit;
	}

	// ON ACTIVITY RESULT
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		// Secure and insecure picker results are handled identically, by connecting to the
		// returned address.
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE_SECURE:
			// zaakceptowano listę urządzeń
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				this.printManager.connectPrinter(address);
			}
			break;
		case REQUEST_CONNECT_DEVICE_INSECURE:
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				this.printManager.connectPrinter(address);
			}
			break;
		// If the user refuses to enable Bluetooth, the activity shows a toast and closes.
		case REQUEST_ENABLE_BT:
			// Request zwrócony
			if (resultCode == Activity.RESULT_OK) {
				printManager.setup(mHandler);
			} else {
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case RESULT_SETTINGS:
			// zmieniono ustawienia więc muszą zostac pobrane na nowo
			if (adapter != null && adapter.data != null) {
				for (int i = 0; i < adapter.data.length; i++) {
					ImageItem item = adapter.data[i];
					item.prefs = PrintManager.getStoredPrefs(this);
					item.bitmap = null;
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Items are hidden by position 0 and 2 of option_menu, so reordering the menu resource
		// changes which ones disappear.
		if (settingsMode) {
			MenuItem item = menu.getItem(2).setEnabled(false);
			item.setVisible(false);

			item = menu.getItem(0).setEnabled(false);
			item.setVisible(false);

		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent serverIntent = null;
		int item_id = item.getItemId();
		if (item_id == R.id.print) {
			if (settingsMode) {
				// The settings screen itself is printed as a one-bitmap task.
				Bitmap bit = this.takeScreenshot();
				BitmapPrintTask task = new BitmapPrintTask();
				task.addBitmap(new LazyBitmap(bit));
				ArrayList<PrintTask> tasks = new ArrayList<PrintTask>();
				tasks.add(task);
				// Printer prefs are reloaded just before each print, so changes made in settings
				// take effect.
				printManager.loadSharedPrinterPrefs();
				this.printManager.print(tasks);

			} else {
				printManager.loadSharedPrinterPrefs();
				this.printManager.print(data);
			}

			return true;
		}
		else if (item_id == R.id.insecure_connect_scan) {
			// Launch the DeviceListActivity to see devices and do scan
			serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
			return true;
		}
		
		else if (item_id == R.id.menu_settings) {
			// After opening settings the method falls through and returns false.
			Intent i = new Intent(this, AppPreferences.class);
			startActivityForResult(i, RESULT_SETTINGS);
		}
		// Returning false lets the framework keep handling items not matched here.
		return false;
	}

	

	
}
