/*
 * Stand-in for the VLine 112 printer, for the phone run and the tests: a paired Bluetooth device
 * named "VLine 112" whose sockets keep every byte sent to them. It is a Robolectric shadow of
 * BluetoothSocket, so a run names it in @Config(shadows = StandInPrinter.class).
 */
package pl.obrilin.printer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class StandInPrinter extends ShadowBluetoothSocket {
    public static final String NAME = "VLine 112";
    public static final String MAC = "00:11:22:33:44:55";

    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private static volatile int connects = 0;
    private static volatile boolean linked = false;
    /** When set, connecting to the printer fails, as when it is switched off. */
    public static volatile boolean switchedOff = false;
    private volatile boolean open = false;

    /**
     * Turns the phone's Bluetooth on, pairs the printer and registers it as the app's printer
     * (printerMac); the printer starts with nothing received.
     */
    public static BluetoothDevice pairAndRegister(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("printerMac", MAC).commit();
        synchronized (received) {
            received.reset();
        }
        connects = 0;
        linked = false;
        switchedOff = false;
        return device;
    }

    public static byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** How many links were opened to the printer. */
    public static int connects() {
        return connects;
    }

    /** Whether a link to the printer is open now. */
    public static boolean linked() {
        return linked;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        // Connecting fails only while switchedOff and never blocks, whatever the device.
        if (switchedOff) {
            throw new IOException("printer is off");
        }
        // Linked first: a link counted is always seen open until it closes.
        linked = true;
        open = true;
        connects++;
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        // Unlike a real socket's stream, every stream here appends to one buffer shared by all
        // sockets, and its writes never throw.
        return new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (received) {
                    received.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (received) {
                    received.write(b, off, len);
                }
            }
        };
    }

    @Implementation
    @Override
    protected void close() {
        // Old sockets are closed again when they are collected; only the open one ends the link.
        if (open) {
            open = false;
            linked = false;
        }
    }
}
