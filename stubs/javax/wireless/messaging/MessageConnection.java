/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.MessageConnection,
 * which no registry serves. Only the parts the game calls are here. No SMS transport exists on this
 * host, so Connector.open("sms://...") finds no implementation and the send fails.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException, InterruptedIOException;
}
