package unnamed;

/**
 * A map portal (target map, portal column and row, arrival column and row) or a script label
 * (the index of the command it names).
 */
public final class Label {
    public String text;
    public int column;
    public int row;
    public int targetColumn;
    public int targetRow;
    public int index;

    public Label(String text, int column, int row, int targetColumn, int targetRow) {
        this.text = text;
        this.column = column;
        this.row = row;
        this.targetColumn = targetColumn;
        this.targetRow = targetRow;
    }
}
