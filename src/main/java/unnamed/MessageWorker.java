/*
 * Sends one SMS text message to the given number through the Wireless Messaging API and records
 * the outcome in status, which keeps its initial 0 until run finishes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class MessageWorker
    implements Runnable
{

    private String address = "";
    private String content = "";
    private MessageConnection connection;
    public int status;
    Thread thread;

    public MessageWorker(String address, String content)
    {
        this.address = address;
        this.content = content;
    }

    /**
     * Sets status to 1 after a successful send, 3 when a SecurityException stops the send, and 2
     * for any other failure; the connection is closed in every case, and errors from closing are
     * ignored.
     */
    public final void run()
    {
        try {
            connection = (MessageConnection) Connector.open("sms://" + address);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(content);
            connection.send(message);
            status = 1;
        } catch (SecurityException e) {
            status = 3;
        } catch (Exception e) {
            status = 2;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
