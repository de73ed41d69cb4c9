/*
 * Pairs a session with its current vote; name and id are read through the session, and
 * VotePanelApp sets vote directly.
 */
package syderen.votepanel;

import syderen.musuf.MusufActorSession;

public class Voter {
    private MusufActorSession actorSession;

    public byte vote = VotePanelApp.VOTE_NONE;

    public Voter(MusufActorSession as) {
        this.actorSession = as;
    }

    public String getName() {
        return actorSession.getName();
    }

    public short getAsid() {
        return actorSession.actorSessionId;
    }

}
