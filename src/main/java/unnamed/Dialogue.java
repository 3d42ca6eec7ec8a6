/*
 * A GameObject of kind 3 holding an id, name, description and count, with a price that depends on
 * the id; toString joins the name and description, and getText returns the name.
 */
package unnamed;

public final class Dialogue extends GameObject
{
    public int count;

    public Dialogue(int i, String s, String s1, int j)
    {
        kind = 3;
        id = i;
        name = s;
        description = s1;
        count = j;
        // Ids below 3 cost 500 and the rest 2000; id 2 gives 500 and id 3 gives 2000.
        if(i < 3)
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
