/*
 * An item record with an extra order number, and a price taken from the cost argument; toString
 * joins the non-empty name and description, using a full-width comma and full stop.
 */
package unnamed;

public final class DialogueEntry extends ItemRecord
{
    public int order;

    public DialogueEntry(int id, String name, String body, int value, int order, int cost)
    {
        super(id, name, body, value);
        this.order = order;
        price = cost;
    }

    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        if(name.length() != 0)
            buffer.append(name + "，");
        if(description.length() != 0)
            buffer.append(description + "。");
        return buffer.toString();
    }
}
