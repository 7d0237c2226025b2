package app;

import java.sql.Timestamp;

/**
 * An entry with a label, a kind and a detail that is read from and written to a {@link ParamBuffer}.
 */
public class LogEntry {

    /** sequence number of this entry */
    public int sequence;

    /** label text; shown by toString for kind "T" */
    public String label = null;

    /** kind code of this entry */
    public String kind = null;

    /** detail text; shown by toString for any kind other than "T" */
    public String detail = null;

    /** time this entry was created */
    private Timestamp created = null;

    /** update time; starts as a copy of the creation time */
    public Timestamp updated = null;

    /** extra text stored with the entry */
    private String note = null;

    public LogEntry() {
        created = new Timestamp(System.currentTimeMillis());
        // A separate copy, so later changes to updated leave created unchanged; Timestamp is
        // mutable.
        updated = (Timestamp) created.clone();
    }

    /** reads this entry from the parameter buffer */
    public final void readFrom(ParamBuffer buf) {
        // Fields are read in the same order writeTo writes them. Any change to one method must be
        // made to the other, or every later field is misread.
        sequence = buf.readInt();
        label = buf.readString();
        kind = buf.readString();
        detail = buf.readString();
        created = new Timestamp(buf.readLong());
        updated = new Timestamp(buf.readLong());
        note = buf.readString();
    }

    /** writes this entry to the parameter buffer */
    public final void writeTo(ParamBuffer buf) {
        buf.writeInt(sequence);
        buf.writeString(label);
        buf.writeString(kind);
        buf.writeString(detail);
        // Both timestamps must be non-null here; the constructor and readFrom always set them.
        buf.writeLong(created.getTime());
        buf.writeLong(updated.getTime());
        buf.writeString(note);
    }

    @Override
    public String toString() {
        // Kind must be set before this is called. Only "T" shows the label.
        if (kind.equals("T")) {
            return "<T>" + label;
        }
        return "<" + kind + ">" + detail;
    }

}
