package unnamed;

/**
 * Holds one effect record as public fields filled by the constructor; toString builds a short
 * label from the title and the two targeting flags.
 */
public final class Effect {
    static {
        String[] kindNames = new String[] { "伤害", "回复" };
        String[] rangeTypes = new String[] { "瞬发", "身体", "全屏", "飞行" };
    }

    public int id;
    public int group;
    public String name;
    public String title;
    public int kind;
    public int tier;
    public int slot;
    public int cost;
    public int rarity;
    public int power;
    public boolean targetsEnemies;
    public boolean targetsAll;
    public int damagePercent;
    public int duration;
    public int rank;
    public int hitChance;
    public String icon;

    /**
     * Stores each kept argument in the field of the same name, as given, with no range or null
     * checks.
     */
    public Effect(int id, int group, String name, String title, int kind, int tier, int slot, int cost, int rarity, int power, boolean targetsEnemies, boolean targetsAll, int damagePercent, int duration, int rank, int hitChance, int unused1, int unused2, int unused3, int unused4, int unused5, String icon, String unused6) {
        this.id = id;
        this.group = group;
        this.name = name;
        this.title = title;
        this.kind = kind;
        this.tier = tier;
        this.slot = slot;
        this.cost = cost;
        this.rarity = rarity;
        this.power = power;
        this.targetsEnemies = targetsEnemies;
        this.targetsAll = targetsAll;
        this.damagePercent = damagePercent;
        this.duration = duration;
        this.rank = rank;
        this.hitChance = hitChance;
        this.icon = icon;
    }

    public final String toString() {
        // Appends one of two fixed suffixes chosen by targetsEnemies, then one of two chosen by
        // targetsAll, each after a space, so four label endings are possible.
        return title + (targetsEnemies ? " 对敌" : " 对己") + (targetsAll ? " 全体" : " 单体");
    }
}
