/*
 * Accepts Bluetooth RFCOMM connections on its own thread under the given service UUID and hands
 * each socket's streams, with the remote device name, to the server. stopAccepting clears the flag
 * and closes the listening socket, which makes the blocked accept throw and ends the loop. The
 * callback then runs, and it also runs when listening fails.
 */
package syderen.musuf.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import syderen.musuf.IMusufServer;

public class BtClientAcceptor extends Thread {

    private BluetoothServerSocket btserversocket;
    BtClientAcceptorCallback callback;
    private UUID serviceId;
    private IMusufServer server;
    private boolean accepting;

    public BtClientAcceptor(UUID uuid, IMusufServer server, BtClientAcceptorCallback cb) {
        serviceId = uuid;
        this.server = server;
        callback = cb;
    }

    public void run() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            btserversocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Votepanel", serviceId);

            accepting = true;
            while (accepting) {
                // Blocks until a client connects; each accepted socket is passed on and the loop
                // then waits for the next one.
                BluetoothSocket sock = btserversocket.accept();
                server.addConnection(
                        new DataInputStream(sock.getInputStream()),
                        new DataOutputStream(sock.getOutputStream()),
                        sock.getRemoteDevice().getName());
            }
        } catch (IOException e) {
            if (accepting)
                e.printStackTrace();
        }
        callback.onStoppedAccepting();
    }

    public void stopAccepting() {
        accepting = false;
        // btserversocket is still null if this is called before run has started listening.
        if (btserversocket != null)
            try {
                btserversocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public static interface BtClientAcceptorCallback {
        void onStoppedAccepting();
    }
}
