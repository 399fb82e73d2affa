// Stand-in for SIMalliance Open Mobile API's Channel (served nowhere): a logical channel to the
// card of SEService; commands go to the card as they are.
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {
    private final byte[] selectResponse;
    private boolean closed;

    Channel(byte[] selectResponse) {
        this.selectResponse = selectResponse;
    }

    /**
     * Unlike the Open Mobile API, this stub rejects no command here, not even MANAGE CHANNEL or
     * SELECT by name.
     */
    public byte[] transmit(byte[] command) throws IOException {
        if (closed) {
            throw new IllegalStateException("channel is closed");
        }
        return SEService.send(command);
    }

    public byte[] getSelectResponse() {
        return selectResponse;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
