// Stand-in for SIMalliance Open Mobile API's Reader (served nowhere): the SIM slot of SEService.
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Reader {
    private final SEService service;
    private final String name;
    private final List<Session> sessions = new ArrayList<>();

    Reader(SEService service, String name) {
        this.service = service;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SEService getSEService() {
        return service;
    }

    public boolean isSecureElementPresent() {
        return SEService.card != null;
    }

    public Session openSession() throws IOException {
        if (!isSecureElementPresent()) {
            throw new IOException("Secure Element is not present");
        }
        Session session = new Session();
        sessions.add(session);
        return session;
    }

    void closeSessions() {
        for (Session session : sessions) {
            session.close();
        }
    }
}
