/*
 * Builds a table of 100 symbol slots, each with a value and a count. It also keeps per-slot codes
 * that start at -1 until readFrom fills them from a stream. The constructor's addEntry repeats
 * must total exactly 100 to match the array sizes.
 */
package app;

import java.io.DataInputStream;
import java.io.IOException;

public final class CodeTable
{
	public static final char[] symbols = new char[100];
	public static final byte[] values = new byte[100];
	public static byte[] counts = new byte[100];

	public byte[] firstCodes = new byte[100];
	public byte[][] pairCodes = new byte[100][2];
	public byte[] lengths = new byte[100];
	public char[] charPair = new char[2];
	private byte index = 0;

	/**
	 * Repeats sum to 100 (9 A's, 2 B's and so on up to 2 '*'), so index ends at 100 and every
	 * static slot is written. Each new instance rewrites the same static values.
	 */
	public CodeTable()
	{
		this.addEntry('A', 1, 0, 9);
		this.addEntry('B', 3, 1, 2);
		this.addEntry('C', 3, 2, 2);
		this.addEntry('D', 2, 3, 4);
		this.addEntry('E', 1, 4, 12);
		this.addEntry('F', 4, 5, 2);
		this.addEntry('G', 2, 6, 3);
		this.addEntry('H', 4, 7, 2);
		this.addEntry('I', 1, 8, 9);
		this.addEntry('J', 8, 9, 1);
		this.addEntry('K', 5, 10, 1);
		this.addEntry('L', 1, 11, 4);
		this.addEntry('M', 3, 12, 2);
		this.addEntry('N', 1, 13, 6);
		this.addEntry('O', 1, 14, 8);
		this.addEntry('P', 3, 15, 2);
		this.addEntry('Q', 10, 16, 1);
		this.addEntry('R', 1, 17, 6);
		this.addEntry('S', 1, 18, 4);
		this.addEntry('T', 1, 19, 6);
		this.addEntry('U', 1, 20, 4);
		this.addEntry('V', 4, 21, 2);
		this.addEntry('W', 4, 22, 2);
		this.addEntry('X', 8, 23, 1);
		this.addEntry('Y', 4, 24, 2);
		this.addEntry('Z', 10, 25, 1);
		this.addEntry('*', 0, 26, 2);

		// -1 marks a slot that has no code yet.
		byte i = 0;
		while (i < 100)
		{
			this.firstCodes[i] = -1;
			this.pairCodes[i][0] = -1;
			this.pairCodes[i][1] = -1;
			this.lengths[i] = -1;
			i++;
		}

		this.charPair[0] = this.charPair[1] = '*';
	}

	// Appends the symbol "repeat" times to the shared static tables
	private void addEntry(char symbol, int value, int count, int repeat)
	{
		byte n = 0;
		while (n < repeat)
		{
			symbols[this.index] = symbol;
			values[this.index] = (byte)value;
			counts[this.index] = (byte)count;
			this.index++;
			n++;
		}
	}

	/**
	 * Reads 100 records of four bytes in slot order, then two chars, so the stream must use
	 * exactly this layout. readByte throws EOFException if the stream ends early.
	 */
	public final void readFrom(DataInputStream stream) throws IOException
	{
		byte i = 0;
		while (i < this.firstCodes.length)
		{
			this.firstCodes[i] = stream.readByte();
			this.pairCodes[i][0] = stream.readByte();
			this.pairCodes[i][1] = stream.readByte();
			this.lengths[i] = stream.readByte();
			i++;
		}

		this.charPair[0] = stream.readChar();
		this.charPair[1] = stream.readChar();
	}
}
