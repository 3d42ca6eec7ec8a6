/*
 * Pairs a GameObject with a count that starts at 1.
 */
package unnamed;

public final class PendingMessage
{

    public PendingMessage(GameObject gameobject)
    {
        message = gameobject;
        count = 1;
    }

    public GameObject message;
    public int count;
}
