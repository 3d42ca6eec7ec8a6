/*
 * A named integer variable that can be tied to game state. When the name equals entry 1 of
 * PlayerStatKeys.keys, reads and writes go to GameData.money, and entry 3 always reads as 0.
 */
package unnamed;

public final class Selector
        implements Entity {
    public String name;
    private int value;

    public Selector(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int getValue() {
        for (int i = 0;
             i < PlayerStatKeys.keys.length; i++) {
            if (this.name.equals(PlayerStatKeys.keys[i])) {
                switch (i) {
                    case 1:
                        return GameData.money;
                    case 3:
                        return 0;
                }
            }
        }
        return this.value;
    }

    /**
     * The stored value is always updated; only the entry 1 name also writes GameData.money.
     */
    public final void setValue(int newValue) {
        this.value = newValue;
        for (int k = 0;
             k < PlayerStatKeys.keys.length; k++) {
            if (this.name.equals(PlayerStatKeys.keys[k])) {
                switch (k) {
                    case 1:
                        GameData.money = newValue;
                        break;
                }
            }
        }
    }

    public final int getIndex() { return this.getValue(); }

    public final void setIndex(int newValue) { this.setValue(newValue); }

    public final String toString() {
        return this.name + " " + this.value;
    }
}
