/*
 * Shows the vote panel screen and connects it to a server kept on the application object, so the
 * server is reused when the activity is recreated. onCreate creates the server and its
 * VotePanelApp only if none exists, registers that VotePanelApp as the server app's listener, and
 * then gives it the overview fragment. onDestroy removes those view references again.
 */
package syderen.votepanel.android;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import syderen.musuf.MusufAppInstance;
import syderen.musuf.MusufServer;
import syderen.musuf.android.EnvironmentApplication;
import syderen.votepanel.R;
import syderen.votepanel.VotePanelApp;
import syderen.votepanel.Voter;

public class VotepanelActivity extends AppCompatActivity implements ServerControlFragment.OnFragmentInteractionListener, VoteOverviewFragment.OnFragmentInteractionListener, VoterListFragment.OnListFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final EnvironmentApplication app = ((EnvironmentApplication)this.getApplication());
        // Only the first creation builds a server; later activities reuse the existing server and
        // VotePanelApp.
        if (app.getMusufServer_() == null){
            app.setMusufServer_(new MusufServer(new MusufAppInstance()));
            app.votePanelAppOnServer = new VotePanelApp();
        }
        // Runs on every creation, including when the server is reused.
        app.getMusufServer_().getApp().setListener(app.votePanelAppOnServer);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_votepanel);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This lookup must come after setContentView, because the fragment comes from the inflated
        // layout.
        VoteOverviewFragment voteOverviewFragment = (VoteOverviewFragment)getSupportFragmentManager().findFragmentById(R.id.voteoverviewfragment);
        app.votePanelAppOnServer.setVoteOverviewFragment(voteOverviewFragment);
    }

    @Override
    protected void onDestroy() {
        // The server outlives this activity: let it keep neither this activity's list nor its overview.
        VotePanelApp votePanelApp = ((EnvironmentApplication) getApplication()).votePanelAppOnServer;
        votePanelApp.setVoterListViewAdapter(null);
        votePanelApp.setVoteOverviewFragment(null);
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Selecting a voter in the list currently has no effect.
     */
    @Override
    public void onListFragmentInteraction(Voter item) {
    }

}
