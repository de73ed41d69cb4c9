/*
 * Creates one session and reader thread per connection, keeps the sessions in a table by id, and
 * routes their join, quit and data events to the single MusufAppInstance.
 */
package syderen.musuf;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

public class MusufServer implements IMusufServer {

    private static String tag = "MusufServer";

    /**
     * Static, so ids are unique across all servers in the process; the short wraps from 32767 to
     * -32768 after that many connections.
     */
    private static short nextAsid = 1;
    private MusufAppInstance app;

    public MusufAppInstance getApp() {
        return app;
    }

    private Hashtable<Short, MusufActorSession> actorSessionList = new Hashtable<Short, MusufActorSession>();

    public MusufServer(MusufAppInstance app) {
        this.app = app;
    }

    public void addConnection(DataInputStream in, DataOutputStream out, String name) {
        MusufActorSession newActorSession = new MusufActorSession(in, out, this, nextAsid++, name);

        // The session is stored before its thread starts so that onJoin can find it. If put
        // returns an earlier entry, that entry has been replaced and the new thread is not
        // started.
        if (actorSessionList.put(newActorSession.actorSessionId, newActorSession) == null) {
            Thread th = new Thread(newActorSession);
            Log.d(tag, "Connected As ID " + newActorSession.actorSessionId);
            th.start();
        } else
            Log.e(tag, "Actorsession ID schon vergeben?");
    }

    public void removeConnection(short asid) {
        actorSessionList.remove(asid);
    }

    public void onJoin(short asId, int appInstance) {
        // Only instance 0 is served, and the sessions always report 0.
        if (appInstance == 0)
            app.add(actorSessionList.get(asId));
        else
            Log.e(tag, "Bislang nur f\u00fcr eine App-Instance implementiert.");

    }

    public void onQuit(short asId, int appInstance) {
        if (appInstance == 0)
            app.remove(asId);
        else
            Log.e(tag, "Bislang nur f\u00fcr eine App-Instance implementiert.");
    }

    public void onData(short asId, byte[] data) {
        app.onDataEvent(asId, data);
    }
}
