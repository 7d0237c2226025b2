/*
 * Holds one room's settings, times and a list of key/value entries, and keeps a static list of
 * every room created through getOrCreate. findById and getOrCreate lock that list, so the lookup
 * and the insertion happen as one step. Each entry is a two-element Vector of key and value, which
 * findEntry, putEntry and removeEntry all use.
 */
package app;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

public final class Room
{
	/**
	 * The shared registry; findById and getOrCreate read and change it only while holding its
	 * monitor.
	 */
	public static final LinkedList																									rooms = new LinkedList();
	public int																	 id = 0;
	public String                                              label = null;
	public byte																			 type = 0;
	public byte																			 subtype = 0;
	public int																			 priority = 0;
	public String                                          status = null;
	public long                                         duration = (long)0;
	public String																			 name = null;
	public Vector																					 entries = new Vector();
	public long                                      startTime = 0;
	public long		                                   updatedAt = 0;
	public long                                       lastUpdate = 0;
	public long                                          endTime = 0;
	public long                                          expiry = 0;
	public String                                 description = null;
	public String                                       owner = null;
	
	public final String describeStatus()
	{
    // Status codes "0" to "3" map to access modes; a null status gives "" and any other code gives
    // "Unknown".
    if (status == null) {
			return "";
		}
		if(status.equals("0")) {
			return "Public";
		}
		else if (status.equals("1")) {
			return "Public join";
		}
		else if (status.equals("2")) {
			return "Public apply";
		}
		else if (status.equals("3")) {
			return "By invitation";
		}
		else {
			return "Unknown";
		}
  }
	
	public static Room findById(int id)
	{
		synchronized (rooms) {
			ListIterator li = rooms.listIterator();
			Room r = null;
		
			while (li.hasNext()) {
				r = (Room)li.next();
				if (r.id == id) {
					return r;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The lock covers both the search and the add, so two callers with the same id get the same
	 * Room. findById takes the same monitor again, which Java allows. When a room is found, name,
	 * start and end are ignored.
	 */
	public static Room getOrCreate(int id, String name, long start, long end)
	{
		synchronized (rooms) {
		Room r = null;
		
		// Search for a room with this id
		if((r = findById(id)) != null) {
			return r;
		}
		else {
			// Create a new room, as one hasn't been found
			r = new Room();
			r.id = id;
			r.label = name;
			r.startTime = start;
			r.endTime = end;
			rooms.add(r);
			return r;
		}
		}
	}
	
  public final String bridgeName()
  {
  	// Only type 1 or 10 with subtype 0 has a name; every other pair gives "".
  	if (type == (byte)1) {
			if(subtype == (byte)0) {
				return "Duplication Bridge";
			}
		}
  	else if (type == (byte)10) {
			if(subtype == (byte)0) {
				return "GBridge Rating";
			}
		}
		
		return "";
  }
  
  public final Vector findEntry(String property)
  {
  	for(int i = 0; i < entries.size(); i++) {
			// Element 0 of each entry is its key; the scan returns the first match, or null.
			if(((Vector)entries.get(i)).get(0).equals(property)) {
				return (Vector)entries.get(i);
			}
		}
		
		return null;
  }
  
  public static String codeToAction(String code)
  {
  	// code must be non-null, because equals is called on it.
  	if (code.equals("J")) {
			return "join";
		}
		else if( code.equals("I") ) {
			return "invite";
		}
		else if(code.equals("R")) {
			return "reject";
		}
		else if(code.equals("A")) {
			return "accept";
		}
		else {
			return "unknown";
		}
  }

	public final void removeEntry(String property)
	{
		Vector entry = null;
		
		if ((entry = findEntry(property)) != null) {
			entries.remove(entry);
		}
	}

  public final void putEntry(String key, String value)
	{
  	Vector v = null;
  	
  	// An existing key has both slots overwritten in place, keeping its position; a new key is
  	// appended as a new pair.
  	if((v = findEntry(key)) != null) {
  	}
		else {
			v = new Vector();
			v.add(key);
			v.add(value);
			entries.add(v);
			return;
		}
		
		v.setElementAt(key, 0);
		v.setElementAt(value, 1);
  }
	
	@Override
	public final String toString()
	{
		// Returns the label set by getOrCreate, which may be null.
		return label;
	}
}
