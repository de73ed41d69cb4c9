/*
 * Tests MusufClient and MusufServer over in-memory pipes in place of a socket. A listener on the
 * app instance records added, removed and data events in a blocking queue, so each test can wait
 * up to five seconds for the next event, in order. The first test joins a client, sends three
 * bytes and checks that they arrive unchanged. It then checks that disconnect has stopped the
 * client's runner thread. The second test writes raw protocol bytes and checks that a DATA frame
 * with a negative length removes the session from the server.
 */
package syderen.musuf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusufClientTest {

    /**
     * Filled by the server's session threads and drained by the test thread. LinkedBlockingQueue
     * makes that handoff thread-safe and lets poll wait for an event.
     */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
    private final MusufAppInstance appInstance = new MusufAppInstance();
    private final MusufServer server = new MusufServer(appInstance);

    @Before
    public void listen() {
        appInstance.setListener(new MusufAppInstance.Listener() {
            public void onAdded(MusufActorSession as) {
                heard.add("added " + as.getName());
            }

            public void onRemoved(short asid) {
                heard.add("removed");
            }

            public void onData(short asid, Object data) {
                heard.add(data);
            }
        });
    }

    @Test
    public void clientJoinsSendsDataAndDisconnects() throws Exception {
        PipedInputStream serverIn = new PipedInputStream();
        // Declared final because the anonymous clientIn subclass refers to it.
        final PipedOutputStream serverOut = new PipedOutputStream();
        // Closing it ends the link, as closing a socket's stream does.
        PipedInputStream clientIn = new PipedInputStream(serverOut) {
            public void close() throws IOException {
                serverOut.close();
                super.close();
            }
        };
        // The server reads what the client writes through serverIn and answers through serverOut,
        // which feeds clientIn. "Voter" is the name that the added event reports.
        server.addConnection(new DataInputStream(serverIn), new DataOutputStream(serverOut), "Voter");
        MusufClient client = new MusufClient();
        client.connect(new DataInputStream(clientIn), new DataOutputStream(new PipedOutputStream(serverIn)));

        // The test waits for the added event before sending, so the byte array is the next thing
        // in the queue.
        client.musufJoin(0);
        assertEquals("added Voter", heard.poll(5, TimeUnit.SECONDS));
        assertTrue(client.sendData(new byte[]{7, 8, 9}));
        assertArrayEquals(new byte[]{7, 8, 9}, (byte[]) heard.poll(5, TimeUnit.SECONDS));
        // The thread is captured before disconnect. Since isAlive is false right afterwards,
        // disconnect returns only once the runner has finished.
        Thread runner = ReflectionHelpers.getField(client, "runner");
        client.disconnect();
        assertFalse(runner.isAlive());
    }

    @Test
    public void dataWithNegativeLengthEndsTheSession() throws Exception {
        PipedInputStream serverIn = new PipedInputStream();
        DataOutputStream peer = new DataOutputStream(new PipedOutputStream(serverIn));
        // Replies go to a buffer that nothing reads, because only the server's reaction matters
        // here.
        server.addConnection(new DataInputStream(serverIn), new DataOutputStream(new ByteArrayOutputStream()), "Voter");
        // Hand-written frames: a JOIN byte with a zero int, then a DATA byte whose int length is
        // -1.
        peer.writeByte(IMusuf.JOIN);
        peer.writeInt(0);
        peer.writeByte(IMusuf.DATA);
        peer.writeInt(-1);
        peer.flush();

        assertEquals("added Voter", heard.poll(5, TimeUnit.SECONDS));
        assertEquals("removed", heard.poll(5, TimeUnit.SECONDS));
        // Polls the server's actorSessionList for up to 500 × 10 ms = 5 s before asserting, so the
        // result does not depend on whether the table is emptied before or after the removed
        // event.
        Hashtable<Short, MusufActorSession> sessions = ReflectionHelpers.getField(server, "actorSessionList");
        for (int i = 0; i < 500 && !sessions.isEmpty(); i++)
            Thread.sleep(10);
        assertTrue(sessions.isEmpty());
    }
}
