/*
 * Central game controller: it holds one object per screen, switches between them with switchState,
 * and per frame runs tick for input and logic and drawContent for painting. drawContent paints the
 * active screen and then layers shared overlays over it: the battle letterbox, dialog boxes typed
 * out one character per frame, choice menus, scrolling credits, timed queued messages, flashes,
 * shake offsets and transition wipes. A pause notice or a loading screen replaces all of that.
 * tick first handles the order screen opened by showAd, then pause, then any open modal overlay,
 * and only then lets the active screen update through updateState. Much of the state it reads and
 * resets lives in static GameData fields, and six unlock flags persist in a record store.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends KeyInputBase {

    /**
     * Set in the constructor only after the splash state has been started, so it holds its earlier
     * value (null on first construction) while that start runs.
     */
    public static GameCanvas instance;
    public static Canvas2 app;
    public BattleScene playState;
    public BattleScreen battleState;
    public Cache autoState;
    public MenuScreen splashState;
    private GameMenuScreen optionsState;
    private MainMenuScreen characterMenuState;
    public SaveManager saveManager;
    public ShopScreen shopState;
    public Scene sceneState;
    public MusicPlayer musicPlayer;
    public static Animation portraitSprite;
    public static int specialId;
    private Screen2 currentState;
    private Screen2 previousState;
    public int targetLeft;
    public int targetTop;
    public int targetRight = GameData.screenWidth;
    public int targetBottom = GameData.screenHeight;
    public int left;
    public int top;
    public int right = GameData.screenWidth;
    public int bottom = GameData.screenHeight;
    /**
     * Number of frames left to shake; drawContent counts it down by one per frame.
     */
    public static int shakeFrames = 0;
    /**
     * Mode 1 also shifts the screen horizontally; any other value shakes vertically only.
     */
    public static byte shakeMode;
    /**
     * Vertical offset passed to g.translate. Tracing from 0 in mode 1 it cycles -2, 0, -2, 0; in
     * other modes it cycles -2, 0, 2, 0, -2, because rising only turns back on once the value goes
     * above 0.
     */
    private int shakeAmount;
    private int shakeOffset;
    private boolean shakeRising = true;
    private boolean shakeFlip = true;
    /**
     * While positive, even counts fill the screen with flashColor and odd counts fill it with
     * white, so the screen alternates between the two.
     */
    public static int flashFrames;
    public static int flashColor;
    /**
     * A value of 100 means no loading screen; anything lower makes drawContent show only the
     * loading screen.
     */
    public static int loadProgress = 100;
    /**
     * Ceiling for loadProgress: progress climbs one percent per frame until it reaches this value,
     * and the loading screen is drawn only while it is still climbing.
     */
    public static int loadTarget = 0;
    private Animation loadingAnim;
    private int tipIndex = 0;
    private String[] tips = {"如果敌人实在打不过，回去练练级再战", "锦衣卫是靠头脑的，多用点包裹里的暗器吧", "怒气需要你攻击敌人或者敌人攻击你才会有 效果显著 注意使用", "打boss之后要存档 不然也许就没机会存了", "板砖需要购买 右键即可 请放心使用"};
    /**
     * Lines of the current loading tip as split by wrapText, drawn under the percentage.
     */
    private Vector wrappedLines = new Vector();
    private int previousStateId;
    private int currentStateId;
    private boolean hideBackground;
    /**
     * Tiles for transition 3: each cell is one particleSize square of a snapshot of the new
     * screen, with its own velocity.
     */
    private Bounds[][] particleGrid;
    private Image particleImage;
    private int particleSize = 24;
    private boolean transitionActive;
    /**
     * Side of each black square in transition 0; it shrinks from 40 to 0.
     */
    private int squareSize;
    /**
     * Angle in degrees of each of the five black sectors in transitions 1 and 100.
     */
    private int arcSize;
    private int transitionType;
    private static int margin = 5;
    /**
     * Height of the bottom text bar: three small-font lines plus a margin above and below.
     */
    private static int bottomBarHeight = (GameData.smallFontHeight * 3) + (margin << 1);
    public static int sidePadding = 25;
    /**
     * Pixels the credits move per scroll step; tick sets it to 2 when any non-back key is pressed
     * during credits.
     */
    private int scrollStep = 1;
    private int scrollCounter;
    /**
     * The credits move once every scrollPeriod frames, so with 2 they move every other frame.
     */
    private int scrollPeriod = 2;
    public Animation skipSprite;
    private int pendingCount = 0;
    /**
     * Index of the first dialog line on the current page; tick advances it by linesPerPage.
     */
    private int firstLine;
    /**
     * Dialog lines per page. drawMenu sets it to the full prompt length for one call and then puts
     * it back to 2.
     */
    private static int linesPerPage = 2;
    /**
     * Number of characters the typewriter shows on the current page; drawTypewriter adds one per
     * frame and tick sets it to 0 or to the full page length.
     */
    public static int charsShown;
    private Canvas2 gameDisplay;
    private boolean paused;
    private int pointerX;
    private int pointerY;
    private int releaseX;
    private int releaseY;
    /**
     * Two rectangles as four coordinates each; onPointerReleased checks only the second one.
     */
    private int[][] touchArea = {{0, 301, 30, 320}, {200, 295, 238, 320}};
    /**
     * Six persistent flags stored in the "lj" record store by saveUnlocks and read back by
     * loadUnlocks.
     */
    public boolean[] unlockFlags = new boolean[6];
    private OrderCanvas adScreen;
    private boolean adOpen = false;
    /**
     * False while the order screen is open, which stops pause() from pausing.
     */
    private boolean canUpdate = true;
    /**
     * Which order showAd opened; tick uses it to choose what to apply when a result arrives.
     */
    private int adIndex;

    public GameCanvas() {
        splashState = new MenuScreen(this);
        optionsState = new GameMenuScreen(this);
        characterMenuState = new MainMenuScreen(this);
        playState = new BattleScene(this);
        battleState = new BattleScreen(this);
        saveManager = new SaveManager(this);
        shopState = new ShopScreen(this);
        sceneState = new Scene(this);
        // Every screen object must exist before switchState runs, because switchState compares
        // previousState with them and calls start and stop on them.
        autoState = new Cache(this);
        saveManager.listeners.addElement(playState);
        saveManager.listeners.addElement(battleState);
        switchState(1, -1);

        instance = this;
        // Math.abs keeps the index in 0..tips.length-1, since Java's % keeps the sign of a
        // negative nextInt.
        tipIndex = Math.abs(GameUtils.random.nextInt() % tips.length);
        wrapText(tips[tipIndex], (GameData.viewWidth - 30));
        loadUnlocks();

    }

    /**
     * Renders one frame. It also steps the shake, loading, letterbox, credits scroll, typewriter,
     * message queue, flash and transition counters, so each call advances those effects by one
     * frame.
     */
    public final void drawContent(Graphics g) {
        g.setFont(GameData.smallFont);
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        // While paused only the pause notice and the back label are drawn, and every animation
        // counter below stays frozen.
        if (paused) {
            g.setColor(0xFFFFFF);
            g.drawString("暂停中。。", GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("返回", GameData.screenWidth - 2, GameData.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }
        if (shakeFrames > 0) {
            shakeFrames--;
            if (shakeRising) {
                if ((shakeAmount -= 2) < 0) {
                    shakeRising = false;
                    shakeFlip = !shakeFlip;
                }
            } else if (((shakeAmount += 2) >= 0 && shakeMode == 1) || shakeAmount > 0) {
                shakeRising = true;
            }
            // Outside mode 1 shakeOffset is never updated here, so the horizontal offset keeps
            // whatever value it last had.
            if (shakeMode == 1) {
                if (shakeFlip) {
                    shakeOffset = shakeRising ? shakeAmount : -shakeAmount;
                } else {
                    shakeOffset = shakeRising ? -shakeAmount : shakeAmount;
                }
            }
            g.translate(shakeOffset, shakeAmount);
        }
        // Once progress reaches loadTarget but is still under 100, this branch draws nothing and
        // returns, leaving the screen black until loadTarget is raised.
        if (loadProgress < 100) {
            if (loadProgress < loadTarget) {
                loadProgress++;
                if (loadingAnim == null) {
                    loadingAnim = new Animation("/N00");
                }
                loadingAnim.setFrame(7, -1);
                // The sprite moves across in step with progress; for example at 50% on a
                // 240-pixel-wide screen it is drawn at x = 120.
                loadingAnim.draw(g, (loadProgress * GameData.screenWidth) / 100, GameData.screenHeight - 50);
                g.setColor(0xFFFFFF);
                Painter.drawText(g, "载入中" + loadProgress + "%", (GameData.screenWidth >> 1), ((GameData.screenHeight >> 1) - 20), Graphics.HCENTER | Graphics.BASELINE);
                for (int i = 0; i < wrappedLines.size(); i++) {
                    Painter.drawText(g, (String) wrappedLines.elementAt(i), GameData.screenWidth >> 1,
                            (GameData.screenHeight >> 1) + 10 + (i * GameData.smallFontHeight), Graphics.HCENTER | Graphics.BASELINE);
                }
                // Reaching 100 ends loading: a new tip is wrapped for next time, loadTarget is
                // reset, and the sprite is released so the next load creates it again.
                if (loadProgress == 100) {
                    tipIndex = Math.abs(GameUtils.random.nextInt() % tips.length);
                    wrapText(tips[tipIndex], (GameData.viewWidth - 30));
                    loadTarget = 0;
                    loadingAnim.release();
                    loadingAnim = null;
                }
            }
            return;
        }
        if (!hideBackground) {
            currentState.render(g);
        }
        // The letterbox is drawn only over battle scenes. Each drawLetterbox call moves every edge
        // one pixel toward its target, so calling it twice moves them two pixels per frame.
        if (currentState instanceof BattleScene) {
            drawLetterbox(g);
            drawLetterbox(g);
        }
        if (GameData.dialogShowing) {
            if (portraitSprite != null) {
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                // Portrait placement: with specialId 999 it is drawn at x = screenWidth - 120 (on
                // the right); otherwise the two halves cancel and it is drawn at x = 120.
                if (specialId == 999) {
                    portraitSprite.draw(g, (GameData.screenWidth / 2) +
                            ((GameData.screenWidth / 2) - 120),
                            GameData.screenHeight - 100 - bottomBarHeight + 10);
                } else {
                    portraitSprite.draw(g, (GameData.screenWidth / 2) -
                            ((GameData.screenWidth / 2) - 120),
                            GameData.screenHeight - 100 - bottomBarHeight + 10);

                }
            }
            int panelTop = GameData.screenHeight - bottomBarHeight;
            // Rounds the panel width down to a multiple of 18 and centres it; for example a
            // 240-pixel screen gives width 234 and panelX 3.
            int panelX = (GameData.screenWidth - (GameData.screenWidth / 18 * 18)) / 2;
            UiRenderer.drawSmallGridPanelClipped(g, panelX, panelTop - 8, GameData.screenWidth / 18 * 18, GameData.viewHeight - panelTop + 8);
            drawTypewriter(g, sidePadding, panelTop + margin);
        } else if (GameData.pauseRequested) {
            Painter.fillPanel(g, Painter.borderLight, Painter.borderDark, 0, GameData.screenHeight - 60, GameData.screenWidth, bottomBarHeight, 0x391511);
            drawTypewriter(g, sidePadding, GameData.screenHeight - bottomBarHeight + margin);
            Painter.drawText(g, GameData.message, sidePadding, GameData.screenHeight - margin, Graphics.BOTTOM | Graphics.LEFT);
            Painter.drawText(g, GameData.title, GameData.screenWidth - sidePadding, GameData.screenHeight - margin, Graphics.RIGHT | Graphics.BOTTOM);
        } else if (GameData.choiceShowing) {
            drawMenu(g);
        } else if (GameData.splashShowing) {
            g.setColor(0);
            g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            drawSkipScreen(g);
        }
        if (currentState instanceof BattleScene) {
            for (int i = 0; i < GameData.overlays.size(); i++) {
                ((Actor) GameData.overlays.elementAt(i)).draw(g, 0, 0);
            }
        }
        // Runs the message queue: if nothing is showing, the next queued event is taken; if the
        // shown one has outlived its messageDuration it is replaced, or the flag is cleared when
        // the queue is empty; otherwise it is drawn.
        if (!GameData.messageShowing) {
            if (GameData.messageQueue.size() > 0) {
                playNextEvent();
            }
        } else if ((System.currentTimeMillis() - GameData.messageShownAt) > GameData.messageDuration) {
            playNextEvent();
        } else {
            GameData.currentMessage.drawText(g);
        }
        if (flashFrames > 0) {
            if (flashFrames % 2 == 0) {
                g.setColor(flashColor);
            } else {
                g.setColor(0xFFFFFF);
            }
            g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            flashFrames--;
        }
        // The transition is drawn last, so it covers everything including the overlays.
        if (transitionActive) {
            drawTransition(g);
        }

    }

    /**
     * Puts the letterbox edges and their targets back to the full screen at once, without the
     * one-pixel-per-frame animation.
     */
    public final void reset() {
        left = 0;
        top = 0;
        targetTop = 0;
        targetLeft = 0;
        targetRight = right = GameData.screenWidth;
        targetBottom = bottom = GameData.screenHeight;
    }

    /**
     * Moves each letterbox edge one pixel toward its target and then fills the black bars outside
     * the rectangle left..right, top..bottom. The side bars span only the height between top and
     * bottom so they do not overlap the top and bottom bars.
     */
    private void drawLetterbox(Graphics g) {
        if (left < targetLeft) {
            left++;
        } else if (left > targetLeft) {
            left--;
        }
        if (right > targetRight) {
            right--;
        } else if (right < targetRight) {
            right++;
        }
        if (top < targetTop) {
            top++;
        } else if (top > targetTop) {
            top--;
        }
        if (bottom > targetBottom) {
            bottom--;
        } else if (bottom < targetBottom) {
            bottom++;
        }
        g.setColor(0);
        if (top > 0) {
            g.fillRect(0, 0, GameData.screenWidth, top);
        }
        if (GameData.screenHeight - bottom > 0) {
            g.fillRect(0, bottom, GameData.screenWidth, GameData.screenHeight - bottom);
        }
        if (bottom - top > 0) {
            g.fillRect(0, top, left, bottom - top);
        }
        if (((bottom - top) > 0) && (GameData.screenWidth - right) > 0) {
            g.fillRect(right, top, GameData.screenWidth - right, bottom - top);
        }
    }

    /**
     * Pops the oldest queued event and makes it the current message, timing it from now; with an
     * empty queue it just marks no message showing.
     */
    public static void playNextEvent() {
        if (GameData.messageQueue.size() == 0) {
            GameData.messageShowing = false;
            return;
        }
        GameData.messageShowing = true;
        SoundEvent nextEvent = (SoundEvent) GameData.messageQueue.elementAt(0);
        GameData.messageDuration = nextEvent.displayTime;
        GameData.currentMessage = nextEvent;
        // Removes the first equal element. That is the one just read unless an earlier equal
        // element was queued before it.
        GameData.messageQueue.removeElement(nextEvent);
        GameData.messageShownAt = System.currentTimeMillis();
    }

    /**
     * Drops every pending message and hides the current one; switchState calls it so messages do
     * not carry over to the next screen.
     */
    public static void clearEvents() {
        GameData.messageQueue.removeAllElements();
        GameData.messageShowing = false;
    }

    /**
     * Splits text into wrappedLines, treating '|' as a forced line break that is itself dropped.
     * Width is checked before a character is added, so a line can exceed maxWidth - 25 by one
     * character. Empty text yields a single empty line.
     */
    private void wrapText(String text, int maxWidth) {
        wrappedLines.removeAllElements();
        StringBuffer currentLine = new StringBuffer();
        for (int j = 0; j < text.length(); j++) {
            if (GameData.smallFont.stringWidth(currentLine.toString()) <= maxWidth - 25 &&
                    text.charAt(j) != ('|')) {
                currentLine.append(text.charAt(j));
                continue;
            }
            wrappedLines.addElement(currentLine.toString());
            currentLine.delete(0, currentLine.toString().length());
            if (text.charAt(j) != ('|')) {
                currentLine.append(text.charAt(j));
            }
        }
        wrappedLines.addElement(currentLine.toString());
    }

    /**
     * Makes stateId the active screen and decides whether the old screen is stopped, the new one
     * started, and the music restarted. Overlay screens such as the options, shop and character
     * menu leave the play state running underneath. An id with no case keeps currentState as it
     * was, so that screen is stopped and started again.
     */
    public final void switchState(int stateId, int transition) {
        previousStateId = currentStateId;
        previousState = currentState;
        currentStateId = stateId;
        clearEvents();
        boolean leaving = true;
        boolean entering = true;
        boolean playMusic = true;
        switch (stateId) {
            case 1:
                currentState = splashState;
                break;
            case 2:
                currentState = playState;
                // Returning to play from play itself, or from a scene that did not load a new map,
                // neither stops nor restarts anything, so the play state keeps its progress.
                if (previousState != null) {
                    if (previousState.equals(playState) ||
                            (previousState.equals(sceneState) &&
                            !sceneState.newMap)) {
                        leaving = false;
                        entering = false;
                    }
                    if (previousState.equals(characterMenuState) || previousState.equals(optionsState)) {
                        playMusic = false;
                    }
                }
                break;
            case 4:
                currentState = optionsState;
                leaving = false;
                playMusic = false;
                break;
            case 5:
                currentState = shopState;
                leaving = false;
                playMusic = false;
                // Unlike the other overlay screens, the shop is always started again on entry.
                entering = true;
                break;
            case 6:
                currentState = characterMenuState;
                leaving = false;
                playMusic = false;
                break;
            case 7:
                currentState = sceneState;
                if (!sceneState.newMap) {
                    playMusic = false;
                    leaving = false;
                }
                break;
            case 10:
                currentState = battleState;
                leaving = false;
                break;
        }
        if (previousState != null && leaving) {
            previousState.stop();
        }
        if (currentState != null && entering) {
            currentState.start();
        }
        // -1 means no transition. The setup below picks the starting size: 40 for the squares, 72
        // for the shrinking sectors, 0 for the growing sectors.
        if (transition != -1) {
            switch (transitionType = transition) {
                case 0:
                    squareSize = 40;
                    break;
                case 1:
                    arcSize = 72;
                    break;
                case 100:
                    arcSize = 0;
                    break;
                case 3:
                    particleGrid = new Bounds[GameData.screenWidth / particleSize][GameData.screenHeight / particleSize];
                    for (int i = 0; i < particleGrid.length; i++) {
                        for (int j = 0; j < particleGrid[i].length; j++) {
                            particleGrid[i][j] = new Bounds();
                            (particleGrid[i][j]).x = particleSize * i;
                            (particleGrid[i][j]).y = particleSize * j;
                            (particleGrid[i][j]).dx = GameUtils.random.nextInt() % 10 - 5;
                            (particleGrid[i][j]).dy = GameUtils.random.nextInt() % 10 - 5;
                        }
                    }
                    particleImage = Image.createImage(GameData.screenWidth, GameData.screenHeight);
                    // Draws a full frame of the new state, which has already been started above,
                    // into the snapshot that the tiles are cut from. This call also steps the
                    // per-frame counters once.
                    drawContent(particleImage.getGraphics());
                    break;
            }
            transitionActive = true;
        }
        // Music is restarted only if sound is on, and the track is chosen from the new
        // currentStateId.
        if (playMusic && GameData.soundOn) {
            restartMusic();
        }
        // Clears pending keys so a key pressed on the old screen does not act on the new one.
        clearKeys();
    }

    public final void switchToPrevious(int transition) {
        switchState(previousStateId, transition);
    }

    public final void startMusic() {
        restartMusic();
    }

    public final void stopMusic() {
        releaseMusic();
    }

    /**
     * Also switches sound off, so later switchState calls will not restart music until
     * restartMusic turns it back on.
     */
    public final void releaseMusic() {
        GameData.soundOn = false;
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    public final void setHideBackground(boolean hide) {
        hideBackground = hide;
    }

    /**
     * Turns sound on and replaces any current player with a fresh one for the active state's
     * track. While paused, the player is created but only started when tick unpauses.
     */
    public final void restartMusic() {
        GameData.soundOn = true;
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        musicPlayer = MusicPlayer.forTrack(currentStateId);
        if (musicPlayer != null && !paused) {
            musicPlayer.play();
        }
    }

    /**
     * Advances and draws one frame of the active transition. Squares take 20 frames and sectors
     * take 24 frames before transitionActive is cleared, and updateState blocks screen updates
     * until then.
     */
    private void drawTransition(Graphics g) {
        switch (transitionType) {
            case 0:
                if (squareSize > 0) {
                    squareSize -= 2;
                } else {
                    transitionActive = false;
                }
                g.setColor(0);
                for (int i = 0; i < GameData.screenWidth / 40 + 1; i++) {
                    for (int j = 0; j < GameData.screenHeight / 40 + 1; j++) {
                        // Each square is centred in its 40-pixel cell: the offset (40 - size) / 2
                        // grows as the square shrinks, for example size 20 gives offset 10.
                        g.fillRect(i * 40 + (40 - squareSize >> 1), j * 40 + (40 - squareSize >> 1), squareSize, squareSize);
                    }
                }
                break;
            case 1:
                if (arcSize > 0) {
                    arcSize -= 3;
                } else {
                    transitionActive = false;
                }
                g.setColor(0);
                int x = (GameData.screenWidth - 640) >> 1;
                int y = (GameData.screenHeight - 640) >> 1;
                for (int i = 0; i < 5; i++) {
                    // The start angle moves by the same amount the sector shrinks, so each of the
                    // five 72-degree sectors keeps its end edge at 162 + i*72 and shrinks toward
                    // it.
                    g.fillArc(x, y, 640, 640, 162 - arcSize + i * 72, arcSize);
                }
                break;
            case 100:
                if (arcSize < 72) {
                    arcSize += 3;
                } else {
                    transitionActive = false;
                }
                g.setColor(0);
                x = (GameData.screenWidth - 640) >> 1;
                y = (GameData.screenHeight - 640) >> 1;
                for (int i = 0; i < 5; i++) {
                    // Sectors grow from a fixed start at 90 + i*72 until the five of them, at 72
                    // degrees each, fill the whole 640-pixel circle.
                    g.fillArc(x, y, 640, 640, 90 + i * 72, arcSize);
                }
                break;
            case 2:
            case 3:
                int minY = Integer.MAX_VALUE;
                for (int i = 0; i < particleGrid.length; i++) {
                    for (int j = 0; j < particleGrid[i].length; j++) {
                        Bounds particle = particleGrid[i][j];
                        g.setClip(particle.x, particle.y, particleSize, particleSize);
                        // The image is offset by the tile's travel from its home cell, so each
                        // clipped tile keeps showing its own part of the snapshot as it moves.
                        g.drawImage(particleImage, particleGrid[i][j].x - particleSize * i, particleGrid[i][j].y - particleSize * j, Graphics.TOP | Graphics.LEFT);
                        particle.x += particle.dx;
                        particle.y += particle.dy;
                        // Gravity: dy grows by one per frame, so every tile ends up falling even
                        // if it started moving up.
                        particle.dy++;
                        minY = Math.min(particle.y, minY);
                    }
                }
                // The transition ends only when the highest tile is below the screen bottom,
                // meaning all tiles have fallen off. The grid and snapshot are then dropped.
                if (minY > GameData.screenHeight) {
                    transitionActive = false;
                    particleImage = null;
                    for (int i = 0; i < particleGrid.length; i++) {
                        for (int j = 0; j < particleGrid[i].length; j++) {
                            particleGrid[i][j] = null;
                        }
                    }

                }
                break;
        }
    }

    /**
     * Draws a centred panel three quarters of the screen wide that is tall enough for the prompt
     * lines, the options and one spare line. The prompt is typed out and the options are listed
     * under it, with the selected one in red.
     */
    private void drawMenu(Graphics g) {
        int base = (GameData.dialogLines.length + GameData.choiceOptions.length + 1) * GameData.smallFontHeight;
        Painter.fillPanel(g, Painter.borderLight, Painter.borderDark, GameData.screenWidth >> 3,
                GameData.screenHeight - base >> 1,
                (GameData.screenWidth >> 2) * 3, base, 0x391511);
        // Swapping linesPerPage makes the typewriter show the whole prompt in one page; it must be
        // set back to 2 for normal dialogs.
        linesPerPage = GameData.dialogLines.length;
        drawTypewriter(g, (GameData.screenWidth >> 3) + sidePadding,
                (GameData.screenHeight - base >> 1) + margin);
        linesPerPage = 2;
        for (int i = 0; i < GameData.choiceOptions.length; i++) {
            // The selection is stored in the variable named by Constants.varNames[2]; tick changes
            // it with up and down.
            if (GameHelper.lookupEntry(Constants.varNames[2]).getValue() == i) {
                g.setColor(0xFF0000);
            } else {
                g.setColor(0xFFFFFF);
            }
            Painter.drawText(g, GameData.choiceOptions[i], GameData.screenWidth >> 2,
                    (GameData.screenHeight - base >> 1) +
                    GameData.smallFontHeight / 2 +
                    ((GameData.dialogLines.length + i) * GameData.smallFontHeight), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the scrolling credits and skip label. Only lines whose top lies strictly inside the
     * screen are drawn, and the overlay closes itself once the last line has scrolled above the
     * top.
     */
    private void drawSkipScreen(Graphics g) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < GameData.dialogLines.length; i++) {
            if ((GameData.splashY + (i * g.getFont().getHeight())) > 0 &&
                    GameData.splashY + (i * g
                    .getFont().getHeight()) < GameData.screenHeight) {
                Painter.drawText(g, GameData.dialogLines[i], GameData.splashX,
                        GameData.splashY + (i * g.getFont()
                        .getHeight()), Graphics.TOP | Graphics.LEFT);
            }
        }
        if (skipSprite != null) {
            skipSprite.setFrame(0, -1);
            skipSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        }
        // Counts frames modulo scrollPeriod so the text moves only on every scrollPeriod-th frame.
        scrollCounter = (scrollCounter + 1) % scrollPeriod;
        if (scrollCounter == 0) {
            GameData.splashY -= scrollStep;
        }
        if (GameData.splashY + (GameData.dialogLines.length * g.getFont().getHeight()) < 0) {
            closeSkip();
        }
        g.setColor(0xFFFFFF);
        Painter.drawText(g, "跳过", GameData.screenWidth, GameData.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private void closeSkip() {
        GameData.splashShowing = false;
        if (skipSprite != null) {
            skipSprite.release();
            skipSprite = null;
        }
    }

    /**
     * Reveals one more character per call. total starts as the character offset of firstLine
     * within the whole dialog, so the colour changes in dialogColorStarts, which are offsets
     * across all lines, apply correctly on later pages. Drawing stops when drawn reaches
     * charsShown, or after linesPerPage lines.
     */
    private void drawTypewriter(Graphics g, int x, int y) {
        charsShown++;
        g.setColor(0xFFFFFF);
        int cursorX = x;
        int cursorY = y;
        int lineHeight = g.getFont().getHeight();
        int total = 0;
        int drawn = 0;
        for (int i = 0; i < firstLine; i++) {
            total += GameData.dialogLines[i].length();
        }
        // Picks the colour already in force at the page start. The first start greater than total
        // is found and the colour before it is used; for example with starts {0, 10, 25} and total
        // 12 this is colour 1. Past the last start the last colour is used.
        if (total <= GameData.dialogColorStarts[GameData.dialogColorStarts.length - 1]) {
            for (int i = 0; i < GameData.dialogColorStarts.length; i++) {
                if (total < GameData.dialogColorStarts[i]) {
                    g.setColor(GameData.dialogColors[i - 1]);
                    break;
                }
            }
        } else {
            g.setColor(GameData.dialogColors[GameData.dialogColorStarts.length - 1]);
        }
        for (int i = firstLine; i < GameData.dialogLines.length && i < firstLine + linesPerPage; i++) {
            for (int j = 0; j < GameData.dialogLines[i].length(); j++) {
                for (int k = 0; k < GameData.dialogColorStarts.length; k++) {
                    // Switches colour exactly at each boundary offset as the characters are drawn.
                    if (total == GameData.dialogColorStarts[k]) {
                        g.setColor(GameData.dialogColors[k]);
                        break;
                    }
                }
                char c;
                g.drawChar(c = GameData.dialogLines[i].charAt(j), cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
                cursorX += g.getFont().charWidth(c);
                total++;
                drawn++;
                if (drawn == charsShown) {
                    return;
                }
            }
            cursorX = x;
            cursorY += lineHeight;
        }
    }

    /**
     * Per-frame logic. The order screen is handled first and returns early, then pause, then the
     * modal overlays. Only when no overlay is open does the auto script run, and in every case
     * after that updateState runs.
     */
    public final void tick() {
        // 订购界面打开时，处理订购结果
        if (adOpen) {
            // -1 keeps waiting. Results 0, 1, 3 and 4 close the order screen, and for order 0 they
            // put the play state into state 3. Results 2 and 5 apply the grant for adIndex, and
            // the flag or save changes below happen only in that branch.
            switch (OrderCanvas.resultLevel) {
                case -1:
                    break;
                case 0:
                case 1:
                case 3:
                case 4:
                    switch (adIndex) {
                        case 0:
                            playState.state = 3;
                            break;
                    }
                    adOpen = false;
                    adScreen = null;
                    canUpdate = true;
                    break;
                case 2:
                case 5:
                    switch (adIndex) {
                        case 0:
                            unlockFlags[0] = true;
                            saveUnlocks();
                            saveManager.save(2);
                            break;
                        case 1:
                            battleState.state = 24;
                            break;
                        case 2:
                            // The three equipment items 3, 7 and 11 are added once, and items 28
                            // to 31 are added three times each.
                            GameData.itemBag.add(GameData.equipmentItems[3]);
                            GameData.itemBag.add(GameData.equipmentItems[7]);
                            GameData.itemBag.add(GameData.equipmentItems[11]);
                            GameData.itemBag.add(GameData.equipmentItems[28]);
                            GameData.itemBag.add(GameData.equipmentItems[29]);
                            GameData.itemBag.add(GameData.equipmentItems[30]);
                            GameData.itemBag.add(GameData.equipmentItems[31]);
                            GameData.itemBag.add(GameData.equipmentItems[28]);
                            GameData.itemBag.add(GameData.equipmentItems[29]);
                            GameData.itemBag.add(GameData.equipmentItems[30]);
                            GameData.itemBag.add(GameData.equipmentItems[31]);
                            GameData.itemBag.add(GameData.equipmentItems[28]);
                            GameData.itemBag.add(GameData.equipmentItems[29]);
                            GameData.itemBag.add(GameData.equipmentItems[30]);
                            GameData.itemBag.add(GameData.equipmentItems[31]);
                            unlockFlags[2] = true;
                            saveUnlocks();
                            saveManager.save(2);
                            break;
                        case 3:
                            unlockFlags[3] = true;
                            saveUnlocks();
                            break;
                        case 4:
                            GameData.money += 20000;
                            saveManager.save(2);
                            break;
                        case 5:
                            // Experience goes only to heroes whose inParty entry is 1.
                            for (int i = 0; i < GameData.inParty.length; i++) {
                                if (GameData.inParty[i] == 1) {
                                    GameData.heroes[i].addExp(10000);
                                }
                            }
                            saveManager.save(2);
                            break;
                    }
                    adOpen = false;
                    adScreen = null;
                    canUpdate = true;
                    break;
            }
            return;
        }

        // While paused, only the back key is checked; it resumes music if sound is on and clears
        // keys so the press does not reach the screen.
        if (paused) {
            if (GameData.isBackKey()) {
                paused = false;
                if (GameData.soundOn && (musicPlayer != null)) {
                    musicPlayer.play();
                }
                clearKeys();
            }
            return;
        }
        if (BattleScene.showingStory || GameData.dialogShowing || GameData.choiceShowing || GameData.splashShowing) {
            if (GameData.dialogShowing) {
                if (GameData.isFireKey()) {
                    // The length counted is the first two lines of the page regardless of
                    // linesPerPage. The first press finishes typing the page, the next press
                    // advances a page or, on the last page, closes the dialog and releases the
                    // portrait.
                    int length = GameData.dialogLines[firstLine].length();
                    if (GameData.dialogLines.length > firstLine + 1) {
                        length += GameData.dialogLines[firstLine + 1].length();
                    }
                    if (charsShown < length) {
                        charsShown = length;
                    } else if (firstLine + linesPerPage >= GameData.dialogLines.length) {
                        firstLine = 0;
                        if (portraitSprite != null) {
                            portraitSprite.release();
                            portraitSprite = null;
                        }
                        GameData.dialogShowing = false;
                    } else {
                        charsShown = 0;
                        firstLine += linesPerPage;
                    }
                } else if (GameData.isBackKey()) {
                    firstLine = 0;
                    if (portraitSprite != null) {
                        portraitSprite.release();
                        portraitSprite = null;
                    }
                    GameData.dialogShowing = false;
                }
            } else if (GameData.splashShowing) {
                if (GameData.isBackKey()) {
                    closeSkip();
                } else {
                    scrollStep = 2;
                }
            } else if (GameData.choiceShowing) {
                // Up and down wrap around the options; for example with 3 options, up from 0 gives
                // (0 + 3 - 1) % 3 = 2.
                Selector selector = GameHelper.lookupEntry(Constants.varNames[2]);
                if (GameData.isUpKey()) {
                    selector.setValue((selector.getValue() + GameData.choiceOptions.length - 1) % GameData.choiceOptions.length);
                } else if (GameData.isDownKey()) {
                    selector.setValue((selector.getValue() + GameData.choiceOptions.length + 1) % GameData.choiceOptions.length);
                } else if (GameData.isFireKey()) {
                    GameData.choiceShowing = false;
                }
            }
            // While a story is showing keys are left in place, so the state update after this can
            // still read them.
            if (!BattleScene.showingStory) {
                clearKeys();
            }
        } else {
            // The auto script runs only on the play state and only when no message is visibly on
            // screen.
            if ((!GameData.messageShowing || !GameData.currentMessage.visible) &&
                    currentState.equals(playState)) {
                autoState.update();
            }
        }
        updateState();
    }

    /**
     * Does nothing while loading or during a transition. A visible message also blocks the screen:
     * fire or confirm skips to the next queued message and clears keys.
     */
    public final void updateState() {
        if (loadProgress >= 100 && !transitionActive) {
            if ((GameData.messageShowing && GameData.currentMessage.visible)) {
                if (GameData.isFireKey() || GameData.isConfirmKey()) {
                    playNextEvent();
                    clearKeys();
                }
                return;
            }
            if (!transitionActive) {
                currentState.update();
            }
        }
    }

    public final void onKey(int key) {
        super.onKey(key);
    }

    public final void flushDisplay() {
        gameDisplay.flush();
    }

    public final void attach(Canvas2 canvas) {
        gameDisplay = app = canvas;
    }

    public final void repaintNow() {
        gameDisplay.repaint();
        gameDisplay.serviceRepaints();
    }

    /**
     * Ignored while the order screen is open, because canUpdate is false then.
     */
    public final void pause() {
        if (canUpdate) {
            paused = true;
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        }
    }

    public final void onPointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        System.out.println("{" + releaseX + "," + releaseY + "," + pointerX + "," + pointerY + "}");
    }

    public final void onPointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    public final void onPointerReleased(int x, int y) {
        releaseX = x;
        releaseY = y;
        pointerX = x;
        pointerY = y;
        // While paused, a release inside the second touchArea rectangle feeds key -7, which tick
        // then checks as the back key to resume. The release is still passed on to the active
        // screen.
        if (paused && GameUtils.isInside(new Point2(x, y), touchArea[1])) {
            GameData.setCurrentKey(-7);
        }
        currentState.handlePointer(x, y);
    }

    /**
     * Reads the six flags from record 1 of the "lj" store, creating the store if needed. An empty
     * store sets all flags false, and on any exception the flags keep their current values.
     */
    private void loadUnlocks() {
        try {
            DataInputStream dataInputStream = null;
            RecordStore recordStore = RecordStore.openRecordStore("lj", true);
            if (recordStore.getNumRecords() == 0) {
                for (int i = 0; i < unlockFlags.length; i++) {
                    unlockFlags[i] = false;
                }
            } else {
                byte[] bytearray = new byte[recordStore.getRecordSize(1)];
                recordStore.getRecord(1, bytearray, 0);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytearray);
                dataInputStream = new DataInputStream(bais);
                for (int i = 0; i < unlockFlags.length; i++) {
                    unlockFlags[i] = dataInputStream.readBoolean();
                }
                dataInputStream.close();
                bais.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store without creating it, relying on loadUnlocks in the constructor having
     * created it. Record ids in a record store start at 1, so the first addRecord creates record 1
     * and later saves overwrite it.
     */
    private void saveUnlocks() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("lj", false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(baos);
            for (int i = 0; i < unlockFlags.length; i++) {
                dataOutputStream.writeBoolean(unlockFlags[i]);
            }
            byte[] alby = baos.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(alby, 0, alby.length);
            } else {
                recordStore.setRecord(1, alby, 0, alby.length);
            }
            dataOutputStream.close();
            baos.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records which order is open, shows a new OrderCanvas in place of the game display, and sets
     * adOpen and canUpdate so tick only polls OrderCanvas.resultLevel until a result arrives.
     */
    public final void showAd(int aIndex) {
        adIndex = aIndex;
        adScreen = new OrderCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, aIndex, AdData.counts[aIndex], AdData.prompts[aIndex], 1, 0);
        adOpen = true;
        canUpdate = false;
        MainLet.instance.display.setCurrent(adScreen);
        adScreen.start2();
    }
}
