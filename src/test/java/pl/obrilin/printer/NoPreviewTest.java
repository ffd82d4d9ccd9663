/*
 * Checks the routes where PrinterActivity shows no preview: the noPreview setting, a prefs JSON
 * extra on the share, and phones whose Bluetooth is off or absent. In the first two, the screen
 * finishes and starts PrintService. printHandedOff takes that start intent, runs the service with
 * it and returns what StandInPrinter received. The Bluetooth cases check the enable request, the
 * toast and that the screen closes.
 */
package pl.obrilin.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import pl.obrilin.printer.core.PrintService;
import pl.obrilin.printer.gui.PrinterActivity;
import pl.obrilin.printer.stubs.Phone;
import pl.obrilin.printer.stubs.StandInPrinter;

/** Shares that go straight to PrintService, and a phone without Bluetooth on. */
public class NoPreviewTest extends PairedPhone {

    /** Runs the service with what the screen handed it, after the screen closed. */
    private byte[] printHandedOff(PrinterActivity activity) {
        assertTrue(activity.isFinishing());
        // getNextStartedService takes the intent the screen passed to startService; resolving it
        // through the package manager shows that it names PrintService.
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(PrintService.class.getName(),
                app.getPackageManager().resolveService(handed, 0).serviceInfo.name);
        // The service is built from the handed intent and given one start command with start id 1,
        // so the print runs as the screen requested it.
        Robolectric.buildService(PrintService.class, handed).create().startCommand(0, 1);
        assertTrue(Phone.waitForPrintEnd(30000));
        return StandInPrinter.received();
    }

    @Test
    public void noPreviewSettingHandsTheShareToTheService() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("noPreview", true).commit();
        File a = TestImages.file(tmp.getRoot(), "a.png", TestImages.half());
        File b = TestImages.file(tmp.getRoot(), "b.png", TestImages.half());

        byte[] rows = TestImages.halfRows(false);
        // Each shared image is followed by this feed, so two images give rows, feed, rows, feed in
        // share order.
        byte[] feed = {0x1B, 0x4A, (byte) 140};
        assertArrayEquals(TestImages.concat(rows, feed, rows, feed), printHandedOff(Phone.start(a, b)));
    }

    @Test
    public void prefsExtraSkipsThePreviewAndSetsThePrint() throws Exception {
        Intent share = Phone.share(TestImages.file(tmp.getRoot(), "a.png", TestImages.half()))
                .putExtra("prefs", "{\"treshold\":10,\"compress\":false,\"autoLineEnd\":5}");
        PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class, share).setup().get();

        assertArrayEquals(TestImages.concat(TestImages.halfRows(false), new byte[] {0x1B, 0x4A, 5}),
                printHandedOff(activity));
    }

    @Test
    public void bluetoothRefusedClosesTheScreen() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class, Phone.share()).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        // Refusing the enable request ends with the not-enabled toast and a finishing screen.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noBluetoothAtAllClosesTheScreen() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Only create() runs, since the screen is expected to give up while being created when
        // Bluetooth is unsupported.
        PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class, Phone.share()).create().get();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
