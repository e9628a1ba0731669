package com.app.pokktsdk.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every session not yet taken by the server, the active one included; SessionManager saves it to a
 * private file.
 */
class SessionDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<SessionData> sessions = new ArrayList<>();

    SessionData createNewSession() {
        SessionData session = new SessionData();
        sessions.add(session);
        return session;
    }

    List<SessionData> getSessions() {
        return sessions;
    }
}
