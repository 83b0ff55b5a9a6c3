/*
 * Converts bytes to and from the standard Base64 alphabet with '=' padding and writes the result
 * to an OutputStream the caller supplies. The constructor fills decodingTable from encodingTable,
 * and decode depends on that table. encode handles whole three-byte groups first and then pads the
 * one- or two-byte tail. decode trims surrounding whitespace and decodes every quartet except the
 * last four characters in a loop. It then handles that final quartet by checking where the padding
 * sits. Both methods return a count of what they wrote.
 */
package com.skplanet.payplanet.internal.crypto;

import java.io.IOException;
import java.io.OutputStream;

public class Base64Engine {

	protected final byte[] encodingTable = { (byte) 'A', (byte) 'B',
			(byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G',
			(byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L',
			(byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q',
			(byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V',
			(byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a',
			(byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
			(byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k',
			(byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p',
			(byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u',
			(byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
			(byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4',
			(byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9',
			(byte) '+', (byte) '/' };

	protected byte padding = (byte) '=';

	/**
	 * Indexed directly by a char, so it covers only codes 0 to 127. A larger char throws
	 * ArrayIndexOutOfBoundsException, and any char outside the alphabet, including '=', reads as
	 * 0.
	 */
	protected final byte[] decodingTable = new byte[128];

	protected void initialiseDecodingTable() {
		// Inverts the alphabet, so 'A' maps to 0 and '/' maps to 63.
		for (int i = 0; i < this.encodingTable.length; i++)
			this.decodingTable[this.encodingTable[i]] = (byte) i;
	}

	public Base64Engine() {
		initialiseDecodingTable();
	}

	public int encode(byte[] in, int inOff, int length, OutputStream out) throws IOException {
		
		// Splits the input into full three-byte groups and a tail of 0, 1 or 2 bytes. For length
		// 5, modulus is 2 and dataLength is 3.
		int modulus = length % 3;
		int dataLength = (length - modulus);

		int a1, a2, a3;

		for (int i = inOff; i < inOff + dataLength; i += 3) {
			// Masking with 0xff turns signed bytes into 0..255, so the right shifts bring in no
			// sign bits.
			a1 = in[i] & 0xff;
			a2 = in[i + 1] & 0xff;
			a3 = in[i + 2] & 0xff;

			// The 24 bits of the group are cut into four 6-bit alphabet indices, high bits first.
			out.write(this.encodingTable[(a1 >>> 2) & 0x3f]);
			out.write(this.encodingTable[((a1 << 4) | (a2 >>> 4)) & 0x3f]);
			out.write(this.encodingTable[((a2 << 2) | (a3 >>> 6)) & 0x3f]);
			out.write(this.encodingTable[a3 & 0x3f]);
		}

		int b1, b2, b3, d1, d2;

		switch (modulus) {
		case 0: {
			break;
		}
		case 1:
			d1 = in[inOff + dataLength] & 0xff;
			b1 = (d1 >>> 2) & 0x3f;
			// The lone byte's low two bits become the top of the second index, with zeros below
			// them, and two '=' follow.
			b2 = (d1 << 4) & 0x3f;

			out.write(this.encodingTable[b1]);
			out.write(this.encodingTable[b2]);
			out.write(this.padding);
			out.write(this.padding);
			break;
		case 2:
			d1 = in[inOff + dataLength] & 0xff;
			d2 = in[inOff + dataLength + 1] & 0xff;

			b1 = (d1 >>> 2) & 0x3f;
			b2 = ((d1 << 4) | (d2 >>> 4)) & 0x3f;
			b3 = (d2 << 2) & 0x3f;

			out.write(this.encodingTable[b1]);
			out.write(this.encodingTable[b2]);
			out.write(this.encodingTable[b3]);
			out.write(this.padding);
			break;
		}
		
		// Counts characters written, not bytes. Length 5 gives 3/3*4 + 4 = 8.
		int result = (dataLength / 3 * 4) + (modulus == 0 ? 0 : 4);

		return result;
		
	}

	public int decode(String data, OutputStream out) throws IOException {
		
		byte b1, b2, b3, b4;

		int length = 0;

		// Trims trailing newlines, carriage returns, tabs and spaces so that the final quartet is
		// the last four real characters.
		int end = data.length();
		while (end > 0) {
			 char c=data.charAt(end-1);
			if ( (c=='\n') || (c=='\r') || (c=='\t') || (c==' ')) { end--; continue; }
			break;
		}
		int i = 0;
		// Skips leading whitespace, but never into the final four characters.
		for (; i < end-4; ) {
			 char c=data.charAt(i);
			if ( (c=='\n') || (c=='\r') || (c=='\t') || (c==' ')) { i++; continue; }
			break;
		}

		// Stops four characters short of end so that the last quartet, which may carry padding, is
		// left to the code below. Whitespace is skipped only before that point, so it must not
		// appear inside the final four characters.
		while (i < end - 4) {

			b1 = this.decodingTable[data.charAt(i++)];
			while (i < end - 4) {
				 char c=data.charAt(i);
				if ( (c=='\n') || (c=='\r') || (c=='\t') || (c==' ')) { i++; continue; }
				break;
			}

			b2 = this.decodingTable[data.charAt(i++)];
			while (i < end - 4) {
				 char c=data.charAt(i);
				if ( (c=='\n') || (c=='\r') || (c=='\t') || (c==' ')) { i++; continue; }
				break;
			}

			b3 = this.decodingTable[data.charAt(i++)];
			while (i < end - 4) {
				 char c=data.charAt(i);
				if ( (c=='\n') || (c=='\r') || (c=='\t') || (c==' ')) { i++; continue; }
				break;
			}

			b4 = this.decodingTable[data.charAt(i++)];
			while (i < end - 4) {
				 char c=data.charAt(i);
				if ( (c=='\n') || (c=='\r') || (c=='\t') || (c==' ')) { i++; continue; }
				break;
			}
			
			// OutputStream.write keeps only the low eight bits, so bits shifted past the byte are
			// dropped.
			out.write((b1 << 2) | (b2 >> 4));
			out.write((b2 << 4) | (b3 >> 2));
			out.write((b3 << 6) | b4);

			length += 3;
		}

		// After trimming, end must be at least 4, or these indices go negative and charAt throws.
		// Padding in the second-last place means one byte. For example, in "QQ==" Q is 16, so
		// (16<<2)|(16>>4) gives 65.
		if (data.charAt(end - 2) == this.padding) {
			
			b1 = this.decodingTable[data.charAt(end - 4)];
			b2 = this.decodingTable[data.charAt(end - 3)];

			out.write((b1 << 2) | (b2 >> 4));

			length += 1;
			
		} else if (data.charAt(end - 1) == this.padding) {
			// Only the last character is padding, so three sextets yield two bytes.
			b1 = this.decodingTable[data.charAt(end - 4)];
			b2 = this.decodingTable[data.charAt(end - 3)];
			b3 = this.decodingTable[data.charAt(end - 2)];

			out.write((b1 << 2) | (b2 >> 4));
			out.write((b2 << 4) | (b3 >> 2));

			length += 2;
		} else {
			// No padding, so the full quartet yields three bytes.
			b1 = this.decodingTable[data.charAt(end - 4)];
			b2 = this.decodingTable[data.charAt(end - 3)];
			b3 = this.decodingTable[data.charAt(end - 2)];
			b4 = this.decodingTable[data.charAt(end - 1)];

			out.write((b1 << 2) | (b2 >> 4));
			out.write((b2 << 4) | (b3 >> 2));
			out.write((b3 << 6) | b4);

			length += 3;
		}

		// This is the number of bytes written.
		return length;
		
	}
}
