package unnamed;

/**
 * A bag item of the game: kind 0 potion (Item), 1 equipment (Piece), 2 throwable (ChatMessage),
 * 3 special item (Dialogue).
 */
public abstract class GameObject {
    public int kind;
    public int id;
    public String name = "";
    public String description = "";
    public int price;
    /** 1-based cell of /icon0.png. */
    public int iconIndex = 1;
    /** Bag sort key. */
    public int priority;
    /** Equipment: the hero (0..2) who may wear it, 3 anyone. */
    public int owner;
    /** Equipment: its slot, the index in GameData.equipped[hero]. */
    public int slot;
    /** Potion: HP and MP restored. */
    public int hpRestore;
    public int mpRestore;
    /** Potion: percent chance to cure poison. */
    public int cureChance;

    public String getLabel() {
        return name + ":|  " + description;
    }
}
