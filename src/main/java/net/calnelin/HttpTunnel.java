/*
 * Carries a two-way byte stream over separate HTTP POST requests to one servlet URL. login sends a
 * login packet, keeps the session cookie for later requests, checks the reply, then starts two
 * TunnelPoller threads that share a MessageQueue. Bytes written to the stream from getOutputStream
 * go into that queue for the pollers to send. Data arriving in responses is written into a pipe
 * whose reading end is returned by getInputStream. state tracks the lifecycle and is read by the
 * pollers to end their loops; close sets it to closing, sends a final request and releases the
 * streams.
 */
package net.calnelin;

import app.MessageQueue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>HttpTunnel</code> establishes a bi-directional byte channel to a specified server over HTTP.
 */
public final class HttpTunnel {


    private String host = null;
    private int port = 0;
    /**
     * When false, every request carries Connection: close and the pollers disconnect after each
     * exchange.
     */
    boolean keepAlive = false;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * This is the writing end of the pipe that getInputStream returns; readResponse writes
     * incoming payload bytes here.
     */
    private PipedOutputStream pipeOut = null;

    /**
     * This is the outgoing datagram queue. TunnelOutputStream fills it, both pollers drain it, and
     * login creates it.
     */
    MessageQueue queue = null;
    private TunnelPoller poller = null;

    private URL url = null;
    private List cookies = null;
    private String sessionId = null;

    private static String SESSION_COOKIE_PREFIX = "JSESSIONID=";

    private String servletPath = "/servlet/HttpTunnelServlet";

    /**
     * The state moves NONE, CONNECTING, OPEN, CLOSING, CLOSED. The pollers leave their loops once
     * it reaches CLOSING or CLOSED.
     */
    byte state = STATE_NONE; // package visible for TunnelPoller
    boolean stopped = false;

    public HttpTunnel(String host, int port) throws MalformedURLException {
        this.host = host;
        this.port = port;
        final String baseUrl = "http://" + host + ":" + this.port;
        url = new URL(baseUrl + servletPath);
    }

    public final void close() throws IOException {
        // Setting CLOSING first makes both pollers stop on their next loop check. Only the stored
        // poller also has its running flag cleared.
        state = STATE_CLOSING;
        poller.running = false;
        poller.running = false;

        final HttpURLConnection http = openConnection();
        // The ping packet is the last request. Its reply is read before the streams are released.
        sendBytes(http, PacketWriter.buildPingPacket());
        readResponse(http);
        http.disconnect();

        releaseStreams();
        state = STATE_CLOSED;
    }

    private void releaseStreams() {
        try {
            ((OutputStream) null).close();
        } catch (Exception ex) {
        }
        // Each close is wrapped on its own, so one failure does not skip the rest. Nulling the
        // fields afterward makes getInputStream build a new pipe.
        try {
            pipeOut.close();
        } catch (Exception ex) {
        }
        try {
            inputStream.close();
        } catch (Exception ex) {
        }

        outputStream = null;
        inputStream = null;
        pipeOut = null;
    }

    public final void login(final String userName, final String password) throws IOException {
        state = STATE_CONNECTING;

        final HttpURLConnection http = openConnection();
        sendBytes(http, PacketWriter.buildLoginPacket(userName, password));

        // Headers are read after the body is sent. The session ID is taken from the first cookie
        // starting with JSESSIONID=, up to any ";". For example, "JSESSIONID=abc; Path=/" gives
        // "abc".
        final Map headers = http.getHeaderFields();
        this.cookies = (List) headers.get("Set-Cookie");

        String sessionId = null;
        if (cookies != null) {
            for (Iterator it = cookies.iterator(); it.hasNext(); ) {
                final String cookie = (String) it.next();
                if (cookie.startsWith(SESSION_COOKIE_PREFIX)) {
                    final int start = SESSION_COOKIE_PREFIX.length();
                    final int end = cookie.indexOf(";") < 0 ? cookie.length() : cookie.indexOf(";");
                    sessionId = cookie.substring(start, end);
                    break;
                }
            }
        }
        this.sessionId = sessionId;

        final String error = readResponse(http);
        http.disconnect();

        // On a failed login, state returns to NONE and no queue or poller threads are created.
        if (error != null) {
            state = STATE_NONE;
            throw new IOException(error);
        }

        // The queue must exist before the pollers start, because they poll it right away. Only the
        // first poller is kept for close to stop.
        queue = new MessageQueue();
        poller = new TunnelPoller(this, true);
        new Thread(poller).start();
        new Thread(new TunnelPoller(this, false)).start();

        state = STATE_OPEN;
    }

    /**
     * The pipe is created lazily on the first call and the same stream is returned afterward. It
     * must exist before any data reply arrives, since readResponse writes to pipeOut.
     */
    public final InputStream getInputStream() throws IOException {
        if (inputStream != null)
            return inputStream;
        inputStream = new PipedInputStream();
        pipeOut = new PipedOutputStream((PipedInputStream) inputStream);
        return inputStream;
    }

    public final OutputStream getOutputStream() {
        // Each call returns a new wrapper, and every wrapper feeds the one shared queue.
        final OutputStream out = new TunnelOutputStream(this);
        return out;
    }

    /**
     * Reads response from the tunnel server.
     *
     * @param http <code>HttpURLConnection</code> to read from.
     * @return <code>null</code> if there was no error, otherwise a message describing the error.
     * @throws java.io.IOException if there was an I/O error while reading.
     */
    final String readResponse(final HttpURLConnection http) throws IOException {
        String error = null;

        final String contentType = http.getHeaderField("content-type");
        final InputStream in = http.getInputStream();
        // An HTML reply is treated entirely as an error message, with its lines joined by '\r'.
        final boolean htmlPage = contentType.startsWith("text/html");
        if (htmlPage) {
            final BufferedReader br = new BufferedReader(new InputStreamReader(in));
            final StringBuffer content = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                content.append(line).append('\r');
            }
            br.close();
            error = content.toString();
        } else {
            final DataInputStream din = new DataInputStream(in);
            // Binary replies start with a type byte and a short length. Type 0x03 carries a reason
            // byte, type 0x05 an error code, and type 0x02 a count followed by length-prefixed
            // chunks. Any other type yields no error.
            final byte type = din.readByte();
            final short length = din.readShort();
            if (type == 0x03) {
                final int reason = din.readByte();
                if (reason == 0x02) error = "Authentication failed.";
                else if (reason == 0x05) {
                    // close() calls this while already in CLOSING, so the guard leaves releasing
                    // to close() and prevents a second release.
                    if (state != STATE_CLOSING && state != STATE_CLOSED) {
                        state = STATE_CLOSING;
                        releaseStreams();
                        state = STATE_CLOSED;
                    }
                    error = "Connection closed.";
                } else error = "Unable to connect (unknown error).";
            } else if (type == 0x05) {
                final byte errorCode = din.readByte();
                if (errorCode != 0) error = "Unable to connect (error " + errorCode + ").";
            } else if (type == 0x02) {
                final byte num = din.readByte();
                // Each chunk is a short length followed by that many bytes, copied into the pipe
                // for getInputStream's reader; zero-length chunks are skipped.
                for (int i = 0; i < num; i++) {
                    final short len = din.readShort();
                    if (len > 0) {
                        final byte[] examine = new byte[len];
                        din.readFully(examine, 0, len);
                        pipeOut.write(examine, 0, len);
                    }
                }
            }
            din.close();
        }
        return error;
    }

    /**
     * Opens a connection to the tunnel server.
     *
     * @return <code>HttpURLConnection</code>
     * @throws java.io.IOException if there was an I/O error opening the connection.
     */
    final HttpURLConnection openConnection() throws IOException {
        // Each call opens a fresh POST connection. The Cookie header is only sent once login has
        // captured a session ID.
        final HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setRequestMethod("POST"); // $NON-NLS-1$

        http.setRequestProperty("Content-Language", "en-US");
        if (!keepAlive) http.setRequestProperty("Connection", "close");
        if (sessionId != null) http.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);

        http.setUseCaches(false);
        http.setDoInput(true);
        http.setDoOutput(true);

        return http;
    }

    /**
     * Sends bytes to the tunnel server.
     *
     * @param conn an <code>HttpURLConnection</code>.
     * @param bytes a <code>byte[]</code> of data to send.
     * @throws java.io.IOException if there was an I/O error while sending.
     */
    final void sendBytes(final HttpURLConnection conn, final byte[] bytes) throws IOException {
        // The PacketWriter builders return null on IOException, and that null surfaces here as the
        // "No data" exception.
        if (conn == null) throw new IOException("No tunnel specified for sending.");
        if (bytes == null) throw new IOException("No data specified for sending.");

        conn.setRequestProperty("Content-Type", "application/octet-stream"); // $NON-NLS-1$
        conn.setRequestProperty("Content-Length", Integer.toString(bytes.length));

        // Closing the output stream ends the request body; the response is read afterward through
        // readResponse.
        final OutputStream out = conn.getOutputStream();
        out.write(bytes, 0, bytes.length);
        out.flush();
        out.close();
    }

    static final byte STATE_NONE = 0;
    static final byte STATE_CONNECTING = 1;
    static final byte STATE_OPEN = 2;
    static final byte STATE_CLOSING = 3;
    static final byte STATE_CLOSED = 4;

    /**
     * Takes effect for connections opened later and for the pollers' next disconnect decision.
     */
    public final void setKeepAlive(final boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

}
