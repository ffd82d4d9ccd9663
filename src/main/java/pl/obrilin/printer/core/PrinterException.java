/*
 * A checked exception for printer failures, built from a message or a cause.
 */
package pl.obrilin.printer.core;

public class PrinterException extends Exception {

	public PrinterException(String string) {
		super(string);
	}
	public PrinterException(Exception e) {
		super(e);
	}
}
