package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * A paid SMS transport for the tests only. MicroEmulator's Connector opens "sms://..." with the class
 * org.microemu.cldc.&lt;scheme&gt;.Connection when one is on the class path. Unless a test sets paid (on
 * this class as the system class loader holds it), opening fails as it does with no SMS transport.
 */
public class Connection implements ClosedConnection, MessageConnection {
    public static boolean paid;
    /** The last message sent: "sms://address text". */
    public static String last;

    private String url;
    private String text;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!paid) {
            throw new ConnectionNotFoundException("no SMS transport");
        }
        Connection c = new Connection();
        c.url = name;
        return c;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setPayloadText(String data) {
                text = data;
            }
        };
    }

    public void send(Message msg) throws IOException {
        if (!paid) {
            throw new IOException("not paid");
        }
        last = url + " " + text;
    }

    public void close() {
    }
}
