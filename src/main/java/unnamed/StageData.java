/*
 * Holds one stage record read from a stream in a fixed field order. Fields the class does not keep
 * are still read and discarded so the stream stays aligned. The constructor sizes values to one
 * int per statNames entry, so it must run before read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StageData
        implements StatNames {
    public String name;
    public int exp;
    public String spriteName;
    public int[] values;
    public Range[] skills;
    public Offset[] drops;
    public int gold;

    public StageData(int index) {
        this.values = new int[StatNames.statNames.length];
    }

    /**
     * The read order must match the stored layout exactly: name, two skipped fields, exp, a
     * skipped string, the byte-counted skills, gold, a skipped int, the byte-counted drops,
     * spriteName, then values.length ints.
     */
    public final void read(DataInputStream s)
            throws IOException {
        this.name = s.readUTF();// 关卡名
        s.readUTF();
        s.readInt();
        this.exp = s.readInt();
        s.readUTF();
        // Counts are signed bytes, so only 0 to 127 entries can be described.
        byte skillCount = s.readByte();// 技能数量
        this.skills = new Range[skillCount];
        for (int j = 0; j < skillCount; j++) {
            Range range = this.skills[j] = new Range();
            range.low = s.readInt();
            range.high = s.readByte();
        }
        this.gold = s.readInt();
        s.readInt();
        byte dropCount = s.readByte();
        this.drops = new Offset[dropCount];
        for (int j = 0; j < dropCount; j++) {
            Offset drop = this.drops[j] = new Offset();
            drop.id = s.readInt();
            drop.type = s.readByte();
            drop.rate = s.readByte();
        }
        this.spriteName = s.readUTF();
        for (int j = 0; j < this.values.length; j++) {
            this.values[j] = s.readInt();
        }
    }

    public final String toString() {
        return this.name;
    }
}
