/*
 * Drives VotepanelActivity under Robolectric, with shadowed Bluetooth classes. The first test
 * checks the toolbar, the three fragments and the all-zero overview. It then recreates the
 * activity and checks that the application keeps the same MusufServer and that the app's
 * voteOverviewFragment field points at the new overview fragment. The second test turns accepting
 * on, connects two fake phones to the acceptor's server socket and writes raw protocol frames for
 * each. It waits for the list and overview to show joins, votes, a reset and the disconnects. It
 * then stops the acceptor and checks that an acceptor ending by itself unchecks the toggle.
 */
package syderen.votepanel.android;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import syderen.musuf.IMusuf;
import syderen.musuf.MusufServer;
import syderen.musuf.android.BtClientAcceptor;
import syderen.musuf.android.EnvironmentApplication;
import syderen.votepanel.R;
import syderen.votepanel.VotePanelApp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VotepanelActivityTest {

    @Test
    public void startsWithToolbarFragmentsAndAServerThatSurvivesRecreation() {
        // setup() takes the activity through create, start, resume and visible, so every fragment
        // has its view before the checks run.
        ActivityController<VotepanelActivity> controller = Robolectric.buildActivity(VotepanelActivity.class).setup();
        VotepanelActivity activity = controller.get();
        EnvironmentApplication app = (EnvironmentApplication) activity.getApplication();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.getSupportActionBar().setTitle("Vote");
        assertEquals("Vote", toolbar.getTitle());
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.servercontrolfragment) instanceof ServerControlFragment);
        assertTrue(fragments.findFragmentById(R.id.voteoverviewfragment) instanceof VoteOverviewFragment);
        assertTrue(fragments.findFragmentById(R.id.voterlistfragment) instanceof VoterListFragment);
        assertEquals(activity.getString(R.string.overview, 0, 0, 0, 0, 0), ((TextView) fragments.findFragmentById(R.id.voteoverviewfragment).getView()).getText().toString());

        MusufServer server = app.getMusufServer_();
        // recreate rebuilds the activity under the same Application, so a server held there must
        // be the very same object afterwards.
        controller.recreate();
        assertSame(server, app.getMusufServer_());
        // The rebuilt overview fragment must be the one the app now holds, not the destroyed one.
        assertSame(controller.get().getSupportFragmentManager().findFragmentById(R.id.voteoverviewfragment),
                ReflectionHelpers.getField(app.votePanelAppOnServer, "voteOverviewFragment"));
    }

    @Test
    public void acceptsVotersOverBluetoothAndShowsTheirVotes() throws Exception {
        VotepanelActivity activity = Robolectric.setupActivity(VotepanelActivity.class);
        EnvironmentApplication app = (EnvironmentApplication) activity.getApplication();
        FragmentManager fragments = activity.getSupportFragmentManager();
        ToggleButton toggle = (ToggleButton) fragments.findFragmentById(R.id.servercontrolfragment).getView();
        ListView list = activity.findViewById(android.R.id.list);
        TextView overview = (TextView) fragments.findFragmentById(R.id.voteoverviewfragment).getView();

        // A click flips the toggle to checked before the listener runs, so this click starts an
        // acceptor.
        toggle.performClick();
        BtClientAcceptor acceptor = app.btClientAcceptor;
        assertEquals(EnvironmentApplication.serviceId, ReflectionHelpers.getField(acceptor, "serviceId"));
        // Connections can only be fed once the acceptor's thread has opened its server socket.
        BluetoothServerSocket serverSocket = await(acceptor);
        DataOutputStream alice = connect(serverSocket, "00:11:22:33:44:01", "Alice");
        DataOutputStream bob = connect(serverSocket, "00:11:22:33:44:02", "Bob");
        // Data before joining, and an empty message, are dropped and the session goes on.
        send(alice, IMusuf.DATA, 0, 0, 0, 0);
        // Each frame is a type byte, then for JOIN and DATA a four-byte big-endian int (0,0,0,2 =
        // 2), then that many payload bytes: here CMD_VOTE and VOTE_NO.
        send(alice, IMusuf.DATA, 0, 0, 0, 2, VotePanelApp.CMD_VOTE, VotePanelApp.VOTE_NO);
        send(alice, IMusuf.JOIN, 0, 0, 0, 0);
        send(bob, IMusuf.JOIN, 0, 0, 0, 0);
        // Alice's early vote left no mark. Both voters show not voted, and the overview reads 2
        // voters, 0 yes, 0 no, 0 VOTE_ABST and 2 VOTE_NONE.
        assertShown(list, overview, activity.getString(R.string.overview, 2, 0, 0, 0, 2), "Alice: not voted", "Bob: not voted");

        // A second JOIN from Alice adds no voter, and a one-byte CMD_VOTE with no value changes
        // nothing. Only the two full votes count, which gives 1 yes and 1 no.
        send(alice, IMusuf.JOIN, 0, 0, 0, 0);
        send(alice, IMusuf.DATA, 0, 0, 0, 1, VotePanelApp.CMD_VOTE);
        send(alice, IMusuf.DATA, 0, 0, 0, 2, VotePanelApp.CMD_VOTE, VotePanelApp.VOTE_YES);
        send(bob, IMusuf.DATA, 0, 0, 0, 2, VotePanelApp.CMD_VOTE, VotePanelApp.VOTE_NO);
        assertShown(list, overview, activity.getString(R.string.overview, 2, 1, 1, 0, 0), "Alice: yes", "Bob: no");

        // CMD_RESET from either voter puts every vote back to not voted.
        send(bob, IMusuf.DATA, 0, 0, 0, 1, VotePanelApp.CMD_RESET);
        assertShown(list, overview, activity.getString(R.string.overview, 2, 0, 0, 0, 2), "Alice: not voted", "Bob: not voted");

        // QUIT ends Alice's session and closing Bob's stream ends his, so both leave and every
        // count returns to 0.
        send(alice, IMusuf.QUIT);
        bob.close();
        assertShown(list, overview, activity.getString(R.string.overview, 0, 0, 0, 0, 0));

        // The second click unchecks the toggle and calls stopAccepting, which must clear the
        // acceptor's accepting flag.
        toggle.performClick();
        assertFalse((Boolean) ReflectionHelpers.getField(acceptor, "accepting"));
        // A real socket's close wakes accept(); the shadow's doesn't, so the test acts as the radio.
        acceptor.interrupt();
        acceptor.join(5000);
        assertFalse(acceptor.isAlive());

        // An acceptor that ends on its own, as when the radio goes off, turns the toggle off.
        toggle.performClick();
        // The new click made a fresh acceptor, so the field is read again.
        acceptor = app.btClientAcceptor;
        await(acceptor);
        // The toggle is still checked, so the acceptor ends without stopAccepting. Idling the main
        // looper then runs the setChecked(false) that onStoppedAccepting posted.
        acceptor.interrupt();
        acceptor.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isChecked());
    }

    private static BluetoothServerSocket await(BtClientAcceptor acceptor) throws Exception {
        waitFor(() -> ReflectionHelpers.getField(acceptor, "btserversocket") != null);
        return ReflectionHelpers.getField(acceptor, "btserversocket");
    }

    /**
     * Makes a shadow device with the given address and name and connects it to the server socket.
     * It returns a stream whose bytes the server side reads as if that phone had sent them.
     */
    private static DataOutputStream connect(BluetoothServerSocket serverSocket, String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        BluetoothSocket socket = shadowOf(serverSocket).deviceConnected(device);
        return new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
    }

    /**
     * writeByte keeps only the low eight bits of each int. The flush hands the whole frame to the
     * session thread at once.
     */
    private static void send(DataOutputStream phone, int... bytes) throws Exception {
        for (int b : bytes)
            phone.writeByte(b);
        phone.flush();
    }

    // The sessions' threads post to the main looper: runs what they posted until the condition holds, for at most 5 s.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up silently after 500 tries. Callers assert afterwards, so a timeout shows up as
        // an ordinary assertion failure.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertShown(ListView list, TextView overview, String counts, String... expectedRows) throws Exception {
        // The values are asserted again after the wait, so a timeout reports what was actually
        // shown.
        waitFor(() -> rows(list).equals(asList(expectedRows)) && overview.getText().toString().equals(counts));
        assertEquals(asList(expectedRows), rows(list));
        assertEquals(counts, overview.getText().toString());
    }

    /**
     * Reads only the rows that the ListView currently has as child views, each formatted as name,
     * a colon, then the vote label.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(android.R.id.text2)).getText());
        Collections.sort(rows); // the two phones' sessions join in either order
        return rows;
    }
}
