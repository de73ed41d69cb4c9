/*
 * Reads frames from one connected client on its own thread and turns them into calls on the
 * server. Each frame starts with one event-class byte: JOIN is followed by a four-byte int, DATA
 * by a four-byte length and that many payload bytes, and QUIT by nothing. End of stream or any
 * read error ends the loop with onQuit, then removeConnection, and then both streams are closed.
 */
package syderen.musuf;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class MusufActorSession implements Runnable {

    private static final String tag = "MusufActorSession";
    public final short actorSessionId;
    private IMusufServer server;
    private DataInputStream in;
    private DataOutputStream out;
    private String subscriberName;

    public MusufActorSession(DataInputStream in, DataOutputStream out, IMusufServer server, short asid, String name) {
        this.server = server;
        this.in = in;
        this.out = out;
        actorSessionId = asid;
        subscriberName = name;


    }

    public void run() {
        System.out.println("entering ActorSessionThread " + actorSessionId);
        boolean active = true;
        while (active) {
            MusufEvent event = new MusufEvent();
            try {
                // readByte throws EOFException when the client closes the stream, which is the
                // normal way out of the loop.
                event.eventClass = in.readByte();
                event.asid = actorSessionId;
                // Any other class byte is consumed on its own and ignored, with nothing more read
                // for it.
                if (event.eventClass == IMusuf.JOIN) {
                    // These four bytes carry the app instance id written by musufJoin; they are
                    // read to keep the stream aligned but discarded, and instance 0 is always
                    // passed on.
                    for (int i = 0; i < 4; i++) {
                        int x = in.read();
                        Log.d("UU", "read " + x);
                    }
                    server.onJoin(event.asid, 0);
                } else if (event.eventClass == IMusuf.QUIT) {
                    server.onQuit(actorSessionId, 0);
                } else if (event.eventClass == IMusuf.DATA) {
                    // Example: the frame 03 00 00 00 02 00 01 gives a big-endian len of 2 and a
                    // two-byte payload.
                    int len = in.readInt();
                    byte[] arr = readBlock(in, len);
                    Log.d(tag, "Received " + arr.length + " data bytes.");
                    server.onData(actorSessionId, arr);
                }
            } catch (EOFException e) {
                server.onQuit(actorSessionId, 0);
                server.removeConnection(actorSessionId);
                active = false;
            } catch (IOException e) {
                e.printStackTrace();
                server.onQuit(actorSessionId, 0);
                server.removeConnection(actorSessionId);
                active = false;
            }
            System.out.println("Received: " + event.eventClass);
        }
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("leaving ActorSessionThread " + actorSessionId);
    }

    public String getName() {
        return subscriberName;
    }

    /**
     * Reads exactly len bytes in pieces of at most 8192, so the buffer grows with the bytes
     * actually received. For len 20000 with full reads the pieces are 8192, 8192 and 3616. A len
     * of 0 returns an empty array; a negative len or an early end of stream throws, which ends the
     * session.
     */
    private static byte[] readBlock(DataInputStream in, int len) throws IOException {
        if (len < 0)
            throw new IOException("Invalid data length " + len);
        byte[] chunk = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException();
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }
}
