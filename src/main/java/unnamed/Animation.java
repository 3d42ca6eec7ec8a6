/*
 * Plays actions of a SpriteResource frame by frame and draws the current frame. Sprite data is
 * shared across instances through three parallel static vectors of name, resource and reference
 * count. load raises a count, and release lowers it and frees the images when none remain. update
 * adds a fixed 80 to elapsed per call and advances frames once a frame's duration has passed,
 * counting down loops.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Animation {
    public SpriteResource data;
    private int actionIndex;
    private int frameIndex;
    private int elapsed;
    private boolean playing = false;
    private boolean finished = false;
    private int loopsLeft = 0;
    private static Vector loadedNames = new Vector();
    private static Vector loadedData = new Vector();
    private static Vector refCounts = new Vector();

    /**
     * Releases the previous animation's share before loading, so one reference replaces another.
     */
    public Animation(Animation a, String name) {
        if (a != null) {
            a.release();
        }
        this.load(name, false);
    }

    public Animation(String name) {
        this(name, false);
    }

    private Animation(String name, boolean delta) {
        this.load(name, false);
    }

    /** Shares already loaded resources and counts their references. */
    private void load(String name, boolean delta) {
        // Names without the .bin suffix get it added, so "hero" and "hero.bin" share one entry.
        if (!name.endsWith(".bin")) {
            name = name + ".bin";
        }
        int idx;
        if ((idx = loadedNames.indexOf(name)) != -1) {
            SpriteResource existing = (SpriteResource) loadedData.elementAt(idx);
            int refCount = ((Integer) refCounts.elementAt(idx)).intValue();
            refCounts.setElementAt(new Integer(refCount + 1), idx);
            this.data = existing;
            return;
        }
        // New entries go at the end of all three vectors, keeping their indexes aligned.
        SpriteResource res = new SpriteResource(name, delta);
        this.data = res;
        loadedNames.addElement(name);
        loadedData.addElement(res);
        refCounts.addElement(new Integer(1));
    }

    public final void setAction(int targetActionIndex) {
        this.actionIndex = targetActionIndex;
        this.frameIndex = 0;
        this.elapsed = 0;
        this.finished = false;
    }

    /**
     * The duration check comes before elapsed grows, so a frame with duration 160 advances on the
     * third call: elapsed 0 and 80 are below 160, then 160 is not.
     */
    public final void update(int newActionIndex, int loopCount) {
        if (this.actionIndex != newActionIndex) {
            this.frameIndex = 0;
            this.elapsed = 0;
        }
        this.playing = true;
        this.finished = false;
        // loopCount is taken only when no loops remain. With loopCount 0, loopsLeft drops to -1
        // and never hits 0, so the action repeats forever. When the last loop ends, frameIndex
        // stays on the final frame.
        if (this.loopsLeft <= 0) {
            this.loopsLeft = loopCount;
        }
        // An action index past the end stops playback, but the frame reset above has already
        // happened.
        if (newActionIndex < this.data.actions.length) {
            this.actionIndex = newActionIndex;
            if (this.data.actions[this.actionIndex]
                    .frames.length <= this.frameIndex) {
                this.playing = false;
                return;
            }
            if (this.playing) {
                if (this.elapsed >= this.data.actions[this.actionIndex]
                        .durations[this.frameIndex]) {
                    this.elapsed = 0;
                    if (this.frameIndex < this.data.actions[this.actionIndex]
                            .frames.length - 1) {
                        ++this.frameIndex;
                        this.finished = false;
                        // finished turns true as soon as the final frame is entered, before that
                        // frame has played out.
                        if (this.frameIndex == this.data.actions[this.actionIndex]
                                .frames.length - 1) {
                            this.finished = true;
                        }
                    } else {
                        this.finished = true;
                        --this.loopsLeft;
                        if (this.loopsLeft == 0) {
                            this.playing = false;
                        } else {
                            this.frameIndex = 0;
                        }
                    }
                }
                this.elapsed += 0x50;
            }
            return;
        }
        this.playing = false;
    }

    public final void render(Graphics g, int x, int y) {
        if (this.data.actions[this.actionIndex]
                .frames.length <= this.frameIndex) {
            return;
        }
        PartGroup frame = this.data.actions[this.actionIndex]
                .frames[this.frameIndex];
        frame.draw(g, x, y);
    }

    public final Bounds getFirstFrameBox(int animIndex) {
        PartGroup firstFrame = this.data
                .actions[this.actionIndex]
                .frames[0];
        return firstFrame.getBounds();
    }

    public final boolean isStopped() {
        if (!this.playing) {
            return true;
        }
        return false;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Only the last reference removes the name, resource and count at the same index and releases
     * the images; otherwise the count just drops by one.
     */
    public final void release() {
        int cnt;
        int refIdx = loadedNames.indexOf(this.data.path);
        if ((cnt = ((Integer) refCounts.elementAt(refIdx)).intValue()) > 1) {
            refCounts.setElementAt(new Integer(cnt - 1), refIdx);
            return;
        }
        loadedNames.removeElementAt(refIdx);
        SpriteResource res1 =
                (SpriteResource) loadedData.elementAt(refIdx);
        loadedData.removeElementAt(refIdx);
        res1.releaseImages();
        refCounts.removeElementAt(refIdx);
    }

    /**
     * True if any frame of the action has a kind 0 box; hasDefenseFrame does the same for kind 1.
     */
    public final boolean hasAttackFrame(int actionIndex) {
        PartGroup frame;
        Action action = this.data.actions[actionIndex];
        for (int i = 0; i < action.frames.length; i++) {
            frame = action.frames[i];
            for (int j = 0; j < frame.boxes.length; j++) {
                if (frame.boxes[j].kind == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasDefenseFrame(int actionIndex) {
        PartGroup frame;
        Action action = this.data.actions[actionIndex];
        for (int i = 0; i < action.frames.length; i++) {
            frame = action.frames[i];
            for (int j = 0; j < frame.boxes.length; j++) {
                if (frame.boxes[j].kind == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * elapsed equals 80 only between the update that entered this frame and the next one, so this
     * reports a kind 0 box once per frame; isAtStrikeB does the same for kind 1.
     */
    public final boolean isAtStrikeA() {
        Action action = this.data.actions[this.actionIndex];
        PartGroup frame = action.frames[this.frameIndex];
        for (int i = 0; i < frame.boxes.length; i++) {
            if (frame.boxes[i].kind == 0
                    && this.elapsed == 0x50) {
                return true;
            }
        }
        return false;
    }

    public final boolean isAtStrikeB() {
        Action action = this.data.actions[this.actionIndex];
        PartGroup frame = action.frames[this.frameIndex];
        for (int i = 0; i < frame.boxes.length; i++) {
            if (frame.boxes[i].kind == 1
                    && this.elapsed == 0x50) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes only frameIndex; elapsed, finished and playing are left as they are.
     */
    public final void seekLast() {
        this.frameIndex = this.data.actions[this.actionIndex]
                .frames.length - 1;
    }

    // the names the map, menu, dialogue and battle code call these by
    public final void setFrame(int action, int loops) { this.update(action, loops); }

    public final void play(int action, int loops) { this.update(action, loops); }

    public final void draw(Graphics g, int x, int y) { this.render(g, x, y); }

    public final void paint(Graphics g, int x, int y) { this.render(g, x, y); }

    public final boolean isDone() { return this.isStopped(); }

    public final Bounds getBounds(int animIndex) { return this.getFirstFrameBox(animIndex); }

    public final boolean isVisible(int action) { return this.hasAttackFrame(action); }

    public final boolean isCollidable(int action) { return this.hasDefenseFrame(action); }

    public final boolean isHitFrame() { return this.isAtStrikeA(); }
}
