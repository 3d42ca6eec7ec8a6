/*
 * Runs the field-exploration scene: each update advances a small state machine, steps every object
 * in the world's object list, fires map triggers, starts a battle when a visible enemy stands next
 * to the controlled unit, and turns keys into steps, chest opening or menu switches. paintScene
 * draws the tile map, a rain or snow overlay, two emote animations, the immunity hint and a timed
 * story card on top. The units array holds the party, and selectUnit chains the other units behind
 * the chosen one. initLevel must create that array before any method that indexes it runs. Save
 * data goes out and comes back in one fixed order: current index, one visibility flag per unit,
 * then the map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene
implements Screen2 {
    public GameCanvas owner;
    public TileMap world;
    /**
     * Index into units of the player-controlled unit; set by selectUnit and restored by readState.
     */
    private int currentIndex;
    public Unit[] units;
    public PathFinder pathFinder;
    /**
     * Scene state read by update and render: 2 passes to 0 on the next update, 0 is normal play, 1
     * is the grayscale retry screen, 3 tears the scene down and hands control back to the splash
     * state.
     */
    public int state;
    public static boolean paused = false;
    /**
     * Length of the units array built by initLevel; the constructor sets it to 1.
     */
    private int unitCount;
    /**
     * While true, standing next to a visible enemy no longer starts a battle; it is toggled by
     * shortcut 3 or the middle touch area, and only when owner.unlockFlags[3] is set.
     */
    private boolean immune;
    private Animation emoteLeft;
    private Animation emoteRight;
    /**
     * 0 means no overlay, 1 rain using the drop arrays, 2 snow using the flake arrays; setWeather
     * keeps the arrays in step with this value.
     */
    private int weather;
    private int weatherLevel;
    private int windSpeed;
    private int particleCount;
    private int dropOffset;
    private int dropRange;
    private int dropSlant;
    private int[] dropX;
    private int[] dropY;
    /**
     * Per-drop splash countdown from 3 down to 0; when it reaches 0 paintScene records a new
     * splash point in dropX and dropY.
     */
    private int[] dropTimer;
    private boolean[] flakeLeft;
    private int[] flakeX;
    private int[] flakeY;
    private int[] flakeDriftSpeed;
    private int[] flakeFallSpeed;
    private int[] flakeSize;
    /**
     * Cycles through 0 to 18; flake drift and fall speeds are reshuffled each time it returns to
     * 0.
     */
    private int frameCounter;
    /**
     * Frames left in the current snow gust; while it is 0, each snow frame may start a new one.
     */
    private int gustTimer;
    private int gustDirection;
    /**
     * Static, so update, paintScene and handlePointer all see the same story-card flag.
     */
    public static boolean showingStory;
    /**
     * Counts update ticks while the story card is shown; it paces the text lines, the skip prompt
     * and the automatic close.
     */
    private int storyTimer;
    private Image storyImage;
    private String[] storyLines;
    /**
     * Touch areas of four coordinates each, tested with GameUtils.isInside: row 0 sends key code
     * -6, row 1 sends -7 and is also the skip area during a story, row 2 toggles immunity.
     */
    private int[][] buttonRects;

    /**
     * State starts at 2 so the first update moves straight to normal play; units stays null until
     * initLevel runs.
     */
    public BattleScene(GameCanvas owner) {
        this.unitCount = 1;
        this.storyTimer = 0;
        this.storyLines = new String[]{"\u524d\u9762\u7684\u6811\u4e0b", "\u5750\u7740\u4e00\u4e2a\u7f8e\u4e3d\u7684\u5973\u5b50", "\u8fdc\u8fdc\u770b\u53bb", "\u5979\u662f\u90a3\u6837\u52a8\u4eba"};
        this.buttonRects = new int[][]{{0, 301, 30, 320}, {200, 295, 238, 320}, {70, 296, 170, 320}};
        this.owner = owner;
        this.pathFinder = new PathFinder(this);
        this.world = new TileMap(this);
        this.state = 2;
        this.emoteLeft = new Animation("/biaoqing");
        this.emoteRight = new Animation("/biaoqing");
    }

    /**
     * Returns null before initLevel has built the party, so callers must not assume a unit.
     */
    public final Unit currentUnit() {
        if (this.units == null) {
            return null;
        }
        return this.units[this.currentIndex];
    }

    /**
     * Makes units[index] the leader with no one to follow, then links the rest into a chain in
     * array order. Example with three units and index 1: unit 1 leads, unit 0 follows unit 1, unit
     * 2 follows unit 0.
     */
    public final void selectUnit(int index) {
        this.currentIndex = index;
        Unit leader = this.units[index];
        leader.visible = true;
        leader.setState(0);
        leader.setLeader(null);
        for (int i = 0; i < this.units.length; ++i) {
            if (index == i) continue;
            this.units[i].setState(4);
            this.units[i].setLeader(leader);
            // Each follower becomes the target for the next one, giving a single-file line rather
            // than everyone following the leader.
            leader = this.units[i];
        }
        GameData.focusUnitId = index;
    }

    /**
     * Called once per frame; the active branch depends on state, and the retry screen still
     * animates units in the background.
     */
    public final void update() {
        switch (this.state) {
            case 2: {
                // State 2 only delays play by one tick before normal updates begin.
                this.state = 0;
                break;
            }
            case 0: {
                // While a story card is up, nothing else in the scene advances: no unit updates,
                // triggers or input.
                if (showingStory) {
                    ++this.storyTimer;
                    // Skipping is accepted only after 80 ticks, the same threshold at which
                    // paintScene starts drawing the skip label.
                    if (this.storyTimer > 80 && GameData.isBackKey()) {
                        this.storyTimer = 0;
                        showingStory = false;
                        this.storyImage = null;
                        GameCanvas.clearFlash();
                        if (!this.owner.unlockFlags[0]) {
                            this.owner.showAd(0);
                        }
                    }
                    // After 140 ticks the card closes by itself; both close paths call showAd(0)
                    // unless owner.unlockFlags[0] is set.
                    if (this.storyTimer > 140) {
                        this.storyTimer = 0;
                        showingStory = false;
                        this.storyImage = null;
                        if (!this.owner.unlockFlags[0]) {
                            this.owner.showAd(0);
                        }
                    }
                    break;
                }
                // The camera follows the player only on map 0 of round 0.
                if (GameData.round == 0 && GameData.mapIndex == 0) {
                    this.world.followPlayer();
                }
                this.updateUnits();
                if (GameData.playerControl) {
                    // Checks map triggers in list order and stops at the first one that fires.
                    for (int i = 0; i < this.world.triggers.size(); ++i) {
                        ScriptEvent trigger = (ScriptEvent)this.world.triggers.elementAt(i);
                        // Because of the short-circuit, trigger() is called only when the current
                        // unit has arrived, so nothing fires mid-step.
                        if (!this.currentUnit().isArrived() || !trigger.trigger(this)) continue;
                        break;
                    }
                    Unit currentUnit = this.currentUnit();
                    // a visible enemy next to the current unit starts a battle
                    boolean enemyMet = false;
                    Unit other = this.world.objectList.head;
                    while (other != null) {
                        // Enemy cells come from baseX and baseY divided by 16, and a battle starts
                        // when the unit is within one cell on both axes. Example: enemy baseX 48
                        // is cell 3, so unit cellX 2, 3 or 4 matches.
                        if (other.id == -1 && !this.immune && other.visible && ((Enemy)other).baseX / 16 - 1 <= currentUnit.cellX && ((Enemy)other).baseY / 16 - 1 <= currentUnit.cellY && ((Enemy)other).baseX / 16 + 1 >= currentUnit.cellX && ((Enemy)other).baseY / 16 + 1 >= currentUnit.cellY) {
                            // The enemy is hidden so it cannot start the same battle again, and
                            // the scene hands control to owner state 10.
                            other.visible = false;
                            this.owner.battleState.pendingLoad = false;
                            this.owner.switchState(10, -1);
                            enemyMet = true;
                            break;
                        }
                        other = other.next;
                    }
                    if (enemyMet) {
                        // Returning right away skips portal checks and input for this frame, since
                        // the scene is being left.
                        return;
                    }
                }
                // Portal lookup uses tile coordinates, derived from pixel positions divided by
                // TileMap.tileSize.
                if (GameData.playerControl && this.units[this.currentIndex].dirty) {
                    this.world.tryPortal(this.units[this.currentIndex].posX / TileMap.tileSize, this.units[this.currentIndex].posY / TileMap.tileSize);
                }
                // Keys are read only while the unit is idle: no pixel offset left and no pending
                // path. Otherwise the frame ends here.
                if (!GameData.playerControl || this.units[this.currentIndex].offsetX != 0 || this.units[this.currentIndex].offsetY != 0 || this.units[this.currentIndex].hasPath()) break;
                if (GameData.isUpKey()) {
                    this.units[this.currentIndex].moveUp(this.world, true);
                } else if (GameData.isDownKey()) {
                    this.units[this.currentIndex].moveDown(this.world, true);
                } else if (GameData.isLeftKey()) {
                    this.units[this.currentIndex].moveLeft(this.world, true);
                } else if (GameData.isRightKey()) {
                    this.units[this.currentIndex].moveRight(this.world, true);
                } else if (GameData.isFireKey()) {
                    // Fire opens the first treasure chest (id -2) that shares the unit's cell; at
                    // most one chest opens per press.
                    Unit mover = this.units[this.currentIndex];
                    TileMap map = this.world;
                    Unit item = map.objectList.head;
                    while (item != null) {
                        if (item.id == -2 && mover.isSameCell(item)) {
                            ((TreasureChest)item).open();
                            break;
                        }
                        item = item.next;
                    }
                } else if (GameData.isBackKey()) {
                    this.owner.switchState(6, -1);
                } else if (GameData.currentKey != 48) {
                    if (GameData.isConfirmKey()) {
                        this.owner.switchState(4, -1);
                    } else if (GameData.getShortcutIndex() == 3) {
                        if (this.owner.unlockFlags[3]) {
                            this.immune = !this.immune;
                            if (this.immune) {
                                GameHelper.queueMessage("\u6218\u6597\u514d\u75ab\u5f00", true);
                            } else {
                                GameHelper.queueMessage("\u6218\u6597\u514d\u75ab\u5173", true);
                            }
                        }
                    }
                }
                // On the star key, each mission's index and state are printed to standard output.
                if (!GameData.isStarKey()) break;
                for (int i = 0; i < GameData.missions.length; ++i) {
                    Mission ch = GameData.missions[i];
                    System.out.println(new StringBuffer().append(i).append("=").append(ch.state).toString());
                }
                break;
            }
            case 3: {
                // Clears cached entries and resets the map, then sets the splash screen to state 2
                // and switches the owner to state 1.
                Cache.entries.removeAllElements();
                this.world.reset();
                this.owner.splashState.state = 2;
                this.owner.switchState(1, -1);
                // Back to 2 so the next time this scene is entered it passes into normal play.
                this.state = 2;
                break;
            }
            // Retry screen: units keep moving behind the grayscale overlay until fire returns to
            // normal play.
            case 1: {
                if (GameData.round == 0 && GameData.mapIndex == 0) {
                    this.world.followPlayer();
                }
                this.updateUnits();
                if (GameData.isFireKey()) {
                    this.state = 0;
                    this.owner.switchState(1, 0);
                }
            }
        }
    }

    /**
     * Steps every object in the world's linked list, so enemies and chests update along with the
     * party.
     */
    private void updateUnits() {
        Unit u = this.world.objectList.head;
        while (u != null) {
            u.update(this.world);
            u = u.next;
        }
    }

    public final void render(Graphics g) {
        switch (this.state) {
            case 1: {
                // Builds a full-screen offscreen image on every frame, paints the scene into it,
                // then draws a grayscale copy with the retry text over it.
                Image grayed = Image.createImage(GameData.screenWidth, GameData.screenHeight);
                this.paintScene(grayed.getGraphics());
                // Anchor 20 is the MIDP TOP|LEFT combination, so the copy covers the screen from
                // the origin.
                g.drawImage(GameUtils.toGrayscale(grayed), 0, 0, 20);
                g.setFont(GameData.largeFont);
                Painter.drawOutlinedText(g, "\u82f1\u96c4\u8bf7\u91cd\u65b0\u6765\u8fc7\uff01", GameData.screenWidth / 2, GameData.screenHeight / 2, 65, -16777216, -65536);
                g.setFont(GameData.smallFont);
                Painter.drawOutlinedText(g, "\u63095\u952e\u9000\u51fa", GameData.screenWidth / 2, GameData.screenHeight - 10, 65, -16777216, -65536);
                break;
            }
            case 0: {
                // States 2 and 3 draw nothing.
                this.paintScene(g);
            }
        }
    }

    public final void paint(Graphics g) {
        this.render(g);
    }

    /**
     * Layers, bottom to top: tile map, weather, emotes, immunity hint, story card. The story card
     * fills the screen last, so it covers the rest.
     */
    private void paintScene(Graphics g) {
        this.world.render(g, 0, 0, true);
        if (this.weather > 0) {
            switch (this.weather) {
                default: {
                    break;
                }
                case 1: {
                    g.setColor(-1);
                    // Each frame redraws every rain streak at a random place. Length is dropOffset
                    // plus a random value below dropRange, and the slant shifts the top end left
                    // by len*dropSlant/10. Example: wind 2, len 20 gives a 4 px shift.
                    for (int i = 0; i < this.particleCount; ++i) {
                        int len;
                        int x = GameUtils.nextNonNegative() % GameData.screenWidth;
                        int y = GameUtils.nextNonNegative() % GameData.screenHeight;
                        int x2 = x - (len = GameUtils.nextNonNegative() % this.dropRange + this.dropOffset) * this.dropSlant / 10;
                        int y2 = y + len;
                        g.drawLine(x2, y, x, y2);
                        // A drop whose timer has run out takes the bottom of this streak as a new
                        // splash point and restarts at 3; otherwise its timer counts down.
                        if (this.dropTimer[i] == 0) {
                            this.dropX[i] = x;
                            this.dropY[i] = y2;
                            this.dropTimer[i] = 3;
                            continue;
                        }
                        --this.dropTimer[i];
                    }
                    for (int i = 0; i < this.particleCount; ++i) {
                        if (this.dropTimer[i] > 1) {
                            // The two side dashes show only while the timer is above 1, at the
                            // start of a splash.
                            g.drawLine(this.dropX[i] - 3 - this.dropTimer[i], this.dropY[i] - 3, this.dropX[i] - 3 - this.dropTimer[i], this.dropY[i] - 3);
                            g.drawLine(this.dropX[i] + 3 + this.dropTimer[i], this.dropY[i] - 3, this.dropX[i] + 3 + this.dropTimer[i], this.dropY[i] - 3);
                        }
                        // The splash ring shrinks as the timer falls: timer 3 gives a 10x6 arc, 2
                        // gives 7x4, 1 gives 4x2 and 0 gives 1x0.
                        g.drawArc(this.dropX[i] - this.dropTimer[i], this.dropY[i] + (6 - this.dropTimer[i]), 10 - (3 - this.dropTimer[i]) * 3, 6 - (3 - this.dropTimer[i] << 1), 0, 360);
                    }
                    break;
                }
                case 2: {
                    // During a gust every flake shifts 1 px per frame: direction 0 down, 1 up, 2
                    // left, 3 right.
                    if (this.gustTimer > 0) {
                        --this.gustTimer;
                        switch (this.gustDirection) {
                            case 0: {
                                for (int i = 0; i < this.flakeY.length; ++i) {
                                    this.flakeY[i] = this.flakeY[i] + 1;
                                }
                                break;
                            }
                            case 1: {
                                for (int i = 0; i < this.flakeY.length; ++i) {
                                    this.flakeY[i] = this.flakeY[i] - 1;
                                }
                                break;
                            }
                            case 2: {
                                for (int i = 0; i < this.flakeX.length; ++i) {
                                    this.flakeX[i] = this.flakeX[i] - 1;
                                }
                                break;
                            }
                            case 3: {
                                for (int i = 0; i < this.flakeX.length; ++i) {
                                    this.flakeX[i] = this.flakeX[i] + 1;
                                }
                            }
                        }
                    } else {
                        // When no gust is running, a new 120-frame gust starts if rollChance(1,
                        // 100) succeeds, in a random direction.
                        this.gustTimer = GameUtils.rollChance(1, 100) ? 120 : 0;
                        if (this.gustTimer > 0) {
                            this.gustDirection = GameUtils.nextNonNegative() % 4;
                        }
                    }
                    g.setColor(-1);
                    for (int i = 0; i < this.flakeX.length; ++i) {
                        g.drawRect(this.flakeX[i], this.flakeY[i], this.flakeSize[i], this.flakeSize[i]);
                    }
                    // (n + 20) % 19 equals (n + 1) % 19, so this advances by one and wraps to 0
                    // every 19 frames. Example: 18 becomes 38 % 19 = 0.
                    this.frameCounter = (this.frameCounter + 20) % 19;
                    if (this.frameCounter == 0) {
                        // Only every j-th flake from index i gets a new direction and speeds, with
                        // i in 0..9 and j in 1..10, so the reshuffle touches a varying subset.
                        int i = GameUtils.nextNonNegative() % 10;
                        int j = GameUtils.nextNonNegative() % 10 + 1;
                        for (int k = i; k < this.flakeX.length; k += j) {
                            this.flakeLeft[k] = GameUtils.nextNonNegative() % 2 == 0;
                            this.flakeDriftSpeed[k] = GameUtils.nextNonNegative() % 2 + this.windSpeed;
                            this.flakeFallSpeed[k] = 1 + GameUtils.nextNonNegative() % 2;
                        }
                    }
                    for (int i = 0; i < this.flakeX.length; ++i) {
                        this.flakeY[i] = this.flakeY[i] + this.flakeFallSpeed[i];
                        this.flakeX[i] = this.flakeLeft[i] ? this.flakeX[i] - this.flakeDriftSpeed[i] : this.flakeX[i] + this.flakeDriftSpeed[i];
                        // Adding the screen width before the modulo wraps a flake that drifted off
                        // the left edge back to the right. Example: x -2 with width 240 becomes
                        // 238.
                        this.flakeX[i] = (this.flakeX[i] + GameData.screenWidth) % GameData.screenWidth;
                        // A flake that has fallen past the bottom reappears at the top with a new
                        // x, direction, speeds and size.
                        if (this.flakeY[i] < GameData.screenHeight) continue;
                        this.flakeY[i] = 0;
                        this.flakeX[i] = GameUtils.nextNonNegative() % GameData.screenWidth;
                        this.flakeLeft[i] = GameUtils.nextNonNegative() % 2 == 0;
                        this.flakeDriftSpeed[i] = GameUtils.nextNonNegative() % 2 + this.windSpeed;
                        this.flakeFallSpeed[i] = 1 + GameUtils.nextNonNegative() % 2;
                        // Size 1 comes up one time in three, otherwise 0, matching the initial
                        // roll in setWeather.
                        this.flakeSize[i] = GameUtils.nextNonNegative() % 3 >= 1 ? 0 : 1;
                    }
                }
            }
        }
        this.emoteLeft.play(9, -1);
        this.emoteRight.play(1, -1);
        this.emoteLeft.draw(g, 10, GameData.canvasHeight - 2);
        this.emoteRight.draw(g, GameData.canvasWidth - 10, GameData.canvasHeight - 2);
        if (this.owner.unlockFlags[3]) {
            if (this.immune) {
                g.setColor(0);
                // Four black copies offset by one pixel outline the white text drawn last; anchor
                // 17 is MIDP HCENTER|TOP.
                g.drawString("9\u952e\u5173\u95ed\u6218\u6597\u514d\u75ab", GameData.canvasWidth / 2 + 1, GameData.canvasHeight - GameData.smallFontHeight - 2, 17);
                g.drawString("9\u952e\u5173\u95ed\u6218\u6597\u514d\u75ab", GameData.canvasWidth / 2 - 1, GameData.canvasHeight - GameData.smallFontHeight - 2, 17);
                g.drawString("9\u952e\u5173\u95ed\u6218\u6597\u514d\u75ab", GameData.canvasWidth / 2, GameData.canvasHeight - GameData.smallFontHeight - 2 + 1, 17);
                g.drawString("9\u952e\u5173\u95ed\u6218\u6597\u514d\u75ab", GameData.canvasWidth / 2, GameData.canvasHeight - GameData.smallFontHeight - 2 - 1, 17);
                g.setColor(16777215);
                g.drawString("9\u952e\u5173\u95ed\u6218\u6597\u514d\u75ab", GameData.canvasWidth / 2, GameData.canvasHeight - GameData.smallFontHeight - 2, 17);
            } else {
                g.setColor(0);
                g.drawString("9\u952e\u5f00\u542f\u6218\u6597\u514d\u75ab", GameData.canvasWidth / 2 + 1, GameData.canvasHeight - GameData.smallFontHeight - 2, 17);
                g.drawString("9\u952e\u5f00\u542f\u6218\u6597\u514d\u75ab", GameData.canvasWidth / 2 - 1, GameData.canvasHeight - GameData.smallFontHeight - 2, 17);
                g.drawString("9\u952e\u5f00\u542f\u6218\u6597\u514d\u75ab", GameData.canvasWidth / 2, GameData.canvasHeight - GameData.smallFontHeight - 2 + 1, 17);
                g.drawString("9\u952e\u5f00\u542f\u6218\u6597\u514d\u75ab", GameData.canvasWidth / 2, GameData.canvasHeight - GameData.smallFontHeight - 2 - 1, 17);
                g.setColor(16777215);
                g.drawString("9\u952e\u5f00\u542f\u6218\u6597\u514d\u75ab", GameData.canvasWidth / 2, GameData.canvasHeight - GameData.smallFontHeight - 2, 17);
            }
        }
        if (showingStory) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            g.drawString("CCCCCCCGGGGGGGGGGGGGG", 100, 100, 0);
            g.drawImage(this.storyImage, 0, 0, 0);
            // One more line shows every 20 ticks, up to four. Example: storyTimer 45 gives 45/20 =
            // 2 lines.
            for (int i = 0; i < 4 && i < this.storyTimer / 20; ++i) {
                g.setColor(0);
                g.drawString(this.storyLines[i], 15, 55 + GameData.smallFontHeight * i, 0);
                g.drawString(this.storyLines[i], 17, 55 + GameData.smallFontHeight * i, 0);
                g.drawString(this.storyLines[i], 16, 55 + GameData.smallFontHeight * i - 1, 0);
                g.drawString(this.storyLines[i], 16, 55 + GameData.smallFontHeight * i + 1, 0);
                g.setColor(16777215);
                g.drawString(this.storyLines[i], 16, 55 + GameData.smallFontHeight * i, 0);
            }
            g.setColor(16777215);
            // Appears at the same 80-tick threshold after which update and handlePointer accept a
            // skip.
            if (this.storyTimer > 80) {
                g.drawString("\u8df3\u8fc7", GameData.canvasWidth - GameData.smallFont.stringWidth("\u8df3\u8fc7"), GameData.canvasHeight - GameData.smallFontHeight, 0);
            }
        }
    }

    /**
     * Swaps the weather overlay and builds fresh particle arrays; it can be called again at any
     * time to change or clear the effect.
     */
    public final void setWeather(int weatherType, int strength, int wind) {
        // Arrays are released according to the previous weather, before the new type overwrites
        // the field.
        switch (this.weather) {
            case 1: {
                this.dropX = null;
                this.dropY = null;
                this.dropTimer = null;
                break;
            }
            case 2: {
                this.flakeX = null;
                this.flakeY = null;
                this.flakeDriftSpeed = null;
                this.flakeFallSpeed = null;
                this.flakeSize = null;
            }
        }
        this.weather = weatherType;
        this.weatherLevel = strength;
        this.windSpeed = wind;
        switch (this.weather) {
            case 1: {
                // Rain uses ten drops per strength level.
                this.particleCount = this.weatherLevel * 10;
                this.dropOffset = 10;
                // dropRange is used as a modulo divisor in paintScene, so it must stay positive:
                // |wind| up to 5 keeps it at 5 or more, while 6 would make it zero. Example: wind
                // 2 gives range 20 and streaks 10 to 29 px long.
                this.dropRange = 30 - Math.abs(this.windSpeed) * 5;
                this.dropSlant = this.windSpeed;
                this.dropX = new int[this.particleCount];
                this.dropY = new int[this.particleCount];
                this.dropTimer = new int[this.particleCount];
                for (int i = 0; i < this.particleCount; ++i) {
                    this.dropTimer[i] = GameUtils.nextNonNegative() % 3;
                }
                break;
            }
            case 2: {
                // Snow uses 64 flakes per strength level.
                this.particleCount = this.weatherLevel << 6;
                this.flakeX = new int[this.particleCount];
                this.flakeY = new int[this.particleCount];
                this.flakeLeft = new boolean[this.particleCount];
                this.flakeDriftSpeed = new int[this.particleCount];
                this.flakeFallSpeed = new int[this.particleCount];
                this.flakeSize = new int[this.particleCount];
                for (int i = 0; i < this.flakeX.length; ++i) {
                    this.flakeX[i] = GameUtils.nextNonNegative() % GameData.screenWidth;
                    this.flakeY[i] = GameUtils.nextNonNegative() % GameData.screenHeight;
                    this.flakeLeft[i] = GameUtils.random.nextInt() % 2 == 0;
                    this.flakeDriftSpeed[i] = GameUtils.nextNonNegative() % 2 + this.windSpeed;
                    this.flakeFallSpeed[i] = 1 + GameUtils.nextNonNegative() % 2;
                    // Size 1 for a roll of 0 out of 0 to 2, so about one flake in three is drawn
                    // as the larger square.
                    this.flakeSize[i] = GameUtils.nextNonNegative() % 3 < 1 ? 1 : 0;
                }
            }
        }
    }

    /**
     * Resets all progress, then loads the configured start script with the current unit and starts
     * it.
     */
    public final void startNewGame() {
        this.initLevel();
        Cache.start(Cache.load(new StringBuffer().append("/").append(GameConfig.initScript).toString(), this.units[this.currentIndex], true));
    }

    /**
     * Clears item counts, mission states, variables, cache, chest flags and money, then builds a
     * fresh party.
     */
    public final void initLevel() {
        ItemRecord item;
        int i;
        for (i = 0; i < GameData.potions.length; ++i) {
            item = GameData.potions[i];
            item.count = 0;
        }
        for (i = 0; i < GameData.equipments.length; ++i) {
            item = GameData.equipments[i];
            item.count = 0;
        }
        for (i = 0; i < GameData.throwables.length; ++i) {
            item = GameData.throwables[i];
            item.count = 0;
        }
        for (i = 0; i < GameData.specials.length; ++i) {
            item = GameData.specials[i];
            item.count = 0;
        }
        for (i = 0; i < GameData.missions.length; ++i) {
            GameData.missions[i].state = 0;
        }
        GameData.variables.clear();
        Cache.clear();
        // Replaces the whole party array; unitCount is 1, so only unit 0 is created.
        this.units = new Unit[this.unitCount];
        this.units[0] = new Unit(0, null, this.pathFinder);
        this.units[0].visible = true;
        this.units[0].setState(6);
        for (i = 0; i < this.units.length; ++i) {
            this.units[i].visible = true;
        }
        for (i = 0; i < GameData.chests.length; ++i) {
            GameData.chests[i].setOpened(false);
        }
        GameData.money = 0;
    }

    public final void showMapName() {
        GameHelper.loadMap(this.owner, GameConfig.mapName, 21, 41);
    }

    /**
     * Order is index, one visibility flag per unit, then the map; readState must consume exactly
     * this sequence.
     */
    public final void writeState(RecordWriter writer) {
        writer.writeInt(this.currentIndex);
        for (int i = 0; i < this.units.length; ++i) {
            writer.writeBoolean(this.units[i].visible);
        }
        this.world.writeState(writer);
    }

    /**
     * Assumes units already has the same length as when the state was written; otherwise the
     * boolean count and every later value shift.
     */
    public final void readState(DataInputStream reader) throws IOException {
        this.currentIndex = reader.readInt();
        for (int i = 0; i < this.units.length; ++i) {
            this.units[i].visible = reader.readBoolean();
        }
        // Rebuilds the leader chain from the restored index before the map reads its own part of
        // the stream.
        this.selectUnit(this.currentIndex);
        this.world.readState(reader);
    }

    /**
     * Every unit's next link is cleared before any is added, so no unit carries a link from an
     * earlier list into the new one.
     */
    public final void relinkUnits(ObjectList units) {
        for (int i = 0; i < this.units.length; ++i) {
            this.units[i].next = null;
        }
        for (int i = 0; i < this.units.length; ++i) {
            this.units[i].reload();
            units.add(this.units[i]);
        }
    }

    /**
     * Puts every party member on the same start position, so followers begin stacked on the
     * leader.
     */
    public final void placeUnits(int startX, int startY) {
        for (int i = 0; i < this.units.length; ++i) {
            this.units[i].setPosition(startX, startY);
        }
    }

    public final void stop() {
        this.owner.reset();
        this.world.release();
    }

    public final void start() {
        this.world.loadTileImages();
    }

    /**
     * Drops each unit's recorded trail, when present, and its sub-tile offset, leaving every unit
     * idle on its cell.
     */
    public final void clearUnitState() {
        for (int i = 0; i < this.units.length; ++i) {
            Unit u = this.units[i];
            if (u.historyX != null) {
                u.historyX.removeAllElements();
                u.historyY.removeAllElements();
            }
            u.offsetY = 0;
            u.offsetX = 0;
        }
    }

    /**
     * Only sets the flag and image; update then advances storyTimer from whatever value it holds.
     */
    public final void showStory(String filename) {
        showingStory = true;
        this.storyImage = GameUtils.loadImage(new StringBuffer().append("/").append(filename).append(".png").toString());
    }

    public final void setBattleStage(int stageIndex) {
        this.owner.battleState.setStageIndex(stageIndex);
    }

    /**
     * Touch input is translated into the same key codes the key handlers read, using the same idle
     * guard as update.
     */
    public final void handlePointer(int px, int py) {
        if (showingStory) {
            if (this.storyTimer > 80 && GameUtils.isInside(new Point2(px, py), this.buttonRects[1])) {
                GameData.setCurrentKey(-7);
            }
            return;
        }
        // Ignored while the unit is mid-step or following a path.
        if (!GameData.playerControl || this.units[this.currentIndex].offsetX != 0 || this.units[this.currentIndex].offsetY != 0 || this.units[this.currentIndex].hasPath()) {
            return;
        }
        // The checks are independent, so overlapping areas could send more than one action for a
        // single touch.
        if (GameUtils.isInside(new Point2(px, py), this.buttonRects[0])) {
            GameData.setCurrentKey(-6);
        }
        if (GameUtils.isInside(new Point2(px, py), this.buttonRects[1])) {
            GameData.setCurrentKey(-7);
        }
        if (GameUtils.isInside(new Point2(px, py), this.buttonRects[2]) && this.owner.unlockFlags[3]) {
            this.immune = !this.immune;
            if (this.immune) {
                GameHelper.queueMessage("\u6218\u6597\u514d\u75ab\u5f00", true);
            } else {
                GameHelper.queueMessage("\u6218\u6597\u514d\u75ab\u5173", true);
            }
        }
    }

    static {
        showingStory = false;
    }
}
