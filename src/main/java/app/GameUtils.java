/*
 * Static helpers for game code: range and bounds checks, time formatting, copying, filling,
 * searching and sorting arrays, bit masks, random draws and small string clean-ups. The methods
 * hold no state of their own; random draws come from GameConfig.random. A few build on each other:
 * copyByteCube calls copyByteMatrix, which calls copyBytes; sumMatrix calls sumInts;
 * matrixToString calls bytesToString; randomByte repeats randomInt's formula, and rollChance calls
 * randomInt.
 */
package app;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

public final class GameUtils
{
	static {
		new AtomicLong();
	}

	public static boolean isInRange(int value, int minimum, int maximum)
	{
		// An empty range, with maximum below minimum, rejects every value; both bounds are
		// inclusive, so isInRange(5, 5, 5) is true.
		if (maximum < minimum) {
			return false;
		}
		else if (value < minimum || value > maximum) {
			return false;
		}
		return true;
	}
	
	/** always returns false */
	public static boolean isWithinTolerance(
		float test,
		float target,
		float tolerance)
	{
		return false;
	}
	
	public static String formatHoursMinutes(int totalMinutes)
	{
		int                           tm = 0, hours = 0, minutes = 0;
		String             string1 = null, string2 = "", string3 = "";
		boolean            positive = true;
		
		// The sign is kept apart so that hours and minutes come from the absolute value: -125
		// gives hours 2 and minutes 5, so the result is "-2:05", and 0 gives "0:00".
		positive = totalMinutes >= 0;
		tm = Math.abs(totalMinutes);
		hours = (tm / 60);
		minutes = tm % 60;
		string1 = Integer.toString(hours);
		string2 = positive ? "" : "-";
		string3 = minutes < 10 ? "0" : "";
		string3 += Integer.toString(minutes);
		return (string2 + string1 + ":" + string3);
	}
	
	/** copies each row of source into dest; may throw ArrayIndexOutOfBoundsException */	
	public static void copyBooleanMatrix(boolean[][] source, boolean[][] dest)
	{
		for (int i = 0; i < source.length; i++) {
			// Each dest row must be at least as long as its source row, and dest must have at
			// least as many rows, or arraycopy throws.
			System.arraycopy(source[i], 0, dest[i], 0, source[i].length);
		}
	}

	public static void copyBytes(byte[] source, byte[] dest)
	{
		// dest must be at least source.length long; any extra dest elements are left as they were.
		System.arraycopy(source, 0, dest, 0, source.length);
	}

	public static void copyByteMatrix(byte[][] source, byte[][] dest)
	{
		for (int i = 0; i < source.length; i++) {
			copyBytes(source[i], dest[i]);
		}
	}

	/**
	 * Copies element by element through copyByteMatrix and copyBytes, so dest needs the same or
	 * larger shape at every level.
	 */
	public static void copyByteCube(byte[][][] source, byte[][][] dest)
	{
		for (int i = 0; i < source.length; i++) {
			copyByteMatrix(source[i], dest[i]);
		}
	}

	public static void copyInts(int[] source, int[] dest)
	{
		System.arraycopy(source, 0, dest, 0, source.length);
	}

	public static void printLine(String s)
	{
		System.out.println(s);
	}

	public static void sleepMillis(int ms)
	{
		try {
			// A negative wait returns at once; zero still calls Thread.sleep.
			if (ms < 0) {
				return;
			}
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag cleared by the exception, so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}
	
	// the prefix goes to standard out, the values to standard error
	public static void printBytes(byte[] data, int amount, String prefix, boolean include) {
		System.out.print(prefix);
		// Each of the first amount values is printed with a trailing comma; an amount above
		// data.length throws.
		for (int ii = 0; ii < amount; ii++) {
			System.err.print(data[ii] + ",");
		}
		System.err.println();
	}
	
	public static String repeatString(String s, int amount)
	{
		if (amount <= 0) { 
			return ""; 
		} else if (amount == 1) {
			return s;
		}
		// Builds a format such as "%03d", which prints "000", then turns each zero into s: amount
		// 3 and s "ab" give "ababab".
		String sTemp = "%0" + amount + "d";
		sTemp = String.format(sTemp, 0);
		sTemp = sTemp.replace("0", s);
		return sTemp;
	}
	
	public static String findArgValue(String[] args, String key)
	{
		if (key == null) {
			return null;
		}
		
		// Looks for the flag "-key" and returns the argument right after it: args {"-port", "80"}
		// with key "port" give "80". A flag that is the last argument gives null.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-" + key)) {
				if (i + 1 < args.length) {
					return args[ i + 1 ]; // i is key i+1 is value
				}

				return null;
			}
		}
		
		return null;
	}
	
	public static int indexOfMax(int[] data) {
		if (null == data || data.length == 0) {
			return -1;
		}
		int highest = 0, index = -1;
		index = 0;
		highest = data[0];
		// The strict comparison keeps the earliest index on ties: {3, 7, 7} gives 1.
		for (int i = 1; i < data.length; i++) {
			if (data[ i ] > highest) {
				highest = data[ i ];
				index = i;
			}
		}
		return index;
	}
	
	public static boolean isBitSet(long bits, int offset)
	{
		// Java masks a long shift count to its low six bits, so an offset of 64 tests the same bit
		// as 0.
		boolean success = ((bits & ((long)(1)<<(offset))) != 0);
		return success; 
	}
	
	// truncated to an integer
	public static int distanceInt(int x1, int y1, int x2, int y2)
	{
	// Squares and their sum are computed in int arithmetic, and the cast truncates: (0,0) to (3,4)
	// gives 5, and (0,0) to (1,1) gives 1.
	return (int)(Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2)));
	}

	// distance between coordinates
	public static double distance(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}	
	  
	public static byte[] sha1Hash(String user, String pwd) 
		throws NoSuchAlgorithmException
		{
			MessageDigest													 md = null;
			// "SHA" names SHA-1, so the result is 20 bytes. Its input is the user bytes followed
			// by the password bytes, both in the platform default charset.
			md = MessageDigest.getInstance("SHA");
			md.update(user.getBytes());
			md.update(pwd.getBytes());
			return md.digest();
		}
	
	public static double dotProduct(double u1, double u2, double v1, double v2)
	{
		return (u1 * v1) + (u2 * v2);
	}
	
	public static String rankName(short rank)
	{
		String                                            result = null;
		
    // Ranks not listed, such as 70, fall to "Unknown".
    switch(rank)
		{
      case 100    	: result = "Operator"; break;
	    case 200   : result = "Administrator"; break;
			case 999    			 	 : result = "God"; break;
      case 90     	     : result = "Foundation"; break;
      case 80          : result = "Honour"; break;
      case 0           : result = "Guest"; break;
      case 10        : result = "Ordinary"; break;
      case 20          : result = "Bronze"; break;
      case 30          : result = "Silver"; break;
	    case 40    			   : result = "Gold"; break;
	    case 50        : result = "Platinum"; break;
	    case 60         : result = "Diamond"; break;
    	default										       : result = "Unknown"; break;
		}
		return result;
	}

	public static byte randomByte(byte range)
	{
		if (range <= 0) {
			return 0;
		}
		// nextInt() % range lies strictly between -range and range, so after Math.abs the result
		// is 0 to range - 1 and fits in a byte.
		return (byte)(Math.abs(GameConfig.random.nextInt() % range));
	}

	public static int randomInt(int range)
	{
		if (range <= 0) {
			return 0;
		}
		// Same formula as randomByte: for range 6 the result is 0 to 5.
		return (Math.abs(GameConfig.random.nextInt() % range));
	}

	public static boolean rollChance(int base0To100, int chance)
	{
		if (chance <= 0) {
			return false;
		}
		// True only when randomInt returns 0, so chance 4 succeeds on one draw in four on average.
		return (randomInt(chance) + 1) <= 1;
	}

	public static boolean containsByte(byte key, byte... data)
	{
		int                                                       ii = 0;

		for (ii = 0; ii < data.length; ii++) {
			if (key == data[ii]) {
				return true;
			}
		}
		return false;
	}
	/*
	 * returns TRUE if key is in the data set
	 */
	public static boolean containsInt(int key, int... data)
	{
		int                                                       ii = 0;

		for (ii = 0; ii < data.length; ii++) {
			if (key == data[ii]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * if key exists in data, the 0-based index is returned
	 * otherwise -1
	 */
	public static int indexOfByte(byte[] data, byte key)
	{
		for (int ii = 0; ii < data.length; ii++) {
			if (data[ii] == key) {
				return ii;
			}
		}
		return -1;
	}

	/** returns the index of the first row containing key, otherwise -1 */
	public static int indexOfRowContaining(byte[][] data, byte key)
	{
		for (int ii = 0; ii < data.length; ii++) {
			if (indexOfByte(data[ii], key) != -1) {
				return ii;
			}
		}
		return -1;
	}

	/**
	 * if key exists in data, the 0-based index is returned
	 * otherwise -1
	 */
	public static int indexOfInt(int[] data, int key)
	{
		for (int ii = 0; ii < data.length; ii++) {
			if (data[ii] == key) {
				return ii;
			}
		}
		return -1;
	}

	/**
	 * if key exists in data, the 0-based index is returned
	 * otherwise -1
	 */
	public static int indexOfString(String[] data, String key)
	{
		int                                                   ii = 0;

		for (ii = 0; ii < data.length; ii++) {
			// Every element of data must be non-null, because equals is called on each one; a null
			// key matches nothing.
			if (data[ii].equals(key)) {
				return ii;
			}
		}
		return -1;
	}

	public static void fillBooleans(boolean[] data, boolean value)
	{
		for (int ii = 0; ii < data.length; ii++) {
			data[ii] = value;
		}
	}

	public static void fillBytes(byte[] data, byte key) 
	{
		for (int ii = 0; ii < data.length; ii++) {
			data[ii] = key;
		}
	}

	public static void fillInts(int[] data, int key) {
		for (int ii = 0; ii < data.length; ii++) {
			data[ii] = key;
		}
	}

	public static void fillObjects(Object[] data, Object value) {
		for (int ii = 0; ii < data.length; ii++) {
			data[ii] = value;
		}
	}

	public static void fillByteMatrix(byte[][] data, byte key) {
		for (int ii = 0; ii < data.length; ii++) {
			for (int jj = 0; jj < data[ii].length; jj++) {
				data[ii][jj] = key;
			}
		}
	}

	public static void fillIntMatrix(int[][] data, int key) {
		for (int ii = 0; ii < data.length; ii++) {
			for (int jj = 0; jj < data[ii].length; jj++) {
				data[ii][jj] = key;
			}
		}
	}

	public static void fillByteCube(byte[][][] data, byte key) {
		for (int ii = 0; ii < data.length; ii++) {
			for (int jj = 0; jj < data[ii].length; jj++) {
				for (int kk = 0; kk < data[ii][jj].length; kk++) {
					data[ii][jj][kk] = key;
				}
			}
		}
	}

	public static void clearBooleanMatrix(boolean[][] data, boolean key) {
		for (int ii = 0; ii < data.length; ii++) {
			for (int jj = 0; jj < data[ii].length; jj++) {
				// Each row is walked to its own length, so rows of different lengths are fine.
				data[ii][jj] = false;
			}
		}
	}

	public static void clearObjectMatrix(Object[][] data, Object key) {
		for (int ii = 0; ii < data.length; ii++) {
			for (int jj = 0; jj < data[ii].length; jj++) {
				data[ii][jj] = null;
			}
		}
	}

	public static boolean isNullOrEmpty(String data) {
		if (null == data || data.equals("")) {
			return true;
		}
		return false;
	}

	public static boolean isValidIndex(byte[] data, int index) {
		if (data == null) {
			return false;
		}
		if (index < 0 || index >= data.length) {
			return false;
		}
		return true;
	}

	public static String nullToEmpty(String data) {
		if (null == data) {
			return "";
		}
		return data;
	}

	public static String collapseRepeats(String data) {
		if (null == data) {
			return data;
		}
		// Reduces each run of two or more of the same character to one: "aabbbc" gives "abc". Line
		// breaks are not matched by ".".
		return data.replaceAll("(.)\\1{1,}", "$1");
	}

	/**
	 * Sets or clears the single bit at index: existing 0b1010 with index 0 and true gives 0b1011,
	 * and with index 1 and false gives 0b1000.
	 */
	public static long withBit(long existing, int index, boolean isTrue) {
		long                                                  result = 0;

		result = existing;
		if (isTrue) {
			result |= ((long)1 << index);
		} else {
			result &= ~((long)1 << index);
		}
		return result;
	}

	public static void shufflePrefix(byte[] data, int length) {
		shuffleRange(data, 0, length);
	}

	public static void shuffleRange(byte[] data, int offset, int length) {
		ArrayList<Byte>                                 tmp = null;
		int                                               ii = 0;
		int                                               jj = 0;

		// simple sanity check
		if (offset < 0 || (offset + length) > data.length) {
			return;
		}
		if (length <= 0) {
			return;
		}
		tmp = new ArrayList<Byte>();
		// fill the temp array..
		for (ii = offset; ii < (offset + length); ii++) {
			tmp.add(data[ii]);
		}
		// shuffle..
		Collections.shuffle(tmp);
		// copy elements..
		for (ii = offset; ii < (offset + length); ii++) {
			// jj walks the shuffled list from 0 while ii walks the range, so the values go back
			// into the same slots in their new order.
			data[ii] = tmp.get(jj++).byteValue();
		}
	}

	// swaps the element at index with the first element
	public static void swapWithFirst(byte[] data, int index, int lowerBound) {
		// range check:
		if (index < 0 || index >= data.length) {
			return;
		}
		// Any index that passed the check above already means data is non-empty; index 0 would
		// swap with itself, so it returns early.
		if (0 >= data.length) {
			return;
		}
		if (index == 0) {
			return;
		}
		byte temp = data[index];
		data[index] = data[0];
		data[0] = temp;
	}

	public static void sortDescending(byte[] data)
	{
		// Insertion sort, largest first; the strict comparison leaves equal values in their
		// original order.
		for (int ii = 1; ii < data.length; ii++) {
			for (int jj = ii; jj > 0 && data[jj] > data[jj - 1]; jj--) {
				byte temp = data[jj];
				data[jj] = data[jj - 1];
				data[jj - 1] = temp;
			}
		}
	}

	public static void sortBytes(byte[] data, boolean byWeight) {
		for (int ii = 1; ii < data.length; ii++) {
			// byWeight true sorts smallest first, false largest first.
			if (byWeight) {
				for (int jj = ii; jj > 0 && data[jj] < data[jj - 1]; jj--) {
					byte temp = data[jj];
					data[jj] = data[jj - 1];
					data[jj - 1] = temp;
				}
			} else {
				for (int jj = ii; jj > 0 && data[jj] > data[jj - 1]; jj--) {
					byte temp = data[jj];
					data[jj] = data[jj - 1];
					data[jj - 1] = temp;
				}
			}
		}
	}

	public static void sortBytesPrefix(byte[] data, int offset, int lastIndex, boolean byWeight) {
		// Sorts indices 0 through lastIndex, smallest first; lastIndex must be below data.length.
		for (int ii = 1; ii < lastIndex + 1; ii++) {
			for (int jj = ii; jj > 0 && data[jj] < data[jj - 1]; jj--) {
				byte temp = data[jj];
				data[jj] = data[jj - 1];
				data[jj - 1] = temp;
			}
		}
	}

	public static void sortBytesByKey(byte[] data, int offset, int lastIndex, boolean byWeight, byte[] map) {
		for (int ii = 1; ii < lastIndex + 1; ii++) {
			if (byWeight) {
				// The sort key of a value is the value itself when it is negative, otherwise
				// map[value], so map needs an entry for every non-negative value present. byWeight
				// true orders keys smallest first.
				for (int jj = ii; jj > 0 && (data[jj] < 0 ? data[jj] : map[data[jj]]) < (data[jj - 1] < 0 ? data[jj - 1] : map[data[jj - 1]]); jj--) {
					byte temp = data[jj];
					data[jj] = data[jj - 1];
					data[jj - 1] = temp;
				}
			} else {
				for (int jj = ii; jj > 0 && (data[jj] < 0 ? data[jj] : map[data[jj]]) > (data[jj - 1] < 0 ? data[jj - 1] : map[data[jj - 1]]); jj--) {
					byte temp = data[jj];
					data[jj] = data[jj - 1];
					data[jj - 1] = temp;
				}
			}
		}
	}

	public static void sortListByKey(LinkedList data, int offset, int lastIndex, boolean byWeight, byte[] map) {
		for (int ii = 1; ii < lastIndex + 1; ii++) {
			if (byWeight) {
				// The same keyed insertion sort as sortBytesByKey, over a list whose elements must
				// all be Byte; temp is boxed again when stored.
				for (int jj = ii; jj > 0 && (((Byte)data.get(jj)).byteValue() < 0 ? ((Byte)data.get(jj)).byteValue() : map[((Byte)data.get(jj)).byteValue()]) < (((Byte)data.get(jj - 1)).byteValue() < 0 ? ((Byte)data.get(jj - 1)).byteValue() : map[((Byte)data.get(jj - 1)).byteValue()]); jj--) {
					byte temp = ((Byte)data.get(jj)).byteValue();
					data.set(jj, data.get(jj - 1));
					data.set(jj - 1, temp);
				}
			} else {
				for (int jj = ii; jj > 0 && (((Byte)data.get(jj)).byteValue() < 0 ? ((Byte)data.get(jj)).byteValue() : map[((Byte)data.get(jj)).byteValue()]) > (((Byte)data.get(jj - 1)).byteValue() < 0 ? ((Byte)data.get(jj - 1)).byteValue() : map[((Byte)data.get(jj - 1)).byteValue()]); jj--) {
					byte temp = ((Byte)data.get(jj)).byteValue();
					data.set(jj, data.get(jj - 1));
					data.set(jj - 1, temp);
				}
			}
		}
	}

	public static void sortIntsPrefix(int[] data, int offset, int lastIndex, boolean byWeight) {
		for (int ii = 1; ii < lastIndex + 1; ii++) {
			// Sorts indices 0 through lastIndex, largest first.
			for (int jj = ii; jj > 0 && data[jj] > data[jj - 1]; jj--) {
				int temp = data[jj];
				data[jj] = data[jj - 1];
				data[jj - 1] = temp;
			}
		}
	}

	public static int sumMatrix(int[][] data) {
		int total = 0;
		for (int ii = 0; ii < data.length; ii++) {
			total += sumInts(data[ii]);
		}
		return total;
	}

	public static int sumInts(int[] data) {
		int total = 0;
		for (int ii = 0; ii < data.length; ii++) {
			total += data[ii];
		}
		return total;
	}

	private static String bytesToString(byte[] row)	
	{
		StringBuilder sb = null;
		
		if (null == row) {
			return "";
		}
		sb = new StringBuilder("[");
		for (int ii = 0; ii < row.length; ii++) {
			sb.append( row[ii] + ",");
		}
		// Turns the trailing comma into "]"; an empty row has no comma, so "]" is simply appended:
		// {1, 2} gives "[1,2]", and {} gives "[]".
		sb.replace(sb.length() - (row.length > 0 ? 1 : 0), sb.length(), "]");
		return sb.toString();
	}

	/** convert matrix to a compact string representation.. */
	public static String matrixToString(byte[][] data)
	{
		StringBuilder sb = null;

		if (null == data) {
			return "";
		}
		sb = new StringBuilder("[");
		for (int ii = 0; ii < data.length; ii++) {
			sb.append( bytesToString(data[ii]) + ",");
		}
		// Same closing step as bytesToString: {{1}, {}} gives "[[1],[]]".
		sb.replace(sb.length() - (data.length > 0 ? 1 : 0), sb.length(), "]");
		return sb.toString();
	}

	public static String removeDoubleSpaces(String word)
	{
		int                     index = 0;
		StringBuffer	       buffer = null;

		if (null == word) {
			return null;
		}
		buffer = new StringBuffer(word);
		// Deletes one space of each double space and searches again, so "a    b" becomes "a b".
		while ((index = buffer.indexOf("  ")) >= 0) {
			buffer.delete(index, index + 1);
		}
		return buffer.toString();
	}

	public static boolean isInsideRect(int x, int y, int left, int top, int width, int height) {
		// bounds are inclusive
		if (x < left || x > (left + width)) {
			return false;
		}
		if (y < top || y > (top + height)) {
			return false;
		}
		return true;
	}

	/** A time in seconds as minutes:seconds, e.g. 125 gives "2:05". */
	public static String formatTime(int totalSeconds)
	{
		int seconds = totalSeconds % 60;
		return (totalSeconds / 60) + ":" + (seconds < 10 ? "0" : "") + seconds;
	}

}
