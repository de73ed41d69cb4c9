/*
 * Client end of the frame protocol: after connect, a background thread reads frames from the
 * server while the caller writes JOIN and DATA frames. The active flag is shared between the
 * caller and the reader thread. disconnect clears it before closing the input, so the resulting
 * IOException ends the reader quietly, and then waits for the reader to finish.
 */
package syderen.musuf;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class MusufClient implements IMusufClient {

    private static final String tag = "MusufClient";
    private DataInputStream in;
    private DataOutputStream out;
    private boolean active;

    private Thread runner = null;

    public MusufClient() {
        active = false;
    }

    /**
     * Must be called before musufJoin or sendData; each call starts a new reader thread.
     */
    public void connect(DataInputStream in, DataOutputStream out) {
        this.in = in;
        this.out = out;
        active = true;
        runner = new Thread(new ClientRunner(this));
        runner.start();
    }

    public void disconnect() {
        active = false;
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Closing in first unblocks the reader's pending read, so this join can return.
            runner.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // With out null, later sendData calls return false instead of writing.
        out = null;
        in = null;

        Log.d(tag, "Client Thread ended.");
    }

    public void musufJoin(int appInstanceId) {
        try {
            // write sends only the low byte of its int, so JOIN goes out as the one byte the
            // server reads with readByte, followed by four bytes of id.
            out.write(JOIN);
            out.writeInt(appInstanceId);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a DATA frame made of the class byte, a four-byte big-endian length and the payload.
     * Returns true only if all writes succeeded; unlike musufJoin it does not flush.
     */
    public boolean sendData(byte[] d) {
        boolean retval = false;
        try {
            if (out != null) {
                out.writeByte(DATA);
                out.writeInt(d.length);
                out.write(d);
                retval = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retval;
    }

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

    private class ClientRunner implements Runnable {
        private MusufClient client;

        public ClientRunner(MusufClient musufClient) {
            this.client = musufClient;
        }

        @Override
        public void run() {
            try {
                while (client.active) {
                    // Only DATA frames carry more bytes here; their payload is read and dropped so
                    // that the next class byte lines up.
                    byte eventClass = in.readByte();
                    if (eventClass == DATA) {
                        int len = in.readInt();
                        readBlock(in, len);
                    }
                }
            } catch (IOException e) {
                if (client.active)
                    e.printStackTrace();
            }
        }
    }
}
