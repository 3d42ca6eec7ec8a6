package unnamed;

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
    public boolean stackable;
    public boolean equippable;
    public int range;
    public int duration;
    public int rank;
    public int weight;
    public String icon;

    public Effect(int id, int group, String name, String title, int kind, int tier, int slot, int cost, int rarity, int power, boolean stackable, boolean equippable, int range, int duration, int rank, int weight, int unused1, int unused2, int unused3, int unused4, int unused5, String icon, String unused6) {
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
        this.stackable = stackable;
        this.equippable = equippable;
        this.range = range;
        this.duration = duration;
        this.rank = rank;
        this.weight = weight;
        this.icon = icon;
    }

    public final String toString() {
        return title + (stackable ? " 对敌" : " 对己") + (equippable ? " 全体" : " 单体");
    }
}
