/*
 * Backs a two-line list row per voter by reading straight from VotePanelApp. The row count is the
 * app's voter count, and item i is the app's voter at index i. Each row shows the voter's name
 * above the label for its vote. Labels are loaded once from the votes string array and picked by
 * the voter's vote value.
 */
package syderen.votepanel.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import syderen.votepanel.R;
import syderen.votepanel.VotePanelApp;
import syderen.votepanel.Voter;

public class VoterListViewAdapter extends BaseAdapter {

    private Activity activity;
    private VotePanelApp app;
    /**
     * Indexed by Voter.vote, so the array needs an entry for every vote value the app stores.
     */
    private String[] votes;

    public VoterListViewAdapter(Activity activity, VotePanelApp app) {
        this.activity = activity;
        this.app = app;
        votes = activity.getResources().getStringArray(R.array.votes);
    }

    public Activity getActivity() {
        return activity;
    }

    public int getCount() {
        return app.getNumberOfVoters();
    }

    public Voter getItem(int position) {
        return app.getVoterbyIndex(position);
    }

    /**
     * The position doubles as the id, so ids change when voters are added or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, otherwise inflates the platform two-line
        // layout, whose views text1 and text2 are filled below.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        Voter voter = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(voter.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(votes[voter.vote]);
        return row;
    }
}
