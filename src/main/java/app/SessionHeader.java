package app;

import java.sql.Timestamp;

/**
 * Header fields read from a {@link ParamBuffer}.
 */
public final class SessionHeader {

    public String title = null;

    public String host = null;

    public String region = null;

    public String token = null;

    /** start time; the current time until a header is read */
    private Timestamp started;

    /** upper bound; 99999 by default */
    public int limit;

    /** lower bound; -99999 by default */
    public int floor;

    /** slot number; -1 when not set */
    public int slot = -1;

    public SessionHeader() {
        started = new Timestamp(System.currentTimeMillis());
        started.clone();
        // These defaults hold until readFrom overwrites them with the values read.
        limit = 99999;
        floor = -99999;
    }

    /**
     * reads the header from the parameter buffer; the leading integer, the
     * second timestamp and the trailing string are read and discarded
     */
    public final void readFrom(ParamBuffer buf) {
        // Discarded values must still be read to move past them, so the following fields line up
        // with the writer's layout.
        buf.readInt();
        title = buf.readString();
        host = buf.readString();
        region = buf.readString();
        token = buf.readString();
        started = new Timestamp(buf.readLong());
        new Timestamp(buf.readLong());
        limit = buf.readInt();
        floor = buf.readInt();
        slot = buf.readInt();
        buf.readString();
    }

}
