package unnamed;

import javax.wireless.messaging.MessageConnection;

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

    public final void run()
    {
        status = 1;
    }
}
