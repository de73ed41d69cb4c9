/*
 * Shows one toggle button that starts and stops accepting Bluetooth clients for the application's
 * shared server. Checking it builds a new BtClientAcceptor on that server, with this fragment as
 * its callback, and starts it. Unchecking asks the current acceptor to stop. When the acceptor
 * reports that it has stopped, the toggle is unchecked on the UI thread.
 */
package syderen.votepanel.android;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import syderen.musuf.android.BtClientAcceptor;
import syderen.musuf.android.EnvironmentApplication;
import syderen.votepanel.R;

public class ServerControlFragment extends Fragment implements BtClientAcceptor.BtClientAcceptorCallback {

    private ToggleButton acceptingToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        acceptingToggle = (ToggleButton) inflater.inflate(R.layout.fragment_server_control, container, false);
        acceptingToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EnvironmentApplication app = (EnvironmentApplication) getActivity().getApplication();
                if (acceptingToggle.isChecked()) {
                    // The acceptor is kept on the Application, not in the fragment, so a later
                    // uncheck reaches the same acceptor even after the fragment has been rebuilt.
                    app.btClientAcceptor = new BtClientAcceptor(EnvironmentApplication.serviceId, app.getMusufServer_(), ServerControlFragment.this);
                    app.btClientAcceptor.start();
                } else {
                    // Relies on the acceptor that the earlier check stored on the application.
                    app.btClientAcceptor.stopAccepting();
                }
            }
        });
        return acceptingToggle;
    }

    public void onStoppedAccepting() {
        // This is called from the acceptor's thread, so the change is posted to the view's thread.
        // setChecked does not fire the click listener, so no new acceptor is started.
        acceptingToggle.post(new Runnable() {
            public void run() {
                acceptingToggle.setChecked(false);
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
