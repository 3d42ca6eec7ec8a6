/*
 * A GameObject of kind 3 holding an id, name, description and count, with a price that depends on
 * the id; toString joins the name and description, and getText returns the name.
 */
package unnamed;

public final class Dialogue extends GameObject
{
    public int count;

    public Dialogue(int id, String name, String description, int count)
    {
        kind = 3;
        this.id = id;
        this.name = name;
        this.description = description;
        this.count = count;
        // Ids below 3 cost 500 and the rest 2000; id 2 gives 500 and id 3 gives 2000.
        if(id < 3)
        {
            price = 500;
            return;
        } else
        {
            price = 2000;
            return;
        }
    }

    public final String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        if(name.length() != 0)
        {
            // The name and description are joined by a fixed separator character.
            stringbuffer.append((new StringBuffer()).append(name).append("\uFF0C").append(description).toString());
        }
        return stringbuffer.toString();
    }

    public final String getText()
    {
        return name;
    }
}
