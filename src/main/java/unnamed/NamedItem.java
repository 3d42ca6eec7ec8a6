/*
 * Keeps only the name argument, which toString returns; the other constructor arguments are not
 * stored.
 */
package unnamed;

public final class NamedItem
{

    public NamedItem(int i, String s, String s1, int ai[], int ai1[], int ai2[],
                     int ai3[], int j, String s2)
    {
        name = s;
    }

    public final String toString()
    {
        return name;
    }

    private String name;
}
