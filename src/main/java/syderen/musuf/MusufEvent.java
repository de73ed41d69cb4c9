/*
 * Plain holder for one decoded event, plus an encode/decode contract for custom payload types.
 */
package syderen.musuf;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MusufEvent {
    public short asid;
    public byte eventClass;
    public Object customData;

    public static interface ICustomType<T> {
        void encode(DataOutputStream out, T data);

        T decode(DataInputStream in);
    }
}
