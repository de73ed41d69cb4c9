/*
 * Server side: registers connections by their short session id and receives the join, quit and
 * data events that each session decodes.
 */
package syderen.musuf;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface IMusufServer {
    void addConnection(DataInputStream in, DataOutputStream out, String name);

    void removeConnection(short asid);

    void onJoin(short asId, int appInstance);

    void onQuit(short asId, int appInstance);

    void onData(short asId, byte[] data);
}
