/*
 * A unit of print output: bytes are collected in a buffer through append, and print later sends
 * them through the printer's sendCommands to the device. isReady is always true here; the queue
 * consumer holds back a task only while its isReady returns false.
 */
package pl.obrilin.printer.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pl.obrilin.printer.devices.AbstractPrinter;

public class PrintTask {
	public AbstractPrinter printer = null;
	public Writable device;
	protected ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Set by callers such as the pause task in PrintManager; print here does not read it.
	 */
	public int time;
	
	public PrintTask() {
	}
	
	public PrintTask(PrintManager manager) {
		this.printer = manager.printer;
		device = manager.mBluetoothService;
	}
	
	public PrintTask(AbstractPrinter printer, Writable device) {
		this.printer = printer;
		this.device = device;
	}

	public boolean isReady() {
		return true;
	}

	public void print() {
		printer.sendCommands(device, out);
	}

	public ByteArrayOutputStream getOut() {
		return out;
	}

	public void setOut(ByteArrayOutputStream out) {
		this.out = out;
	}

	public void append(byte[] bytes) {
		try {
			this.out.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
