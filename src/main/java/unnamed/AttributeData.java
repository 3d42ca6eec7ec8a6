/*
 * Holds one int per StatNames.statNames entry plus the exp to the next level, read from a stream in that order;
 * the stream must supply exactly that many ints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AttributeData implements StatNames
{
    public final void readFrom(DataInputStream datainputstream) throws IOException
    {
        for(int i = 0; i < values.length; i++)
        {
            values[i] = datainputstream.readInt();
        }

        expToNext = datainputstream.readInt();
    }

    public int values[] = new int[StatNames.statNames.length];

	public String label;
	public int expToNext;
}
