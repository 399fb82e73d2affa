// Stand-in for SIMalliance Open Mobile API's Session (served nowhere): opens logical channels by
// sending SELECT by AID to the card of SEService.
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class Session {
    private final List<Channel> channels = new ArrayList<>();
    private boolean closed;

    /** The card stand-in gives no ATR; the API allows null for that. */
    public byte[] getATR() {
        return null;
    }

    public Channel openLogicalChannel(byte[] aid) throws IOException {
        return openLogicalChannel(aid, (byte) 0);
    }

    /** SELECT by AID (00 A4 04 p2); 6A82 means no such applet, other than 90xx/62xx/63xx fails. */
    public Channel openLogicalChannel(byte[] aid, byte p2) throws IOException {
        if (closed) {
            throw new IllegalStateException("session is closed");
        }
        byte[] response = null;
        if (aid != null) {
            // Unlike the Open Mobile API, which opens a logical channel with MANAGE CHANNEL and
            // selects on it, this stub sends no MANAGE CHANNEL, and the SELECT goes out with CLA
            // 00 on the basic channel, since select[0] is never set.
            byte[] select = new byte[5 + aid.length];
            select[1] = (byte) 0xA4;
            select[2] = 0x04;
            select[3] = p2;
            select[4] = (byte) aid.length;
            System.arraycopy(aid, 0, select, 5, aid.length);
            response = SEService.send(select);
            int sw1 = response[response.length - 2] & 0xFF;
            if (sw1 == 0x6A && response[response.length - 1] == (byte) 0x82) {
                throw new NoSuchElementException("applet not found");
            }
            if (sw1 != 0x90 && sw1 != 0x62 && sw1 != 0x63) {
                throw new IOException(String.format("SELECT failed: %02X%02X", sw1, response[response.length - 1]));
            }
        }
        Channel channel = new Channel(response);
        channels.add(channel);
        return channel;
    }

    public void close() {
        for (Channel channel : channels) {
            channel.close();
        }
        closed = true;
    }
}
