/*
 * Application-wide holder of the shared networking objects: the fixed service UUID used by the
 * acceptor, one client instance, the acceptor, and the server and vote app, which are assigned
 * from outside.
 */
package syderen.musuf.android;

import android.app.Application;

import java.util.UUID;

import syderen.musuf.IMusufClient;
import syderen.musuf.MusufClient;
import syderen.musuf.MusufServer;
import syderen.votepanel.VotePanelApp;

public class EnvironmentApplication extends Application {
    public static UUID serviceId = UUID.fromString("94dbf390-ab0f-11e5-a837-0800200c9a66");

    public BtClientAcceptor btClientAcceptor;

    private MusufServer musufServer_ = null;
    public VotePanelApp votePanelAppOnServer = null;

    public IMusufClient musufClient = new MusufClient();


    public MusufServer getMusufServer_() {
        return musufServer_;
    }

    public void setMusufServer_(MusufServer musufServer_) {
        this.musufServer_ = musufServer_;
    }


}
