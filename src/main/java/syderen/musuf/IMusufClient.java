/*
 * Client side of the link: attach streams, announce joining an app instance, then send data frames
 * until disconnect.
 */
package syderen.musuf;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface IMusufClient extends IMusuf {
    void connect(DataInputStream in, DataOutputStream out);

    void disconnect();

    void musufJoin(int appInstanceId);

    boolean sendData(byte[] d);
}
