/*
 * The byte sink a print task writes to; BluetoothService is assigned as one.
 */
package pl.obrilin.printer.core;

public interface Writable {
	void write(byte[] buffer);
}
