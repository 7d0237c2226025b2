/*
 * Reads a zip archive from a URL once, inside the constructor, and keeps the bytes of each
 * non-directory entry in a table keyed by entry name. getEntryBytes then serves lookups from that
 * table. Any read error is printed and stops loading, so the tables keep only the entries read
 * before the failure.
 */
package app;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ArchiveLoader
{
	private boolean loaded = false;
	private Hashtable entrySizes = new Hashtable();
	private Hashtable entryData = new Hashtable();
	private String archiveName = null;
	private URL url = null;
	
	public ArchiveLoader(URL loc)
	{
		url = loc;
		loadEntries();
	}
	
	public final byte[] getEntryBytes(String key)
	{
		// Returns null for a name that was never stored, including directories and entries after a
		// failed read.
		return (byte[])entryData.get(key);
	}
	
	private void loadEntries()
	{
		ZipInputStream in = null;
		try {
		ZipEntry entry = null;
		byte[] entryBuffer = null;
		int size = 0;
		int len1 = 0, len2 = 0;
		in = new ZipInputStream(new BufferedInputStream(url.openStream()));
		
		while((entry = in.getNextEntry()) != null) {
			// Directories are recorded here too; the size is -1 when the entry header does not
			// state it.
			entrySizes.put(entry.getName(), new Integer((int)entry.getSize()));

			if(!entry.isDirectory()) {
				if((size = (int)entry.getSize()) == -1) {
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					// ZipInputStream returns -1 at the end of the current entry, not the whole
					// archive, so this collects exactly one entry.
					while((len2 = in.read()) != -1) {
						bout.write(len2);
					}
					entryBuffer = bout.toByteArray();
				}
				else {
					entryBuffer = new byte[size];
			
					len1 = 0;
					// A read may return fewer bytes than asked, so it loops until the buffer is
					// full; if the entry ends early, the remaining bytes stay zero.
					while((size - len1) > 0 && (len2 = in.read(entryBuffer, len1, size - len1)) != -1) {
						len1 += len2;
					}
				}
				
				entryData.put(entry.getName(), entryBuffer);
			}
		}
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		}
		catch(FileNotFoundException e1) {
			e1.printStackTrace();
		}
		catch(IOException e2) {
			e2.printStackTrace();
		}
		finally {
			if(in != null) {
				try {
					in.close();
				}
				catch(IOException e3) {
					e3.printStackTrace();
				}
			}
		}
	}
}
