/*
 * Pairs a GameObject with a count that starts at 1.
 */
package unnamed;

public final class PendingMessage
{

    public PendingMessage(GameObject gameobject)
    {
        message = gameobject;
        item = gameobject;
        count = 1;
    }

    public GameObject message;
    public GameObject item;
    public int count;
}
