/*
 * A sprite file "/<name>.bin", shared by the Animations that play it. It holds one image, the
 * rectangles (parts) cut from it, the frames (PartGroups) made of parts and boxes, and the actions
 * (Action) made of frames. Layout, big-endian as DataInputStream reads it:
 *   UTF image name (loaded as "/<name>"); short partCount, partCount x (short sx, sy, w, h);
 *   short frameCount, frameCount x PartGroup; short actionCount, actionCount x Action.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SpriteResource {
    public String path;
    public Image image;
    public short[][] parts;
    public PartGroup[] groups;
    public Action[] actions;

    public SpriteResource(String path, boolean delta) {
        this.path = path;
        try {
            DataInputStream in = GameUtils.openResource(path);
            this.image = GameUtils.loadImage("/" + in.readUTF());
            this.parts = new short[in.readShort()][4];
            for (int i = 0; i < this.parts.length; i++) {
                for (int j = 0; j < 4; j++) {
                    this.parts[i][j] = in.readShort();
                }
            }
            this.groups = new PartGroup[in.readShort()];
            for (int i = 0; i < this.groups.length; i++) {
                this.groups[i] = new PartGroup(this, in);
            }
            this.actions = new Action[in.readShort()];
            for (int i = 0; i < this.actions.length; i++) {
                this.actions[i] = new Action();
                this.actions[i].load(i, in, this);
            }
            in.close();
        } catch (Exception e) {
            // a missing or short sprite file is fatal; the message names it
            throw new RuntimeException("sprite " + path + ": " + e);
        }
    }

    public final void releaseImages() {
        this.image = null;
    }
}
