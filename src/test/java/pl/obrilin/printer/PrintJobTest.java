/*
 * Runs prints through PrinterActivity, PrintService and PrintManager and checks the bytes
 * StandInPrinter receives, their order, the connection count and the link state afterwards. Pause
 * settings, row compression, the service's busy answer, a failed connection and a missing
 * registered printer each have a test. BluetoothUtil is checked for finding the registered printer
 * among the bonded devices. Most tests share two copies of one half image, so the expected output
 * is that image's rows and feed twice.
 */
package pl.obrilin.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.obrilin.printer.core.BluetoothUtil;
import pl.obrilin.printer.core.ByteUtil;
import pl.obrilin.printer.core.PauseTask;
import pl.obrilin.printer.core.PrintManager;
import pl.obrilin.printer.core.PrintService;
import pl.obrilin.printer.core.PrintTask;
import pl.obrilin.printer.devices.VLine_112;
import pl.obrilin.printer.gui.PrinterActivity;
import pl.obrilin.printer.stubs.Phone;
import pl.obrilin.printer.stubs.StandInPrinter;

/** Printing over the Bluetooth link: order of the data, pause, closing, failures. */
public class PrintJobTest extends PairedPhone {
    /**
     * Bytes expected after each printed item.
     */
    private static final byte[] FEED = {0x1B, 0x4A, (byte) 140};


    private PrinterActivity shareTwo() throws Exception {
        File a = TestImages.file(tmp.getRoot(), "a.png", TestImages.half());
        File b = TestImages.file(tmp.getRoot(), "b.png", TestImages.half());
        // Both files hold the same picture, so their prints are identical, and only the count and
        // order of the parts are tested.
        return Phone.start(a, b);
    }

    @Test
    public void twoImagesGoOutInOrderAndTheLinkCloses() throws Exception {
        PrinterActivity activity = shareTwo();
        shadowOf(activity).clickMenuItem(R.id.print);

        // Each message on its own, to see every subtitle.
        List<String> subtitles = new ArrayList<String>();
        // The main looper is run one task at a time rather than drained, so that every subtitle
        // the action bar passes through can be read.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        // Stops once a connection was made, the link is closed again and no messages are left, or
        // after 30 s. While the looper is idle, other threads may still post to it, so the loop
        // sleeps 10 ms.
        while (!(StandInPrinter.connects() > 0 && !StandInPrinter.linked() && looper.isIdle())
                && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
                String subtitle = String.valueOf(activity.getActionBar().getSubtitle());
                // Only changes are recorded, so a subtitle set by several messages appears once.
                if (subtitles.isEmpty() || !subtitles.get(subtitles.size() - 1).equals(subtitle)) {
                    subtitles.add(subtitle);
                }
            }
        }

        byte[] rows = TestImages.halfRows(false);
        assertArrayEquals(TestImages.concat(rows, FEED, rows, FEED), StandInPrinter.received());
        // One connecting step, one connected state, and then back to not connected once the link
        // is closed.
        assertEquals("[connecting…, connected to VLine 112, not connected]", subtitles.toString());
        assertEquals(1, StandInPrinter.connects());
        assertFalse(StandInPrinter.linked());
    }

    @Test
    public void compressedRowsWithAPauseBetweenItems() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("compress", true).putFloat("pauseLine", 1).commit();
        PrinterActivity activity = shareTwo();
        shadowOf(activity).clickMenuItem(R.id.print);
        long start = System.currentTimeMillis();

        assertTrue(Phone.waitForPrintEnd(30000));
        // With pauseLine 1, the whole print must take at least 1000 ms.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        byte[] rows = TestImages.halfRows(true);
        assertArrayEquals(TestImages.concat(rows, FEED, rows, FEED), StandInPrinter.received());
    }

    @Test
    public void compressedRowsUnpackAgain() {
        byte[] line = new byte[104];
        for (int i = 0; i < line.length; i++) {
            // Bytes 0 to 2 and 61 to 103 carry their index and bytes 3 to 60 are zero, so both a
            // run of zeros and varied bytes go through compressLine and back.
            line[i] = (byte) (i < 3 || i > 60 ? i : 0);
        }
        assertArrayEquals(line, ByteUtil.decompressLine(ByteUtil.compressLine(line, 104).toByteArray()).toByteArray());
    }

    @Test
    public void thirteenImagesAllPrintWithTheirFeeds() throws Exception {
        File[] files = new File[13];
        for (int i = 0; i < files.length; i++) {
            // Pictures of 8 x 1 pixels keep thirteen prints short.
            files[i] = TestImages.file(tmp.getRoot(), i + ".png", Bitmap.createBitmap(8, 1, Bitmap.Config.RGB_565));
        }
        shadowOf(Phone.start(files)).clickMenuItem(R.id.print);

        assertTrue(Phone.waitForPrintEnd(60000));
        byte[] out = StandInPrinter.received();
        int feeds = 0;
        // Counts each 0x1B followed by 0x4A; each item's feed gives one such pair, so 13 items
        // give 13.
        for (int i = 1; i < out.length; i++) {
            feeds += out[i - 1] == 0x1B && out[i] == 0x4A ? 1 : 0;
        }
        assertEquals(13, feeds);
    }

    @Test
    public void aPauseWithNoOpenLinkDoesNotWait() throws Exception {
        PrintManager manager = new PrintManager(app, new VLine_112());
        manager.setup(new Handler(Looper.getMainLooper()));
        PauseTask pause = new PauseTask(manager);
        pause.time = 1;
        // Runs the pause on its own daemon thread, so a blocking pause cannot hang the test or
        // keep the JVM alive. Without an open link, it must return within the 3 s join.
        Thread thread = new Thread(pause::print);
        thread.setDaemon(true);
        thread.start();
        thread.join(3000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void noRegisteredPrinterSendsNothing() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("printerMac").commit();
        PrinterActivity activity = shareTwo();
        shadowOf(activity).clickMenuItem(R.id.print);
        // Waits 300 ms with a condition that never holds, so any connection attempt can happen
        // before the test asserts that none did.
        Phone.idleUntil(() -> false, 300);

        assertEquals("Please register printer!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandInPrinter.connects());
        assertEquals(0, StandInPrinter.received().length);
    }

    @Test
    public void commandIntentSendsItsBytesAndABusyPrinterAnswers() {
        Intent intent = new Intent(PrintService.COMMAND_INTENT).putExtra("command", new byte[] {0x1B, 0x40});
        PrintService service = Robolectric.buildService(PrintService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // The second start arrives while the first command is still sending, so the service
        // answers with the busy toast and the bytes go out once.
        service.onStartCommand(intent, 0, 2);
        assertEquals("Printer busy", ShadowToast.getTextOfLatestToast());

        assertTrue(Phone.waitForPrintEnd(30000));
        assertArrayEquals(new byte[] {0x1B, 0x40}, StandInPrinter.received());
    }

    @Test
    public void aFailedConnectionEndsNotConnectedWithAToast() {
        // Makes StandInPrinter refuse connections.
        StandInPrinter.switchedOff = true;
        PrintManager manager = new PrintManager(app, new VLine_112());
        manager.setup(new Handler(Looper.getMainLooper()));
        PrintTask task = new PrintTask();
        task.append(new byte[] {0x1B, 0x40});
        ArrayList<PrintTask> tasks = new ArrayList<PrintTask>();
        tasks.add(task);
        manager.print(tasks);

        assertTrue(Phone.idleUntil(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the failure, the link service is back in state 0 and the manager reports not busy.
        assertEquals(0, manager.mBluetoothService.getState());
        assertFalse(manager.isBusy());
        manager.cancel();
    }

    @Test
    public void theRegisteredPrinterIsThePairedVLine() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("Headset");
        // The printer's MAC is found among other bonded devices, whatever order the HashSet gives.
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(other,
                adapter.getRemoteDevice(StandInPrinter.MAC))));
        assertEquals(StandInPrinter.MAC, BluetoothUtil.getRegisteredPrinterMac());

        shadowOf(adapter).setBondedDevices(Collections.singleton(other));
        // Without the printer among the bonded devices, there is no registered MAC.
        assertNull(BluetoothUtil.getRegisteredPrinterMac());
    }
}
