/*
 * Builds item descriptions by copying fields from GameData.magics entries. Both lookups
 * scan the whole template array, and each match yields a fresh ItemDef, so callers can change it
 * without touching the template. Kinds 1 and 2 map to category 1, and every other kind maps to
 * category 0.
 */
package unnamed;

import java.util.Vector;

public final class ItemDef {
    public int id;
    public String name;
    public String title;
    public int tier;
    public int power;
    public int category;
    public int hitChance;
    public int cost;
    public int rarity;
    public int slot;
    public int rank;
    public int kind;
    public int duration;
    public boolean targetsAll;
    public boolean targetsEnemies;
    public String icon;
    public int damagePercent;

    /**
     * Returns a new Vector of copies of the templates whose group equals groupId and whose derived
     * category equals wantedCategory. A wantedCategory other than 0 or 1, or a group with no
     * templates, gives an empty Vector. Example: a kind 2 template in group 4 is returned for
     * listFiltered(4, 1) but not for listFiltered(4, 0).
     */
    public static Vector listFiltered(int groupId, int wantedCategory) {
        Vector vector = new Vector();
        for (int j = 0; j < GameData.magics.length; j++) {
            if (GameData.magics[j].group == groupId) {
                ItemDef item = new ItemDef();
                item.id = GameData.magics[j].id;
                item.name = GameData.magics[j].name;
                item.title = GameData.magics[j].title;
                item.kind = GameData.magics[j].kind;
                // Kinds 1 and 2 form category 1; kind 0, 3 or any other value falls into category
                // 0.
                if (item.kind == 2 || item.kind == 1) {
                    item.category = 1;
                } else {
                    item.category = 0;
                }
                item.tier = GameData.magics[j].tier;
                item.slot = GameData.magics[j].slot;
                item.cost = GameData.magics[j].cost;
                item.rarity = GameData.magics[j].rarity;
                item.power = GameData.magics[j].power;
                item.targetsEnemies = GameData.magics[j].targetsEnemies;
                item.targetsAll = GameData.magics[j].targetsAll;
                item.damagePercent = GameData.magics[j].damagePercent;
                item.duration = GameData.magics[j].duration;
                item.icon = GameData.magics[j].icon;
                item.rank = GameData.magics[j].rank;
                item.hitChance = GameData.magics[j].hitChance;
                if (wantedCategory == 0 && item.category == 0) {
                    vector.addElement(item);
                } else if (wantedCategory == 1 && item.category == 1) {
                    vector.addElement(item);
                }
            }
        }
        return vector;
    }

    /**
     * The scan does not stop at the first match, so if several templates share the id the last one
     * wins. Returns null when no template has the id.
     */
    public static ItemDef findById(int id) {
        ItemDef item = null;
        for (int j = 0; j < GameData.magics.length; j++) {
            if (GameData.magics[j].id == id) {
                item = new ItemDef();
                item.id = GameData.magics[j].id;
                item.name = GameData.magics[j].name;
                item.title = GameData.magics[j].title;
                item.kind = GameData.magics[j].kind;
                if (item.kind == 2 || item.kind == 1) {
                    item.category = 1;
                } else {
                    item.category = 0;
                }
                item.tier = GameData.magics[j].tier;
                item.slot = GameData.magics[j].slot;
                item.cost = GameData.magics[j].cost;
                item.rarity = GameData.magics[j].rarity;
                item.power = GameData.magics[j].power;
                item.targetsEnemies = GameData.magics[j].targetsEnemies;
                item.targetsAll = GameData.magics[j].targetsAll;
                item.damagePercent = GameData.magics[j].damagePercent;
                item.duration = GameData.magics[j].duration;
                item.icon = GameData.magics[j].icon;
                item.rank = GameData.magics[j].rank;
                item.hitChance = GameData.magics[j].hitChance;
            }
        }
        return item;
    }

}
