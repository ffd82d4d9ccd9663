/*
 * Finds the MAC address of the first bonded Bluetooth device whose name contains "vline" in any
 * letter case, or returns null when none matches; which match comes first depends on the iteration
 * order of the bonded-device set.
 */
package pl.obrilin.printer.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothUtil {
	public static String getRegisteredPrinterMac() {
        BluetoothAdapter mBtAdapter = BluetoothAdapter
                .getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                String s = device.getName();
                String mac = device.getAddress();
                if(s != null && s.toLowerCase().contains("vline")) {
                	return mac;
                }
            }
        }
        return null;
	}
}
