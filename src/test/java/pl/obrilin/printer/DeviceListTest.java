/*
 * Drives DeviceListActivity under Robolectric against the shadow Bluetooth adapter, then
 * PrinterActivity, to check what the printer list shows and what a choice leads to. The paired
 * list is read from the adapter's bonded devices, and scan results arrive as ACTION_FOUND
 * broadcasts. A tap ends the list with the chosen MAC as its result. The second test feeds that
 * result back into PrinterActivity and follows it through connecting, storing the printer in
 * shared preferences and printing one image.
 */
package pl.obrilin.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Adapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import pl.obrilin.printer.gui.DeviceListActivity;
import pl.obrilin.printer.gui.PrinterActivity;
import pl.obrilin.printer.stubs.Phone;
import pl.obrilin.printer.stubs.StandInPrinter;

/** Choosing the printer: the device list, its scan and what the choice does. */
public class DeviceListTest extends PairedPhone {
    /**
     * Rows of both device lists read as name, newline, MAC; this is the row expected for the
     * paired StandInPrinter.
     */
    private static final String PRINTER = StandInPrinter.NAME + "\n" + StandInPrinter.MAC;

    private BluetoothAdapter adapter;

    @Before
    public void takeAdapter() {
        // Taken again before each test, so every helper and assertion works on the adapter
        // Robolectric set up for that test.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Shadow devices carry no name of their own, so the name is set through the shadow before the
     * device is used in a list or a broadcast.
     */
    private BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Copies every item of the list's adapter in adapter order, so whole lists can be compared
     * with assertEquals; an empty adapter gives an empty list.
     */
    private static List<Object> rows(Activity activity, int listId) {
        Adapter rows = ((ListView) activity.findViewById(listId)).getAdapter();
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < rows.getCount(); i++) {
            list.add(rows.getItem(i));
        }
        return list;
    }

    @Test
    public void listsPairedDevicesAndAddsThoseAScanFinds() {
        BluetoothDevice headset = device("00:AA:BB:CC:DD:01", "Headset");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // A LinkedHashSet keeps insertion order, and the paired list is expected to follow it: the
        // printer first, the headset second.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(
                Arrays.asList(adapter.getRemoteDevice(StandInPrinter.MAC), headset)));
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertEquals(Arrays.asList(PRINTER, "Headset\n00:AA:BB:CC:DD:01"), rows(list, R.id.paired_devices));

        assertFalse(adapter.isDiscovering());
        // Pressing the scan button is expected to start discovery on the adapter.
        list.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:AA:BB:CC:DD:02", "Scale")));
        // The broadcast is delivered through the main looper, so the looper has to run before the
        // new-devices list can hold the found device.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Scale\n00:AA:BB:CC:DD:02"), rows(list, R.id.new_devices));
    }

    @Test
    public void tappingThePrinterRegistersConnectsAndPrintsToIt() throws Exception {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView paired = (ListView) list.findViewById(R.id.paired_devices);
        // Waits up to 5000 ms for the paired list to lay out its row, since performItemClick needs
        // a child view to click.
        assertTrue(Phone.idleUntil(() -> paired.getChildCount() == 1, 5000));
        paired.performItemClick(paired.getChildAt(0), 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(StandInPrinter.MAC, result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Removing printerMac lets the later asserts show that the MAC and name are written back
        // from the list's result.
        prefs.edit().remove("printerMac").commit();
        PrinterActivity activity = Phone.start(TestImages.file(tmp.getRoot(), "a.png", TestImages.half()));
        shadowOf(activity).clickMenuItem(R.id.insecure_connect_scan);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), started.intent.getComponent().getClassName());
        // The menu item starts the list for result with request code 2; receiveResult then matches
        // the answer to this started intent.
        assertEquals(2, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);

        assertTrue(Phone.idleUntil(() -> "connected to VLine 112".equals(
                String.valueOf(activity.getActionBar().getSubtitle())), 10000));
        assertEquals(StandInPrinter.MAC, prefs.getString("printerMac", null));
        assertEquals(StandInPrinter.NAME, prefs.getString("printerName", null));

        shadowOf(activity).clickMenuItem(R.id.print);
        assertTrue(Phone.waitForPrintEnd(30000));
        assertArrayEquals(TestImages.concat(TestImages.halfRows(false), new byte[] {0x1B, 0x4A, (byte) 140}),
                StandInPrinter.received());
        // The print reuses the link opened after the choice, so StandInPrinter counts a single
        // connection.
        assertEquals(1, StandInPrinter.connects());
    }

    @Test
    public void goingBackWithoutAChoiceCancels() {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.onBackPressed();

        // Backing out finishes with RESULT_CANCELED and no result intent, so the caller receives
        // no address.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertNull(shadowOf(list).getResultIntent());
    }
}
