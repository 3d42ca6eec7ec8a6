/*
 * Holds one item's level requirement, HP and MP restore values and price, set through the
 * constructor. An item that restores neither HP nor MP is marked not sellable. toString builds a
 * description from the name and only the nonzero values, and label joins name and description.
 */
package unnamed;

public final class Item extends GameObject {
    public int levelReq;
    /**
     * 1 by default; the constructor sets 0 when both restore values are 0.
     */
    public int sellable = 1;

    public Item(int id, String itemName, String desc, int reqLevel, int hpRestore, int mpRestore, int affect, int cost) {
        this.kind = 0;
        this.id = id;
        this.name = itemName;
        this.description = desc;
        this.levelReq = reqLevel;
        this.hpRestore = hpRestore;
        this.mpRestore = mpRestore;
        if (this.hpRestore == 0 && this.mpRestore == 0) {
            this.sellable = 0;
        }
        this.price = cost;
    }

    /**
     * Empty name and zero values are left out. Example: HP 50, MP 0, price 20 gives the name part,
     * the HP label with 50, then the price label with 20.
     */
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        if (this.name.length() != 0) {
            buf.append(new StringBuffer().append(this.name).append("\uff0c").toString());
        }
        if (this.hpRestore != 0) {
            buf.append("\u751f\u547d\u56de\u590d\uff1a");
            buf.append(this.hpRestore);
            buf.append("\uff0c");
        }
        if (this.mpRestore != 0) {
            buf.append("\u9b54\u529b\u56de\u590d\uff1a");
            buf.append(this.mpRestore);
            buf.append("\uff0c");
        }
        if (this.price != 0) {
            buf.append("\u4ef7\u683c\uff1a");
            buf.append(this.price);
            buf.append("\u3002");
        }
        return buf.toString();
    }

    public final String label() {
        return new StringBuffer().append(this.name).append(":|  ").append(this.description).toString();
    }
}
