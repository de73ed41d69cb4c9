/*
 * Keeps one Voter per session that joined the app instance and records votes from the data frames
 * those sessions send. Listener callbacks arrive on session reader threads, so every access to the
 * voter list is synchronized on it and UI refreshes are posted to the activity's UI thread.
 */
package syderen.votepanel;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import syderen.musuf.MusufActorSession;
import syderen.musuf.MusufAppInstance;
import syderen.votepanel.android.VoteOverviewFragment;
import syderen.votepanel.android.VoterListViewAdapter;

public class VotePanelApp implements MusufAppInstance.Listener {

    private static final String tag = "VotePanelApp";
    /**
     * Vote values stored in Voter.vote and counted by getNumberOfVotes.
     */
    public static final byte VOTE_NONE = 0;
    public static final byte VOTE_YES = 1;
    public static final byte VOTE_NO = 2;
    public static final byte VOTE_ABST = 3;

    /**
     * Command codes carried in the first payload byte.
     */
    public static final byte CMD_VOTE = 0; // 0, vote
    public static final byte CMD_STOP_VOTE = 21;
    public static final byte CMD_OPEN_VOTE = 20;
    public static final byte CMD_RESET = 22;

    private ArrayList<Voter> voters = new ArrayList<Voter>();
    private VoterListViewAdapter voterListViewAdapter = null;
    private VoteOverviewFragment voteOverviewFragment = null;

    public VotePanelApp() {
    }

    public void setVoterListViewAdapter(VoterListViewAdapter voterListViewAdapter) {
        this.voterListViewAdapter = voterListViewAdapter;
    }

    public void setVoteOverviewFragment(VoteOverviewFragment voteOverviewFragment) {
        this.voteOverviewFragment = voteOverviewFragment;
    }

    public Voter getVoter(short asid) {
        synchronized (voters) {
            for (Voter v : voters) {
                if (v.getAsid() == asid)
                    return v;
            }
        }
        return null;
    }

    public void onAdded(MusufActorSession as) {
        synchronized (voters) {
            voters.add(new Voter(as));
        }
        updateUI();
    }

    public void onRemoved(short asid) {
        // Lookup and removal lock separately; an unknown id leaves the list and the UI untouched.
        Voter v = getVoter(asid);
        if (v != null) {
            synchronized (voters) {
                voters.remove(v);
            }
            updateUI();
        }
    }

    private void updateUI() {
        // Copies to locals so the posted Runnables use the references present now, even if a
        // setter runs before they execute.
        final VoterListViewAdapter voterListViewAdapter = this.voterListViewAdapter;
        final VoteOverviewFragment voteOverviewFragment = this.voteOverviewFragment;
        if (voterListViewAdapter != null) {
            voterListViewAdapter.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    voterListViewAdapter.notifyDataSetChanged();
                }
            });
            // The overview is refreshed only when the list adapter is also set.
            if (voteOverviewFragment != null) {
                voteOverviewFragment.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        voteOverviewFragment.update(VotePanelApp.this);
                    }
                });
            }
        } else {
            Log.w(tag, "viewAdapter is null");
        }
    }

    /**
     * data is the byte array from a DATA frame, and empty payloads are ignored. Example: {0, 2}
     * sets the sender's vote to VOTE_NO, and {22} resets every voter to VOTE_NONE. Other first
     * bytes leave the state unchanged.
     */
    public void onData(short asid, Object data) {
        byte[] d = (byte[]) data;
        if (d.length == 0)
            return;
        if (d[0] == CMD_VOTE) {
            Voter v = getVoter(asid);
            // A vote from a session with no Voter, or one with no second byte, is dropped; d[1] is
            // stored as received, without checking it against the VOTE_ values.
            if (v != null && d.length > 1) {
                v.vote = d[1];
                updateUI();
            }
        } else if (d[0] == CMD_STOP_VOTE) {

        } else if (d[0] == CMD_RESET) {
            synchronized (voters) {
                for (Voter v : this.voters) {
                    v.vote = VOTE_NONE;
                }
            }
            updateUI();
        }
    }


    public int getNumberOfVoters() {
        synchronized (voters) {
            return voters.size();
        }
    }

    public Voter getVoterbyIndex(int index) {
        synchronized (voters) {
            return voters.get(index);
        }
    }

    /**
     * Counts the voters whose vote equals the given value; for example, VOTE_NONE counts those who
     * have not voted.
     */
    public int getNumberOfVotes(byte vote) {
        int result = 0;
        synchronized (voters) {
            for (Voter v : voters) {
                if (v.vote == vote) result++;
            }
        }
        return result;
    }
}
