/*
 * Lists the server-side VotePanelApp's voters through a VoterListViewAdapter and registers that
 * same adapter with the app.
 */
package syderen.votepanel.android;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import syderen.musuf.android.EnvironmentApplication;
import syderen.votepanel.VotePanelApp;
import syderen.votepanel.Voter;

public class VoterListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VotePanelApp app = ((EnvironmentApplication) getActivity().getApplication()).votePanelAppOnServer;
        VoterListViewAdapter adapter = new VoterListViewAdapter(getActivity(), app);
        setListAdapter(adapter);
        // The instance shown in the list is the one given to the app, so whatever the app does to
        // the adapter acts on this list.
        app.setVoterListViewAdapter(adapter);
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Voter item);
    }
}
