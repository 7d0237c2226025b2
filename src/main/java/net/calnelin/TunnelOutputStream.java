/*
 * Turns every write into one datagram on the tunnel's outgoing queue; the pollers send it later,
 * so writes never touch the network themselves.
 */
package net.calnelin;

import java.io.OutputStream;

final class TunnelOutputStream extends OutputStream {
    private HttpTunnel tunnel;

    TunnelOutputStream(final HttpTunnel tunnel) {
        super();
        this.tunnel = tunnel;
    }

    @Override
    public final void write(final int b) {
        final byte[] bb = new byte[1];
        bb[0] = (byte) b;
        write(bb);
    }

    @Override
    public final void write(final byte[] array) {
        // Cloning lets the caller reuse its buffer after write returns.
        tunnel.queue.put(array.clone());
    }

    @Override
    public final void write(final byte[] array, final int start, final int len) {
        // Only the given range is copied, so each call still queues exactly one datagram; a
        // single-byte write queues a one-byte datagram.
        final byte[] subArray = new byte[len];
        System.arraycopy(array, start, subArray, 0, len);
        write(subArray);
    }
}
