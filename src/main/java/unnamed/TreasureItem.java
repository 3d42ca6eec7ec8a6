/*
 * Rolls one loot drop. A hit happens with about chance-in-100 odds; on a hit it draws a value in
 * [rangeLow, rangeHigh], adds it to the GameData table entry chosen by kind and index, and returns
 * that entry's name for display. A miss returns null.
 */
package unnamed;

/** 战利品条目：按概率判定，命中后在区间内取值加给对应表项。 */
public final class TreasureItem {
    /** 对应 GameData 中的表：0 potions，1 equipments，2 specials，3 throwables */
    public int kind;
    /** 表内下标 */
    public int index;
    /** 命中概率（基于总数 100 判定）。 */
    public int chance;
    /** 数值区间下限。 */
    public int rangeLow;
    /** 数值区间上限。 */
    public int rangeHigh;

    /** 判定命中后把取到的值加给对应表项，返回其名称；未命中返回 null。 */
    public final String pickText() {
        String text = null;
        // The value is drawn only after the roll succeeds, so a miss leaves every table untouched.
        if (GameUtils.rollChance(chance, 100)) {
            int value = GameUtils.nextIntInRange(rangeLow, rangeHigh);
            switch (this.kind) {
                case 0:
                    GameData.potions[index].addAmount(value);
                    text = GameData.potions[index].name;
                    break;
                case 1:
                    GameData.equipments[index].addAmount(value);
                    text = GameData.equipments[index].name;
                    break;
                case 2:
                    GameData.specials[index].addAmount(value);
                    text = GameData.specials[index].name;
                    break;
                case 3:
                    GameData.throwables[index].addAmount(value);
                    text = GameData.throwables[index].name;
                    break;
                // An unknown kind still uses up the drawn value but changes nothing and returns
                // null, the same as a miss.
                default:
                    break;
            }
        }
        return text;
    }

}
