/*
 * Shows one line of totals for the server-side VotePanelApp: the number of voters and the counts
 * for VOTE_YES, VOTE_NO, VOTE_ABST and VOTE_NONE, formatted by the overview string. The text is
 * filled once when the view is created and again on every call to update.
 */
package syderen.votepanel.android;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syderen.musuf.android.EnvironmentApplication;
import syderen.votepanel.R;
import syderen.votepanel.VotePanelApp;

public class VoteOverviewFragment extends Fragment {

    private TextView overview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        overview = (TextView) inflater.inflate(R.layout.fragment_vote_overview, container, false);
        update(((EnvironmentApplication) getActivity().getApplication()).votePanelAppOnServer);
        return overview;
    }

    /**
     * Reads all five counts from app on each call, so it needs overview set by onCreateView first
     * and must run on the UI thread. With no voters every argument is 0.
     */
    public void update(VotePanelApp app) {
        overview.setText(getString(R.string.overview, app.getNumberOfVoters(),
                app.getNumberOfVotes(VotePanelApp.VOTE_YES),
                app.getNumberOfVotes(VotePanelApp.VOTE_NO),
                app.getNumberOfVotes(VotePanelApp.VOTE_ABST),
                app.getNumberOfVotes(VotePanelApp.VOTE_NONE)));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
