package pl.obrilin.printer.core;

public class PrinterException extends Exception {

	/**
	 * The message argument is discarded, so getMessage returns null.
	 */
	public PrinterException(String string) {
		super();
	}
	public PrinterException(Exception e) {
		super(e);
	}
}
