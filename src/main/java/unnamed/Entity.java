package unnamed;

/** A named value that scripts read and set: a Selector variable or an item count. */
public interface Entity {
    int getValue();

    void setValue(int v);
}
