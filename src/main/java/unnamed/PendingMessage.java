/*
 * Pairs a GameObject with a count that starts at 1.
 */
package unnamed;

public final class PendingMessage
{

    public PendingMessage(GameObject object)
    {
        this.object = object;
        item = object;
        count = 1;
    }

    public GameObject object;
    public GameObject item;
    public int count;
}
