/*
 * Reads one animation action from a stream: a frame count, then for each frame an index into the
 * owning sprite's part groups and that frame's duration, kept in two parallel arrays.
 */
package unnamed;

import java.io.DataInputStream;

public final class Action {
    public PartGroup[] frames;
    protected short[] durations;

    protected final void load(int actionId, DataInputStream dataInputStream, SpriteResource anim) {
        try {
            // Skips a leading byte. Read failures are swallowed and leave frames null or partly
            // filled.
            dataInputStream.readByte();
            short n = dataInputStream.readShort();
            this.frames = new PartGroup[n];// 帧
            this.durations = new short[n];// 帧时长
            for (int i = 0; i < n; i++) {
                this.frames[i] = anim.groups[dataInputStream.readShort()];// 帧索引
                this.durations[i] = dataInputStream.readShort();// 帧时长
            }
        } catch (Exception ex) {
        }
    }

}
