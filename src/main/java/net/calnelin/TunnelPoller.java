/*
 * Sends queued outgoing datagrams to the tunnel and passes each reply to readResponse. It loops
 * until running is cleared or the tunnel reaches CLOSING or CLOSED. The blocking poller waits up
 * to 250 ms per pass and posts a type 0x06 packet even when it has nothing to send, which gives
 * the server a chance to return pending data. The other poller waits up to 10 s and posts type
 * 0x02 only when it has data.
 */
package net.calnelin;

import java.net.HttpURLConnection;
import java.util.LinkedList;

final class TunnelPoller implements Runnable {
    private HttpTunnel tunnel;
    volatile boolean running; // cleared by HttpTunnel to stop polling
    private boolean blocking;

    TunnelPoller(final HttpTunnel tunnel, final boolean blocking) {
        this.tunnel = tunnel;
        running = true;
        this.blocking = blocking;
    }

    @Override
    public final void run() {
        final int timeout = blocking ? 250 : 10000;
        HttpURLConnection conn = null;
        // Datagrams stay in this local list until an exchange completes, so they accumulate across
        // failed passes.
        final LinkedList dataQueue = new LinkedList();

        while (running && (tunnel.state != HttpTunnel.STATE_CLOSING) && (tunnel.state != HttpTunnel.STATE_CLOSED)) {
            byte[] datagram = null;

            datagram = blocking ?
                    (byte[]) tunnel.queue.poll(timeout) :
                    (byte[]) tunnel.queue.poll(timeout);

            // only the blocking poller sends a request without data
            if (!blocking && datagram == null && dataQueue.isEmpty()) continue;

            try {
                conn = tunnel.openConnection();
            } catch (Exception exc) {
                // If the connection cannot be opened, the datagram goes back to the shared queue,
                // where either poller can pick it up.
                if (datagram != null) tunnel.queue.put(datagram);
                if (!tunnel.keepAlive && conn != null) conn.disconnect();
                continue;                                                                         // retry on the next pass
            }

            if (datagram != null) {
                dataQueue.add(datagram);
            }

            try {
                if (blocking) tunnel.sendBytes(conn, PacketWriter.buildDataPacket((byte) 0x06, dataQueue));
                else tunnel.sendBytes(conn, PacketWriter.buildDataPacket((byte) 0x02, dataQueue));

                tunnel.readResponse(conn);
                dataQueue.clear();                                                            // sent; a failed exchange keeps them for the next pass
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                if (!tunnel.keepAlive) conn.disconnect();
            }
        }

        try {
            // Disconnects the last connection after the loop ends; any error is ignored.
            if (conn != null) conn.disconnect();
        } catch (Exception exc) {
        }
    }

}
