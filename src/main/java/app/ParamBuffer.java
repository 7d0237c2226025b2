/*
 * Packs parameters into three growable typed arrays (bytes, ints, strings), each with a write
 * count and its own read position. Writers append with the write methods, or readFrom and
 * readFromWithStrings fill the arrays from a stream of short counts followed by values. Readers
 * then consume values in order through the read methods, each advancing only its own position.
 * clear resets the counts but not the read positions, so resetPositions must be called before
 * reading a buffer again from the start.
 */
package app;

import java.io.DataInputStream;
import java.io.IOException;

public final class ParamBuffer
{
	public byte[] byteParams = null;
	public int[] intParams = null;
	public String stringParams[] = null;

	/**
	 * Write counts: the number of valid entries in each array.
	 */
	public short count, intCount, stringCount;
	/**
	 * Read cursors, returned by the bulk read methods as the next index to read.
	 */
	private short bytePos, intPos, stringPos;
	/**
	 * Growth stops once an array's length reaches maxSize; with the default 80 slots growing by
	 * 64, the last growth gives 1040 slots, and a write beyond that throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int maxSize = 1024;
	private int growStep = 64;

	public ParamBuffer()
	{
		if(byteParams == null) byteParams = new byte[80];
		if(intParams == null) intParams = new int[80];
		if(stringParams == null) stringParams = new String[80];
		clear();
	}

	public ParamBuffer(final int byteSize, final int intSize, final int stringSize)
	{
		byteParams = new byte[byteSize];
		intParams = new int[intSize];
		stringParams = new String[stringSize];
		clear();
	}

	public final void clear()
	{
		count = 0;
		intCount = 0;
		stringCount = 0;
	}

	public final void readFrom(final DataInputStream inB) throws IOException
	{
		final short newCount = inB.readShort();
		// The count is checked before any value is read, so a rejected count leaves the arrays
		// unchanged.
		checkCount(newCount, byteParams.length);
		count = newCount;
		// A count that fits keeps the current array, so slots beyond the count keep their old
		// values.
		if(count > byteParams.length && count < maxSize) byteParams = new byte[count];
		for(int x = 0; x < count;x++) byteParams[x] = inB.readByte();
		final short newIntCount = inB.readShort();
		// readFrom never touches the strings, so stringCount keeps whatever it held before.
		checkCount(newIntCount, intParams.length);
		intCount = newIntCount;
		if(intCount > intParams.length && intCount < maxSize) intParams = new int[intCount];
		for(int x = 0; x < intCount;x++) intParams[x] = inB.readInt();
	}

	private void checkCount(final short reqCount, final int capacity) throws IOException
	{
		// A count is rejected if it is negative or both exceeds capacity and is at least maxSize;
		// with capacity 80, a count of 1000 is accepted and reallocates, while 1024 throws.
		if(reqCount < 0 || (reqCount > capacity && reqCount >= maxSize))
			throw new IOException("Parameter count out of range: " + reqCount);
	}

	public final void readFromWithStrings(final DataInputStream inB) throws IOException
	{
		final short newCount = inB.readShort();
		checkCount(newCount, byteParams.length);
		count = newCount;
		if(count > byteParams.length && count < maxSize) byteParams = new byte[count];
		for(int x = 0; x < count;x++) byteParams[x] = inB.readByte();
		final short newIntCount = inB.readShort();
		checkCount(newIntCount, intParams.length);
		intCount = newIntCount;
		if(intCount > intParams.length && intCount < maxSize) intParams = new int[intCount];
		for(int x = 0; x < intCount;x++) intParams[x] = inB.readInt();
		final short newStringCount = inB.readShort();
		checkCount(newStringCount, stringParams.length);
		stringCount = newStringCount;
		if(stringCount > stringParams.length && stringCount < maxSize) stringParams = new String[stringCount];
		for(int x = 0; x < stringCount;x++) stringParams[x] = inB.readUTF();
	}

	public final short readBooleans(final boolean outA[])
	{
		// Any non-zero byte reads as true; writeBoolean writes only 1 or 0.
		for(int x = 0;x < outA.length;x++) outA[x] = readBoolean();
		return bytePos;
	}

	public final short readBooleanMatrix(final boolean outA[][])
	{
		for(int x = 0;x < outA.length;x++) readBooleans(outA[x]);
		return bytePos;
	}

	public final short readBytes(final byte outA[])
	{
		return readBytes(outA, outA.length);
	}

	public final short readByteMatrix(final byte outA[][])
	{
		// Rows are read in order, each taking as many bytes as its own length, so ragged arrays
		// match writeByteMatrix.
		for(int x = 0;x < outA.length;x++)
			for(int y = 0;y < outA[x].length;y++)
				outA[x][y] = byteParams[bytePos++];
		return bytePos;
	}

	public final short readByteCube(final byte outA[][][])
	{
		for(int x = 0;x < outA.length;x++)
			for(int y = 0;y < outA[x].length;y++)
				for(int z = 0;z < outA[x][y].length;z++)
					outA[x][y][z] = byteParams[bytePos++];
		return bytePos;
	}

	public final short readBytes(final byte outA[], final int numParams)
	{
		// Fills only the first numParams slots of outA; the rest are left as they were.
		for(int x = 0;x < numParams;x++) outA[x] = byteParams[bytePos++];
		return bytePos;
	}

	public final short readInts(final int outA[])
	{
		for(int x = 0;x < outA.length;x++) outA[x] = intParams[intPos++];
		return intPos;
	}

	public final short readIntMatrix(final int outA[][])
	{
		for(int x = 0;x < outA.length;x++)
			for(int y = 0;y < outA[x].length;y++)
				outA[x][y] = intParams[intPos++];
		return intPos;
	}

	public final short readStrings(final String outS[], final int numParams)
	{
		for(int x = 0;x < numParams;x++) outS[x] = stringParams[stringPos++];
		return stringPos;
	}

	public final boolean readBoolean(){ return readByte() == 0 ? false : true; }
	public final byte readByte(){ return byteParams[bytePos++]; }
	public final int readInt(){ return intParams[intPos++]; }
	// high int first, then the low int taken as unsigned
	public final long readLong()
	{
		final int high = intParams[intPos++];
		final int low = intParams[intPos++];
		final long upper = ((long)high) << 32;
		// For low = -1, low & 0x7fffffff is 0x7fffffff, and OR with 0x80000000L gives 0xffffffff,
		// undoing sign extension.
		return low >= 0 ? upper | low : upper | (low & 0x7fffffff) | 0x80000000L;
	}
	public final String readString(){ return stringParams[stringPos++]; }

	public final void writeBoolean(final boolean paramVal){ writeByte(paramVal ? (byte)1 : (byte)0); }

	public final void writeBooleans(final boolean paramVal[])
	{
		for(int x = 0;x < paramVal.length;x++) writeBoolean(paramVal[x]);
	}

	public final void writeByte(final byte paramVal)
	{
		// When the array is full it grows by growStep and copies the old entries before the value
		// is stored.
		if(count == byteParams.length && count < maxSize)
		{
			byte[] newParams = new byte[byteParams.length + growStep];
			System.arraycopy(byteParams,0,newParams,0,byteParams.length);
			byteParams = newParams;
		}
		byteParams[count++] = paramVal;
	}

	public final void writeBytes(final byte paramVal[])
	{
		for(final byte b : paramVal) writeByte(b);
	}

	public final void writeByteMatrix(final byte paramVal[][])
	{
		for(int x = 0;x < paramVal.length;x++) writeBytes(paramVal[x]);
	}

	public final void writeInt(final int paramVal)
	{
		if(intCount == intParams.length && intCount < maxSize)
		{
			int[] newParams = new int[intParams.length + growStep];
			System.arraycopy(intParams,0,newParams,0,intParams.length);
			intParams = newParams;
		}
		intParams[intCount++] = paramVal;
	}

	public final void writeInts(final int paramVal[])
	{
		for(int x = 0;x < paramVal.length;x++) writeInt(paramVal[x]);
	}

	public final void writeLong(final long paramVal)
	{
		// The high 32 bits go first and the cast keeps the low 32 bits; 0x1ffffffff is written as
		// 1 then -1, and readLong rebuilds it.
		writeInt((int)(paramVal >>> 32));
		writeInt((int)paramVal);
	}

	public final void writeString(final String paramVal)
	{
		if(stringCount == stringParams.length && stringCount < maxSize)
		{
			String[] newParams = new String[stringParams.length + growStep];
			System.arraycopy(stringParams,0,newParams,0,stringParams.length);
			stringParams = newParams;
		}
		// Null is stored as an empty string, so a written string never reads back as null.
		stringParams[stringCount++] = paramVal == null ? "" : paramVal;
	}

	public final void dump()
	{
		// Prints to standard output the three counts, then each valid entry of every array.
		System.out.println("ParaQty[b,i,s]=["+count+","+intCount+","+stringCount+"]");
		for(int x = 0;x < count;x++) System.out.println("byte_para["+x+"]="+byteParams[x]);
		for(int x = 0;x < intCount;x++) System.out.println("int_para["+x+"]="+intParams[x]);
		for(int x = 0;x < stringCount;x++) System.out.println("string_para["+x+"]="+stringParams[x]);
	}

	public final void resetPositions()
	{
		bytePos = intPos = stringPos = 0;
	}

	// always moves back to the start; the argument is not used
	public final boolean setBytePos(final int reqPos)
	{
		final int newPos = 0;
		if(newPos >= 0 && newPos < byteParams.length)
		{
			bytePos = (short)newPos;
			return true;
		}
		return false;
	}

	public final boolean setIntPos(final short reqPos)
	{
		// The bound is the array length, not the write count, so a position past the last written
		// int is accepted.
		if(reqPos >= 0 && reqPos < intParams.length)
		{
			intPos = reqPos;
			return true;
		}
		return false;
	}

	public final boolean rewindInts(final int count)
	{
		// The count argument is ignored; the int cursor always goes back to zero.
		return setIntPos((short)0);
	}

	// always moves back to the start; the argument is not used
	public final boolean setStringPos(final int reqPos)
	{
		final int newPos = 0;
		if(newPos >= 0 && newPos < stringParams.length)
		{
			stringPos = (short)newPos;
			return true;
		}
		return false;
	}

	@Override
	public final String toString()
	{
		// Bytes 1 and 2, int 5 and string a give [[ 1, 2 ], [ 5 ], [ "a" ]]; only entries below
		// each count are shown.
		final StringBuilder sb = new StringBuilder();
		sb.append("[[ ");
		for(int x = 0;x < count;x++)
		{
			if(x > 0) sb.append(", ");
			sb.append(byteParams[x]);
		}
		sb.append(" ], [ ");
		for(int x = 0;x < intCount;x++)
		{
			if(x > 0) sb.append(", ");
			sb.append(intParams[x]);
		}
		sb.append(" ], [ ");
		for(int x = 0;x < stringCount;x++)
		{
			if(x > 0) sb.append(", ");
			sb.append("\"");
			sb.append(stringParams[x]);
			sb.append("\"");
		}
		sb.append(" ]]");
		return sb.toString();
	}
}
