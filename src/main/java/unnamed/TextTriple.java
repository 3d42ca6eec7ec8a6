package unnamed;

/** A /Npc.bin record: the name, the map sprite path, and the portrait animation path ("" for none). */
public final class TextTriple {
    public String title;
    public String spritePath;
    public String imagePath;

    public TextTriple(String title, String spritePath, String imagePath) {
        this.title = title;
        this.spritePath = spritePath;
        this.imagePath = imagePath;
    }
}
