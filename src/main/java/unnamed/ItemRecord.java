/*
 * Holds one /Item.bin record and exposes its count as the Entity value, so getValue and setValue
 * read and replace the same field that addCount and addAmount change.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Base of the /Item.bin records; count is how many the player has, read by scripts by name. */
public abstract class ItemRecord implements Entity {
    public int id;
    public String name = "";
    public String description = "";
    public int kind;
    public int price;
    public int count;

    public ItemRecord(int id) {
        this.id = id;
    }

    public ItemRecord(int id, String name, String description, int kind) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.kind = kind;
    }

    /**
     * Reads two UTF strings and then a four-byte int, in that order. The id comes from the
     * constructor, and price and count are left as they were.
     */
    public void load(DataInputStream in) throws IOException {
        name = in.readUTF();
        description = in.readUTF();
        kind = in.readInt();
    }

    /**
     * A negative n lowers count, and nothing stops it from going below zero.
     */
    public final void addCount(int n) {
        count += n;
    }

    public final void addAmount(int n) {
        count += n;
    }

    public final int getValue() {
        return count;
    }

    public final void setValue(int v) {
        count = v;
    }
}
