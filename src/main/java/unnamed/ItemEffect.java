package unnamed;

/** A consumable record of /Item.bin: level needed, HP and MP restored, price. */
public final class ItemEffect extends ItemRecord {
    public int levelReq;
    public int hp;
    public int mp;

    public ItemEffect(int id, String name, String description, int levelReq, int hp, int mp, int kind, int unused, int price) {
        super(id, name, description, kind);
        this.levelReq = levelReq;
        this.hp = hp;
        this.mp = mp;
        this.price = price;
    }
}
