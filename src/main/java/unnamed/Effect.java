package unnamed;

public final class Effect {
    static {
        String[] kindNames = new String[] { "伤害", "回复" };
        String[] rangeTypes = new String[] { "瞬发", "身体", "全屏", "飞行" };
    }

    public int power;
    public int duration;
    public String title;
    public String summary;
    public int cost;
    public int range;
    public int radius;
    public int speed;
    public int level;
    public int priority;
    public boolean targetsEnemy;
    public boolean targetsAll;
    public int stage;
    public int delay;
    public int limit;
    public int extra;
    public String kind;

    public Effect(int power, int duration, String title, String summary, int cost, int range, int radius, int speed, int level, int priority, boolean targetsEnemy, boolean targetsAll, int tauntA, int stage, int delay, int delayB, int limit, int group, int splashA, int splashB, int splashC, String kind, String target) {
        this.power = power;
        this.duration = duration;
        this.title = title;
        this.summary = summary;
        this.cost = cost;
        this.range = range;
        this.radius = radius;
        this.speed = speed;
        this.level = level;
        this.priority = priority;
        this.targetsEnemy = targetsEnemy;
        this.targetsAll = targetsAll;
        this.stage = stage;
        this.delay = delay;
        this.limit = limit;
        this.extra = group;
        this.kind = kind;
    }

    public final String toString() {
        return title + (targetsEnemy ? " 对敌" : " 对己") + (targetsAll ? " 全体" : " 单体");
    }
}
