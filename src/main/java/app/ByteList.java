/*
 * Holds an id, a name, a flag byte and a list of distinct non-negative byte values parsed from
 * comma-separated text. parseBytes replaces the list, and toByteArray and getFirstByte read it
 * back in parse order. An empty list reads as a single zero byte or a zero first byte.
 */
package app;

import java.util.LinkedList;

public class ByteList
{
	private int id;
	private String name;
	private byte flag;
	private LinkedList values = new LinkedList();

	protected ByteList(final int newId){ this.id = newId; this.flag = 0;}

	public final int getId(){ return this.id; }

	public final byte[] toByteArray()
	{
		final int size = values.size();
		// An empty list still yields a one-element array, so callers always get at least one byte.
		if(size == 0) return new byte[]{(byte)0};
		final byte[] list = new byte[size];
		for(int x = 0;x < size;x++) list[x] = (Byte)values.get(x);
		return list;
	}

	public final byte getFlag(){ return this.flag; }

	public final byte getFirstByte()
	{
		if(values.size() == 0) return (byte)0;
		return (Byte)(values.get((int)0));
	}

	public final String getName(){ return this.name; }

	public final void setFlag(final byte flag){ this.flag = flag; }

	public final void parseBytes(final String stringList)
	{
		// The list is cleared first, so a null or unparseable input leaves it empty.
		values.clear();
		try
		{
		    final String[] bytesIn = stringList.split(",");
		    for(int x = 0;x < bytesIn.length;x++)
		    {
		    	try
		    	{
		    		// Byte.parseByte does not trim, so " 3" fails like "x" and is skipped, as is
		    		// 200, which is out of range; "3,-1,3,x" gives [3].
		    		final Byte nextByte = Byte.parseByte(bytesIn[x]);
		    		if((int)nextByte >= 0 && !values.contains(nextByte)) values.add(nextByte);
		    	}
		    	catch(final Exception e){}
		    }
		}
		catch(final Exception e){}
	}

	public final void setName(final String name){ this.name = name; }

	/** The number of values parsed into the list (toByteArray gives one zero byte for none). */
	public final int size(){ return values.size(); }
}
