/*
 * Holds the sessions that joined this app instance, keyed by session id, and forwards add, remove
 * and data events to one Listener.
 */
package syderen.musuf;

import java.util.Hashtable;
import java.util.Map;

public class MusufAppInstance {
    private Hashtable<Short, MusufActorSession> actorList = new Hashtable<Short, MusufActorSession>();
    private Listener listener = null;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener is told even when asid was not in the table, so onRemoved must tolerate unknown
     * ids.
     */
    public void remove(short asid) {
        actorList.remove(asid);
        if (listener != null)
            listener.onRemoved(asid);
    }

    /**
     * Rejects a session whose id is already present; the scan runs under the table's lock, and the
     * listener hears only of sessions that were actually added. as must be non-null.
     */
    public boolean add(MusufActorSession as) {
        boolean success = true;
        synchronized (actorList) {
            for (Map.Entry<Short, MusufActorSession> entry : actorList.entrySet()) {
                if (entry.getValue().actorSessionId == as.actorSessionId) {
                    success = false;
                    break;
                }
            }
        }
        if (success) {
            actorList.put(as.actorSessionId, as);
            if (listener != null)
                listener.onAdded(as);
        }
        return success;
    }

    public Hashtable<Short, MusufActorSession> getActorSessionList() {
        return actorList;
    }

    /**
     * A listener must be set before any data arrives.
     */
    public void onDataEvent(short asid, Object dataObject) {
        listener.onData(asid, dataObject);
    }

    public interface Listener {
        void onAdded(MusufActorSession as);

        void onRemoved(short asid);

        void onData(short asid, Object data);
    }
}
