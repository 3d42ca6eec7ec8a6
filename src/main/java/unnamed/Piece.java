/*
 * Holds the shared GameObject fields (id, name, description, slot, price, owner) together with six
 * equipment stats, and the constructor copies each of them unchanged from its arguments.
 */
package unnamed;

/** Equipment as a bag item (kind 1), built from a /Item.bin equipment record. */
public final class Piece extends GameObject {
    public int hpBonus;
    public int mpBonus;
    public int attack;
    public int defense;
    public int critical;
    public int evade;

    public Piece(int id, String name, String description, int slot, int price, int owner,
            int hpBonus, int mpBonus, int attack, int defense, int critical, int evade) {
        // The kind is fixed here rather than passed in, so every Piece has kind 1.
        this.kind = 1;
        this.id = id;
        this.name = name;
        this.description = description;
        this.slot = slot;
        this.price = price;
        this.owner = owner;
        this.hpBonus = hpBonus;
        this.mpBonus = mpBonus;
        this.attack = attack;
        this.defense = defense;
        this.critical = critical;
        this.evade = evade;
    }
}
