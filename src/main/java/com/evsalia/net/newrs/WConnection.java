/*
 * One peer-to-peer packet connection over a WSocket. It is built either for an outgoing peer from
 * a discovered entry, or for an incoming socket that Server has already accepted. connect moves
 * the state from NONE to INTRO. An outgoing connection then opens the socket on a new thread and
 * sends the session id and connector name packets that Server's intro step reads; an incoming one
 * continues on the stream after those packets. In RUNNING, a reader thread hands each packet to
 * onConnectionReceivedPacket, and close disposes the streams and socket and ends in CLOSED. The
 * inherited locker guards the state and the stream fields.
 */
package com.evsalia.net.newrs;

import android.util.Log;

import com.evsalia.net.rs1.SharedPacket;
import com.evsalia.net.rs1.sync.ConnectionSync;
import com.evsalia.wild.utils.Utf8Utils;

import java.io.IOException;
import java.io.InputStream;

public class WConnection extends ConnectionSync {
    /**
     * The state only moves forward: NONE to INTRO on connect, INTRO to RUNNING once the streams
     * exist, and INTRO or RUNNING to CLOSED on close.
     */
    private enum State { NONE, INTRO, RUNNING, CLOSED }

    private static final String TAG = WConnection.class.getName();

    private final ServicesCollector.Entry entry;
    public interface SocketCreator {
        WSocket createSocket(ServicesCollector.Entry entry) throws IOException;
    }
    private final SocketCreator creator;
    private final String sessionId;
    public final String connectorName;

    public WConnection(final ServicesCollector.Entry entry,
                        String sessionId,
                        String connectorName,
                        SocketCreator creator) {
        this.entry = entry;
        this.creator = creator;
        this.sessionId = sessionId;
        this.connectorName = connectorName;
    }

    private WSocket _socket;
    private DataReader _dataReader = null;
    private DataWriter _dataWriter = null;
    private InputStream _tmpInputStream = null;
    private State state = State.NONE;

    /**
     * Incoming form: inputStream is the stream Server already read the two intro packets from, so
     * reading continues at the first data packet.
     */
    public WConnection(WSocket socket, InputStream inputStream, String sessionId, String connectorName) {
        entry = null;
        creator = null;
        this.sessionId = sessionId;
        _socket = socket;
        _tmpInputStream = inputStream;
        this.connectorName = connectorName;
    }

    /**
     * Runs on its own thread. The socket is created outside the lock because that may block, and
     * the state is checked again afterwards, so a close during the attempt discards the new
     * socket.
     */
    private void connectToPeer() {
        try {
            Log.d(TAG, "Connect");
            WSocket socket = creator.createSocket(entry);

            Log.d(TAG, "Socket created");

            locker.lock();
            try {
                if (state != State.INTRO) {
                    socket.close();
                    return;
                }

                _socket = socket;
                _dataReader = new DataReader(_socket.getInputStream());
                _dataWriter = new DataWriter(_socket.getOutputStream());

                Log.d(TAG, "Session id: " + sessionId);
                byte[] bytes = Utf8Utils.toBytes(sessionId);
                // These two packets must go in this order to match the reads in Server's intro
                // thread.
                _dataWriter.writePacket(bytes, bytes.length);

                bytes = Utf8Utils.toBytes(connectorName);
                _dataWriter.writePacket(bytes, bytes.length);

                Log.d(TAG, "Wrote session bytes");

                state = State.RUNNING;
            } finally {
                locker.unlock();
            }

            listen();
        }
        catch( Throwable e ) {
            // Any failure, including socket creation, closes the connection, which moves INTRO to
            // CLOSED.
            e.printStackTrace();
            close();
        }
    }

    /**
     * Fields are nulled after closing, so a second call skips them.
     */
    private void disposeConnection() throws IOException {
        if( _dataWriter != null ) {
            _dataWriter.close();
            _dataWriter = null;
        }

        if( _dataReader != null ) {
            _dataReader.close();
            _dataReader = null;
        }

        if( _socket != null ) {
            _socket.close();
            _socket = null;
        }
    }

    /**
     * The blocking read happens outside the lock so close and sendPacket are not held up. Each
     * packet is delivered under the lock and only while RUNNING; a read error, including one
     * caused by close shutting the stream, ends the thread.
     */
    private void listen() {
        new Thread() {
            @Override
            public void run() {
                try {
                    for (; ; ) {
                        SharedPacket packet = _dataReader.readPacket();
                        locker.lock();
                        try {
                            if (state != WConnection.State.RUNNING)
                                break;
                            // A null packet is skipped and reading continues.
                            if (packet != null)
                                onConnectionReceivedPacket(packet.bytes, packet.length);
                        } finally {
                            locker.unlock();
                        }
                    }
                }catch (Throwable e) {
                    close();
                }
            }
        }.start();
    }

    @Override
    public void close() {
        locker.lock();
        try {
            // A connection that was never connected stays in NONE and close does nothing, so
            // isTerminated stays false for it.
            if( !(state == State.INTRO || state == State.RUNNING) )
                return;

            try {
                // Errors while closing are ignored, so the state still becomes CLOSED.
                disposeConnection();
            }
            catch(Throwable ex) {}

            state = State.CLOSED;
        }
        finally {
            locker.unlock();
        }
    }

    @Override
    public void connect() {
        locker.lock();
        try {
            if ( state != State.NONE ) {
                return;
            }

            state = State.INTRO;
            // entry is non-null only for the outgoing form.
            if( entry != null ) {
                new Thread() {
                    @Override
                    public void run() {
                        connectToPeer();
                    }
                }.start();
            }
            else {
                try {
                    _dataReader = new DataReader(_tmpInputStream);
                    _dataWriter = new DataWriter(_socket.getOutputStream());
                } catch (Throwable e) {
                    e.printStackTrace();
                    close();
                    return;
                }
                state = State.RUNNING;
                listen();
            }
        }
        finally {
            locker.unlock();
        }
    }

    @Override
    public boolean isTerminated() {
        boolean result;
        locker.lock();
        result = state == State.CLOSED;
        locker.unlock();
        return result;
    }

    /**
     * Packets are sent only in RUNNING and dropped otherwise; a failed write closes the connection
     * instead of being reported to the caller.
     */
    public void sendPacket(byte[] msg, int len) {
        locker.lock();
        try {
            if (state == State.RUNNING) {
                _dataWriter.writePacket(msg, len);
            }
        }
        catch( Throwable ex ) {
            try {
                close();
            }
            catch( Throwable closeEx ) {
                locker.unlock();
                throw closeEx;
            }
        }
        locker.unlock();
    }
}
