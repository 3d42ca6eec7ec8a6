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
    public int version;
    public String description;
    public int[] values;
    public Range[] points;
    public Offset[] links;
    public int flags;

    public StageData(int index) {
        this.values = new int[StatNames.statNames.length];
    }

    /**
     * The read order must match the stored layout exactly: name, two skipped fields, version, a
     * skipped string, the byte-counted points, flags, a skipped int, the byte-counted links,
     * description, then values.length ints.
     */
    public final void read(DataInputStream s)
            throws IOException {
        this.name = s.readUTF();// 关卡名
        s.readUTF();
        s.readInt();
        this.version = s.readInt();
        s.readUTF();
        // Counts are signed bytes, so only 0 to 127 entries can be described.
        byte pointsLength = s.readByte();// 落点数量
        this.points = new Range[pointsLength];
        for (int j = 0; j < pointsLength; j++) {
            Range range = this.points[j] = new Range();
            range.low = s.readInt();
            range.high = s.readByte();
        }
        this.flags = s.readInt();
        s.readInt();
        byte linksLength = s.readByte();
        this.links = new Offset[linksLength];
        for (int j = 0; j < linksLength; j++) {
            Offset offset = this.links[j] = new Offset();
            offset.offsetX = s.readInt();
            offset.offsetY = s.readByte();
            offset.offsetZ = s.readByte();
        }
        this.description = s.readUTF();
        for (int j = 0; j < this.values.length; j++) {
            this.values[j] = s.readInt();
        }
    }

    public final String toString() {
        return this.name;
    }
}
