package unnamed;

/**
 * A map portal (target map, portal column and row, arrival column and row) or a script label
 * (the index of the command it names).
 */
public final class Label {
    public String text;
    public int type;
    public int x;
    public int y;
    public int width;
    public int index;

    public Label(String text, int type, int x, int y, int width) {
        this.text = text;
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
    }
}
