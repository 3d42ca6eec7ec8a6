/*
 * Runs a turn-based battle: start() loads images and music and builds both sides, update()
 * advances an integer state machine once per frame, and render() draws the scene and the overlay
 * for the current state. Every unit lives in one Vector, with friendly units first (indices 0 to
 * playerUnitCount-1) and enemies after them, and all targeting, death and victory loops rely on
 * that split. Each turn starts in state 17, where action counters count down. A friendly turn then
 * passes through status ticks, the command menu, lists, target choice and animation states, while
 * an enemy turn picks its action automatically. Damage is applied on animation hit frames and
 * shown as queued effects, and many steps wait for the effects Vector to empty, so
 * removeFinishedEffects must run every frame. A tutorial mode steers menus and choices through
 * tutorialStep and tutorialSubStep.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen implementation driven from outside through start, update, render, handlePointer and
 * release. start() must run before update or render, because it builds the units and loads every
 * image that render dereferences.
 */
public final class BattleScreen implements Screen2 {
    /**
     * Current battle state code, read by update(), render() and handlePointer(). The field starts
     * at 0, but setupBattle overwrites it with 17, so the first battle frame runs the
     * action-counter countdown rather than the menu.
     */
    public int state = 0;

    /**
     * Helper created in the constructor and linked back to this screen. update() calls its
     * endBattle() and gameOver() when a battle finishes.
     */
    private UiRenderer actionHandler;

    /**
     * Shared source for enemy counts, enemy ids, targets, escape rolls, damage jitter and drop
     * rolls. nextInt() % n can be negative, so callers either wrap it in Math.abs or retry until
     * the result is non-negative.
     */
    private Random random = new Random();

    // 当前参战单位列表
    private Vector units = new Vector();

    // 战斗特效
    private Vector effects = new Vector();

    // 每一帧可绘制的对象排序用
    private Vector drawables = new Vector();

    /**
     * Unit whose turn it is. State 17 picks it when its counter drops below zero, and the status
     * ticks, menus, action states and drawUnitBars(type 0) all work on it.
     */
    private BattleUnit currentUnit;
    /**
     * Unit under the target cursor, or the unit the enemy AI chose. For all-target actions it only
     * anchors the pointer and the bars; enemy all-target skills set it to units[0].
     */
    private BattleUnit targetUnit;

    /**
     * Number of friendly units. addUnit keeps them at the head of units, so this is also the index
     * of the first enemy, and every loop adds it to an enemy-relative index.
     */
    private int playerUnitCount = 0;
    /**
     * Number of enemies stored after the friendly block. Victory, targeting and death checks loop
     * over exactly this many entries, starting at playerUnitCount.
     */
    private int enemyUnitCount = 0;

    // 敌方选择攻击目标时使用的下标
    private int enemyTargetIndex = 0;

    /**
     * Target cursor relative to the side being chosen; enemy lookups add playerUnitCount. Before a
     * forward search it is set to -1, so the first increment lands on index 0, which finds the
     * first living unit.
     */
    private int targetIndex = 0;

    // 0 选择敌方目标，1 选择己方目标
    private int selectMode = 0;

    /**
     * Screen positions indexed [side][count-1][slot]{x, y}. Side 0 has layouts for 1 to 3 friendly
     * units and side 1 has layouts for 1 to 5 enemies. Within this class only the all-enemy cast
     * reads it, using the y of the one-enemy layout as the effect's vertical anchor.
     */
    public static int[][][][] spawnPositions = {
            {
                    // 己方 1人
                    {{193, 256}},
                    // 己方 2人
                    {{193, 201}, {188, 276}},
                    // 己方 3人
                    {{196, 185}, {182, 230}, {194, 280}}},
            {
                    // 敌方 1个
                    {{33, 233}},
                    // 敌方 2个
                    {{42, 202}, {30, 275}},
                    // 敌方 3个
                    {{29, 176}, {44, 228}, {24, 270}},
                    // 敌方 4个
                    {{29, 176}, {65, 176}, {29, 270}, {65, 270}},
                    // 敌方 5个
                    {{44, 228}, {29, 176}, {65, 176}, {29, 270}, {65, 270}}}};

    /**
     * {x, y, w, h} of the portrait area in drawUnitBars. The portrait for typeIndex t is clipped
     * from hud_portraits at x = w * t, so for t = 2 the clip starts at 212.
     */
    private int[] panelBounds = {4, 220, 106, 100};
    /**
     * Top-left corners for hudImages 0 to 3. Index 0 is the banner that drawMessageBox draws, 1
     * and 2 are the menu backdrops drawn in state 1, and 3 is the plate under the bars, whose
     * corner is also the origin of hpBarRects.
     */
    private int[][] hudPositions = {{5, 7}, {73, 55}, {59, 96}, {46, 267}};
    /**
     * Six command slots indexed by menuSelection. Slot 4 sits above slot 1, slot 5 above slot 4,
     * slot 3 below slot 1, and slots 0 to 2 form a row, which is the layout the arrow-key logic in
     * handleCommandInput follows.
     */
    private int[][] menuPositions = {{58, 138}, {100, 138}, {143, 138}, {100, 180}, {100, 96}, {98, 57}};
    /**
     * Rows of {x, y, w, h} for the HP, MP and rage bars, as offsets from hudPositions[3]. The fill
     * width is w scaled by the current/max ratio; for example, hp 30 with a maximum of 60 gives 73
     * * 30 / 60 = 36 pixels.
     */
    private int[][] hpBarRects = {{69, 9, 73, 5}, {69, 26, 73, 5}, {69, 43, 73, 5}};
    /**
     * Large panel shared by the skill, item and shop views. messageBoxRect and listPanelRect are
     * offsets from its corner, and drawSideArrows pins its two buttons to its bottom edge.
     */
    private int[] commandPanelRect = {21, 48, 196, 252};
    private int[] skillPanelRect = {92, 57, 54, 31};
    /**
     * Container of the item and shop grids. Cell, status-strip and description positions are
     * offsets from its corner; its inner rounded frame is inset by 14 and 7 pixels.
     */
    private int[] infoPanelRect = {46, 66, 152, 198};
    /**
     * Offsets of the four visible skill rows inside commandPanelRect. Row r shows
     * listItems[listScroll + r] when that index exists.
     */
    private int[][] skillSlotOffsets = {{11, 42}, {11, 74}, {11, 106}, {11, 138}};
    private int[] skillSlotSize = {178, 24};
    /**
     * Description box inside commandPanelRect. Its width of 180 is also the wrap width that skills
     * and items pass to layoutDescription.
     */
    private int[] messageBoxRect = {8, 170, 180, 48};
    /**
     * Rectangle for the progress bar that the item view draws, with "无道具", when the inventory is
     * empty.
     */
    private int[] listPanelRect = {127, 15, 4, 78};
    /**
     * Strip inside infoPanelRect where scrollText scrolls as a marquee, clipped 9 pixels in from
     * each side and 3 from the top and bottom.
     */
    private int[] statusPanelRect = {5, 174, 143, 23};
    /**
     * First grid cell {x, y, w, h} relative to infoPanelRect. Cell (col, row) sits at x + col * (w
     * + cellGap), y + row * (h + cellGap); for example, column 2 starts at 21 + 2 * 28 = 77.
     */
    private int[] itemCellRect = {21, 15, 24, 24};
    private int cellGap = 4;
    /**
     * Frame of the quantity dialog drawn while buyMode is true. This and the next four rects use
     * absolute screen coordinates rather than panel offsets.
     */
    private int[] shopPanelBounds = {37, 94, 171, 108};
    private int[] buyButtonRect = {45, 102, 156, 64};
    private int[] buyLabelRect = {49, 103, 147, 23};
    private int[] buyCountRect = {99, 129, 50, 10};
    private int[] buyTotalRect = {94, 145, 64, 14};

    /**
     * Two pointer images loaded in start(). Render draws index 0 centred 45 pixels above a
     * friendly unit and index 1 to the right of an enemy target.
     */
    private Image[] battleIcons;
    private Image hud_portraits;
    /**
     * Background picked by stageIndex when start() runs. render draws it first every frame, and
     * again during skill animations.
     */
    private Image battleBg;
    /**
     * Static digit image pair loaded by start() and set to null by release() together with the
     * instance images.
     */
    static Image[] digitImages;

    /**
     * Canvas passed to the constructor; command slot 5 calls its showAd(1).
     */
    private GameCanvas game;

    /**
     * When true, initBattle builds the fight from battleData and tutorialFlag instead of from the
     * party and random enemies. It is cleared on use, so the following battle falls back to the
     * random setup unless it is set again.
     */
    public boolean pendingLoad = false;

    /**
     * Comma-separated integers: friendly count, friendly ids, enemy count, enemy ids. For example,
     * "2,0,1,3,5,5,6" gives friends {0,1} and enemies {5,5,6}.
     */
    public String battleData;

    /**
     * Read only while pendingLoad is set, and it must be non-null then. "T" marks a boss battle,
     * "Y" turns the tutorial on, and any other value gives neither.
     */
    public String tutorialFlag;

    private boolean tutorialActive = false;

    /**
     * Tutorial stage from 0 to 6. Each stage forces a menu slot in state 0, draws a blinking
     * circle or frame, and rejects choices other than the one it teaches.
     */
    private int tutorialStep = 0;
    /**
     * Counts confirmations inside one tutorial stage. The first confirm on the right item or skill
     * only shows an explanation and increments this; the next confirm actually uses the item or
     * skill. In the shop it counts completed purchases.
     */
    private int tutorialSubStep = 0;

    // 当前战斗的背景图
    private int stageIndex = 0;
    public int battleLevel = 0;

    /**
     * Music created in start() and released in release(), which therefore needs start() to have
     * run first.
     */
    private MusicPlayer bgmTrack;
    /**
     * Seven HUD images: 0 is the banner, 1 to 2 are menu backdrops, 3 is the bar plate, 4 holds
     * the bar fills in 5-pixel rows, 5 holds the menu icons in 23-pixel columns, and 6 holds the
     * slot highlights.
     */
    private Image[] hudImages;
    /**
     * Strip of 23-pixel item icons. An item with iconIndex n is clipped from x = (n - 1) * 23, so
     * iconIndex 1 starts at 0.
     */
    private Image iconSheet;
    private Image pointerArrowImage;
    private Image coinIcon;
    private Image sideArrows;
    private Image smallPortraits;

    /**
     * Copied from the loaded battle's "T" flag. If the party is wiped, a boss battle restores the
     * party and ends the battle instead of calling gameOver.
     */
    private boolean bossMode = false;
    private int effectTimer = 0;
    /**
     * Sub-step of state 22: 0 adds a buff effect, 1 waits for effects to clear, and 2 picks the
     * cast animation. It is reset to 0 whenever state 22 or 23 finishes.
     */
    private int castStep = 0;
    /**
     * One flag per target of a magic-category skill. States 20 and 21 apply one target's hit on
     * each frame with no effects playing, so the hits land one after another.
     */
    private boolean[] hitApplied;
    /**
     * Sub-step of the start-of-turn status handling in states 18 and 19. Every exit path resets it
     * to 0 so the next turn starts from the poison check.
     */
    private int turnStep = 0;
    private boolean escapeSucceeded = false;
    /**
     * Marks that the current blocking message came from an escape attempt. When it is confirmed,
     * update() ends the battle if escapeSucceeded is set, and otherwise calls
     * currentUnit.endTurn().
     */
    private boolean escapeAttempted = false;
    /**
     * Two pages of victory text built by settleBattle: [0] holds experience and level-ups, [1]
     * holds drops and money. State 10 shows page 0 first and page 1 after one confirm.
     */
    private StringBuffer[] resultTexts = new StringBuffer[2];
    /**
     * New ItemBag on every victory that collects only the drops rolled in settleBattle, so page 1
     * can list them apart from the main bag.
     */
    private ItemBag loot;
    private int resultPage = 0;
    /**
     * While true, update() does nothing but wait for confirm, handlePointer ignores taps, and
     * render draws the layoutMessage dialog over everything else.
     */
    private boolean messageBlocking = false;
    /**
     * Frames the top banner stays visible. showMessage sets it to 20 and drawMessageBox decrements
     * it once per render, hiding the text once it drops below 0.
     */
    private int messageTimer = 10;
    private Vector dialogLines;
    /**
     * Banner text. showMessage clears it before adding a line, so it holds at most one message and
     * a new one replaces the old.
     */
    private Vector bannerLines = new Vector();
    /**
     * For each visible dialog character, the last color-code character that came right before it
     * (zero when none did). drawTextBox changes the pen color only when a slot holds a character
     * that ColorCodes recognizes.
     */
    private char[] colorMarks;
    /**
     * Running index into colorMarks while drawing. It counts characters across all lines, so it
     * must restart at 0 each time the box is drawn.
     */
    private int charCursor = 0;
    /**
     * Dialog box position, centred on the screen by layoutMessage from the computed width and
     * height.
     */
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Cycles 1, 2, 0, 1, ... before each hit, so successive damage numbers shift by 0, +15 and -15
     * pixels through hitOffsets and do not stack on one spot.
     */
    private int hitOffsetIndex = 0;
    private int[] hitOffsets = {-1, 0, 1};
    /**
     * Set when a magic-category cast starts its full-screen flash. Render then draws only the
     * effects on black, and once the effects are empty the action code clears this and sets the
     * caster's animState to 7.
     */
    private boolean magicEffectPending = false;
    /**
     * Wrapped lines of the skill, item or shop description, filled by layoutDescription.
     */
    private Vector descLines = new Vector();
    /**
     * Unwrapped description text. The item view scrolls it in one line by drawing it twice side by
     * side.
     */
    private String scrollText;
    /**
     * Marquee offset, moved 2 pixels left per render and reset to 0 once a full text width has
     * passed.
     */
    private int scrollX = 0;
    /**
     * Pixel height of the shop description, never less than 64. Above 64, the shop view scrolls it
     * vertically through scrollY.
     */
    private int scrollHeight = 0;
    private int scrollY = 0;
    // 0 敌方全灭，1 己方全灭
    private int battleOutcome = 0;

    // 普攻前的等待计数
    private int waitCounterA = 0;
    private int waitCounterB = 0;

    private boolean shakeActive = false;
    private int shakeTimer = 0;
    /**
     * Offset of the coin icon inside the shop status strip; moneyRect places the money box in the
     * same strip.
     */
    private int[] coinIconOffset = {21, 4};
    private int[] moneyRect = {53, 4, 64, 14};
    /**
     * In the shop, true while the quantity dialog is open. Up and down then change buyQuantity
     * instead of moving the grid cursor, and taps use shopTouchRegions.
     */
    private boolean buyMode = false;
    /**
     * Quantity in the buy dialog, kept between 0 and 99. buyTotal is recomputed as quantity times
     * price on every up or down press.
     */
    private int buyQuantity;
    private int buyTotal;
    /**
     * Which 20-entry page (4 columns by 5 rows) the item or shop grid shows, covering entries
     * pageIndex * 20 to pageIndex * 20 + 19.
     */
    private int pageIndex;
    /**
     * Number of pages, computed as size / 20 + 1 minus one when size is an exact multiple of 20.
     * For example, 20 entries give 1 page, 21 give 2 and 0 give 0.
     */
    private int pageCount;
    private static int shakeOffsetX = 0;
    private static int shakeOffsetY = 0;
    /**
     * Offsets added to unit positions when pointer icons are drawn over units.
     */
    static int cameraX = 0;
    static int cameraY = 0;

    /**
     * Index into listItems of the highlighted entry. In the grids it moves by 1 sideways and by 4
     * vertically; in the skill list it moves by 1.
     */
    private int listCursor = 0;
    /**
     * Visible row count passed to the empty-inventory progress bar.
     */
    private int scrollRows = 3;
    /**
     * Index of the skill drawn in the top skill slot; handleSkillInput shifts it to follow
     * listCursor.
     */
    private int listScroll = 0;
    /**
     * Its contents depend on the state: ItemDef skills in 11 and 14, PendingMessage inventory
     * slots in 12 and 15, and GameObject goods in 13. Each handler casts accordingly, so every
     * entry into those states reloads it.
     */
    private Vector listItems;
    /**
     * Skill in use. Besides the list highlight, the action code reads its icon to spawn cast
     * effects, chooseEnemyAction sets it for enemy casts, and state 3 reads its name for the
     * message.
     */
    private ItemDef selectedSkill;
    /**
     * Inventory slot under the cursor; its object field is the item. Using an item removes that
     * object from GameData.itemBag.
     */
    private PendingMessage selectedItem;
    private GameObject selectedShopItem;
    /**
     * Highlighted command slot from 0 to 5, matching menuPositions. Each friendly turn resets it
     * to 1, and tutorial stages force the slot they teach.
     */
    private int menuSelection = 0;
    /**
     * Incremented by the menu and list renders. blinkCounter % 4 < 2 shows tutorial highlights on
     * two frames out of every four.
     */
    private int blinkCounter = 0;
    /**
     * Scratch list filled and emptied inside removeFinishedEffects, so effects are not removed
     * while effects is still being iterated.
     */
    private Vector finishedEffects = new Vector();

    /**
     * Tap rectangles checked with GameUtils.isInside in handlePointer. A hit on region 0 sets key
     * -6, and a hit on region 1 or 2 sets key -7.
     */
    private int[][] touchRegions = {
            {25, 274, 72, 299},
            {172, 275, 218, 298},
            {222, 300, 240, 320}
    };
    /**
     * Tap rectangles used instead of touchRegions while the shop's buy dialog is open.
     */
    private int[][] shopTouchRegions = {
            {39, 177, 85, 199},
            {153, 180, 206, 201}
    };

    /**
     * Creates the UiRenderer helper and links it back through its battleScreen field. No assets or
     * units exist until start() runs.
     */
    public BattleScreen(GameCanvas game) {
        actionHandler = new UiRenderer();
        this.game = game;
        actionHandler.battleScreen = this;
    }

    /**
     * Builds the id lists for both sides and passes them to setupBattle. A pending load parses
     * battleData; otherwise friendly ids are the GameData.inParty slots set to 1, and the enemies
     * are rolled at random.
     */
    private void initBattle() {
        String[] parts;

        // Cleared first so that a random battle never keeps a tutorial flag from an earlier loaded
        // battle.
        tutorialActive = false;
        if (pendingLoad) {
            pendingLoad = false;
            boolean bossFlag = false;
            // Only exact matches count; a null tutorialFlag would throw here, so whoever sets
            // pendingLoad must set this as well.
            if (tutorialFlag.equals("T")) {
                bossFlag = true;
            }

            if (tutorialFlag.equals("Y")) {
                tutorialActive = true;
                tutorialStep = 0;
            } else {
                tutorialActive = false;
            }

            // Integer.valueOf throws NumberFormatException on any token that is not an integer, so
            // battleData must hold only comma-separated numbers.
            int[] values = new int[(parts = GameUtils.split(battleData, ",")).length];

            for (int iTemp = 0; iTemp < parts.length; iTemp++) {
                values[iTemp] = Integer.valueOf(parts[iTemp]);
            }

            // values[0] is the friendly count. The enemy count follows right after the friendly
            // ids at values[friendlyCount + 1], and the enemy ids start one index later.
            int[] friendlyIds = new int[values[0]];

            for (int iTemp = 0; iTemp < friendlyIds.length; iTemp++) {
                friendlyIds[iTemp] = values[iTemp + 1];
            }

            int[] enemyIds = new int[values[friendlyIds.length + 1]];

            for (int iTemp = 0; iTemp < enemyIds.length; iTemp++) {
                enemyIds[iTemp] = values[friendlyIds.length + 1 + 1 + iTemp];
            }

            // A loaded battle returns here and skips the random setup below.
            setupBattle(friendlyIds, enemyIds, bossFlag);
            return;
        }

        // 初始化战斗
        int partySize = 0;

        // Two passes over inParty: the first counts the flagged slots to size the array, and the
        // second fills it with the slot indices. For example, {1,0,1} gives {0,2}.
        for (int iTemp = 0; iTemp < GameData.inParty.length; iTemp++) {
            if (GameData.inParty[iTemp] == 1) {
                partySize++;
            }
        }

        int[] friendlyIds = new int[partySize];
        int slot = 0;

        for (int iTemp = 0; iTemp < GameData.inParty.length; iTemp++) {
            if (GameData.inParty[iTemp] == 1) {
                friendlyIds[slot] = iTemp;
                slot++;
            }
        }

        // 战斗等级，取决于玩家的等级
        int level = 2;

        // Only the lead hero's level matters. Below 10 the level is 1 (1 to 3 enemies); any other
        // level leaves it at 2 (five enemies).
        if (GameData.heroes[0].level < 10) {
            level = 1;
        } else if (GameData.heroes[0].level > 30) {
            level = 2;
        }

        // 生成敌人数量
        int iTemp;
        // Math.abs(nextInt() % 3) is 0 to 2, so a level-1 battle has 1 to 3 enemies.
        if (level == 1) {
            iTemp = 1 + Math.abs(random.nextInt() % 3);
        } else {
            iTemp = 5;
        }

        int[] enemyIds = new int[iTemp];

        for (iTemp = 0; iTemp < enemyIds.length; iTemp++) {
            int enemyId;
            // nextInt() % 2 gives -1, 0 or 1. The loop retries the negative result, so each enemy
            // id is 0 or 1 with about equal odds.
            do {
                enemyId = this.random.nextInt() % 2;
            } while (enemyId < 0);

            enemyIds[iTemp] = enemyId;
        }

        // Random battles never enable boss handling.
        setupBattle(friendlyIds, enemyIds, false);
    }

    /**
     * 战斗单位初始化
     */
    private void setupBattle(int[] friendlyIds, int[] enemyIds, boolean bossFlag) {
        // Both counters restart at zero because addUnit increments them while placing units. The
        // units Vector itself is emptied by release(), not here.
        this.playerUnitCount = 0;
        this.enemyUnitCount = 0;

        for (int iTemp = 0; iTemp < friendlyIds.length; iTemp++) {
            // The slot index counts down while addUnit inserts at the front, so friendly units end
            // up in slot order. For example, ids {0,2} give units[0] = id 2 in slot 0 and units[1]
            // = id 0 in slot 1.
            BattleUnit newUnit = new BattleUnit(0, friendlyIds[iTemp], friendlyIds.length, friendlyIds.length - 1 - iTemp);
            // In the tutorial, every unit on both sides gets autoControl and immune set.
            if (tutorialActive) {
                newUnit.autoControl = true;
                newUnit.immune = true;
            }
            addUnit(newUnit);
        }

        for (int iTemp = 0; iTemp < enemyIds.length; iTemp++) {
            // Enemies are appended in list order with slot = index, so units[playerUnitCount + i]
            // is enemy i.
            BattleUnit newUnit = new BattleUnit(1, enemyIds[iTemp], enemyIds.length, iTemp);
            if (tutorialActive) {
                newUnit.autoControl = true;
                newUnit.immune = true;
            }
            addUnit(newUnit);
        }

        // State 17 starts the counter race. currentUnit gets units[0] so it is non-null before the
        // first actor is chosen; units.elementAt(0) throws if both id lists are empty.
        this.state = 17;
        this.currentUnit = (BattleUnit) this.units.elementAt(0);
        this.bossMode = bossFlag;
    }

    // 添加一个单位到数组的开头或末尾
    private void addUnit(BattleUnit unitToAdd) {
        // Friendly units go to index 0 and enemies to the end, which keeps the friendly block
        // first, as every index calculation in this class requires.
        if (unitToAdd.side == 0) {
            this.playerUnitCount++;
            this.units.insertElementAt(unitToAdd, 0);
            return;
        }

        this.enemyUnitCount++;
        this.units.addElement(unitToAdd);
    }

    /**
     * One frame: a blocking message takes the input; otherwise the state switch advances the
     * battle. Afterwards, effects are aged and pruned, the draw list is rebuilt in layer and y
     * order, and a repaint is requested.
     */
    public final void update() {
        // While a dialog blocks, only confirm matters. It dismisses the dialog and, after an
        // escape attempt, ends the battle or the turn.
        if (messageBlocking) {
            if (GameData.confirmPressed()) {
                if (escapeAttempted) {
                    escapeAttempted = false;
                    if (escapeSucceeded) {
                        actionHandler.endBattle();
                    } else {
                        currentUnit.endTurn();
                    }
                }
                messageBlocking = false;
            }
        } else {
            switch (this.state) {
                case 0:
                    // State 0 always moves on to the command menu. In the tutorial, stages 0 to 4
                    // and 6 preselect the slot they teach, queue a hint and set autoControl on the
                    // unit; stage 5 changes nothing here.
                    this.state = 1;
                    // 新手教程提示
                    if (tutorialActive && tutorialStep == 0) {
                        menuSelection = 3;
                        GameHelper.queueMessage("请选择'物'", true);
                        currentUnit.autoControl = true;
                        break;
                    }
                    if (tutorialActive && tutorialStep == 1) {
                        menuSelection = 3;
                        GameHelper.queueMessage("请选择'物'", true);
                        currentUnit.autoControl = true;
                        break;
                    }
                    if (tutorialActive && tutorialStep == 2) {
                        menuSelection = 3;
                        GameHelper.queueMessage("请选择'物'", true);
                        currentUnit.autoControl = true;
                        break;
                    }
                    if (tutorialActive && tutorialStep == 3) {
                        menuSelection = 0;
                        GameHelper.queueMessage("请选择'招'", true);
                        currentUnit.autoControl = true;
                        break;
                    }
                    if (tutorialActive && tutorialStep == 4) {
                        menuSelection = 4;
                        GameHelper.queueMessage("请选择'商'", true);
                        currentUnit.autoControl = true;
                        break;
                    }
                    if (tutorialActive && tutorialStep == 6) {
                        menuSelection = 2;
                        GameHelper.queueMessage("请选择'逃'", true);
                        currentUnit.autoControl = true;
                    }
                    break;
                // States 1 and 2 simply route key input to the menu and target handlers.
                case 1:
                    handleCommandInput();
                    break;
                case 2:
                    handleTargetInput();
                    break;
                // Reached from state 22 on a friendly turn. An attack idles three frames, waits
                // three more, then announces itself; a magic skill starts its flash and waits in
                // state 4; any other skill announces itself and, when its duration is 1, removes
                // selectedItem's object from the bag.
                case 3:
                    if (currentUnit.actionType == 0) {
                        if (waitCounterA <= 2) {
                            currentUnit.idleTick();
                            waitCounterA++;
                            break;
                        }
                        // For example, with both counters at 0, frames 1 to 3 idle, frames 4 and 5
                        // only count, and frame 6 shows the message and resets both counters.
                        waitCounterB++;
                        if (waitCounterB <= 2) {
                            break;
                        }
                        showMessage(new StringBuffer().append(currentUnit.stats.name).append("攻击").toString(), 0, false);
                        waitCounterB = 0;
                        waitCounterA = 0;
                    } else {
                        if (currentUnit.pendingSkill.category == 1) {
                            showMessage(new StringBuffer().append(currentUnit.stats.name).append("用魔法")
                                    .append(selectedSkill.name).toString(), 0, false);
                            // The flash is only started when flashShown is false, and this path
                            // breaks without calling finishAction; the animation states move the
                            // caster on later.
                            if (!currentUnit.flashShown) {
                                magicEffectPending = true;
                                this.state = 4;
                                // Full-canvas flash centred on the canvas. While
                                // magicEffectPending is true, render draws only effects over
                                // black.
                                BattleEffect flash = new BattleEffect(0, 0, GameData.canvasWidth / 2, GameData.canvasHeight / 2, 0, "M05");
                                flash.play(0, 0);
                                effects.addElement(flash);
                            }
                            break;
                        }
                        showMessage(new StringBuffer().append(currentUnit.stats.name).append("用魔法")
                                .append(selectedSkill.name).toString(), 0, false);
                        if (currentUnit.pendingSkill.duration == 1) {
                            GameData.itemBag.removeItem(selectedItem.object);
                        }
                    }
                    // Attacks and non-magic skills reach here, finish the action and hand over to
                    // state 4 for hit resolution.
                    currentUnit.finishAction();
                    this.state = 4;
                    break;
                case 4:
                    updatePlayerAction();
                    break;
                // States 5 and 6 are the enemy turn: one pass-through frame, then the AI chooses.
                case 5:
                    this.state = 6;
                    break;
                case 6:
                    chooseEnemyAction();
                    break;
                // The enemy action starts, then state 23 picks its animation.
                case 7:
                    currentUnit.startAction();
                    this.state = 23;
                    break;
                // Enemy counterpart of state 3 without messages: magic starts the flash, other
                // skills finish at once, and attacks use the same three-plus-three frame delay.
                case 8:
                    if (currentUnit.actionType == 1 && currentUnit.pendingSkill.category == 1) {
                        if (!currentUnit.flashShown) {
                            magicEffectPending = true;
                            this.state = 9;
                            BattleEffect flash = new BattleEffect(0, 0, GameData.canvasWidth / 2, GameData.canvasHeight / 2, 0, "M05");
                            flash.play(0, 0);
                            effects.addElement(flash);
                        }
                        break;
                    }
                    if (currentUnit.actionType == 1) {
                        currentUnit.finishAction();
                        this.state = 9;
                        break;
                    }
                    if (waitCounterA > 2) {
                        waitCounterB++;
                        if (waitCounterB > 2) {
                            waitCounterB = 0;
                            waitCounterA = 0;
                            currentUnit.finishAction();
                            this.state = 9;
                        }
                        break;
                    }
                    currentUnit.idleTick();
                    waitCounterA++;
                    break;
                case 9:
                    updateEnemyAction();
                    break;
                // Results screen: the first confirm swaps the dialog to the drops and money page,
                // and the second ends the battle.
                case 10:
                    if (GameData.confirmPressed()) {
                        if (resultPage == 0) {
                            resultPage = 1;
                            layoutMessage(resultTexts[1].toString(), GameData.screenWidth - 50);
                            break;
                        }
                        actionHandler.endBattle();
                    }
                    break;
                case 11:
                case 14:
                    handleSkillInput();
                    break;
                case 12:
                    handleItemInput();
                    break;
                case 13:
                    handleShopInput();
                    break;
                // Checks first for a wiped side. Victory settles rewards and shows results; a
                // defeat calls gameOver, unless it is a boss battle, which restores the party and
                // ends the battle.
                case 17:
                    if (allUnitsDone()) {
                        if (battleOutcome == 0) {
                            settleBattle();
                            this.state = 10;
                            break;
                        }
                        if (!bossMode) {
                            actionHandler.gameOver();
                            break;
                        }
                        resetUnits();
                        actionHandler.endBattle();
                        break;
                    }
                    // 行动条计数，先归零的单位行动
                    for (int i = 0; i < units.size(); i++) {
                        BattleUnit unit;
                        // Each living unit's counter goes down by one per frame. The first unit to
                        // go below 0 gets the turn and its counter is reset; units after it in the
                        // list are not decremented this frame because the loop breaks.
                        if (!(unit = (BattleUnit) units.elementAt(i)).dead) {
                            unit.actionCounter--;
                            // For example, actionMax 3 makes the counter run 3, 2, 1, 0, -1, so
                            // the unit acts on every fourth uncontested tick.
                            if (unit.actionCounter < 0) {
                                unit.actionCounter = unit.actionMax;
                                currentUnit = unit;
                                // A friendly turn defaults the menu to slot 1 and runs status
                                // ticks in state 18 first.
                                if (currentUnit.side == 0) {
                                    showMessage("我方行动", 0, false);
                                    this.state = 18;
                                    menuSelection = 1;
                                    break;
                                }
                                showMessage("敌方行动", 0, false);
                                this.state = 19;
                                break;
                            }
                        }
                    }
                    break;
                // Friendly start of turn, stepped by turnStep: 0 applies poison, 1 waits for
                // effects, 2 applies regeneration, 3 waits again, and 4 opens the menu. Step 5
                // returns to state 17 when poison killed the unit.
                case 18:
                    switch (turnStep) {
                        case 0:
                            currentUnit.updateStatus();
                            if (currentUnit.poisoned) {
                                showMessage(new StringBuffer().append(currentUnit.displayName).append("中毒").toString(), 0,
                                        false);
                                // Poison takes 10% of current hp with integer division. For
                                // example, hp 45 loses 4, and below hp 10 it loses nothing. hp is
                                // clamped at 0.
                                int damage = currentUnit.stats.hp * 10 / 100;
                                int hitX = currentUnit.getHitX();
                                BattleEffect number = new BattleEffect(1, 0 - damage, hitX, currentUnit.getHitY() + 1, 0, "");
                                effects.addElement(number);
                                currentUnit.stats.hp -= damage;
                                if (currentUnit.stats.hp < 0) {
                                    currentUnit.stats.hp = 0;
                                }
                            }
                            // Only a unit still above 0 hp goes on; otherwise it is marked dead
                            // with animState 4 and the turn skips the menu.
                            if (currentUnit.stats.hp > 0) {
                                turnStep = 1;
                                break;
                            }
                            currentUnit.dead = true;
                            currentUnit.animState = 4;
                            turnStep = 5;
                            break;
                        case 1:
                            if (effects.size() == 0) {
                                turnStep = 2;
                            }
                            break;
                        case 2:
                            if (currentUnit.regenerating) {
                                showMessage("腊肉神功增加生命", 0, false);
                                // Regeneration adds 15% of current hp, capped at maxHp +
                                // hpBonus(). For example, hp 100 gains 15.
                                int heal = currentUnit.stats.hp * 15 / 100;
                                int hitX = currentUnit.getHitX();
                                BattleEffect number = new BattleEffect(1, heal, hitX, currentUnit.getHitY() + 1, 0, "");
                                effects.addElement(number);
                                currentUnit.stats.hp += heal;
                                if (currentUnit.stats.hp > currentUnit.stats.maxHp + currentUnit.stats.hpBonus()) {
                                    currentUnit.stats.hp = currentUnit.stats.maxHp + currentUnit.stats.hpBonus();
                                }
                            }
                            turnStep = 3;
                            break;
                        case 3:
                            if (effects.size() == 0) {
                                turnStep = 4;
                            }
                            break;
                        case 4:
                            turnStep = 0;
                            this.state = 0;
                            break;
                        case 5:
                            turnStep = 0;
                            this.state = 17;
                            break;
                        default:
                            break;
                    }
                    break;
                // Enemy start of turn, with the same step layout as state 18 but no separate death
                // step; step 3 decides whether the enemy acts.
                case 19:
                    switch (turnStep) {
                        case 0:
                            currentUnit.updateStatus();
                            if (currentUnit.poisoned) {
                                showMessage("敌人中毒", 0, false);
                                int damage;
                                // Enemy poison is 1 + 10% of hp, plus -1, 0 or 1 when that is
                                // above 1. For example, hp 50 gives 6 and then 5 to 7; hp 5 gives
                                // exactly 1.
                                if ((damage = 1 + currentUnit.stats.hp * 10 / 100) > 1) {
                                    damage += random.nextInt() % 2;
                                }
                                BattleEffect number = new BattleEffect(1, -damage, currentUnit.getHitX(), currentUnit.getHitY() + 1, 0, "");
                                effects.addElement(number);
                                // Besides the number, a kind 4 effect with value 10 is added 20
                                // pixels right of and 18 pixels below the hit point.
                                BattleEffect poison = new BattleEffect(4, -damage, currentUnit.getHitX() + 20, currentUnit.getHitY() + 18, 10, "");
                                effects.addElement(poison);
                                currentUnit.stats.hp -= damage;
                                if (currentUnit.stats.hp <= 0 && !currentUnit.dead) {
                                    currentUnit.dead = true;
                                    currentUnit.animState = 4;
                                }
                            }
                            turnStep = 1;
                            break;
                        case 1:
                            if (effects.size() == 0) {
                                turnStep = 2;
                            }
                            break;
                        case 2:
                            if (currentUnit.regenerating) {
                                showMessage("腊肉神功增加生命", 0, false);
                                int heal = currentUnit.stats.hp * 15 / 100;
                                int hitX = currentUnit.getHitX();
                                BattleEffect number = new BattleEffect(1, heal, hitX, currentUnit.getHitY() + 1, 0, "");
                                effects.addElement(number);
                                currentUnit.stats.hp += heal;
                                if (currentUnit.stats.hp > currentUnit.stats.maxHp + currentUnit.stats.hpBonus()) {
                                    currentUnit.stats.hp = currentUnit.stats.maxHp + currentUnit.stats.hpBonus();
                                }
                            }
                            turnStep = 3;
                            break;
                        // Once the effects clear, a living enemy that is not confused goes on to
                        // choose an action through state 5; otherwise the turn goes straight back
                        // to state 17.
                        case 3:
                            if (effects.size() == 0) {
                                turnStep = 0;
                                if (!currentUnit.dead && !currentUnit.confused) {
                                    this.state = 5;
                                } else {
                                    this.state = 17;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 20:
                    applyPlayerSkillHits();
                    break;
                case 21:
                    applyEnemySkillHits();
                    break;
                // Friendly pre-action, stepped by castStep: an optional buff effect while
                // attacking is set, a wait for effects to clear, then the cast animation, and
                // finally state 3.
                case 22:
                    switch (castStep) {
                        case 0:
                            if (currentUnit.attacking) {
                                BattleEffect buff = new BattleEffect(4, -1, currentUnit.x, currentUnit.y, currentUnit.hintIndex, null);
                                effects.addElement(buff);
                            }
                            castStep = 1;
                            break;
                        case 1:
                            if (effects.size() == 0) {
                                castStep = 2;
                            }
                            break;
                        case 2:
                            // Animations are chosen only for enemy-targeted skills: category 1
                            // uses 6, category 0 with duration 0 uses 2, and other category 0 or
                            // category 2 skills use 8 with castAnim = rank. Ally-targeted skills
                            // keep their current animState.
                            if (selectMode == 0 && currentUnit.actionType == 1) {
                                if (currentUnit.pendingSkill.category == 1) {
                                    currentUnit.animState = 6;
                                } else if (currentUnit.pendingSkill.category == 0) {
                                    if (currentUnit.pendingSkill.duration == 0) {
                                        currentUnit.animState = 2;
                                    } else if (currentUnit.pendingSkill.name.equals("五毒功")) {
                                        currentUnit.animState = 8;
                                        currentUnit.castAnim = currentUnit.pendingSkill.rank;
                                    } else {
                                        currentUnit.animState = 8;
                                        currentUnit.castAnim = currentUnit.pendingSkill.rank;
                                    }
                                } else if (currentUnit.pendingSkill.category == 2) {
                                    currentUnit.animState = 8;
                                    currentUnit.castAnim = currentUnit.pendingSkill.rank;
                                }
                            }
                            this.state = 3;
                            castStep = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                // Enemy version of that choice. A category 0 skill with rank 0 and a non-zero
                // duration instead uses animState 9 and calls startSelfCast.
                case 23:
                    if (currentUnit.actionType == 1) {
                        if (currentUnit.pendingSkill.category == 1) {
                            currentUnit.animState = 6;
                        } else if (currentUnit.pendingSkill.category == 0) {
                            if (currentUnit.pendingSkill.duration == 0) {
                                currentUnit.animState = 2;
                            } else if (currentUnit.pendingSkill.rank == 0) {
                                currentUnit.animState = 9;
                                currentUnit.startSelfCast();
                            } else {
                                currentUnit.animState = 8;
                                currentUnit.castAnim = currentUnit.pendingSkill.rank;
                            }
                        } else if (currentUnit.pendingSkill.category == 2) {
                            currentUnit.animState = 8;
                            currentUnit.castAnim = currentUnit.pendingSkill.rank;
                        }
                    }
                    this.state = 8;
                    castStep = 0;
                    break;
                // Marks every enemy dead, then runs the same end check as state 17.
                case 24:
                    for (int i = 0; i < enemyUnitCount; i++) {
                        ((BattleUnit) units.elementAt(playerUnitCount + i)).dead = true;
                    }
                    // With every enemy dead, allUnitsDone reports victory, so this path settles
                    // rewards and shows the results.
                    if (allUnitsDone()) {
                        if (battleOutcome == 0) {
                            settleBattle();
                            this.state = 10;
                            break;
                        }
                        if (bossMode) {
                            resetUnits();
                        }
                        resetUnits();
                        actionHandler.endBattle();
                    }
                    break;
                default:
                    break;
            }
        }
        // Effects are updated and pruned before the draw list is rebuilt, so a finished effect is
        // never drawn. States waiting for effects.size() == 0 therefore advance one frame after
        // the last effect ends.
        removeFinishedEffects();
        drawables.removeAllElements();
        // Every friendly unit is drawn, dead or not, but dead enemies are left out. Every unit
        // still gets update() each frame.
        for (int i = 0; i < units.size(); i++) {
            BattleUnit unit = (BattleUnit) units.elementAt(i);
            unit.update();
            if (unit.side == 1) {
                if (!unit.dead) {
                    insertSorted(drawables, unit);
                }
            } else {
                insertSorted(drawables, unit);
            }
        }
        // Effects share the draw list with units, so insertSorted's layer and y order decides what
        // overlaps what.
        for (int i = 0; i < effects.size(); i++) {
            BaseObject effect = (BaseObject) effects.elementAt(i);
            insertSorted(drawables, effect);
        }
        GameCanvas.requestRepaint();
    }

    // 敌方群体技能逐个结算伤害
    private void applyEnemySkillHits() {
        // Applies at most one target per call, and only while no effect is playing, so each
        // target's hit animation ends before the next starts. A target with damage 0 gets only a
        // miss marker.
        if (effects.size() == 0) {
            for (int i = 0; i < hitApplied.length; i++) {
                if (!hitApplied[i]) {
                    hitApplied[i] = true;
                    BattleUnit target = (BattleUnit) currentUnit.targets.elementAt(i);
                    if (target.damage == 0) {
                        BattleEffect miss = new BattleEffect(4, -1, target.getHitX(), target.getHitY() + 1, 9, "");
                        effects.addElement(miss);
                        break;
                    }
                    BattleEffect hit = new BattleEffect(0, 0, target.getHitX(), target.getHitY() + 1, 0, "M12");
                    hit.play(0, 0);
                    effects.addElement(hit);
                    int damage;
                    // Damage above 1 gets nextInt() % 2 added, which is -1, 0 or 1. For example,
                    // 10 becomes 9, 10 or 11, while 0 or 1 is left unchanged.
                    if ((damage = target.damage) > 1) {
                        damage += random.nextInt() % 2;
                    }
                    BattleEffect number = new BattleEffect(1, -damage, target.getHitX(), target.getHitY() + 1, 0, "");
                    effects.addElement(number);
                    // hp is clamped at 0, and a target reaching 0 is marked dead with animState 4
                    // in the same step.
                    target.stats.hp -= damage;
                    if (target.stats.hp < 0) {
                        target.stats.hp = 0;
                    }
                    if (target.stats.hp <= 0 && !target.dead) {
                        target.dead = true;
                        target.animState = 4;
                    }
                    break;
                }
            }
        }
        // This only passes on a frame where nothing was applied and no effect remains, meaning
        // every target is done, and then the turn ends.
        if (effects.size() == 0) {
            currentUnit.endTurn();
            this.state = 17;
        }
    }

    // 商店界面按键处理
    private void handleShopInput() {
        // An empty shop ignores every key, including back. Otherwise buyMode decides between
        // editing the quantity and moving the grid cursor.
        if (listItems.size() > 0) {
            if (buyMode) {
                if (GameData.upPressed()) {
                    // Up raises the quantity up to 99, down lowers it to 0, and the total is
                    // recomputed each time. For example, 3 of a price-50 item gives 150.
                    if (buyQuantity < 99) {
                        buyQuantity++;
                    }
                    buyTotal = buyQuantity * selectedShopItem.price;
                }
                if (GameData.downPressed()) {
                    if (buyQuantity > 0) {
                        buyQuantity--;
                    }
                    buyTotal = buyQuantity * selectedShopItem.price;
                }
                // Confirm buys. In tutorial stage 4 a zero total is refused with a hint.
                if (GameData.confirmPressed() || GameData.softConfirmPressed()) {
                    if (tutorialActive && tutorialStep == 4 && buyTotal == 0) {
                        GameCanvas.clearKeys();
                        GameHelper.queueMessage("至少买一个", true);
                    } else {
                        GameCanvas.clearKeys();
                        // The whole total is checked against money before the loop, so the loop
                        // cannot overspend. For example, 200 money buying 3 at 50 leaves 50, with
                        // three separate addItem calls. Quantity 0 closes the dialog without
                        // buying.
                        if (GameData.money >= buyTotal) {
                            for (int i = 0; i < buyQuantity; i++) {
                                GameData.money -= selectedShopItem.price;
                                GameData.itemBag.addItem(selectedShopItem);
                            }
                            buyMode = false;
                            // In tutorial stage 4 a completed purchase counts in tutorialSubStep,
                            // which lets back leave the shop for the next stage.
                            if (tutorialActive && tutorialStep == 4) {
                                tutorialSubStep++;
                            }
                        } else {
                            GameHelper.queueMessage("金钱不够", true);
                        }
                    }
                }
                // Back only closes the quantity dialog; the shop stays open.
                if (GameData.backPressed()) {
                    buyMode = false;
                    GameCanvas.clearKeys();
                    return;
                }
            } else {
                // Grid movement with 4 columns: up steps back 4 only from the second row on. Every
                // arrow press reloads the selection and the description, even when the cursor does
                // not move.
                if (GameData.upPressed()) {
                    if (listCursor > 3) {
                        listCursor -= 4;
                    }
                    selectedShopItem = (GameObject) listItems.elementAt(listCursor);
                    layoutDescription(new StringBuffer().append(selectedShopItem.name).append("|").append(selectedShopItem.description).append("。  ").toString(), 112);
                    // The page follows the cursor. Moving up from index 20 to 16 brings page 1
                    // back to page 0.
                    if (listCursor < pageIndex * 20 && pageIndex > 0) {
                        pageIndex--;
                    }
                }
                if (GameData.downPressed()) {
                    // Down steps 4 only while that stays inside the list. With 10 items, index 5
                    // goes to 9 but index 6 stays.
                    if (listCursor < listItems.size() - 4) {
                        listCursor += 4;
                    }
                    selectedShopItem = (GameObject) listItems.elementAt(listCursor);
                    layoutDescription(new StringBuffer().append(selectedShopItem.name).append("|").append(selectedShopItem.description).append("。  ").toString(), 112);
                    if (listCursor >= pageIndex * 20 + 20 && pageIndex < pageCount - 1) {
                        pageIndex++;
                    }
                }
                if (GameData.leftPressed()) {
                    if (listCursor > 0) {
                        listCursor--;
                    }
                    selectedShopItem = (GameObject) listItems.elementAt(listCursor);
                    layoutDescription(new StringBuffer().append(selectedShopItem.name).append("|").append(selectedShopItem.description).append("。  ").toString(), 112);
                    if (listCursor < pageIndex * 20 && pageIndex > 0) {
                        pageIndex--;
                    }
                }
                if (GameData.rightPressed()) {
                    if (listCursor < listItems.size() - 1) {
                        listCursor++;
                    }
                    selectedShopItem = (GameObject) listItems.elementAt(listCursor);
                    layoutDescription(new StringBuffer().append(selectedShopItem.name).append("|").append(selectedShopItem.description).append("。  ").toString(), 112);
                    if (listCursor >= pageIndex * 20 + 20 && pageIndex < pageCount - 1) {
                        pageIndex++;
                    }
                }
                // Confirm opens the quantity dialog at 0. In tutorial stage 4 only the "金疮药" entry
                // is accepted.
                if (GameData.confirmPressed() || GameData.softConfirmPressed()) {
                    if (tutorialActive && tutorialStep == 4 && !selectedShopItem.name.equals("金疮药")) {
                        GameCanvas.clearKeys();
                        GameHelper.queueMessage("请选择金疮药", true);
                    } else {
                        GameCanvas.clearKeys();
                        buyMode = true;
                        buyQuantity = 0;
                        buyTotal = 0;
                    }
                }
                // Back returns to the command menu. If tutorial stage 4 has one purchase, it moves
                // to stage 5 with the item slot preselected.
                if (GameData.backPressed()) {
                    this.state = 1;
                    GameCanvas.clearKeys();
                    if (tutorialActive && tutorialStep == 4 && tutorialSubStep == 1) {
                        tutorialStep = 5;
                        tutorialSubStep = 0;
                        menuSelection = 3;
                        GameCanvas.clearKeys();
                        GameHelper.queueMessage("请选择'物'", true);
                    }
                }
            }
        }
    }

    // 道具界面按键处理
    private void handleItemInput() {
        // Grid navigation identical to the shop's, over inventory slots. Back is checked outside
        // the empty-list test, so it still works on an empty inventory.
        if (listItems.size() > 0) {
            if (GameData.upPressed()) {
                if (listCursor > 3) {
                    listCursor -= 4;
                }
                // Each move reloads selectedItem and the description, laid out at messageBoxRect's
                // width.
                selectedItem = (PendingMessage) listItems.elementAt(listCursor);
                layoutDescription(new StringBuffer().append(selectedItem.object.name).append("：").append(selectedItem.object.description).append("。  ").toString(),
                        messageBoxRect[2]);
                if (listCursor < pageIndex * 20 && pageIndex > 0) {
                    pageIndex--;
                }
            }
            if (GameData.downPressed()) {
                if (listCursor < listItems.size() - 4) {
                    listCursor += 4;
                }
                selectedItem = (PendingMessage) listItems.elementAt(listCursor);
                layoutDescription(new StringBuffer().append(selectedItem.object.name).append("：").append(selectedItem.object.description).append("。  ").toString(),
                        messageBoxRect[2]);
                if (listCursor >= pageIndex * 20 + 20 && pageIndex < pageCount - 1) {
                    pageIndex++;
                }
            }
            if (GameData.leftPressed()) {
                if (listCursor > 0) {
                    listCursor--;
                }
                selectedItem = (PendingMessage) listItems.elementAt(listCursor);
                layoutDescription(new StringBuffer().append(selectedItem.object.name).append("：").append(selectedItem.object.description).append("。  ").toString(),
                        messageBoxRect[2]);
                if (listCursor < pageIndex * 20 && pageIndex > 0) {
                    pageIndex--;
                }
            }
            if (GameData.rightPressed()) {
                if (listCursor < listItems.size() - 1) {
                    listCursor++;
                }
                selectedItem = (PendingMessage) listItems.elementAt(listCursor);
                layoutDescription(new StringBuffer().append(selectedItem.object.name).append("：").append(selectedItem.object.description).append("。  ").toString(),
                        messageBoxRect[2]);
                if (listCursor >= pageIndex * 20 + 20 && pageIndex < pageCount - 1) {
                    pageIndex++;
                }
            }
            // Confirm with a selection. Tutorial checks come first: a wrong item only gets a hint,
            // and the first confirm on the right item shows an explanation and increments
            // tutorialSubStep. Only later confirms use the item.
            if ((GameData.confirmPressed() || GameData.softConfirmPressed()) && selectedItem != null) {
                if (tutorialActive && tutorialStep == 0 && !selectedItem.object.name.equals("大板砖")) {
                    GameHelper.queueMessage("请选择大板砖", true);
                } else if (tutorialActive && tutorialStep == 1 && !selectedItem.object.name.equals("平底锅")) {
                    GameHelper.queueMessage("请选择平底锅", true);
                } else if (tutorialActive && tutorialStep == 2 && !selectedItem.object.name.equals("砒霜")) {
                    // In tutorial stage 2 the hint text for a wrong item depends on whether page 1
                    // is already showing.
                    if (pageIndex == 1) {
                        GameHelper.queueMessage("请选择砒霜", true);
                    } else {
                        GameHelper.queueMessage("请选择砒霜 这一页没有 向下选择 在下一页", true);
                    }
                } else if (tutorialActive && tutorialStep == 5 && !selectedItem.object.name.equals("金疮药")) {
                    GameHelper.queueMessage("请选择金疮药", true);
                } else if (tutorialActive && tutorialStep == 0 && selectedItem.object.name.equals("大板砖") && tutorialSubStep == 0) {
                    GameHelper.queueMessage("大板砖等暗器，杀伤力巨大，可以点击释放。", true);
                    tutorialSubStep++;
                } else if (tutorialActive && tutorialStep == 1 && selectedItem.object.name.equals("平底锅") && tutorialSubStep == 0) {
                    GameHelper.queueMessage("平底锅等暗器，杀伤力巨大，可以点击释放。", true);
                    tutorialSubStep++;
                } else if (tutorialActive && tutorialStep == 2 && selectedItem.object.name.equals("砒霜") && tutorialSubStep == 0) {
                    GameHelper.queueMessage("砒霜等暗器，杀伤力巨大，可以点击释放。", true);
                    tutorialSubStep++;
                } else if (selectedItem.object.kind == 0) {
                    // 普通道具：选择己方目标
                    currentUnit.targetMode = 1;
                    // Ordinary items target a friendly unit: actionType 2, single target, the item
                    // stored as pendingPlan, and the cursor placed on the first living friendly
                    // unit.
                    currentUnit.actionType = 2;
                    currentUnit.pendingPlan = selectedItem.object;
                    this.selectMode = 1;
                    targetIndex = -1;
                    // Forward search from -1 that wraps to 0. It needs at least one living unit on
                    // that side to stop.
                    do {
                        targetIndex++;
                        if (targetIndex == playerUnitCount) {
                            targetIndex = 0;
                        }
                        targetUnit = (BattleUnit) units.elementAt(targetIndex);
                    } while (targetUnit.dead);
                    this.state = 2;
                    showMessage(targetUnit.displayName, 0, false);
                } else if (selectedItem.object.kind == 2) {
                    // 技能类道具：找到对应技能后按技能处理
                    ChatMessage scroll = (ChatMessage) selectedItem.object;
                    // Skill items look up the skill with a matching id among ItemDef.listFiltered
                    // for this unit's typeIndex; if none matches, selectedSkill keeps its earlier
                    // value.
                    Vector skills = ItemDef.listFiltered(currentUnit.typeIndex, 1);
                    for (int i = 0; i < skills.size(); i++) {
                        ItemDef skill;
                        if ((skill = (ItemDef) skills.elementAt(i)).id == scroll.skillId) {
                            selectedSkill = skill;
                            break;
                        }
                    }
                    // For these skills, kind 2 needs mp of at least the cost. A refusal clears
                    // selectedSkill and stays in the item view.
                    if (selectedSkill.kind == 2 && currentUnit.stats.mp < selectedSkill.cost) {
                        selectedSkill = null;
                        GameHelper.queueMessage("魔力不足", true);
                    } else {
                        currentUnit.actionType = 1;
                        currentUnit.pendingSkill = selectedSkill;
                        // The target side follows targetsEnemies, and targetsAll switches to
                        // targetMode 3, where confirm adds every living unit of that side.
                        if (currentUnit.pendingSkill.targetsEnemies) {
                            this.selectMode = 0;
                            targetIndex = -1;
                            do {
                                targetIndex++;
                                if (targetIndex == enemyUnitCount) {
                                    targetIndex = 0;
                                }
                                targetUnit = (BattleUnit) units.elementAt(playerUnitCount + targetIndex);
                            } while (targetUnit.dead);
                        } else {
                            this.selectMode = 1;
                            targetIndex = -1;
                            do {
                                targetIndex++;
                                if (targetIndex == playerUnitCount) {
                                    targetIndex = 0;
                                }
                                targetUnit = (BattleUnit) units.elementAt(targetIndex);
                            } while (targetUnit.dead);
                        }
                        if (currentUnit.pendingSkill.targetsAll) {
                            currentUnit.targetMode = 3;
                        } else {
                            currentUnit.targetMode = 1;
                        }
                        this.state = 2;
                        GameCanvas.clearKeys();
                        showMessage(targetUnit.displayName, 0, false);
                    }
                }
            }
        }
        // Back always returns to the command menu.
        if (GameData.backPressed()) {
            this.state = 1;
            GameCanvas.clearKeys();
        }
    }

    // 己方群体技能逐个结算伤害
    private void applyPlayerSkillHits() {
        // Player version of the sequential hit pass. It has no miss case, and "五毒功" adds a kind 4
        // marker on each target that is not poisoned.
        if (effects.size() == 0) {
            for (int i = 0; i < hitApplied.length; i++) {
                if (!hitApplied[i]) {
                    hitApplied[i] = true;
                    BattleUnit target = (BattleUnit) currentUnit.targets.elementAt(i);
                    BattleEffect hit = new BattleEffect(0, 0, target.getHitX(), target.getHitY() + 1, 0, "M12");
                    hit.play(0, 0);
                    effects.addElement(hit);
                    int damage;
                    if ((damage = target.damage) > 1) {
                        damage += random.nextInt() % 2;
                    }
                    BattleEffect number = new BattleEffect(1, -damage, target.getHitX(), target.getHitY() + 1, 0, "");
                    effects.addElement(number);
                    target.stats.hp -= damage;
                    if (currentUnit.pendingSkill.name.equals("五毒功") && !target.poisoned) {
                        BattleEffect miss = new BattleEffect(4, -1, target.getHitX(), target.getHitY() + 1, 9, "");
                        effects.addElement(miss);
                    }
                    if (target.stats.hp < 0) {
                        target.stats.hp = 0;
                    }
                    if (target.stats.hp <= 0 && !target.dead) {
                        target.dead = true;
                        target.animState = 4;
                    }
                    break;
                }
            }
        }
        // Once all targets are done and the effects have cleared, the turn ends and the counter
        // race resumes.
        if (effects.size() == 0) {
            currentUnit.endTurn();
            this.state = 17;
        }
    }

    // 敌方行动动画与伤害结算
    private void updateEnemyAction() {
        // Handles every enemy action except magic-category skills. Attacks hit at the attacker's
        // hit frame, single-target skills hit on every hit frame of any kind 0 effect, all-target
        // skills follow the first effect's hit frames, and heals add pendingHeal.
        if (currentUnit.actionType != 1 || currentUnit.pendingSkill.category < 1) {
            if (currentUnit.actionType == 0) {
                if (currentUnit.hitFrameReached()) {
                    // A dodging target gets only a miss marker. Either way the target plays
                    // animState 3.
                    if (targetUnit.dodging) {
                        BattleEffect miss = new BattleEffect(4, -1, targetUnit.getHitX(), targetUnit.getHitY() + 1, 9, "");
                        effects.addElement(miss);
                    } else {
                        BattleEffect hit = new BattleEffect(0, 0, targetUnit.getHitX(), targetUnit.getHitY() + 1, 0, "M07");
                        hit.play(0, 0);
                        effects.addElement(hit);
                        int damage;
                        if ((damage = targetUnit.damage) > 1) {
                            damage += random.nextInt() % 2;
                        }
                        BattleEffect number = new BattleEffect(1, -damage, targetUnit.getHitX(), targetUnit.getHitY() + 1, 0, "");
                        effects.addElement(number);
                        targetUnit.stats.hp -= damage;
                        if (targetUnit.stats.hp < 0) {
                            targetUnit.stats.hp = 0;
                        }
                        // Any non-zero hit gives the attacked unit 5 rage, capped at 100.
                        if (targetUnit.damage != 0) {
                            targetUnit.stats.rage += 5;
                            if (targetUnit.stats.rage > 100) {
                                targetUnit.stats.rage = 100;
                            }
                        }
                    }
                    targetUnit.animState = 3;
                }
            } else if (currentUnit.actionType == 1) {
                // readyToCast decides the frame that spawns the skill effect on the target.
                if (currentUnit.targetMode == 1) {
                    if (currentUnit.readyToCast()) {
                        BattleEffect cast = new BattleEffect(0, 0, targetUnit.getHitX(), targetUnit.getHitY() + 1, 0, selectedSkill.icon);
                        cast.play(0, 0);
                        effects.addElement(cast);
                    }
                    // Every kind 0 effect at a hit frame deals damage, so a multi-hit animation
                    // hits several times. The number effects added inside the loop are kind 1, so
                    // they never trigger more hits.
                    for (int i = 0; i < effects.size(); i++) {
                        BattleEffect effect;
                        if ((effect = (BattleEffect) effects.elementAt(i)).kind == 0 && effect.animation.isHitFrame()) {
                            hitOffsetIndex++;
                            if (hitOffsetIndex > 2) {
                                hitOffsetIndex = 0;
                            }
                            int numberX = targetUnit.getHitX() + 15 * hitOffsets[hitOffsetIndex];
                            int damage;
                            if ((damage = targetUnit.damage) > 1) {
                                damage += random.nextInt() % 2;
                            }
                            BattleEffect number = new BattleEffect(1, -damage, numberX, targetUnit.getHitY() + 1, 0, "");
                            effects.addElement(number);
                            targetUnit.stats.hp -= damage;
                            if (targetUnit.stats.hp < 0) {
                                targetUnit.stats.hp = 0;
                            }
                            // A poisoned target also loses 1 + 10% of its remaining hp on each
                            // hit, with the same -1 to +1 jitter above 1.
                            if (targetUnit.poisoned) {
                                BattleEffect poison = new BattleEffect(4, -1, targetUnit.getHitX(), targetUnit.getHitY(), 10, null);
                                effects.addElement(poison);
                                int poisonDamage;
                                if ((poisonDamage = 1 + targetUnit.stats.hp * 10 / 100) > 1) {
                                    poisonDamage += random.nextInt() % 2;
                                }
                                BattleEffect poisonNumber = new BattleEffect(1, -poisonDamage, targetUnit.getHitX() + 10, targetUnit.getHitY() + 20, 0, "");
                                effects.addElement(poisonNumber);
                                targetUnit.stats.hp -= poisonDamage;
                                if (targetUnit.stats.hp < 0) {
                                    targetUnit.stats.hp = 0;
                                }
                            }
                        }
                    }
                } else {
                    // All-target skills spawn one effect per target. Damage lands on all targets
                    // whenever effects[0] is a kind 0 effect at its hit frame.
                    if (currentUnit.readyToCast()) {
                        for (int i = 0; i < currentUnit.targets.size(); i++) {
                            BattleUnit target = (BattleUnit) currentUnit.targets.elementAt(i);
                            BattleEffect cast = new BattleEffect(0, 0, target.getHitX(), target.getHitY() + 1, 0, selectedSkill.icon);
                            cast.play(0, 0);
                            effects.addElement(cast);
                        }
                    }
                    BattleEffect first;
                    if (effects.size() > 0 && ((first = (BattleEffect) effects.elementAt(0)).kind == 0 && first.animation.isHitFrame())) {
                        hitOffsetIndex++;
                        if (hitOffsetIndex > 2) {
                            hitOffsetIndex = 0;
                        }
                        for (int i = 0; i < currentUnit.targets.size(); i++) {
                            BattleUnit target;
                            int numberX = (target = (BattleUnit) currentUnit.targets.elementAt(i)).getHitX() + 15 * hitOffsets[hitOffsetIndex];
                            int damage;
                            if ((damage = target.damage) > 1) {
                                damage += random.nextInt() % 2;
                            }
                            BattleEffect number = new BattleEffect(1, -damage, numberX, target.getHitY() + 1, 0, "");
                            effects.addElement(number);
                            target.stats.hp -= damage;
                            if (target.stats.hp < 0) {
                                target.stats.hp = 0;
                            }
                        }
                    }
                }
            } else if (currentUnit.actionType == 2) {
                // Heal action: each hit frame adds pendingHeal to every target. The cap uses the
                // caster's maxHp + hpBonus(); in the boss self-heal the caster is also the target.
                for (int i = 0; i < effects.size(); i++) {
                    BattleEffect effect;
                    if ((effect = (BattleEffect) effects.elementAt(i)).kind == 0 && effect.animation.isHitFrame()) {
                        hitOffsetIndex++;
                        if (hitOffsetIndex > 2) {
                            hitOffsetIndex = 0;
                        }
                        for (int j = 0; j < currentUnit.targets.size(); j++) {
                            BattleUnit target;
                            int numberX = (target = (BattleUnit) currentUnit.targets.elementAt(j)).getHitX() + 15 * hitOffsets[hitOffsetIndex];
                            int heal = target.pendingHeal;
                            BattleEffect number = new BattleEffect(1, heal, numberX, target.getHitY() + 1, 0, "");
                            effects.addElement(number);
                            target.stats.hp += heal;
                            if (target.stats.hp > currentUnit.stats.maxHp + currentUnit.stats.hpBonus()) {
                                target.stats.hp = currentUnit.stats.maxHp + currentUnit.stats.hpBonus();
                            }
                        }
                    }
                }
            }
            // Friendly units at 0 hp are marked dead only once the attacker's animation has
            // returned to 0.
            if (currentUnit.animState == 0) {
                for (int i = 0; i < playerUnitCount; i++) {
                    BattleUnit unit;
                    if ((unit = (BattleUnit) units.elementAt(i)).stats.hp <= 0 && !unit.dead) {
                        unit.dead = true;
                        unit.animState = 4;
                    }
                }
            }
        }
        // Magic-category skills wait for the flash to clear, then play animState 7. When that ends
        // with no effects left, state 21 applies the hits one target at a time.
        if (currentUnit.actionType == 1 && currentUnit.pendingSkill.category >= 1) {
            if (magicEffectPending && effects.size() == 0) {
                magicEffectPending = false;
                currentUnit.animState = 7;
            }
            if (currentUnit.animState == 0 && effects.size() == 0) {
                this.state = 21;
                hitApplied = new boolean[currentUnit.targets.size()];
                for (int i = 0; i < hitApplied.length; i++) {
                    hitApplied[i] = false;
                }
                return;
            }
        } else if (currentUnit.animState == 0 && effects.size() == 0) {
            // Every other enemy action ends the turn once the animation and effects are done.
            currentUnit.endTurn();
            this.state = 17;
        }
    }

    // 敌方选择行动
    private void chooseEnemyAction() {
        // A boss whose actionCount has reached 4 resets it and heals itself, using actionType 2
        // with itself as the target and a heal effect on itself.
        if (currentUnit.isBoss && currentUnit.actionCount == 4) {
            showMessage("boss使用魔法加血", 0, false);
            currentUnit.actionCount = 0;
            currentUnit.targetMode = 1;
            currentUnit.actionType = 2;
            targetUnit = currentUnit;
            currentUnit.addTarget(targetUnit);
            currentUnit.startAction();
            this.state = 9;
            BattleEffect heal = new BattleEffect(0, 0, targetUnit.getHitX(), targetUnit.getHitY() + 1, 0, "M13");
            heal.play(0, 0);
            effects.addElement(heal);
            return;
        }
        // Otherwise a boss casts half the time. Math.abs(nextInt() % 100) is 0 to 99, so values
        // under 50 pick a random skill from skillIds.
        if (currentUnit.isBoss && Math.abs(random.nextInt() % 100) < 50) {
            selectedSkill = ItemDef.findById(currentUnit.skillIds[Math.abs(random.nextInt() % currentUnit.skillIds.length)]);
            showMessage(new StringBuffer().append("敌人用魔法").append(selectedSkill.name).toString(), 0, false);
            if (selectedSkill.targetsEnemies) {
                // Single-target offensive casts pick a random friendly unit as the target.
                if (!selectedSkill.targetsAll) {
                    currentUnit.pendingSkill = selectedSkill;
                    currentUnit.targetMode = 1;
                    currentUnit.actionType = 1;
                    // The roll chooses where the search starts. Because of the pre-increment, the
                    // first index checked is the one after it; for example, with 3 friends a roll
                    // of 2 checks index 0 first, then moves on past dead units.
                    enemyTargetIndex = Math.abs(random.nextInt() % playerUnitCount);
                    do {
                        enemyTargetIndex++;
                        if (enemyTargetIndex == playerUnitCount) {
                            enemyTargetIndex = 0;
                        }
                        targetUnit = (BattleUnit) units.elementAt(enemyTargetIndex);
                    } while (targetUnit.dead);
                    currentUnit.addTarget(targetUnit);
                } else {
                    // All-target offensive casts add every living friendly unit, and targetUnit
                    // becomes units[0] only as a display anchor.
                    currentUnit.pendingSkill = selectedSkill;
                    currentUnit.targetMode = 3;
                    currentUnit.actionType = 1;
                    for (int i = 0; i < playerUnitCount; i++) {
                        BattleUnit unit;
                        if (!(unit = (BattleUnit) units.elementAt(i)).dead) {
                            currentUnit.addTarget(unit);
                        }
                    }
                    targetUnit = (BattleUnit) units.elementAt(0);
                }
            } else if (!selectedSkill.targetsAll) {
                // A single-target skill that does not target enemies is aimed at the caster
                // itself.
                currentUnit.pendingSkill = selectedSkill;
                currentUnit.targetMode = 1;
                currentUnit.actionType = 1;
                targetUnit = currentUnit;
                currentUnit.addTarget(targetUnit);
            } else {
                // The all-target branch for non-enemy skills gathers the living friendly units,
                // the same as the offensive all-target branch.
                currentUnit.pendingSkill = selectedSkill;
                currentUnit.targetMode = 3;
                currentUnit.actionType = 1;
                for (int i = 0; i < playerUnitCount; i++) {
                    BattleUnit unit;
                    if (!(unit = (BattleUnit) units.elementAt(i)).dead) {
                        currentUnit.addTarget(unit);
                    }
                }
                targetUnit = (BattleUnit) units.elementAt(0);
            }
            this.state = 7;
            return;
        }
        // A unit whose spriteName is "E01" always casts skill 78 on a random living friendly unit.
        if (currentUnit.spriteName.equals("E01")) {
            selectedSkill = ItemDef.findById(78);
            currentUnit.pendingSkill = selectedSkill;
            currentUnit.targetMode = 1;
            currentUnit.actionType = 1;
            enemyTargetIndex = Math.abs(random.nextInt() % playerUnitCount);
            do {
                enemyTargetIndex++;
                if (enemyTargetIndex == playerUnitCount) {
                    enemyTargetIndex = 0;
                }
                targetUnit = (BattleUnit) units.elementAt(enemyTargetIndex);
            } while (targetUnit.dead);
            currentUnit.addTarget(targetUnit);
            this.state = 7;
            return;
        }
        // The default enemy action is a plain attack on a random living friendly unit.
        showMessage(new StringBuffer().append(currentUnit.displayName).append("攻击").toString(), 0, false);
        currentUnit.targetMode = 1;
        currentUnit.actionType = 0;
        enemyTargetIndex = Math.abs(random.nextInt() % playerUnitCount);
        do {
            enemyTargetIndex++;
            if (enemyTargetIndex == playerUnitCount) {
                enemyTargetIndex = 0;
            }
            targetUnit = (BattleUnit) units.elementAt(enemyTargetIndex);
        } while (targetUnit.dead);
        currentUnit.addTarget(targetUnit);
        this.state = 7;
    }

    // 己方行动动画与伤害结算
    private void updatePlayerAction() {
        // Player counterpart of updateEnemyAction. selectMode 0 covers attacks and enemy-targeted
        // skills, and selectMode 1 covers ally-targeted skills and items. Magic-category skills
        // are again left to the hit-by-hit pass.
        if (currentUnit.actionType != 1 || currentUnit.pendingSkill.category < 1) {
            if (currentUnit.actionType == 0) {
                if (currentUnit.hitFrameReached()) {
                    if (targetUnit.dodging) {
                        BattleEffect miss = new BattleEffect(4, -1, targetUnit.getHitX(), targetUnit.getHitY() + 1, 9, "");
                        effects.addElement(miss);
                    } else {
                        BattleEffect hit = new BattleEffect(0, 0, targetUnit.getHitX(), targetUnit.getHitY() + 1, 0, "M07");
                        hit.play(0, 0);
                        effects.addElement(hit);
                        int damage;
                        if ((damage = targetUnit.damage) > 1) {
                            damage += random.nextInt() % 2;
                        }
                        BattleEffect number = new BattleEffect(1, -damage, targetUnit.getHitX(), targetUnit.getHitY() + 1, 0, "");
                        effects.addElement(number);
                        targetUnit.stats.hp -= damage;
                        if (targetUnit.stats.hp < 0) {
                            targetUnit.stats.hp = 0;
                        }
                        // Here the attacker, not the target, gains 5 rage on a non-zero hit,
                        // capped at 100.
                        if (targetUnit.damage != 0) {
                            currentUnit.stats.rage += 5;
                            if (currentUnit.stats.rage > 100) {
                                currentUnit.stats.rage = 100;
                            }
                        }
                    }
                    targetUnit.animState = 3;
                }
            } else if (currentUnit.actionType == 1) {
                // Enemy-targeted skill: single target or every living enemy, depending on
                // targetMode.
                if (this.selectMode == 0) {
                    if (currentUnit.targetMode == 1) {
                        if (currentUnit.readyToCast()) {
                            BattleEffect cast = new BattleEffect(0, 0, targetUnit.getHitX(), targetUnit.getHitY() + 1, 0, selectedSkill.icon);
                            cast.play(0, 0);
                            effects.addElement(cast);
                        }
                        for (int i = 0; i < effects.size(); i++) {
                            BattleEffect effect;
                            if ((effect = (BattleEffect) effects.elementAt(i)).kind == 0 && effect.animation.isHitFrame()) {
                                // Dodging is checked on every hit frame, so each hit of a
                                // multi-hit skill can miss separately.
                                if (targetUnit.dodging) {
                                    BattleEffect miss = new BattleEffect(4, -1, targetUnit.getHitX(), targetUnit.getHitY() + 1, 9, "");
                                    effects.addElement(miss);
                                } else {
                                    hitOffsetIndex++;
                                    if (hitOffsetIndex > 2) {
                                        hitOffsetIndex = 0;
                                    }
                                    int numberX = targetUnit.getHitX() + 15 * hitOffsets[hitOffsetIndex];
                                    int damage;
                                    if ((damage = targetUnit.damage) > 1) {
                                        damage += random.nextInt() % 2;
                                    }
                                    BattleEffect number = new BattleEffect(1, -damage, numberX, targetUnit.getHitY() + 1, 0, "");
                                    effects.addElement(number);
                                    targetUnit.stats.hp -= damage;
                                    if (targetUnit.stats.hp < 0) {
                                        targetUnit.stats.hp = 0;
                                    }
                                    // A poisoned enemy takes extra poison damage on each hit,
                                    // shown 10 pixels to the left instead of to the right.
                                    if (targetUnit.poisoned) {
                                        BattleEffect poison = new BattleEffect(4, -1, targetUnit.getHitX(), targetUnit.getHitY(), 10, null);
                                        effects.addElement(poison);
                                        int poisonDamage;
                                        if ((poisonDamage = 1 + targetUnit.stats.hp * 10 / 100) > 1) {
                                            poisonDamage += random.nextInt() % 2;
                                        }
                                        BattleEffect poisonNumber = new BattleEffect(1, -poisonDamage, targetUnit.getHitX() - 10, targetUnit.getHitY() + 20, 0, "");
                                        effects.addElement(poisonNumber);
                                        targetUnit.stats.hp -= poisonDamage;
                                        if (targetUnit.stats.hp < 0) {
                                            targetUnit.stats.hp = 0;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // All-enemy cast: one effect at the target's x and at the single-enemy
                        // spawn y.
                        if (currentUnit.readyToCast()) {
                            BattleEffect cast = new BattleEffect(0, 0, targetUnit.getHitX(), spawnPositions[1][0][0][1], 0, selectedSkill.icon);
                            // Layer 1 makes insertSorted place this effect after every layer-0
                            // object, so it is drawn over them.
                            cast.layer = 1;
                            cast.play(0, 0);
                            effects.addElement(cast);
                        }
                        // Each hit frame damages every target, and dodging targets get a miss
                        // marker instead.
                        for (int i = 0; i < effects.size(); i++) {
                            BattleEffect effect;
                            if ((effect = (BattleEffect) effects.elementAt(i)).kind == 0 && effect.animation.isHitFrame()) {
                                hitOffsetIndex++;
                                if (hitOffsetIndex > 2) {
                                    hitOffsetIndex = 0;
                                }
                                for (int j = 0; j < currentUnit.targets.size(); j++) {
                                    BattleUnit target;
                                    if ((target = (BattleUnit) currentUnit.targets.elementAt(j)).dodging) {
                                        BattleEffect miss = new BattleEffect(4, -1, target.getHitX(), target.getHitY() + 1, 9, "");
                                        effects.addElement(miss);
                                    } else {
                                        int numberX = target.getHitX() + 15 * hitOffsets[hitOffsetIndex];
                                        int damage;
                                        if ((damage = target.damage) > 1) {
                                            damage += random.nextInt() % 2;
                                        }
                                        BattleEffect number = new BattleEffect(1, -damage, numberX, target.getHitY() + 1, 0, "");
                                        effects.addElement(number);
                                        target.stats.hp -= damage;
                                        if (target.stats.hp < 0) {
                                            target.stats.hp = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Ally-side skills spawn one effect per target once, then clear
                    // itemEffectPending so they do not spawn again.
                    if (currentUnit.itemEffectPending) {
                        for (int i = 0; i < currentUnit.targets.size(); i++) {
                            BattleUnit target = (BattleUnit) currentUnit.targets.elementAt(i);
                            BattleEffect cast = new BattleEffect(0, 0, target.getHitX(), target.getHitY() + 1, 0, selectedSkill.icon);
                            cast.play(0, 0);
                            effects.addElement(cast);
                        }
                        currentUnit.itemEffectPending = false;
                    }
                    BattleEffect first;
                    // Only skills with duration 1 restore anything: on effects[0]'s hit frames
                    // each target gains pendingHeal hp and pendingMpGain mp, capped at its own
                    // maximum plus bonus.
                    if (selectedSkill.duration == 1 && effects.size() > 0 && (first = (BattleEffect) effects.elementAt(0)).kind == 0 && first.animation.isHitFrame()) {
                        hitOffsetIndex++;
                        if (hitOffsetIndex > 2) {
                            hitOffsetIndex = 0;
                        }
                        for (int i = 0; i < currentUnit.targets.size(); i++) {
                            BattleUnit target;
                            int numberX = (target = (BattleUnit) currentUnit.targets.elementAt(i)).getHitX() + 15 * hitOffsets[hitOffsetIndex];
                            BattleEffect number = new BattleEffect(1, target.pendingHeal, numberX, target.getHitY() + 1, 0, "");
                            effects.addElement(number);
                            target.stats.hp += target.pendingHeal;
                            if (target.stats.hp > target.stats.maxHp + target.stats.hpBonus()) {
                                target.stats.hp = target.stats.maxHp + target.stats.hpBonus();
                            }
                            target.stats.mp += target.pendingMpGain;
                            if (target.stats.mp > target.stats.maxMp + target.stats.mpBonus()) {
                                target.stats.mp = target.stats.maxMp + target.stats.mpBonus();
                            }
                        }
                    }
                }
            }
            // Enemies at 0 hp are marked dead after the caster's animation ends, and each plays a
            // death effect. That effect keeps effects non-empty, so the turn end below waits for
            // it.
            if (currentUnit.animState == 0 && effects.size() == 0) {
                for (int i = 0; i < enemyUnitCount; i++) {
                    BattleUnit enemy;
                    if ((enemy = (BattleUnit) units.elementAt(playerUnitCount + i)).stats.hp <= 0 && !enemy.dead) {
                        enemy.dead = true;
                        BattleEffect death = new BattleEffect(0, 0, enemy.getHitX(), enemy.getHitY() + 1, 0, "M15");
                        death.play(1, 0);
                        effects.addElement(death);
                    }
                }
            }
        }
        // Magic-category skills go to state 20 and hit the targets one at a time, using a fresh
        // hitApplied array sized to the targets.
        if (currentUnit.actionType == 1 && currentUnit.pendingSkill.category >= 1) {
            if (magicEffectPending && effects.size() == 0) {
                magicEffectPending = false;
                currentUnit.animState = 7;
            }
            if (currentUnit.animState == 0 && effects.size() == 0) {
                this.state = 20;
                hitApplied = new boolean[currentUnit.targets.size()];
                for (int i = 0; i < hitApplied.length; i++) {
                    hitApplied[i] = false;
                }
                return;
            }
        } else if (currentUnit.animState == 0 && effects.size() == 0) {
            currentUnit.endTurn();
            this.state = 17;
        }
    }

    // 选择目标时的按键处理
    private void handleTargetInput() {
        // Back returns to the menu and drops the pending targets and skill. The rest of this
        // method still runs on the same frame.
        if (GameData.backPressed()) {
            this.state = 1;
            currentUnit.targets.removeAllElements();
            currentUnit.pendingSkill = null;
            targetUnit = null;
            selectedSkill = null;
        }
        // Choosing an enemy: up or left steps to the previous living enemy and down or right to
        // the next, wrapping at both ends.
        if (this.selectMode == 0) {
            if (currentUnit.targetMode == 1) {
                if (GameData.upPressed() || GameData.leftPressed()) {
                    do {
                        targetIndex--;
                        if (targetIndex < 0) {
                            targetIndex = enemyUnitCount - 1;
                        }
                        targetUnit = (BattleUnit) units.elementAt(playerUnitCount + targetIndex);
                    } while (targetUnit.dead);
                    showMessage(targetUnit.displayName, 0, false);
                }
                if (GameData.downPressed() || GameData.rightPressed()) {
                    do {
                        targetIndex++;
                        if (targetIndex == enemyUnitCount) {
                            targetIndex = 0;
                        }
                        targetUnit = (BattleUnit) units.elementAt(playerUnitCount + targetIndex);
                    } while (targetUnit.dead);
                    showMessage(targetUnit.displayName, 0, false);
                }
            }
            // Confirming a target also advances the tutorial. Stage 2 fills rage to maxRage before
            // the skill stage, and stage 3 sets money to 1000 before the shop stage.
            if (GameData.confirmPressed()) {
                // 新手教程推进
                if (tutorialActive && tutorialStep == 0) {
                    tutorialStep = 1;
                    tutorialSubStep = 0;
                } else if (tutorialActive && tutorialStep == 1) {
                    tutorialStep = 2;
                    tutorialSubStep = 0;
                } else if (tutorialActive && tutorialStep == 2) {
                    tutorialStep = 3;
                    tutorialSubStep = 0;
                    currentUnit.stats.rage = currentUnit.stats.maxRage;
                } else if (tutorialActive && tutorialStep == 3) {
                    tutorialSubStep = 0;
                    tutorialStep = 4;
                    GameData.money = 1000;
                } else if (tutorialActive && tutorialStep == 5) {
                    tutorialSubStep = 0;
                    tutorialStep = 6;
                }
                // Single-target actions add the cursor unit; all-target actions add every enemy
                // still alive.
                if (currentUnit.targetMode == 1) {
                    currentUnit.addTarget(targetUnit);
                } else {
                    for (int i = 0; i < enemyUnitCount; i++) {
                        BattleUnit enemy;
                        if (!(enemy = (BattleUnit) units.elementAt(playerUnitCount + i)).dead) {
                            currentUnit.addTarget(enemy);
                        }
                    }
                }
                // The action starts and state 22 runs the pre-cast steps.
                currentUnit.startAction();
                this.state = 22;
                return;
            }
        } else if (this.selectMode == 1) {
            // Choosing an ally: only up and down cycle through living friendly units.
            if (currentUnit.targetMode == 1) {
                if (GameData.upPressed()) {
                    do {
                        targetIndex--;
                        if (targetIndex < 0) {
                            targetIndex = playerUnitCount - 1;
                        }
                        targetUnit = (BattleUnit) units.elementAt(targetIndex);
                    } while (targetUnit.dead);
                }
                if (GameData.downPressed()) {
                    do {
                        targetIndex++;
                        if (targetIndex == playerUnitCount) {
                            targetIndex = 0;
                        }
                        targetUnit = (BattleUnit) units.elementAt(targetIndex);
                    } while (targetUnit.dead);
                }
            }
            // In tutorial stage 5, confirming an ally moves on to stage 6.
            if (GameData.confirmPressed()) {
                if (tutorialActive && tutorialStep == 5) {
                    tutorialStep = 6;
                    tutorialSubStep = 0;
                }
                if (currentUnit.targetMode == 1) {
                    currentUnit.addTarget(targetUnit);
                } else {
                    for (int i = 0; i < playerUnitCount; i++) {
                        BattleUnit ally;
                        if (!(ally = (BattleUnit) units.elementAt(i)).dead) {
                            currentUnit.addTarget(ally);
                        }
                    }
                }
                currentUnit.startAction();
                // Ally-targeted skills take the normal pre-cast path through state 22.
                if (currentUnit.actionType == 1) {
                    this.state = 22;
                    return;
                }
                // Items take effect at once: each target gains its non-zero pendingHeal and
                // pendingMpGain, capped at its maximum plus bonus, and a number effect shows each
                // gain.
                if (currentUnit.actionType == 2) {
                    for (int i = 0; i < currentUnit.targets.size(); i++) {
                        BattleUnit ally;
                        if ((ally = (BattleUnit) currentUnit.targets.elementAt(i)).pendingHeal != 0) {
                            ally.stats.hp += ally.pendingHeal;
                            if (ally.stats.hp > ally.stats.maxHp + ally.stats.hpBonus()) {
                                ally.stats.hp = ally.stats.maxHp + ally.stats.hpBonus();
                            }
                            BattleEffect number = new BattleEffect(1, ally.pendingHeal, ally.getHitX(), ally.getHitY() + 1, 0, "");
                            effects.addElement(number);
                        }
                        if (ally.pendingMpGain != 0) {
                            ally.stats.mp += ally.pendingMpGain;
                            if (ally.stats.mp > ally.stats.maxMp + ally.stats.mpBonus()) {
                                ally.stats.mp = ally.stats.maxMp + ally.stats.mpBonus();
                            }
                            BattleEffect number = new BattleEffect(1, ally.pendingMpGain, ally.getHitX(), ally.getHitY() + 1, 0, "");
                            effects.addElement(number);
                        }
                    }
                    showMessage(new StringBuffer().append(currentUnit.stats.name).append("使用物品").append(selectedItem.object.name)
                            .toString(), 0, false);
                    // The used object is removed from the bag, and state 4 ends the turn once the
                    // animation and the numbers are done.
                    GameData.itemBag.removeItem(selectedItem.object);
                    this.state = 4;
                }
            }
        }
    }

    // 技能界面按键处理
    private void handleSkillInput() {
        // Vertical skill list. Up and down move the cursor by one within the bounds and reload the
        // description from the skill's title.
        if (GameData.upPressed()) {
            if (listCursor > 0) {
                listCursor--;
            }
            selectedSkill = (ItemDef) listItems.elementAt(listCursor);
            layoutDescription(selectedSkill.title, messageBoxRect[2]);
            // For example, with 5 skills, moving down scrolls only once the cursor reaches 2, and
            // the scroll stops at size - 3 = 2; moving up scrolls back only while the cursor is at
            // or above size - 3.
            if (listCursor <= listItems.size() - 1 - 2 && listScroll > 0) {
                listScroll--;
            }
        }
        if (GameData.downPressed()) {
            if (listCursor < listItems.size() - 1) {
                listCursor++;
            }
            selectedSkill = (ItemDef) listItems.elementAt(listCursor);
            layoutDescription(selectedSkill.title, messageBoxRect[2]);
            if (listCursor >= 2 && listScroll < listItems.size() - 3) {
                listScroll++;
            }
        }
        // Confirm: tutorial stage 3 accepts only "幻影一击" and explains it once. Outside that, the
        // skill needs rage of at least its cost.
        if (GameData.confirmPressed() || GameData.softConfirmPressed()) {
            if (tutorialActive && tutorialStep == 3 && !selectedSkill.name.equals("幻影一击")) {
                GameHelper.queueMessage("请选择幻影一击", true);
            } else if (tutorialActive && tutorialStep == 3 && selectedSkill.name.equals("幻影一击") && tutorialSubStep == 0) {
                tutorialSubStep++;
                GameHelper.queueMessage("这是很厉害的招数，释放需要怒气。怒气可以在击打或被击打后获得。",
                        true);
            } else if (currentUnit.stats.rage >= selectedSkill.cost) {
                // The target side and mode are set up the same way as for skill items, and state 2
                // follows.
                currentUnit.actionType = 1;
                currentUnit.pendingSkill = selectedSkill;
                if (currentUnit.pendingSkill.targetsEnemies) {
                    selectMode = 0;
                    targetIndex = -1;
                    do {
                        targetIndex++;
                        if (targetIndex == enemyUnitCount) {
                            targetIndex = 0;
                        }
                        targetUnit = (BattleUnit) units.elementAt(playerUnitCount + targetIndex);
                    } while (targetUnit.dead);
                } else {
                    selectMode = 1;
                    targetIndex = -1;
                    do {
                        targetIndex++;
                        if (targetIndex == playerUnitCount) {
                            targetIndex = 0;
                        }
                        targetUnit = (BattleUnit) units.elementAt(targetIndex);
                    } while (targetUnit.dead);
                }
                if (currentUnit.pendingSkill.targetsAll) {
                    currentUnit.targetMode = 3;
                } else {
                    currentUnit.targetMode = 1;
                }
                this.state = 2;
                GameCanvas.clearKeys();
                showMessage(targetUnit.displayName, 0, false);
            } else {
                GameHelper.queueMessage("怒气不足", true);
            }
        }
        if (GameData.backPressed()) {
            this.state = 1;
            GameCanvas.clearKeys();
        }
    }

    // 战斗主菜单按键处理
    private void handleCommandInput() {
        // Arrow keys work unless tutorial stages 0 to 5 are active; in those stages the slot
        // chosen in state 0 stays fixed.
        if (!tutorialActive || tutorialStep != 0 && tutorialStep != 1 && tutorialStep != 2 && tutorialStep != 3 && tutorialStep != 4 && tutorialStep != 5) {
            // Vertical moves go 3 to 1, 1 to 4 and 4 to 5, and back down the same way. Only slot 1
            // leads to slot 3, 4 or 5.
            if (GameData.upPressed()) {
                if (menuSelection == 1) {
                    menuSelection = 4;
                } else if (menuSelection == 3) {
                    menuSelection = 1;
                } else if (menuSelection == 4) {
                    menuSelection = 5;
                }
            }
            if (GameData.downPressed()) {
                if (menuSelection == 1) {
                    menuSelection = 3;
                } else if (menuSelection == 4) {
                    menuSelection = 1;
                } else if (menuSelection == 5) {
                    menuSelection = 4;
                }
            }
            // Horizontal moves stay within the bottom row, slots 0 to 2.
            if (GameData.leftPressed() && menuSelection <= 2 && menuSelection > 0) {
                menuSelection--;
            }
            if (GameData.rightPressed() && menuSelection < 2) {
                menuSelection++;
            }
        }
        if (GameData.confirmPressed()) {
            switch (menuSelection) {
                // Slot 0 opens the skill list for this unit's typeIndex. elementAt(0) needs that
                // list to be non-empty.
                case 0:
                    this.state = 11;
                    listItems = GameData.magicLists[currentUnit.typeIndex][0];
                    listCursor = 0;
                    listScroll = 0;
                    selectedSkill = (ItemDef) listItems.elementAt(listCursor);
                    layoutDescription(selectedSkill.title, messageBoxRect[2]);
                    if (tutorialActive && tutorialStep == 3) {
                        GameCanvas.clearKeys();
                        GameHelper.queueMessage("请选择幻影一击", true);
                    }
                    break;
                // Slot 1 is a plain attack: single target, with the cursor on the first living
                // enemy.
                case 1:
                    currentUnit.targetMode = 1;
                    currentUnit.actionType = 0;
                    selectMode = 0;
                    targetIndex = -1;
                    do {
                        targetIndex++;
                        if (targetIndex == enemyUnitCount) {
                            targetIndex = 0;
                        }
                        targetUnit = (BattleUnit) units.elementAt(playerUnitCount + targetIndex);
                    } while (targetUnit.dead);
                    showMessage(targetUnit.displayName, 0, false);
                    this.state = 2;
                    showMessage(targetUnit.displayName, 0, false);
                    break;
                // Slot 2 is escape. The tutorial always succeeds, a battle with a boss enemy
                // always fails, and otherwise it succeeds only when the roll is 80 or more.
                case 2:
                    if (tutorialActive && tutorialStep == 6) {
                        escapeAttempted = true;
                        escapeSucceeded = true;
                        GameCanvas.clearKeys();
                        showMessage("逃跑成功", 0, true);
                        break;
                    }
                    if (hasBossEnemy()) {
                        escapeAttempted = true;
                        escapeSucceeded = false;
                        showMessage("boss战不能逃", 0, true);
                        currentUnit.endTurn();
                        this.state = 17;
                        break;
                    }
                    // Math.abs(nextInt() % 100) is 0 to 99, so rolls 0 to 79 fail, about 80% of
                    // the time. A failure also ends the turn right away through state 17.
                    if (Math.abs(random.nextInt() % 100) < 80) {
                        escapeAttempted = true;
                        escapeSucceeded = false;
                        showMessage("逃跑失败", 0, true);
                        currentUnit.endTurn();
                        this.state = 17;
                        break;
                    }
                    escapeAttempted = true;
                    escapeSucceeded = true;
                    showMessage("逃跑成功", 0, true);
                    break;
                // Slot 3 opens the inventory grid. Its page count is rounded up, so 45 items give
                // 3 pages and 40 give 2.
                case 3:
                    this.state = 12;
                    listItems = collectInventoryItems();
                    listCursor = 0;
                    listScroll = 0;
                    pageIndex = 0;
                    pageCount = listItems.size() / 20 + 1;
                    if (listItems.size() % 20 == 0) {
                        pageCount--;
                    }
                    if (listItems.size() > 0) {
                        selectedItem = (PendingMessage) listItems.elementAt(listCursor);
                        layoutDescription(new StringBuffer().append(selectedItem.object.name).append("：").append(selectedItem.object.description).append("。  ")
                                .toString(), messageBoxRect[2]);
                    }
                    if (tutorialActive && tutorialStep == 0) {
                        GameCanvas.clearKeys();
                        GameHelper.queueMessage("请选择大板砖", true);
                    }
                    if (tutorialActive && tutorialStep == 1) {
                        GameCanvas.clearKeys();
                        GameHelper.queueMessage("请选择平底锅", true);
                    }
                    if (tutorialActive && tutorialStep == 2) {
                        GameCanvas.clearKeys();
                        GameHelper.queueMessage("请选择砒霜,在第二页", true);
                    }
                    break;
                // Slot 4 opens the shop with every consumable. elementAt(0) needs at least one
                // entry.
                case 4:
                    this.state = 13;
                    listItems = buildShopList(0);
                    listCursor = 0;
                    listScroll = 0;
                    pageIndex = 0;
                    pageCount = listItems.size() / 20 + 1;
                    if (listItems.size() % 20 == 0) {
                        pageCount--;
                    }
                    selectedShopItem = (GameObject) listItems.elementAt(listCursor);
                    layoutDescription(new StringBuffer().append(selectedShopItem.name).append("|").append(selectedShopItem.description).append("。  ").toString(), 112);
                    break;
                // Slot 5 only calls game.showAd(1) and stays in the menu.
                case 5:
                    game.showAd(1);
                    break;
                case 50:
                    this.state = 15;
                    listItems = collectInventoryItems();
                    listCursor = 0;
                    listScroll = 0;
                    if (listItems.size() > 0) {
                        selectedItem = (PendingMessage) listItems.elementAt(listCursor);
                        layoutDescription(selectedItem.object.description, messageBoxRect[2]);
                    }
                    break;
                default:
                    break;
            }
        }
        // Back goes to state 0, which repeats any tutorial prompt and then returns to the menu.
        if (GameData.backPressed()) {
            this.state = 0;
        }
    }

    /**
     * Looks at every enemy, dead or alive, so a boss that has already fallen still blocks escape.
     */
    private boolean hasBossEnemy() {
        for (int i = 0; i < enemyUnitCount; i++) {
            BattleUnit enemy;
            if ((enemy = (BattleUnit) units.elementAt(playerUnitCount + i)).isBoss) {
                return true;
            }
        }
        return false;
    }

    // 己方全员恢复满状态
    private void resetUnits() {
        // Restores every friendly unit to full hp and mp, including bonuses, and clears dead and
        // the animation state.
        for (int i = 0; i < playerUnitCount; i++) {
            BattleUnit unit;
            (unit = (BattleUnit) units.elementAt(i)).stats.hp = unit.stats.maxHp + unit.stats.hpBonus();
            unit.stats.mp = unit.stats.maxMp + unit.stats.mpBonus();
            unit.dead = false;
            unit.animState = 0;
        }
    }

    // 战斗胜利结算：经验、掉落与金钱
    private void settleBattle() {
        // Adds up the experience and gold of every enemy and rolls each drop, then builds both
        // result pages and adds the gold to GameData.money.
        if (battleOutcome == 0) {
            for (int i = 0; i < resultTexts.length; i++) {
                resultTexts[i] = new StringBuffer();
            }
            int totalExp = 0;
            int totalGold = 0;
            loot = new ItemBag();
            for (int i = 0; i < enemyUnitCount; i++) {
                BattleUnit enemy = (BattleUnit) units.elementAt(playerUnitCount + i);
                totalExp += enemy.stats.exp;
                totalGold += enemy.gold;
                for (int j = 0; j < enemy.dropIds.length; j++) {
                    int roll;
                    // Each drop is rolled on its own: Math.abs(nextInt()) % 100 is 0 to 99, so a
                    // rate of 30 drops about 30% of the time. dropTypes picks the table the id
                    // indexes.
                    if ((roll = Math.abs(random.nextInt()) % 100) < enemy.dropRates[j]) {
                        if (enemy.dropTypes[j] == 0) {
                            GameData.itemBag.addItem(GameData.consumables[enemy.dropIds[j]]);
                            loot.add(GameData.consumables[enemy.dropIds[j]]);
                        } else if (enemy.dropTypes[j] == 1) {
                            GameData.itemBag.addItem(GameData.gear[enemy.dropIds[j]]);
                            loot.add(GameData.gear[enemy.dropIds[j]]);
                        } else if (enemy.dropTypes[j] == 2) {
                            GameData.itemBag.addItem(GameData.thrownWeapons[enemy.dropIds[j]]);
                            loot.add(GameData.thrownWeapons[enemy.dropIds[j]]);
                        } else if (enemy.dropTypes[j] == 3) {
                            GameData.itemBag.addItem(GameData.keyItems[enemy.dropIds[j]]);
                            loot.add(GameData.keyItems[enemy.dropIds[j]]);
                        }
                    }
                }
            }
            // Experience is split evenly with integer division, so 100 among 3 gives 33 each. The
            // division needs at least one friendly unit.
            int expEach = totalExp / playerUnitCount;
            for (int i = 0; i < playerUnitCount; i++) {
                BattleUnit unit;
                (unit = (BattleUnit) units.elementAt(i)).stats.addExp(expEach);
                resultTexts[0].append(new StringBuffer().append(unit.displayName).append("得到").append(expEach)
                        .append("经验").toString());
                if (unit.stats.leveledUp) {
                    resultTexts[0].append(new StringBuffer().append("|(升到").append(unit.stats.level).append("级)")
                            .toString());
                }
                resultTexts[0].append("|");
                // Fallen allies get hp raised to 1.
                if (unit.stats.hp <= 0) {
                    unit.stats.hp = 1;
                }
            }
            // Each rolled drop is one item, so each line reads " X 1".
            for (int i = 0; i < loot.items.size(); i++) {
                GameObject item = (GameObject) loot.items.elementAt(i);
                resultTexts[1].append(new StringBuffer().append(item.name).append(" X ").append("1").append("|").toString());
            }
            resultTexts[1].append(new StringBuffer().append("金钱：").append(totalGold).toString());
            GameData.money += totalGold;
            resultPage = 0;
            // Page 0 is laid out first; state 10 lays out page 1 on the first confirm.
            layoutMessage(resultTexts[0].toString(), GameData.screenWidth - 50);
            return;
        }
        System.out.println("gameover");
    }

    /**
     * 将消息显示到屏幕上
     *
     * @param messageText     要显示的文本
     * @param action          未使用
     * @param deactivateStage 为true时以需要确认的对话框显示并暂停战斗，为false时只在顶部短暂显示
     */
    private void showMessage(String messageText, int action, boolean deactivateStage) {
        // Blocking messages become the centred dialog and pause update. Others replace the top
        // banner for about 20 frames.
        if (deactivateStage) {
            this.messageBlocking = true;
            this.layoutMessage(messageText, GameData.screenWidth - 50);
            return;
        }

        this.messageTimer = 20;
        this.bannerLines.removeAllElements();
        this.bannerLines.addElement(messageText);
    }

    // 按宽度拆分对话框文本并记录颜色控制字符
    private void layoutMessage(String text, int width) {
        // Removes color-code characters from the text, records them per visible character, then
        // wraps the text by font width; '|' forces a line break.
        dialogLines = null;
        dialogLines = new Vector();
        dialogLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (ColorCodes.indexOf(text.charAt(i)) == -1) {
                buffer.append(text.charAt(i));
            }
        }
        String plain = buffer.toString();
        // colorMarks is sized to the plain text, which still contains '|'. Its index advances only
        // on characters that are neither codes nor '|', so it matches the characters drawTextBox
        // visits.
        colorMarks = new char[plain.length()];
        int markIndex = 0;
        for (int i = 0; i < text.length(); i++) {
            if (ColorCodes.indexOf(text.charAt(i)) != -1) {
                colorMarks[markIndex] = text.charAt(i);
            } else if (text.charAt(i) != '|') {
                markIndex++;
            }
        }
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < plain.length(); i++) {
            // A character is appended while the current line is at most width - 20 pixels wide, so
            // a line can go past that by one character before the break.
            if (GameData.smallFont.stringWidth(line.toString()) <= width - 20 && plain.charAt(i) != '|') {
                line.append(plain.charAt(i));
            } else {
                dialogLines.addElement(line.toString());
                line.delete(0, line.toString().length());
                // A '|' ends the current line and is dropped; two in a row produce an empty line.
                if (plain.charAt(i) != '|') {
                    line.append(plain.charAt(i));
                }
            }
        }
        dialogLines.addElement(line.toString());
        // An empty last line, from a trailing '|' or empty text, is dropped.
        if (((String) dialogLines.lastElement()).length() == 0) {
            dialogLines.removeElement(dialogLines.lastElement());
        }
        this.charCursor = 0;
        String longest;
        // The longest line is counted in characters, not pixels.
        if (dialogLines.size() == 1) {
            longest = (String) dialogLines.elementAt(0);
        } else {
            dialogWidth = width;
            longest = "";
            for (int i = 0; i < dialogLines.size(); i++) {
                String candidate;
                if ((candidate = (String) dialogLines.elementAt(i)).length() > longest.length()) {
                    longest = candidate;
                }
            }
        }
        // Box width is characters times cjkCharWidth plus 20, height is lines times font height
        // plus 10, and the box is centred on the screen.
        dialogWidth = longest.length() * GameData.cjkCharWidth + 20;
        dialogHeight = dialogLines.size() * GameData.smallFontHeight + 10;
        dialogX = GameData.screenWidth / 2 - dialogWidth / 2;
        dialogY = GameData.screenHeight / 2 - dialogHeight / 2;
    }

    /**
     * Draws each line centred inside the dialog, one character at a time. A recognized mark
     * switches the pen color, which then stays for the following characters.
     */
    private void drawTextBox(Graphics graphics) {
        UiRenderer.drawThinDarkFrame(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
        graphics.setColor(16777215);
        this.charCursor = 0;
        for (int i = 0; i < dialogLines.size(); i++) {
            String line = (String) dialogLines.elementAt(i);
            // Centring uses smallFont's width for the line, while each character advances by the
            // width the current graphics font reports.
            int x = dialogX + (dialogWidth - GameData.smallFont.stringWidth(line)) / 2;
            for (int j = 0; j < line.length(); j++) {
                char charAt = line.charAt(j);
                if (ColorCodes.indexOf(colorMarks[this.charCursor]) != -1) {
                    graphics.setColor(ColorCodes.colors[ColorCodes.indexOf(colorMarks[this.charCursor])]);
                }
                graphics.drawChar(charAt, x, dialogY + 6 + i * GameData.smallFontHeight, 0);
                x += graphics.getFont().charWidth(charAt);
                this.charCursor++;
            }
        }
    }

    /**
     * Same drawing steps as drawTextBox. render uses this one for the blocking dialog drawn last,
     * and drawTextBox for the state 10 results.
     */
    private void drawTextBoxAlt(Graphics graphics) {
        UiRenderer.drawThinDarkFrame(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
        graphics.setColor(16777215);
        this.charCursor = 0;
        for (int i = 0; i < dialogLines.size(); i++) {
            String line = (String) dialogLines.elementAt(i);
            int x = dialogX + (dialogWidth - GameData.smallFont.stringWidth(line)) / 2;
            for (int j = 0; j < line.length(); j++) {
                char charAt = line.charAt(j);
                if (ColorCodes.indexOf(colorMarks[this.charCursor]) != -1) {
                    graphics.setColor(ColorCodes.colors[ColorCodes.indexOf(colorMarks[this.charCursor])]);
                }
                graphics.drawChar(charAt, x, dialogY + 6 + i * GameData.smallFontHeight, 0);
                x += graphics.getFont().charWidth(charAt);
                this.charCursor++;
            }
        }
    }

    /**
     * Lists every entry of GameData.consumables in table order; shopId does not change the result.
     */
    private static Vector buildShopList(int shopId) {
        Vector list = new Vector();
        for (int i = 0; i < GameData.consumables.length; i++) {
            list.addElement(GameData.consumables[i]);
        }
        return list;
    }

    /**
     * Bag slots come first, then special slots, in a new Vector whose order the grid cursor and
     * pages follow.
     */
    private static Vector collectInventoryItems() {
        Vector list = new Vector();
        for (int i = 0; i < GameData.itemBag.itemSlots.size(); i++) {
            list.addElement(GameData.itemBag.itemSlots.elementAt(i));
        }
        for (int i = 0; i < GameData.itemBag.specialSlots.size(); i++) {
            list.addElement(GameData.itemBag.specialSlots.elementAt(i));
        }
        return list;
    }

    // 按宽度拆分说明文字
    private void layoutDescription(String text, int width) {
        // Same width wrapping as layoutMessage but with a 25-pixel margin and no color handling;
        // it also resets both scroll offsets.
        this.scrollText = text;
        scrollX = 0;
        descLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (GameData.smallFont.stringWidth(buffer.toString()) <= width - 25 && text.charAt(i) != '|') {
                buffer.append(text.charAt(i));
            } else {
                descLines.addElement(buffer.toString());
                buffer.delete(0, buffer.toString().length());
                if (text.charAt(i) != '|') {
                    buffer.append(text.charAt(i));
                }
            }
        }
        descLines.addElement(buffer.toString());
        scrollY = 0;
        // The height is at least 64 and grows with the lines. Above 64, the shop view scrolls the
        // text vertically.
        scrollHeight = 64;
        if (descLines.size() * GameData.smallFontHeight + 6 > scrollHeight) {
            scrollHeight = descLines.size() * GameData.smallFontHeight + 6;
        }
    }

    // 判断一方是否全灭
    private boolean allUnitsDone() {
        // Enemies are checked first, so a frame where both sides are wiped counts as a victory.
        // battleOutcome changes only when a side is wiped.
        boolean enemiesDefeated = true;
        boolean partyDefeated = true;
        for (int i = 0; i < enemyUnitCount; i++) {
            BattleUnit enemy;
            if (!(enemy = (BattleUnit) units.elementAt(playerUnitCount + i)).dead) {
                enemiesDefeated = false;
            }
        }
        if (enemiesDefeated) {
            battleOutcome = 0;
            return enemiesDefeated;
        }
        for (int i = 0; i < playerUnitCount; i++) {
            BattleUnit ally;
            if (!(ally = (BattleUnit) units.elementAt(i)).dead) {
                partyDefeated = false;
            }
        }
        if (partyDefeated) {
            battleOutcome = 1;
        }
        return partyDefeated;
    }

    // 按层级和纵坐标插入绘制列表
    private static int insertSorted(Vector list, BaseObject object) {
        // Walks past objects on lower layers, and past same-layer objects with smaller y. For
        // example, inserting a layer-0 object at y 150 into [L0 y100, L0 y200, L1 y50] puts it at
        // index 1.
        int index;
        BaseObject other;
        for (index = 0; index < list.size()
                && ((other = (BaseObject) list.elementAt(index)).layer == object.layer ? other.y < object.y : other.layer <= object.layer); index++) {
        }
        // With equal layer and y, the new object goes before the existing ones.
        list.insertElementAt(object, index);
        return index;
    }

    /**
     * Clears the screen, draws the background and the sorted units and effects, adds the overlay
     * for the current state, then the banner, and finally any blocking dialog on top.
     */
    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (this.state == 4 || this.state == 9) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        graphics.drawImage(this.battleBg, 0, 0, 0);

        int iTemp;
        // The draw list was rebuilt by update(), so render shows the positions from the last
        // update.
        for (iTemp = 0; iTemp < this.drawables.size(); iTemp++) {
            ((BaseObject) this.drawables.elementAt(iTemp)).draw(graphics);
        }

        switch (this.state) {
            // Before the menu opens, the current unit's bars are shown with the downward pointer
            // above it.
            case 0:
            case 18:
                this.drawUnitBars(graphics, 0);
                graphics.drawImage(this.battleIcons[0],
                        this.currentUnit.x - this.battleIcons[0].getWidth() / 2 + cameraX,
                        this.currentUnit.y - 45 - this.battleIcons[0].getHeight() + cameraY, 0);
                break;
            // Command menu: backdrops, a highlight behind the selected slot (slot 5 uses a wider
            // 38-pixel clip), then each slot's 23 by 20 icon from hudImages[5] at x = slot * 23.
            case 1: {
                this.drawUnitBars(graphics, 0);
                for (iTemp = 1; iTemp < 3; iTemp++) {
                    graphics.drawImage(this.hudImages[iTemp], this.hudPositions[iTemp][0], this.hudPositions[iTemp][1], 0);
                }

                for (int iTemp_b = 0; iTemp_b < this.menuPositions.length; iTemp_b++) {
                    if (this.menuSelection == iTemp_b) {
                        if (iTemp_b != 5) {
                            UiRenderer.drawImageClip(graphics,
                                    this.hudImages[6], 0, 0, 32, 32,
                                    this.menuPositions[iTemp_b][0],
                                    this.menuPositions[iTemp_b][1], 0);
                        } else {
                            UiRenderer.drawImageClip(graphics,
                                    this.hudImages[6], 32, 0, 38, 32,
                                    this.menuPositions[iTemp_b][0],
                                    this.menuPositions[iTemp_b][1], 0);
                        }
                    }
                    if (iTemp_b != 5) {
                        UiRenderer.drawImageClip(graphics,
                                this.hudImages[5], iTemp_b * 23, 0, 23, 20,
                                this.menuPositions[iTemp_b][0] + 5,
                                this.menuPositions[iTemp_b][1] + 6, 0);
                    } else {
                        UiRenderer.drawImageClip(graphics,
                                this.hudImages[5], iTemp_b * 23, 0, 23, 20,
                                this.menuPositions[iTemp_b][0] + 8,
                                this.menuPositions[iTemp_b][1] + 6, 0);
                    }
                }

                // 新手教程
                if (this.tutorialActive && (this.tutorialStep == 0 || this.tutorialStep == 1 || this.tutorialStep == 2 || this.tutorialStep == 3 || this.tutorialStep == 4 || this.tutorialStep == 5 || this.tutorialStep == 6)) {
                    // Tutorial stages draw a blinking red circle around the slot they require:
                    // item for 0 to 2 and 5, skill for 3, shop for 4, escape for 6.
                    if (this.tutorialStep <= 2) {
                        // 画个红圈在'物'
                        graphics.setColor(16711680);
                        if (this.blinkCounter % 4 < 2) {
                            graphics.drawArc(this.menuPositions[3][0], this.menuPositions[3][1], 31, 31, 0, 360);
                        }
                    } else if (this.tutorialStep == 3) {
                        // 画个红圈在'招'
                        graphics.setColor(16711680);
                        if (this.blinkCounter % 4 < 2) {
                            graphics.drawArc(this.menuPositions[0][0], this.menuPositions[0][1], 31, 31, 0, 360);
                        }
                    } else if (this.tutorialStep == 4) {
                        // 画个红圈在'商'
                        graphics.setColor(16711680);
                        if (this.blinkCounter % 4 < 2) {
                            graphics.drawArc(this.menuPositions[4][0], this.menuPositions[4][1], 31, 31, 0, 360);
                        }
                    } else if (this.tutorialStep == 5) {
                        // 画个红圈在'物'
                        graphics.setColor(16711680);
                        if (this.blinkCounter % 4 < 2) {
                            graphics.drawArc(this.menuPositions[3][0], this.menuPositions[3][1], 31, 31, 0, 360);
                        }
                    } else if (this.tutorialStep == 6) {
                        // 画个红圈在'逃'
                        graphics.setColor(16711680);
                        if (this.blinkCounter % 4 < 2) {
                            graphics.drawArc(this.menuPositions[2][0], this.menuPositions[2][1], 31, 31, 0, 360);
                        }
                    }
                }
                this.blinkCounter++;
                break;
            }
            // Target choice: single-target modes point at targetUnit, and all-target modes point
            // at every living unit of the chosen side.
            case 2:
                this.drawUnitBars(graphics, 1);
                if (this.selectMode == 0) {
                    if (this.currentUnit.targetMode == 1) {
                        graphics.drawImage(this.battleIcons[1],
                                this.targetUnit.x + 20 + cameraX,
                                this.targetUnit.y - 25 + cameraY, 0);
                    } else {
                        for (iTemp = 0; iTemp < this.enemyUnitCount; iTemp++) {
                            BattleUnit unit;
                            if (!(unit = (BattleUnit) this.units.elementAt(this.playerUnitCount + iTemp)).dead) {
                                graphics.drawImage(this.battleIcons[1],
                                        unit.x + 20 + cameraX,
                                        unit.y - 25 + cameraY, 0);
                            }
                        }
                    }
                } else if (this.currentUnit.targetMode == 1) {
                    graphics.drawImage(this.battleIcons[0],
                            this.targetUnit.x - this.battleIcons[0].getWidth() / 2 + cameraX,
                            this.targetUnit.y - 45 - this.battleIcons[0].getHeight() + cameraY, 0);
                } else {
                    for (iTemp = 0; iTemp < this.playerUnitCount; iTemp++) {
                        BattleUnit unit;
                        if (!(unit = (BattleUnit) this.units.elementAt(iTemp)).dead) {
                            graphics.drawImage(this.battleIcons[0],
                                    unit.x - this.battleIcons[0].getWidth() / 2 + cameraX,
                                    unit.y - 45 - this.battleIcons[0].getHeight() + cameraY, 0);
                        }
                    }
                }
                graphics.setColor(0);
                graphics.drawString("返回", 210, 305, 0);
                break;
            // During friendly skill states the background and the draw list are drawn again, or,
            // while the flash is pending, only the effects over black.
            case 3:
            case 4:
            case 20:
            case 22:
                if (this.currentUnit.actionType == 1) {
                    graphics.drawImage(this.battleBg, 0, 0, 0);
                    if (this.magicEffectPending) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                        for (iTemp = 0; iTemp < this.effects.size(); iTemp++) {
                            ((BaseObject) this.effects.elementAt(iTemp)).draw(graphics);
                        }
                    } else {
                        for (iTemp = 0; iTemp < this.drawables.size(); iTemp++) {
                            ((BaseObject) this.drawables.elementAt(iTemp)).draw(graphics);
                        }
                    }
                    this.drawUnitBars(graphics, 1);
                    break;
                }
                this.drawUnitBars(graphics, 1);
                break;
            case 7:
                this.drawUnitBars(graphics, 1);
                break;
            case 8:
            case 9:
            case 23:
                if (this.currentUnit.actionType == 1) {
                    graphics.drawImage(this.battleBg, 0, 0, 0);
                    if (this.magicEffectPending) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                        for (iTemp = 0; iTemp < this.effects.size(); iTemp++) {
                            ((BaseObject) this.effects.elementAt(iTemp)).draw(graphics);
                        }
                    } else {
                        for (iTemp = 0; iTemp < this.drawables.size(); iTemp++) {
                            ((BaseObject) this.drawables.elementAt(iTemp)).draw(graphics);
                        }
                    }
                    this.drawUnitBars(graphics, 1);
                    break;
                }
                this.drawUnitBars(graphics, 1);
                break;
            // Results: the dialog holding the current page plus the acting unit's bars.
            case 10:
                this.drawTextBox(graphics);
                this.drawUnitBars(graphics, 0);
                break;
            // 绘制战斗技能界面
            case 11:
            // Skill list: four rows from listScroll, the highlighted row in a different color,
            // full-width parentheses replaced with ASCII ones, and the wrapped description below.
            case 14: {
                this.drawUnitBars(graphics, 0);
                UiRenderer.drawFilledGridPanel(graphics, this.commandPanelRect[0], this.commandPanelRect[1], this.commandPanelRect[2], this.commandPanelRect[3]);
                UiRenderer.drawRoundedFrame(graphics, this.skillPanelRect[0], this.skillPanelRect[1], this.skillPanelRect[2], this.skillPanelRect[3]);
                graphics.setColor(16777215);
                graphics.drawString("技能", this.skillPanelRect[0] + (this.skillPanelRect[2] - GameData.smallFont.stringWidth("魔法")) / 2, this.skillPanelRect[1] + 4, 0);

                // Slot frames are drawn even when fewer than four skills exist.
                for (iTemp = 0; iTemp < this.skillSlotOffsets.length; iTemp++) {
                    UiRenderer.drawCornerFrame(graphics, this.commandPanelRect[0] + this.skillSlotOffsets[iTemp][0], this.commandPanelRect[1] + this.skillSlotOffsets[iTemp][1], this.skillSlotSize[0], this.skillSlotSize[1]);
                    if (this.listScroll + iTemp < this.listItems.size()) {
                        ItemDef entry = (ItemDef) this.listItems.elementAt(this.listScroll + iTemp);
                        if (this.listCursor == iTemp + this.listScroll) {
                            graphics.setColor(10092390);
                        } else {
                            graphics.setColor(16777215);
                        }

                        graphics.drawString(entry.name.replace('（', '(').replace('）', ')'), this.commandPanelRect[0] + this.skillSlotOffsets[iTemp][0] + 6 + 26, this.commandPanelRect[1] + this.skillSlotOffsets[iTemp][1] + (this.skillSlotSize[1] - GameData.smallFontHeight) / 2 + 2, 0);
                    }
                }

                UiRenderer.drawSmallGridPanelClipped(graphics, this.commandPanelRect[0] + this.messageBoxRect[0], this.commandPanelRect[1] + this.messageBoxRect[1], this.messageBoxRect[2], this.messageBoxRect[3]);
                for (iTemp = 0; iTemp < this.descLines.size(); iTemp++) {
                    String line = (String) this.descLines.elementAt(iTemp);
                    graphics.setColor(16777215);
                    graphics.drawString(line, this.commandPanelRect[0] + this.messageBoxRect[0] + 4, this.commandPanelRect[1] + this.messageBoxRect[1] + 3 + iTemp * GameData.smallFontHeight, 0);
                }

                this.drawSideArrows(graphics);
                break;
            }
            // Item grid. State 15 shares this drawing with state 12.
            case 12:
            case 15: {
                this.drawUnitBars(graphics, 0);
                UiRenderer.drawFilledGridPanel(graphics, this.commandPanelRect[0], this.commandPanelRect[1], this.commandPanelRect[2], this.commandPanelRect[3]);
                UiRenderer.drawSmallGridPanelClipped(graphics, this.infoPanelRect[0], this.infoPanelRect[1], this.infoPanelRect[2], this.infoPanelRect[3]);
                UiRenderer.drawRoundedFrame(graphics, this.infoPanelRect[0] + 14, this.infoPanelRect[1] + 7, this.infoPanelRect[2] - 28, this.infoPanelRect[3] - 35);
                UiRenderer.drawCornerFrame(graphics, this.infoPanelRect[0] + this.statusPanelRect[0], this.infoPanelRect[1] + this.statusPanelRect[1], this.statusPanelRect[2], this.statusPanelRect[3]);
                this.blinkCounter++;
                // 新手教程
                if (this.tutorialActive) {
                    // In the tutorial a tip naming the wanted item is drawn above the inner frame.
                    // Stages without a tip draw an empty label.
                    String tips = "";
                    if (this.tutorialActive && this.tutorialStep == 0) {
                        tips = "请选择大板砖";
                    } else if (this.tutorialActive && this.tutorialStep == 1) {
                        tips = "请选择平底锅";
                    } else if (this.tutorialActive && this.tutorialStep == 2) {
                        tips = "请选择砒霜,在第二页";
                    } else if (this.tutorialActive && this.tutorialStep == 5) {
                        tips = "请吃金疮药";
                    }
                    int x = this.infoPanelRect[0] + 14;
                    int y = this.infoPanelRect[1] + 7;
                    int w = GameData.smallFont.stringWidth(tips) + 8;
                    int h = GameData.smallFontHeight + 4;
                    UiRenderer.drawFilledGridPanel(graphics, x + (this.infoPanelRect[2] - 28 - w) / 2, y - h, w, h);
                    graphics.setClip(0, 0, GameData.screenWidth, GameData.canvasHeight);
                    graphics.setColor(16777215);
                    graphics.drawString(tips, x + (this.infoPanelRect[2] - 28 - w) / 2 + 4, y - h + 2, 0);
                }
                // 背景格子
                for (iTemp = 0; iTemp < 4; iTemp++) {
                    // The 4 by 5 cell frames are drawn before the icons, whether or not those
                    // cells hold items.
                    for (int iTemp_b = 0; iTemp_b < 5; iTemp_b++) {
                        UiRenderer.drawSmallFrame(graphics, this.infoPanelRect[0] + this.itemCellRect[0] + iTemp * (this.itemCellRect[2] + this.cellGap), this.infoPanelRect[1] + this.itemCellRect[1] + iTemp_b * (this.itemCellRect[3] + this.cellGap), this.itemCellRect[2], this.itemCellRect[3]);
                    }
                }

                if (this.listItems.size() > 0) {
                    int cellW = this.itemCellRect[2] + this.cellGap;
                    int cellH = this.itemCellRect[3] + this.cellGap;

                    // 绘制道具
                    for (iTemp = this.pageIndex * 20; iTemp < this.pageIndex * 20 + 20 && iTemp < this.listItems.size(); iTemp++) {
                        // Only the current page is drawn. For example, entry 25 on page 1 is
                        // offset 5, which gives column 1 and row 1.
                        PendingMessage item = (PendingMessage) this.listItems.elementAt(iTemp);
                        int col = (iTemp - this.pageIndex * 20) % 4;
                        int row = (iTemp - this.pageIndex * 20) / 4;
                        UiRenderer.drawImageRegion(graphics, this.iconSheet, (item.object.iconIndex - 1) * 23, 0, 23, 23, 0, this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW, this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH, 0);
                        if (this.listCursor == iTemp) {
                            graphics.drawImage(this.pointerArrowImage, this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW + 12 - this.pointerArrowImage.getWidth(), this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH + 12, 0);
                        }

                        // Counts are right-aligned at about 5 pixels per digit.
                        UiRenderer.drawSmallNumber(graphics,
                                this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW + this.itemCellRect[2]
                                        - String.valueOf(item.count).toCharArray().length * 5,
                                this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH + this.itemCellRect[2] - 7,
                                item.count,
                                -1);
                    }

                    // 新手教程
                    for (iTemp = this.pageIndex * 20; iTemp < this.pageIndex * 20 + 20 && iTemp < this.listItems.size(); iTemp++) {
                        PendingMessage newitem = (PendingMessage) this.listItems.elementAt(iTemp);
                        int col = (iTemp - this.pageIndex * 20) % 4;
                        int row = (iTemp - this.pageIndex * 20) / 4;

                        // The tutorial highlight blinks a red frame on the wanted item and labels
                        // it under its cell.
                        if (this.tutorialActive) {
                            if (this.tutorialStep == 0) {
                                if (newitem.object.name.equals("大板砖")) {
                                    graphics.setColor(16711680);
                                    if (this.blinkCounter % 4 < 2) {
                                        graphics.drawRect(this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW, this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH, 23, 23);
                                    }
                                    String t = "大板砖";
                                    int x = this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW;
                                    int y = this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH + 24;
                                    UiRenderer.drawFilledGridPanel(graphics, x, y, GameData.smallFont.stringWidth(t) + 8, GameData.smallFontHeight + 4);
                                    graphics.setClip(0, 0, GameData.screenWidth, GameData.canvasHeight);
                                    graphics.setColor(16777215);
                                    graphics.drawString(t, x + 4, y + 2, 0);
                                }
                            } else if (this.tutorialStep == 1) {
                                if (newitem.object.name.equals("平底锅")) {
                                    graphics.setColor(16711680);
                                    if (this.blinkCounter % 4 < 2) {
                                        graphics.drawRect(this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW, this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH, 23, 23);
                                    }
                                    String t = "平底锅";
                                    int x = this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW;
                                    int y = this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH + 24;
                                    UiRenderer.drawFilledGridPanel(graphics, x, y, GameData.smallFont.stringWidth(t) + 8, GameData.smallFontHeight + 4);
                                    graphics.setClip(0, 0, GameData.screenWidth, GameData.canvasHeight);
                                    graphics.setColor(16777215);
                                    graphics.drawString(t, x + 4, y + 2, 0);
                                }
                            } else if (this.tutorialStep == 2) {
                                if (newitem.object.name.equals("砒霜")) {
                                    graphics.setColor(16711680);
                                    if (this.blinkCounter % 4 < 2) {
                                        graphics.drawRect(this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW, this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH, 23, 23);
                                    }
                                    String t = "砒霜";
                                    int x = this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW;
                                    int y = this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH + 24;
                                    UiRenderer.drawFilledGridPanel(graphics, x, y, GameData.smallFont.stringWidth(t) + 8, GameData.smallFontHeight + 4);
                                    graphics.setClip(0, 0, GameData.screenWidth, GameData.canvasHeight);
                                    graphics.setColor(16777215);
                                    graphics.drawString(t, x + 4, y + 2, 0);
                                }
                            } else if (this.tutorialStep == 5 && newitem.object.name.equals("金疮药")) {
                                graphics.setColor(16711680);
                                if (this.blinkCounter % 4 < 2) {
                                    graphics.drawRect(this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW, this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH, 23, 23);
                                }
                                String t = "金疮药";
                                int x = this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW;
                                int y = this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH + 24;
                                UiRenderer.drawFilledGridPanel(graphics, x, y, GameData.smallFont.stringWidth(t) + 8, GameData.smallFontHeight + 4);
                                graphics.setClip(0, 0, GameData.screenWidth, GameData.canvasHeight);
                                graphics.setColor(16777215);
                                graphics.drawString(t, x + 4, y + 2, 0);
                            }
                        }
                    }

                    graphics.setColor(16777215);
                    graphics.setFont(GameData.smallFont);
                    // Page indicator shows pageIndex + 1 of pageCount.
                    UiRenderer.drawNumber(graphics, this.infoPanelRect[0] + 14 + (this.infoPanelRect[2] - 28) / 2 - 10, this.infoPanelRect[1] + 7 + this.infoPanelRect[3] - 39 - 10, this.pageIndex + 1, this.pageCount);
                    graphics.setColor(16777215);
                    // The clip keeps the marquee inside the status strip. It is drawn twice, one
                    // text width apart, so the text wraps around without a gap.
                    graphics.setClip(this.infoPanelRect[0] + this.statusPanelRect[0] + 9, this.infoPanelRect[1] + this.statusPanelRect[1] + 3, this.statusPanelRect[2] - 18, this.statusPanelRect[3] - 6);
                    graphics.drawString(this.scrollText, this.infoPanelRect[0] + this.statusPanelRect[0] + 9 + this.scrollX, this.infoPanelRect[1] + this.statusPanelRect[1] + 3, 0);
                    graphics.drawString(this.scrollText, this.infoPanelRect[0] + this.statusPanelRect[0] + 9 + this.scrollX + GameData.smallFont.stringWidth(this.scrollText), this.infoPanelRect[1] + this.statusPanelRect[1] + 3, 0);
                    this.scrollX -= 2;
                    // Once the offset has moved a whole text width left, it resets to 0, which
                    // lines up with the second copy.
                    if (this.scrollX < -GameData.smallFont.stringWidth(this.scrollText)) {
                        this.scrollX = 0;
                    }
                } else {
                    // An empty inventory shows a progress bar and "无道具" instead of the grid.
                    UiRenderer.drawProgressBar(graphics,
                            this.commandPanelRect[0] + this.listPanelRect[0],
                            this.commandPanelRect[1] + this.listPanelRect[1],
                            this.listPanelRect[2], this.listPanelRect[3],
                            this.listItems.size() > 3 ? this.listItems.size() : 3,
                            this.scrollRows, this.listScroll);

                    UiRenderer.drawIconBox(graphics, this.commandPanelRect[0], this.commandPanelRect[1], this.messageBoxRect);
                    graphics.setColor(16777215);
                    graphics.drawString("无道具", this.commandPanelRect[0] + this.messageBoxRect[0] + 5, this.commandPanelRect[1] + this.messageBoxRect[1] + 3, 0);
                }
                this.drawSideArrows(graphics);
                break;
            }
            // Shop grid, like the item grid but without counts. The description sits in a 112 by
            // 64 panel one row below the cursor's row.
            case 13: {
                this.drawUnitBars(graphics, 0);
                this.blinkCounter++;
                UiRenderer.drawFilledGridPanel(graphics, this.commandPanelRect[0], this.commandPanelRect[1], this.commandPanelRect[2], this.commandPanelRect[3]);
                UiRenderer.drawSmallGridPanelClipped(graphics, this.infoPanelRect[0], this.infoPanelRect[1], this.infoPanelRect[2], this.infoPanelRect[3]);
                UiRenderer.drawRoundedFrame(graphics, this.infoPanelRect[0] + 14, this.infoPanelRect[1] + 7, this.infoPanelRect[2] - 28, this.infoPanelRect[3] - 35);
                UiRenderer.drawCornerFrame(graphics,
                        this.infoPanelRect[0] + this.statusPanelRect[0],
                        this.infoPanelRect[1] + this.statusPanelRect[1],
                        this.statusPanelRect[2], this.statusPanelRect[3]);
                for (iTemp = 0; iTemp < 4; iTemp++) {
                    for (int iTemp_b = 0; iTemp_b < 5; iTemp_b++) {
                        UiRenderer.drawSmallFrame(graphics, this.infoPanelRect[0] + this.itemCellRect[0] + iTemp * (this.itemCellRect[2] + this.cellGap), this.infoPanelRect[1] + this.itemCellRect[1] + iTemp_b * (this.itemCellRect[3] + this.cellGap), this.itemCellRect[2], this.itemCellRect[3]);
                    }
                }

                if (this.listItems.size() > 0) {
                    int cellW = this.itemCellRect[2] + this.cellGap;
                    int cellH = this.itemCellRect[3] + this.cellGap;
                    for (iTemp = this.pageIndex * 20; iTemp < this.pageIndex * 20 + 20 && iTemp < this.listItems.size(); iTemp++) {
                        GameObject shopItem = (GameObject) this.listItems.elementAt(iTemp);
                        int col = (iTemp - this.pageIndex * 20) % 4;
                        int row = (iTemp - this.pageIndex * 20) / 4;
                        UiRenderer.drawImageRegion(graphics, this.iconSheet, (shopItem.iconIndex - 1) * 23, 0, 23, 23, 0, this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW, this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH, 0);
                        if (this.listCursor == iTemp) {
                            graphics.drawImage(this.pointerArrowImage,
                                    this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW + 12 - this.pointerArrowImage.getWidth(),
                                    this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH + 12, 0);
                        }
                    }
                    UiRenderer.drawNumber(graphics, this.infoPanelRect[0] + 14 + (this.infoPanelRect[2] - 28) / 2 - 10, this.infoPanelRect[1] + 7 + this.infoPanelRect[3] - 39 - 10, this.pageIndex + 1, this.pageCount);

                    // 新手教程
                    for (iTemp = this.pageIndex * 20; iTemp < this.pageIndex * 20 + 20 && iTemp < this.listItems.size(); iTemp++) {
                        GameObject shopItem = (GameObject) this.listItems.elementAt(iTemp);
                        int col = (iTemp - this.pageIndex * 20) % 4;
                        int row = (iTemp - this.pageIndex * 20) / 4;

                        if (this.tutorialActive && this.tutorialStep == 4 && shopItem.name.equals("金疮药")) {
                            graphics.setColor(16711680);
                            if (this.blinkCounter % 4 < 2) {
                                graphics.drawRect(this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW, this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH, 23, 23);
                            }
                            String t = "金疮药";
                            int x = this.infoPanelRect[0] + this.itemCellRect[0] + col * cellW;
                            int y = this.infoPanelRect[1] + this.itemCellRect[1] + row * cellH + 24;
                            UiRenderer.drawFilledGridPanel(graphics, x, y, GameData.smallFont.stringWidth(t) + 8, GameData.smallFontHeight + 4);
                            graphics.setClip(0, 0, GameData.screenWidth, GameData.canvasHeight);
                            graphics.setColor(16777215);
                            graphics.drawString(t, x + 4, y + 2, 0);
                        }
                    }
                }
                // For example, cursor 6 on page 0 is in row 1, so the panel starts at y offset 15
                // + 2 * 28 = 71 from the info panel.
                UiRenderer.drawScrollPanel(graphics, this.infoPanelRect[0] + this.itemCellRect[0],
                        this.infoPanelRect[1] + this.itemCellRect[1] + ((this.listCursor - this.pageIndex * 20) / 4 + 1) * (this.itemCellRect[3] + this.cellGap),
                        112, 64);
                graphics.setClip(this.infoPanelRect[0] + this.itemCellRect[0],
                        this.infoPanelRect[1] + this.itemCellRect[1] + ((this.listCursor - this.pageIndex * 20) / 4 + 1) * (this.itemCellRect[3] + this.cellGap),
                        112, 64);
                // Tall descriptions scroll up 1 pixel per render and restart at 64 after moving up
                // by their full height.
                if (this.scrollHeight > 64) {
                    for (iTemp = 0; iTemp < this.descLines.size(); iTemp++) {
                        String line = (String) this.descLines.elementAt(iTemp);
                        graphics.setFont(GameData.smallFont);
                        graphics.setColor(16505766);
                        graphics.drawString(line,
                                this.infoPanelRect[0] + this.itemCellRect[0] + 4,
                                this.infoPanelRect[1] + this.itemCellRect[1]
                                        + ((this.listCursor - this.pageIndex * 20) / 4 + 1) * (this.itemCellRect[3] + this.cellGap)
                                        + 3 + iTemp * GameData.smallFontHeight + this.scrollY,
                                0);
                    }
                    this.scrollY--;
                    if (this.scrollY < -this.scrollHeight) {
                        this.scrollY = 64;
                    }
                } else {
                    for (iTemp = 0; iTemp < this.descLines.size(); iTemp++) {
                        String line = (String) this.descLines.elementAt(iTemp);
                        graphics.setFont(GameData.smallFont);
                        graphics.setColor(16505766);
                        graphics.drawString(line,
                                this.infoPanelRect[0] + this.itemCellRect[0] + 4,
                                this.infoPanelRect[1] + this.itemCellRect[1]
                                        + ((this.listCursor - this.pageIndex * 20) / 4 + 1) * (this.itemCellRect[3] + this.cellGap)
                                        + 3 + iTemp * GameData.smallFontHeight,
                                0);
                    }
                }
                // The clip is reset before the money display, so later drawing is not limited to
                // the description panel.
                graphics.setClip(0, 0, GameData.canvasWidth, GameData.canvasHeight);
                UiRenderer.drawImageClip(graphics, this.coinIcon, 0, 0, 19, 15, this.infoPanelRect[0] + this.statusPanelRect[0] + this.coinIconOffset[0], this.infoPanelRect[1] + this.statusPanelRect[1] + this.coinIconOffset[1], 0);
                UiRenderer.drawCornerFrameAlt(graphics, this.infoPanelRect[0] + this.statusPanelRect[0] + this.moneyRect[0], this.infoPanelRect[1] + this.statusPanelRect[1] + this.moneyRect[1], this.moneyRect[2], this.moneyRect[3]);
                UiRenderer.drawNumber(graphics, this.infoPanelRect[0] + this.statusPanelRect[0] + this.moneyRect[0] + 5, this.infoPanelRect[1] + this.statusPanelRect[1] + this.moneyRect[1] + 3, GameData.money, -1);
                this.drawSideArrows(graphics);
                // Buy dialog: the centred item label, the quantity out of 99 between two arrow
                // icons (the right one drawn with transform value 1), and the total cost.
                if (this.buyMode) {
                    UiRenderer.drawSimpleFrame(graphics, this.shopPanelBounds[0], this.shopPanelBounds[1], this.shopPanelBounds[2], this.shopPanelBounds[3]);
                    UiRenderer.drawSmallGridPanel(graphics, this.buyButtonRect[0], this.buyButtonRect[1], this.buyButtonRect[2], this.buyButtonRect[3]);
                    UiRenderer.drawCornerFrame(graphics, this.buyLabelRect[0], this.buyLabelRect[1], this.buyLabelRect[2], this.buyLabelRect[3]);
                    graphics.setFont(GameData.smallFont);
                    graphics.setColor(16777215);
                    graphics.drawString(new StringBuffer().append("买").append(this.selectedShopItem.name).toString(),
                            this.buyLabelRect[0] + (this.buyLabelRect[2] - GameData.smallFont.stringWidth(String.valueOf(new StringBuffer().append("买").append(this.selectedShopItem.name).toString()))) / 2,
                            this.buyLabelRect[1] + (this.buyLabelRect[3] - GameData.smallFontHeight) / 2, 0);
                    UiRenderer.drawCornerFrameAlt(graphics, this.buyCountRect[0], this.buyCountRect[1], this.buyCountRect[2], this.buyCountRect[3]);
                    UiRenderer.drawImageRegion(graphics, this.coinIcon, 19, 0, 13, 9, 0, this.buyCountRect[0] - 8 - 13, this.buyCountRect[1], 0);
                    UiRenderer.drawImageRegion(graphics, this.coinIcon, 19, 0, 13, 9, 1, this.buyCountRect[0] + this.buyCountRect[2] + 8, this.buyCountRect[1], 0);
                    UiRenderer.drawSmallNumber(graphics,
                            this.buyCountRect[0] + (this.buyCountRect[2] - String.valueOf(new StringBuffer().append(this.buyQuantity).append("/99").toString()).toCharArray().length * 5) / 2,
                            this.buyCountRect[1] + 1, this.buyQuantity, 99);
                    UiRenderer.drawCornerFrameAlt(graphics, this.buyTotalRect[0], this.buyTotalRect[1], this.buyTotalRect[2], this.buyTotalRect[3]);
                    UiRenderer.drawImageClip(graphics, this.coinIcon, 0, 0, 19, 15, this.buyTotalRect[0] - 9 - 19, this.buyTotalRect[1] - 2, 0);
                    UiRenderer.drawNumber(graphics,
                            this.buyTotalRect[0] + (this.buyTotalRect[2] - String.valueOf(this.buyTotal).toCharArray().length * 7) / 2,
                            this.buyTotalRect[1] + 2, this.buyTotal, -1);
                    UiRenderer.drawImageClip(graphics, this.sideArrows, 0, 0, 44, 25, this.shopPanelBounds[0] + 5, this.shopPanelBounds[1] + this.shopPanelBounds[3] - 28, 0);
                    UiRenderer.drawImageClip(graphics, this.sideArrows, 44, 0, 44, 25, this.shopPanelBounds[0] + this.shopPanelBounds[2] - 44 - 5, this.shopPanelBounds[1] + this.shopPanelBounds[3] - 28, 0);
                }
                break;
            }
            // Prompt drawn on a fixed 240 by 320 area with the two answers anchored to the bottom
            // corners.
            case 16:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString("是否开启", 120, 160, 33);
                graphics.drawString("是", 2, 318, 36);
                graphics.drawString("否", 238, 318, 40);
                break;
            // Action bar: each living unit's portrait moves along a red strip. x = canvasWidth -
            // canvasWidth * counter / actionMax, so with width 240, counter 3 and max 6 it sits at
            // 120.
            case 17:
                // 行动条
                graphics.setColor(16711680);
                graphics.fillRect(0, GameData.canvasHeight - 20, GameData.canvasWidth, 10);

                for (iTemp = 0; iTemp < this.units.size(); iTemp++) {
                    BattleUnit unit;
                    if (!(unit = (BattleUnit) this.units.elementAt(iTemp)).dead) {
                        int barX = GameData.canvasWidth -
                                GameData.canvasWidth * unit.actionCounter / unit.actionMax;
                        int frameX;
                        // Friendly portraits are 44-pixel frames chosen by typeIndex; every enemy
                        // uses the frame at x 132.
                        if (unit.side == 0) {
                            frameX = unit.typeIndex * 44;
                        } else {
                            frameX = 132;
                        }
                        UiRenderer.drawImageClip(graphics, this.smallPortraits, frameX, 0, 44, 36, barX, GameData.canvasHeight - 20 - 15, 0);
                    }
                }
                break;
            default:
                break;
        }

        // 战斗界面正常显示绘制的方式
        if (this.state != 13 && this.state != 11 && this.state != 14 && this.state != 12) {
            // The banner is hidden on the list screens, whose panels cover that area.
            this.drawMessageBox(graphics);
        }

        // The blocking dialog is drawn last so nothing covers it.
        if (this.messageBlocking) {
            this.drawTextBoxAlt(graphics);
        }
    }

    /**
     * The banner frame is drawn every frame. Its text shows only while messageTimer is 0 or more,
     * and since it counts down per render, the render rate sets how long it stays.
     */
    private void drawMessageBox(Graphics graphics) {
        graphics.drawImage(this.hudImages[0], this.hudPositions[0][0], this.hudPositions[0][1], 0);
        this.messageTimer--;

        if (this.messageTimer < 0) {
            return;
        }

        graphics.setColor(10040064);

        int size;

        if ((size = this.bannerLines.size()) > 0) {
            for (int index = 0; index < size; index++) {
                String line = (String) this.bannerLines.elementAt(index);
                graphics.drawString(line,
                        this.hudPositions[0][0] + (this.hudImages[0].getWidth() -
                                GameData.smallFont.stringWidth(line)) / 2,
                        this.hudPositions[0][1] + 8 +
                                (this.hudImages[0].getHeight() - 16 - GameData.smallFontHeight) / 2,
                        0);
            }

        }
    }

    /**
     * Two 44 by 25 halves of sideArrows, 5 pixels in from the bottom corners of the command panel.
     */
    private void drawSideArrows(Graphics graphics) {
        UiRenderer.drawImageClip(graphics, this.sideArrows, 0, 0, 44, 25,
                this.commandPanelRect[0] + 5,
                this.commandPanelRect[1] + this.commandPanelRect[3] - 26, 0);
        UiRenderer.drawImageClip(graphics, this.sideArrows, 44, 0, 44, 25,
                this.commandPanelRect[0] + this.commandPanelRect[2] - 44 - 5,
                this.commandPanelRect[1] + this.commandPanelRect[3] - 26, 0);
    }

    /**
     * @param graphics
     * @param type     0 为当前行动单位，1 为选中的目标
     */
    private void drawUnitBars(Graphics graphics, int type) {
        // Type 0 draws the current unit and anything else draws targetUnit, which must be
        // non-null. Friendly units get a portrait and HP, MP and rage bars; enemies get only an HP
        // bar.
        int baseX;
        BattleUnit unit;
        if (type == 0) {
            unit = this.currentUnit;
        } else {
            unit = this.targetUnit;
        }
        int panelX = this.panelBounds[0];
        int panelY = this.panelBounds[1];

        // Enemies have no portrait here.
        if (unit.side != 1) {
            UiRenderer.drawImageClip(graphics,
                    this.hud_portraits,
                    this.panelBounds[2] * unit.typeIndex, 0,
                    this.panelBounds[2], this.panelBounds[3],
                    panelX, panelY, 0);
        }

        //绘制底横板
        graphics.drawImage(this.hudImages[3], this.hudPositions[3][0],
                this.hudPositions[3][1], 0);

        //绘制血蓝怒
        for (int iTemp = 0; iTemp < this.hpBarRects.length; iTemp++) {
            // Each bar row takes its fill from hudImages[4] at y = 5 * row and is drawn relative
            // to the bar plate's corner.
            baseX = this.hudPositions[3][0];
            int baseY = this.hudPositions[3][1];

            if (unit.side == 0) {
                if (iTemp == 0) {
                    // The fill width uses maxHp + hpBonus(). For example, hp 30 with maxHp 50 and
                    // bonus 10 gives 73 * 30 / 60 = 36 pixels. The divisor must be non-zero.
                    UiRenderer.drawImageClip(graphics,
                            this.hudImages[4], 0, this.hpBarRects[0][3] * iTemp,
                            this.hpBarRects[0][2] * unit.stats.hp / (unit.stats.maxHp + unit.stats.hpBonus()),
                            this.hpBarRects[iTemp][3],
                            this.hpBarRects[iTemp][0] + baseX, this.hpBarRects[iTemp][1] + baseY, 0);
                    // The number is centred by estimating 7 pixels per character of "hp/maxHp".
                    UiRenderer.drawNumber(graphics,
                            this.hpBarRects[iTemp][0] + (this.hpBarRects[iTemp][2] -
                                    String.valueOf(new StringBuffer().append(unit.stats.hp).append("/").append(unit.stats.maxHp).toString()).length() * 7) / 2
                                    + baseX,
                            this.hpBarRects[iTemp][1] + (this.hpBarRects[iTemp][3] - 12) / 2 + baseY,
                            unit.stats.hp, unit.stats.maxHp + unit.stats.hpBonus());
                    continue;
                }
                if (iTemp == 1) {
                    UiRenderer.drawImageClip(graphics,
                            this.hudImages[4], 0, this.hpBarRects[0][3] * iTemp,
                            this.hpBarRects[0][2] * unit.stats.mp / (unit.stats.maxMp + unit.stats.mpBonus()),
                            this.hpBarRects[iTemp][3],
                            this.hpBarRects[iTemp][0] + baseX, this.hpBarRects[iTemp][1] + baseY, 0);
                    UiRenderer.drawNumber(graphics,
                            this.hpBarRects[iTemp][0] + (this.hpBarRects[iTemp][2] -
                                    String.valueOf(new StringBuffer().append(unit.stats.mp).append("/").append(unit.stats.maxMp).toString()).length() * 7) / 2
                                    + baseX,
                            this.hpBarRects[iTemp][1] + (this.hpBarRects[iTemp][3] - 12) / 2 + baseY,
                            unit.stats.mp, unit.stats.maxMp + unit.stats.mpBonus());
                    continue;
                }
                if (iTemp != 2) {
                    continue;
                }
                // Rage scales against maxRage with no bonus, so maxRage must be non-zero.
                UiRenderer.drawImageClip(graphics,
                        this.hudImages[4], 0, this.hpBarRects[0][3] * iTemp,
                        this.hpBarRects[0][2] * unit.stats.rage / unit.stats.maxRage,
                        this.hpBarRects[iTemp][3],
                        this.hpBarRects[iTemp][0] + baseX, this.hpBarRects[iTemp][1] + baseY, 0);
                UiRenderer.drawNumber(graphics,
                        this.hpBarRects[iTemp][0] + (this.hpBarRects[iTemp][2] -
                                String.valueOf(new StringBuffer().append(unit.stats.rage).append("/").append(unit.stats.maxRage).toString()).length() * 7) / 2
                                + baseX,
                        this.hpBarRects[iTemp][1] + (this.hpBarRects[iTemp][3] - 12) / 2 + baseY,
                        unit.stats.rage, unit.stats.maxRage);
                continue;
            }
            // 目标是敌人
            if (iTemp != 0) {
                // For enemies only row 0 is drawn. Its fill scales by maxHp alone, while the
                // number is drawn with maxHp + hpBonus().
                continue;
            }

            // 直接显示目标的血量
            UiRenderer.drawImageClip(graphics,
                    this.hudImages[4], 0,
                    this.hpBarRects[0][3] * iTemp,
                    this.hpBarRects[0][2] * unit.stats.hp / unit.stats.maxHp,
                    this.hpBarRects[iTemp][3],
                    this.hpBarRects[iTemp][0] + baseX,
                    this.hpBarRects[iTemp][1] + baseY, 0);

            // 用数字表示
            UiRenderer.drawNumber(graphics,
                    this.hpBarRects[iTemp][0] + (this.hpBarRects[iTemp][2] -
                            String.valueOf(new StringBuffer().append(unit.stats.hp).append("/").append(unit.stats.maxHp).toString()).length() * 7) / 2 + baseX,
                    this.hpBarRects[iTemp][1] + (this.hpBarRects[iTemp][3] - 12) / 2 + baseY,
                    unit.stats.hp, unit.stats.maxHp + unit.stats.hpBonus());
        }
    }

    // 移除播放完毕的特效
    private void removeFinishedEffects() {
        // Updates every effect once per frame. Kind 0 effects finish when their animation is done,
        // and the others when their finished flag is set.
        for (int i = 0; i < effects.size(); i++) {
            BattleEffect effect;
            (effect = (BattleEffect) effects.elementAt(i)).update();
            if (effect.kind == 0) {
                if (effect.animation.isDone()) {
                    finishedEffects.addElement(effect);
                }
            } else if (effect.finished) {
                finishedEffects.addElement(effect);
            }
        }
        // Removal happens in a second pass over finishedEffects, so no element is skipped while
        // effects is being iterated. Matching is by identity.
        for (int i = 0; i < finishedEffects.size(); i++) {
            int index = 0;
            while (index < effects.size()) {
                if (effects.elementAt(index) != finishedEffects.elementAt(i)) {
                    index++;
                    continue;
                }
                BattleEffect effect;
                // Kind 0 effects release their animation before they are dropped.
                if ((effect = (BattleEffect) effects.elementAt(index)).kind == 0) {
                    effect.animation.release();
                }
                effects.removeElement(effect);
                break;
            }
        }
        // The scratch list is emptied so the next frame starts clean.
        finishedEffects.removeAllElements();
    }

    /**
     * Frees the music, drops every image reference including the static digits, releases and
     * removes every unit, and clears the draw list. It needs start() to have run, because bgmTrack
     * and battleIcons are dereferenced.
     */
    public final void release() {
        // 移除战斗音乐
        this.bgmTrack.release();
        this.bgmTrack = null;

        int iTemp = 0;

        while (iTemp < this.battleIcons.length) {
            this.battleIcons[iTemp] = null;
            iTemp++;
        }

        this.battleIcons = null;
        this.hud_portraits = null;
        this.battleBg = null;
        digitImages = null;
        this.hudImages = null;
        this.iconSheet = null;
        this.pointerArrowImage = null;
        this.coinIcon = null;
        this.sideArrows = null;
        this.smallPortraits = null;
        iTemp = 0;

        // 释放战斗单位
        while (iTemp < this.units.size()) {
            // Each unit releases its own resources before units is emptied, which lets the next
            // setupBattle start from an empty list.
            BattleUnit unit;
            (unit = (BattleUnit) this.units.elementAt(iTemp)).release();
            iTemp++;
        }

        this.currentUnit = null;
        this.targetUnit = null;
        this.units.removeAllElements();
        this.drawables.removeAllElements();
        // Explicit collection request after the large images are dropped.
        System.gc();
    }

    /**
     * No work when the screen is paused.
     */
    public final void stop() {
    }

    /**
     * Loads music and images, then builds the battle. stageIndex must be set beforehand because
     * the background file name depends on it.
     */
    public final void start() {
        GameCanvas.loadProgress = 0;
        // The load progress jumps straight to 70, and to a target of 100 after setup.
        GameCanvas.loadProgress = 70;
        // 加载音乐
        bgmTrack = new MusicPlayer("M07", 1);
        // These loads keep no reference in this class; only the assigned fields below are drawn
        // here.
        UiRenderer.loadImage("/bk_07.png");
        UiRenderer.loadImage("/hpmpsp.png");
        UiRenderer.loadImage("/bk_03.png");
        UiRenderer.loadImage("/btn_05.png");
        UiRenderer.loadImage("/shang.png");
        UiRenderer.loadImage("/btn_08.png");

        // Pointer images are loaded by index into battleIcons.
        battleIcons = new Image[2];
        for (int i = 0; i < battleIcons.length; i++) {
            // 0 是箭头向下    1 是箭头向右
            battleIcons[i] = UiRenderer.loadImage(new StringBuffer().append("/zhizhen").append(i).append(".png").toString());
        }
        UiRenderer.loadImage("/bk_02.png");

        // 加载头像
        hud_portraits = UiRenderer.loadImage("/zdtouxiang.png");

        // 加载背景
        battleBg = UiRenderer.loadImage(new StringBuffer().append("/zdbj").append(stageIndex).append(".png").toString());

        // The static digit pair is loaded by index.
        digitImages = new Image[2];
        for (int iTemp = 0; iTemp < digitImages.length; iTemp++) {
            digitImages[iTemp] = UiRenderer.loadImage(new StringBuffer().append("/xieshuzi").append(iTemp).append(".png").toString());
        }
        UiRenderer.loadImage("/skills_ico.png");

        // All seven HUD images are loaded by index; render and drawUnitBars index into this array.
        hudImages = new Image[7];

        for (int i = 0; i < hudImages.length; i++) {
            hudImages[i] = UiRenderer.loadImage(new StringBuffer().append("/zdui").append(i).append(".png").toString());
        }

        iconSheet = UiRenderer.loadImage("/icon0.png");
        pointerArrowImage = UiRenderer.loadImage("/zhitou.png");
        coinIcon = UiRenderer.loadImage("/qianicon.png");
        sideArrows = UiRenderer.loadImage("/zuoyou.png");
        smallPortraits = UiRenderer.loadImage("/xiaotou.png");
        // 初始化战斗
        initBattle();
        // initBattle has run by now, so units, currentUnit and state are ready for the first
        // update.
        GameCanvas.loadTarget = 100;
    }

    /**
     * No battle state is restored from storage.
     */
    public final void readState(DataInputStream dataInputStream) {
    }

    /**
     * No battle state is written to storage.
     */
    public final void writeState(RecordWriter recordWriter) {
    }

    /**
     * Takes effect at the next start(), which loads the background for this index.
     */
    public final void setStageIndex(int index) {
        this.stageIndex = index;
    }

    /**
     * Turns taps into key codes for the active screen, so the key handlers in update() do the
     * actual work. Taps are ignored while a blocking dialog is up.
     */
    public final void handlePointer(int x, int y) {
        if (messageBlocking) {
            return;
        }

        switch (this.state) {
            // During target choice only region 2 responds, setting key -7.
            case 2:
                if (GameUtils.isInside(new Point2(x, y), this.touchRegions[2])) {
                    GameData.setCurrentKey(-7);
                }
                break;

            // Skill and item lists: region 0 sets key -6, and region 1 sets key -7 and returns.
            case 11:
            case 14:
                if (GameUtils.isInside(new Point2(x, y), this.touchRegions[0])) {
                    GameData.setCurrentKey(-6);
                }

                if (GameUtils.isInside(new Point2(x, y), this.touchRegions[1])) {
                    GameData.setCurrentKey(-7);
                    return;
                }
                break;

            case 12:
                if (GameUtils.isInside(new Point2(x, y), this.touchRegions[0])) {
                    GameData.setCurrentKey(-6);
                }

                if (GameUtils.isInside(new Point2(x, y), this.touchRegions[1])) {
                    GameData.setCurrentKey(-7);
                    return;
                }
                break;

            // An empty shop ignores taps. With the buy dialog open, shopTouchRegions replace the
            // list regions.
            case 13:
                if (this.listItems.size() > 0) {
                    if (this.buyMode) {
                        if (GameUtils.isInside(new Point2(x, y), shopTouchRegions[0])) {
                            GameData.setCurrentKey(-6);
                        }

                        if (GameUtils.isInside(new Point2(x, y), shopTouchRegions[1])) {
                            GameData.setCurrentKey(-7);
                            return;
                        }
                        break;
                    }
                    if (GameUtils.isInside(new Point2(x, y), this.touchRegions[0])) {
                        GameData.setCurrentKey(-6);
                    }

                    if (GameUtils.isInside(new Point2(x, y), this.touchRegions[1])) {
                        GameData.setCurrentKey(-7);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }
}
