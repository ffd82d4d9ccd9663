/*
 * Byte helpers for printer data: hex text to bytes, and a run-length line format. In that format a
 * header byte n of zero or more precedes n+1 literal bytes, and a negative n precedes one byte
 * repeated 1-n times. compressLine builds this format from Part objects and decompressLine
 * reverses it.
 */
package pl.obrilin.printer.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ByteUtil {
	public static byte[] asByteArray(String hex) {
		// An odd-length string loses its last character; a pair that fails to parse stops the loop
		// and leaves that byte and later ones zero.
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		try {
			for (int i = 0; i < result.length; i++)
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
		
		}
	return result;
}
	public static ByteArrayOutputStream compressLineFake(byte[] img,int maxBytes) {

		ByteArrayOutputStream compressedOut = new ByteArrayOutputStream();
		try {
			// Header 0x67 is 103, which decompressLine reads as 104 literal bytes, so the line is
			// passed through uncompressed.
			compressedOut.write(new byte[]{(byte)0x67});
			compressedOut.write(img);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return compressedOut;
	}
	public static ByteArrayOutputStream compressLine(byte[] img,int maxBytes) {
		

		ByteArrayOutputStream compressedOut = new ByteArrayOutputStream();
		ArrayList<Part> lineParts =  new ArrayList<Part>();
		Part part = null;
		
		for (int i = 0; i < img.length; i++) {
			// Input is cut into lines of 104 bytes, and parts are written out only at position 103
			// of each line, so no part crosses a line.
			int localCounter = i%104;
			byte currentByte = img[i];
			
			if (localCounter == 0) {
				part = new Part();
				lineParts.add(part);
				part.match = currentByte == img[i + 1];
				part.buff.write(img[i]);
				part.counter++;
			} 
			if (localCounter > 0 && localCounter < 103) {
				boolean storedByteNextStored = currentByte == img[i + 1];
				boolean storedByteBeforeStored = currentByte == img[i - 1];
				// A byte equal to both neighbours or to neither extends the current part; a byte
				// that starts a run opens a match part, and a byte that ends a run closes it and
				// opens a literal part.
				if(storedByteNextStored == storedByteBeforeStored) { 
					part.buff.write(img[i]);
					part.counter++;
					if (part.counter>maxBytes) {
						part= new Part();
						lineParts.add(part);
						part.match = false;
					}
				} else {
					if (!storedByteBeforeStored && storedByteNextStored) {
						part = new Part();
						lineParts.add(part);
						part.match = storedByteNextStored;
						part.buff.write(img[i]);
						part.counter++;
					}
					if (!storedByteNextStored && storedByteBeforeStored) {
						part.buff.write(img[i]);
						part.counter++;
						part = new Part();
						lineParts.add(part);
						part.match = storedByteNextStored;
					}
				}
			}
			if (localCounter == 103) {
				if (part.match) {
					part.buff.write(img[i]);
					part.counter++;	
				} else {
					part = new Part();
					lineParts.add(part);
					part.match = false;
					part.buff.write(img[i]);
					part.counter++;
				}
				for (Part localPart : lineParts) {
					if (localPart.counter > 0) {
						if (!localPart.match) {
							try {
								compressedOut.write(localPart.counter-1);
								localPart.buff.writeTo(compressedOut);
							} catch (IOException e) {
								e.printStackTrace();
							}

						} else {
							// Example: AA AA AA 01 gives a match part of three bytes, written as
							// -2 (FE) then AA; decompressLine repeats AA 1-(-2)=3 times.
							compressedOut.write(-(localPart.counter-1));
							byte[] o = localPart.buff.toByteArray();
							
							compressedOut.write(o[0]);
						}
					}
				}
				lineParts.clear();
			}
		}
		return compressedOut;
	}
	public static ByteArrayOutputStream decompressLine(byte[] compressedLine) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int num = 0;
		for(int i=0;i < compressedLine.length;i++) {
			// num holds the index of the next header, so the loop skips the bytes inside a literal
			// block.
			if(i == num) {
				int numb = compressedLine[num];
				if (numb<0) {
					num = i+2;
					int b = compressedLine[i + 1];
					for(int j=0;j < 1 - numb;j++) {
						out.write(b);
					}
				} else {
					num = i + numb + 2;
					out.write(compressedLine, i + 1, numb + 1);
				}
			}
		}
		return out;
	}
	
}
