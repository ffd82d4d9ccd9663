/*
 * One part for compressLine: match marks a repeated-byte run, and counter counts the bytes in
 * buff.
 */
package pl.obrilin.printer.core;

import java.io.ByteArrayOutputStream;

public class Part {
	public boolean match = false;
	public int counter = 0;
	public ByteArrayOutputStream buff = new ByteArrayOutputStream();
}
