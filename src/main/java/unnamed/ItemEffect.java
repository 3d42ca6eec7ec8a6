package unnamed;

/** A consumable record of /Item.bin: level needed (cost), HP (hp) and MP (anger) restored, price. */
public final class ItemEffect extends Item2 {
    public int cost;
    public int hp;
    public int anger;

    public ItemEffect(int id, String name, String description, int cost, int hp, int anger, int kind, int unused, int price) {
        super(id, name, description, kind);
        this.cost = cost;
        this.hp = hp;
        this.anger = anger;
        this.price = price;
    }
}
