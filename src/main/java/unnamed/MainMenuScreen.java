/*
 * Runs an in-game menu as a seven-state screen: a six-entry main list (state 0) leads to hero
 * status, equipment, bag, task, achievement and shop views (states 1 to 6). Each frame, update
 * reads key flags from GameData and moves the cursor fields of this class. On confirm it writes
 * shared game data such as GameData.equipped, GameData.itemBag, GameData.money, hero hp and mp,
 * and GameData.achieved, and it ends with GameCanvas.endFrame. render paints the owner's
 * playState, then draws the current view over it from the same cursor fields. setMessage wraps
 * item text into the lines the paint methods show, and handlePointer turns taps into key codes for
 * GameData.setCurrentKey. start must load the images before render runs, and stop releases them.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Screen2 through start, update, render, stop, writeState, readState and handlePointer.
 * All menu position lives in instance fields, so reopening a view resumes from the cursor values
 * the last visit left, unless the entry code in update resets them. writeState and readState are
 * empty, so none of these fields are saved or restored with the game.
 */
public final class MainMenuScreen implements Screen2 { 
    private GameCanvas game;

    // Primary menu state
    private int state; //主界面
    private boolean selecting = false;
    private boolean confirming = false;

    // Bag/shop item pointer
    private GameObject selectedItem;

    /**
     * Bag action-menu rows, picked by actionIndex: row 0 for equipment, row 1 for potions.
     * updateBag compares the chosen label with "取消" by string equality and treats any other label
     * as the order to open the hero picker, so editing these strings changes behaviour.
     */
    private String[][] actionLabels = new String[][] {
        { "装备", "取消" },
        { "使用", "取消" }
    };
    private int actionIndex;
    private boolean actionMenuOpen = false;

    /**
     * While true, updateBag and paintBagScreen show the hero picker over the bag; in both it takes
     * priority over actionMenuOpen.
     */
    private boolean heroSelectOpen = false; //是否在选择角色界面
    /**
     * Index into selectableHeroes, not a hero id; selectableHeroes[heroCursor] gives the hero
     * index used in GameData.heroes and GameData.equipped.
     */
    private int heroCursor = 0;
    private boolean subMenuOpen = false;
    /**
     * Row of subActionLabels shown in the equipment sub-menu. The fire key in slot mode sets it
     * from which of equippedItem and pendingItem are non-null.
     */
    private int subMenuIndex;
    /**
     * Cursor shared by the bag action menu and the equipment sub-menu; both reset it to 0 before
     * opening, so neither inherits the other's value.
     */
    private int subCursor;
    /**
     * Equipment sub-menu rows: row 0 when the slot is empty and a candidate is selected, row 1
     * when both exist, row 2 when only the slot holds an item. updateEquipment dispatches on these
     * exact strings, so each label is also the command it runs.
     */
    private String[][] subActionLabels = new String[][] {
        { "装备", "取消" },
        { "替换", "卸下", "取消" },
        { "卸下", "取消" }
    };

    private int menuCursor;
    /**
     * Wrap modulus for menuCursor. It has to equal menuLabels.length, because render draws one row
     * per label and update case 0 maps cursor values 0 to 5 to views.
     */
    private int menuCount = 6; // number of menu entries
    /**
     * Indexes into GameData.equipmentItems. loadShopItems appends these 14 after the first six
     * potionItems, which gives 20 entries, exactly one shop page of 20.
     */
    private int[] shopSlotIndexes = new int[] { 0, 1, 4, 5, 8, 9, 12, 13, 16, 17, 20, 21, 24, 25 }; // template indexes sold in the shop
    /**
     * Shop stock, rebuilt by loadShopItems each time the shop is entered. It holds GameObject
     * values directly, unlike the bag lists, which hold PendingMessage wrappers.
     */
    private Vector shopItems = new Vector();
    /**
     * True while the quantity dialog is open; updateBuyList, paintShop and handlePointer switch
     * their keys, drawing and tap regions on it.
     */
    private boolean buying = false;
    /**
     * Quantity in the buy dialog, kept between 0 and 99 by updateBuyList.
     */
    private int buyCount;
    /**
     * buyCount times selectedItem.price. It is recomputed only on up or down, and reset to 0 with
     * buyCount when the dialog opens. Example: price 30 and count 3 give 90.
     */
    private int buyTotal;

    private String[] categoryNames = new String[] { "武功", "声望", "装备", "其它" };
    /**
     * Achievement names by category, in categoryNames order. Each entry lines up with
     * achievementDescs at the same indexes and with GameData.achieved[category][i], which update
     * case 4 sets.
     */
    private String[][] achievementNames = new String[][] {
        { "小野人", "小豆丁", "高手", "精英", "战神" },
        { "草民", "侠客", "英雄", "圣人" },
        { "神的使者" },
        { "升级了", "十级了", "有钱人", "大款富翁", "活银行" }
    };
    private String[][] achievementDescs = new String[][] {
        { "一级", "十级", "二十级", "三十级", "四十级" },
        { "进战斗10次", "进战斗30次", "进战斗100次", "进战斗150次" },
        { "获得人民币套装" },
        { "升第一级", "到第十级", "金币突破1000", "金币突破5000", "金币突破一万" }
    };

    /**
     * 0 while the category tabs have focus, 1 while the list of the current category does;
     * paintAchievements also picks the tab frame style from it.
     */
    private int achievementMode;
    private int achievementCategory;
    private int achievementCursor;
    /**
     * Number of row frames paintAchievements draws; rows past the category's length stay empty.
     */
    private int achievementRowCount = 6;

    private String[] tabNames = new String[] { "皇宫", "宫外", "野外", "客栈" };
    private int tabIndex = 0;
    private int taskCursor = 0;
    /**
     * Mission indexes into GameData.missions for each tab in tabNames, in the same order. The
     * longest group has five entries, which matches taskRowCount.
     */
    private int[][] taskGroups = new int[][] {
        { 11 },
        { 6, 7, 8, 9, 10 },
        { 1, 4, 5 },
        { 2, 3 }
    };
    /**
     * Per tab, how many missions in taskGroups have a non-zero state; recomputed each time the
     * task view is entered. update uses it to block entering an empty list and as the wrap modulus
     * for taskCursor, which keeps that modulus above zero.
     */
    private int[] taskGroupCounts = new int[4];
    /**
     * 0 while the task tabs have focus, 1 while the mission list does.
     */
    private int taskMode;
    private String taskListTitle = "任务列表";

    private int taskRowCount = 5;
    private String[] bagCategoryNames = new String[] { "装备", "药品", "暗器" };
    /**
     * 0 picks itemBag.equipment, 1 potions, 2 throwables; paintShop also reads it to place its
     * single tab frame.
     */
    private int tabSelect; // 选择的包类别
    private int mode; // 0 = category tabs, 1 = item list
    /**
     * Number of party members found when the hero picker opens; paintBagScreen sizes the picker
     * box from it.
     */
    private int selectCount;
    /**
     * Hero indexes whose GameData.inParty entry equals 1, in ascending order; rebuilt each time
     * the picker opens.
     */
    private int[] selectableHeroes;

    /**
     * Hero shown in the equipment view, 0 to 2; it indexes GameData.heroes and GameData.equipped.
     */
    private int equipHero = 0;
    /**
     * Slot under the pointer, 0 to 4, matching the five entries of slotRects.
     */
    private int equipSlot = 0;
    /**
     * Index into itemList while a candidate is chosen in slot mode; the grid has 7 columns and 21
     * cells per page.
     */
    private int gridCursor = 0;
    /**
     * Current content of equipped[equipHero][equipSlot], or null when that slot is empty.
     */
    private Piece equippedItem;
    /**
     * Bag item under gridCursor in slot mode, cleared on leaving it; the stat panel compares it
     * with equippedItem.
     */
    private Piece pendingItem;
    /**
     * Per-row change shown in the equipment stat panel, filled in paintEquipScreen.
     */
    private int[] statDelta = new int[5];

    /**
     * Hero figure drawn in the equipment preview; rebuilt whenever equipHero changes.
     */
    private Animation slotSprite;
    private int statRowGap = 3;
    private String[] combatStatNames = new String[] {"低攻", "高攻", "防御", "暴击", "闪避"};
    private boolean inSlotMode = false;
    /**
     * List that the bag and equipment grids page through: one of the bag's three lists in state 3,
     * or the itemBag.forSlot result in state 2. Its entries are PendingMessage values.
     */
    private Vector itemList;
    private int itemCursor; // 选择的包物品索引
    /**
     * Current page. The bag and shop show 20 cells per page, the equipment grid 21.
     */
    private int pageIndex;
    /**
     * Pages in the current list: size / 21 + 1, less one on an exact multiple of 21; the shop uses
     * 20 instead. Example: 22 items give 2 pages, 21 give 1, and 0 give 0.
     */
    private int pageCount;
    private int gridGap = 2;

    /**
     * Hero shown in the status view; kept between visits.
     */
    private int charIndex = 0;
    /**
     * Labels of the four stat rows in the status view; the fourth row shows a rank title rather
     * than a number.
     */
    private String[] statLabels = new String[] { "生命", "内力", "等级", "称号" };
    private String[] combatLabels = new String[] { "攻击", "防御", "暴击", "闪避", "经验" };
    /**
     * Titles indexed by level / 10, clamped to 4 in render.
     */
    private String[] rankTitles = new String[] { "小野人", "武功小豆丁", "高手", "精英", "战神" };
    /**
     * One label per main-list row; menuLabels[menuCursor] is also drawn as the title of whichever
     * sub-view is open.
     */
    private String[] menuLabels = new String[] { "状态", "装备", "包", "任务", "成就", "商" };

    /**
     * Rectangle arrays here hold {x, y, width, height}. Main-list row i starts at y = 75 + i * (7
     * + 29), so row 2 starts at 147.
     */
    private int[] menuRect = new int[] { 158, 75, 79, 29 };

    /**
     * Outer frame shared by every sub-view; paintBanner and paintCorners place their images
     * relative to it.
     */
    private int[] panelRect = new int[] { 22, 48, 200, 254 };
    private int[] titlePos = new int[] { 144, 27 };
    /**
     * Portrait box; the portrait inside is a 70 by 64 cell cut from portraitImage.
     */
    private int[] charPanelRect = new int[] { 33, 60, 70, 64 };
    /**
     * First stat row; each later row sits its height plus rowGap, 23 pixels, lower.
     */
    private int[] charStatRect = new int[] { 122, 60, 84, 21 };
    private int rowGap = 2;

    /**
     * Value box offset relative to each stat row, not absolute.
     */
    private int[] statValueRect = new int[] { 29, 4, 51, 14 };
    /**
     * Combat stats box; combatStatRect and coinPos are offsets from its corner.
     */
    private int[] combatRect = new int[] { 31, 138, 77, 136 };
    private int combatRowGap = 7;
    private int[] combatStatRect = new int[] { 30, 16, 44, 14 };
    private int[] coinPos = new int[] { 9, 115 };

    /**
     * Panel behind the three info boxes in the status view.
     */
    private int[] infoRect = new int[] { 107, 156, 113, 119 };
    /**
     * Absolute boxes; box i shows entry i of ItemDef.listFiltered(charIndex, 0) when that entry
     * exists.
     */
    private int[][] infoBoxRects = new int[][] {
        { 111, 171, 105, 26 },
        { 111, 202, 105, 26 },
        { 111, 235, 105, 26 }
    };

    private int[] slotPreviewRect = new int[] { 29, 60, 81, 111 };

    /**
     * The five equipment slots, indexed by equipSlot: three in the left column, two in the right.
     */
    private int[][] slotRects = new int[][] {
        { 33, 91, 23, 23 },
        { 33, 116, 23, 23 },
        { 33, 141, 23, 23 },
        { 83, 91, 23, 23 },
        { 83, 116, 23, 23 }
    };

    private int[] slotTitleRect = new int[] { 32, 64, 75, 23 };

    /**
     * Stat panel of the equipment view; combatRowRect gives the absolute position of its first
     * row.
     */
    private int[] statPanelRect = new int[] { 112, 61, 102, 109 };
    private int[] combatRowRect = new int[] { 153, 73, 55, 16 };
    /**
     * Bottom box of the equipment view. It holds the message text, or in slot mode the candidate
     * grid; its width is also the wrap width for slot labels.
     */
    private int[] bottomRect = new int[] { 29, 174, 186, 100 };
    /**
     * First cell of the 7 by 3 candidate grid; cell pitch is 23 + gridGap = 25 pixels.
     */
    private int[] gridRect = new int[] { 35, 184, 23, 23 };

    /**
     * Right-hand panel reused by the shop, bag, task and achievement views. moneyBarRect,
     * shopCellRect and the task row rects are offsets from it, and coinIconPos and coinBoxRect are
     * offsets from the money bar.
     */
    private int[] shopPanelRect = new int[] { 65, 66, 152, 198 };
    private int[] moneyBarRect = new int[] { 5, 172, 143, 23 };

    /**
     * Cell offset in the 4 by 5 grid, with a pitch of 24 + cellGap = 28. Example: column 2, row 1
     * sits at x = 65 + 21 + 56 = 142, y = 66 + 15 + 28 = 109.
     */
    private int[] shopCellRect = new int[] { 21, 15, 24, 24 };
    private int cellGap = 4;

    private int[] coinIconPos = new int[] { 21, 4 };
    private int[] coinBoxRect = new int[] { 53, 4, 64, 14 };
    /**
     * Left tab boxes. The bag uses three, tasks and achievements four, and the shop one chosen by
     * tabSelect.
     */
    private int[][] tabRects = new int[][] {
        { 25, 71, 54, 25 },
        { 25, 96, 54, 25 },
        { 25, 121, 54, 25 },
        { 25, 146, 54, 25 }
    };

    /**
     * Task rows start below the title box; taskRowBounds is the same row shape without room for a
     * title, and paintAchievements uses it.
     */
    private int[] taskRowRect = new int[] { 14, 37, 125, 26 };
    private int[] taskTitleRect = new int[] { 11, 4, 131, 28 };
    private int taskRowGap = 2;
    private int[] taskRowBounds = new int[] { 14, 11, 125, 26 };
    private int taskGap = 2;

    /**
     * Buy dialog parts, in absolute screen coordinates rather than offsets.
     */
    private int[] buyBoxRect = new int[] { 37, 94, 171, 108 };
    private int[] buyPanelRect = new int[] { 45, 102, 156, 64 };
    private int[] buyNameRect = new int[] { 49, 103, 147, 23 };
    private int[] buyCountRect = new int[] { 99, 129, 50, 10 };
    private int[] buyGoldRect = new int[] { 94, 145, 64, 14 };

    /**
     * Non-selected main rows are shifted right and narrowed by idleIndent, and their labels use
     * idleLabelX instead of selectedLabelX.
     */
    private int idleIndent = 12;
    private int idleLabelX = 50;
    private int selectedLabelX = 42;
    private int menuRowGap = 7;

    private Image tileImage;
    private Image borderImage;
    private Image arrowsImage;
    private Image bannerImage;
    private Image coinImage;
    private Image upDownImage;
    private Image iconsImage;
    private Image pointerImage;
    private Image portraitImage;
    private Image smallArrowImage;

    /**
     * Lines produced by setMessage; each paint method that shows a description draws from this
     * vector.
     */
    private Vector messageLines = new Vector();
    /**
     * Pixel height of the wrapped text, at least 64. Above 64, the shop and bag views scroll it.
     */
    private int messageHeight = 0;
    /**
     * Vertical offset of scrolled text; setMessage resets it to 0 and each scrolling paint moves
     * it one pixel.
     */
    private int scrollOffset = 0;

    /**
     * Tap areas passed to GameUtils.isInside; handlePointer reads only index 1, in the main list.
     */
    private int[][] softKeyRegions = new int[][] {
        { 0, 301, 30, 320 },
        { 200, 295, 238, 320 }
    };

    /**
     * Tap areas used by the sub-views: index 0 feeds key code -6 and index 1 key code -7 into
     * GameData.setCurrentKey.
     */
    private int[][] touchRegions = new int[][] {
        { 25, 274, 72, 299 },
        { 172, 275, 218, 298 }
    };

    /**
     * Take the place of touchRegions while the buy dialog is open.
     */
    private int[][] touchBuyRegions = new int[][] {
        { 39, 177, 85, 199 },
        { 153, 180, 206, 201 }
    };

    /**
     * owner is kept so render can paint its playState beneath the menu.
     */
    public MainMenuScreen(GameCanvas owner) {
        this.game = owner;
    }

    /**
     * Runs one frame of input for the current view, then calls GameCanvas.endFrame whichever case
     * ran. In most views the key checks are independent ifs, so several keys flagged in the same
     * frame can all act.
     */
    public final void update() {
        switch (state) {
            case 0:
                if (GameData.isUpKey()) {
                    // Upward wrap: adding menuCount before subtracting keeps the value
                    // non-negative, so 0 becomes (0 + 6 - 1) % 6 = 5.
                    menuCursor = (menuCursor + menuCount - 1) % menuCount;
                    break;
                }
                if (GameData.isDownKey()) {
                    menuCursor = (menuCursor + 1) % menuCount;
                    break;
                }
                // Left and right end the frame here, so fire is not checked in a frame where
                // either is flagged.
                if (GameData.isLeftKey() || GameData.isRightKey()) break;
                if (GameData.isFireKey()) {
                    switch (menuCursor) {
                        case 0: {
                            // The status view keeps charIndex from the last visit.
                            state = 1;
                            break;
                        }
                        case 1: {
                            equipHero = 0;
                            // The resource path is "/N0" followed by the hero index, so hero 1
                            // loads "/N01".
                            slotSprite = new Animation(new StringBuffer().append("/N").append('0').append(equipHero).toString());
                            equipSlot = 0;
                            // Entry always starts at hero 0, slot 0, and shows that slot's label
                            // or "无属性" in the bottom box.
                            equippedItem = GameData.equipped[equipHero][equipSlot];
                            if (equippedItem != null) {
                                setMessage(equippedItem.getLabel(), bottomRect[2]);
                            } else {
                                setMessage("无属性", bottomRect[2]);
                            }
                            state = 2;
                            break;
                        }
                        case 2: {
                            tabSelect = 0;
                            // The bag opens on the equipment list with its first item selected, if
                            // there is one.
                            itemList = GameData.itemBag.equipment;
                            if (itemList.size() > 0) {
                                itemCursor = 0;
                                selectedItem = ((PendingMessage)itemList.elementAt(itemCursor)).item;
                                setMessage(selectedItem.getLabel(), 112);
                            } else {
                                itemCursor = 0;
                                setMessage("无属性", 112);
                            }
                            pageIndex = 0;
                            // Same page rule as the pageCount field: 42 items give 42 / 21 + 1 =
                            // 3, less one, so 2 pages.
                            pageCount = itemList.size() / 21 + 1;
                            if (itemList.size() % 21 == 0) {
                                --pageCount;
                            }
                            mode = 0;
                            state = 3;
                            break;
                        }
                        case 3: {
                            tabIndex = 0;
                            state = 4;
                            // Counts the missions with non-zero state per tab before the task view
                            // is drawn; these counts gate list mode.
                            for (int i = 0; i < taskGroups.length; ++i) {
                                taskGroupCounts[i] = 0;
                                for (int j = 0; j < taskGroups[i].length; ++j) {
                                    if (GameData.missions[taskGroups[i][j]].state == 0) continue;
                                    ++taskGroupCounts[i];
                                }
                            }
                            break;
                        }
                        case 4: {
                            // Achievement flags are raised here, on entry to the view, rather than
                            // during play. This code only ever sets them to true, so a flag once
                            // earned stays set.
                            achievementCategory = 0;
                            // Battle thresholds 10, 30, 100 and 150 map to category 1, entries 0
                            // to 3.
                            if (GameData.battleCount >= 10) {
                                GameData.achieved[1][0] = true;
                            }
                            if (GameData.battleCount >= 30) {
                                GameData.achieved[1][1] = true;
                            }
                            if (GameData.battleCount >= 100) {
                                GameData.achieved[1][2] = true;
                            }
                            if (GameData.battleCount >= 150) {
                                GameData.achieved[1][3] = true;
                            }
                            // Level above 1 also raises category 3 entry 0, and level 10 raises
                            // category 3 entry 1, so two categories share these tests.
                            if (GameData.heroes[0].level > 1) {
                                GameData.achieved[0][0] = true;
                                GameData.achieved[3][0] = true;
                            }
                            if (GameData.heroes[0].level >= 10) {
                                GameData.achieved[0][1] = true;
                                GameData.achieved[3][1] = true;
                            }
                            if (GameData.heroes[0].level >= 20) {
                                GameData.achieved[0][2] = true;
                            }
                            if (GameData.heroes[0].level >= 30) {
                                GameData.achieved[0][3] = true;
                            }
                            if (GameData.heroes[0].level >= 40) {
                                GameData.achieved[0][4] = true;
                            }
                            // The money tests are strict: exactly 1000 does not raise category 3
                            // entry 2.
                            if (GameData.money > 1000) {
                                GameData.achieved[3][2] = true;
                            }
                            if (GameData.money > 5000) {
                                GameData.achieved[3][3] = true;
                            }
                            if (GameData.money > 10000) {
                                GameData.achieved[3][4] = true;
                            }
                            state = 5;
                            break;
                        }
                        case 5: {
                            // Fills the stock and sets cursor, page and message before the shop is
                            // first drawn.
                            loadShopItems();
                            state = 6;
                            break;
                        }
                    }
                    break;
                }
                if (!GameData.isBackKey()) break;
                // Back leaves the menu through GameCanvas.switchState(2, -1).
                GameCanvas.instance.switchState(2, -1);
                break;
            case 1:
                updateCharSelect();
                break;
           
            case 2:
                updateEquipment();
                break;
            case 3:
                updateBag();
                break;
             
            case 4:
                // Tab mode: up and down change the tab and reset taskCursor to 0.
                if (taskMode == 0) {
                    if (GameData.isUpKey()) {
                        tabIndex = (tabIndex + tabNames.length - 1) % tabNames.length;
                        taskCursor = 0;
                    }
                    if (GameData.isDownKey()) {
                        tabIndex = (tabIndex + 1) % tabNames.length;
                        taskCursor = 0;
                    }
                    // List mode opens only when the tab has a counted mission, which keeps the
                    // modulus below from being zero.
                    if ((GameData.isFireKey() || GameData.isConfirmKey()) && taskGroupCounts[tabIndex] > 0) {
                        taskMode = 1;
                    }
                    if (GameData.isBackKey()) {
                        state = 0;
                        GameCanvas.clearEvents();
                    }
                    break;
                }
                if (taskMode != 1) break;
                if (GameData.isUpKey()) {
                    // taskCursor wraps within 0 to taskGroupCounts[tabIndex] - 1.
                    taskCursor = (taskCursor + taskGroupCounts[tabIndex] - 1) % taskGroupCounts[tabIndex];
                }
                if (GameData.isDownKey()) {
                    taskCursor = (taskCursor + 1) % taskGroupCounts[tabIndex];
                }
                // Fire queues the mission's description only when its state is non-zero.
                if ((GameData.isFireKey() || GameData.isConfirmKey()) && GameData.missions[taskGroups[tabIndex][taskCursor]].state != 0) {
                    GameHelper.queueMessage(GameData.missions[taskGroups[tabIndex][taskCursor]].description, true);
                }
                // Back from the list returns to tab mode and keeps tabIndex.
                if (!GameData.isBackKey()) break;
                taskMode = 0;
                break;
            case 5:
                // Tab mode for achievements; changing category resets the cursor.
                if (achievementMode == 0) {
                    if (GameData.isUpKey()) {
                        achievementCategory = (achievementCategory + achievementNames.length - 1) % achievementNames.length;
                        achievementCursor = 0;
                    }
                    if (GameData.isDownKey()) {
                        achievementCategory = (achievementCategory + 1) % achievementNames.length;
                        achievementCursor = 0;
                    }
                    // Unlike tasks, a category list opens even when none of its entries is earned.
                    if (GameData.isFireKey() || GameData.isConfirmKey()) {
                        achievementMode = 1;
                    }
                    if (GameData.isBackKey()) {
                        state = 0;
                        GameCanvas.clearEvents();
                    }
                    break;
                }
                if (achievementMode != 1) break;
                if (GameData.isUpKey()) {
                    // Wraps within the current category's length; category 2 has one entry, so its
                    // cursor stays at 0.
                    achievementCursor = (achievementCursor + achievementNames[achievementCategory].length - 1) % achievementNames[achievementCategory].length;
                }
                if (GameData.isDownKey()) {
                    achievementCursor = (achievementCursor + 1) % achievementNames[achievementCategory].length;
                }
                if (GameData.isFireKey() || GameData.isConfirmKey()) {
                    // Shows the requirement text for the entry, earned or not.
                    GameHelper.queueMessage(achievementDescs[achievementCategory][achievementCursor], true);
                }
                if (!GameData.isBackKey()) break;
                achievementMode = 0;
                break;
            case 6:
                updateBuyList();
                break;
        }
        GameCanvas.endFrame();
    }

    /**
     * Shop input in two layers, the item grid and the quantity dialog. Nothing happens while
     * shopItems is empty, not even back, so the view relies on loadShopItems having filled it.
     */
    private void updateBuyList() {
        if (shopItems.size() > 0) {
            if (buying) {
                if (GameData.isUpKey()) {
                    // Up raises and down lowers the quantity, clamped to 0..99, and each press
                    // recomputes the total.
                    if (buyCount < 99) {
                        ++buyCount;
                    }
                    buyTotal = buyCount * selectedItem.price;
                }
                if (GameData.isDownKey()) {
                    if (buyCount > 0) {
                        --buyCount;
                    }
                    buyTotal = buyCount * selectedItem.price;
                }
                if (GameData.isFireKey() || GameData.isConfirmKey()) {
                    // A purchase succeeds when money covers the total: money drops by buyTotal,
                    // the item is added once per unit, and the dialog closes. Otherwise a message
                    // is queued and the dialog stays open. A count of 0 costs nothing, adds
                    // nothing and closes the dialog.
                    if (GameData.money >= buyTotal) {
                        GameData.money -= buyTotal;
                        for (int i = 0; i < buyCount; ++i) {
                            GameData.itemBag.addItem(selectedItem);
                        }
                        buying = false;
                    } else {
                        GameHelper.queueMessage("金钱不够", true);
                    }
                }
                // Back closes only the dialog and leaves the grid cursor where it was; clearEvents
                // is called as on the other back paths.
                if (GameData.isBackKey()) {
                    buying = false;
                    GameCanvas.clearEvents();
                }
            } else {
                if (GameData.isUpKey()) {
                    // 4-column grid: up moves a row only from row 1 or lower, so cursor 6 goes to
                    // 2 and cursor 2 stays.
                    if (itemCursor > 3) {
                        itemCursor -= 4;
                    }
                    selectedItem = (GameObject)shopItems.elementAt(itemCursor);
                    setMessage(new StringBuffer().append(selectedItem.name).append("|").append(selectedItem.description).append("。  ").toString(), 112);
                    // Shop pages hold 20 cells; step back a page once the cursor falls before this
                    // page's first index.
                    if (itemCursor < pageIndex * 20 && pageIndex > 0) {
                        --pageIndex;
                    }
                }
                if (GameData.isDownKey()) {
                    // Down moves a row only if the target exists: with 20 items, cursors 16 to 19
                    // stay put.
                    if (itemCursor < shopItems.size() - 4) {
                        itemCursor += 4;
                    }
                    selectedItem = (GameObject)shopItems.elementAt(itemCursor);
                    setMessage(new StringBuffer().append(selectedItem.name).append("|").append(selectedItem.description).append("。  ").toString(), 112);
                    // Turn the page when the cursor passes this page's last index, 20 * pageIndex
                    // + 19.
                    if (itemCursor >= pageIndex * 20 + 20 && pageIndex < pageCount - 1) {
                        ++pageIndex;
                    }
                }
                if (GameData.isLeftKey()) {
                    if (itemCursor > 0) {
                        --itemCursor;
                    }
                    selectedItem = (GameObject)shopItems.elementAt(itemCursor);
                    setMessage(new StringBuffer().append(selectedItem.name).append("|").append(selectedItem.description).append("。  ").toString(), 112);
                    if (itemCursor < pageIndex * 20 && pageIndex > 0) {
                        --pageIndex;
                    }
                }
                if (GameData.isRightKey()) {
                    if (itemCursor < shopItems.size() - 1) {
                        ++itemCursor;
                    }
                    selectedItem = (GameObject)shopItems.elementAt(itemCursor);
                    setMessage(new StringBuffer().append(selectedItem.name).append("|").append(selectedItem.description).append("。  ").toString(), 112);
                    if (itemCursor >= pageIndex * 20 + 20 && pageIndex < pageCount - 1) {
                        ++pageIndex;
                    }
                }
                // Fire opens the quantity dialog for selectedItem with count and total at 0.
                if (GameData.isFireKey() || GameData.isConfirmKey()) {
                    buying = true;
                    buyCount = 0;
                    buyTotal = 0;
                }
                if (GameData.isBackKey()) {
                    state = 0;
                    GameCanvas.clearEvents();
                }
            }
        }
    }

    /**
     * Bag input. mode 0 cycles the equipment, potion and throwable lists. mode 1 has three layers
     * checked in order: hero picker, action menu, then item grid. Using an item changes GameData
     * directly, and the list is then re-read to keep the cursor valid.
     */
    private void updateBag() {
        if (mode == 0) {
            if (GameData.isUpKey()) {
                // Wraps up through the 3 lists: (0 + 3 - 1) % 3 = 2.
                tabSelect = (tabSelect + 3 - 1) % 3;
                if (tabSelect == 0) {
                    itemList = GameData.itemBag.equipment;
                } else if (tabSelect == 1) {
                    itemList = GameData.itemBag.potions;
                } else if (tabSelect == 2) {
                    itemList = GameData.itemBag.throwables;
                }
                itemCursor = 0;
                // An empty list shows "无属性". selectedItem keeps its previous value, but mode 1
                // cannot be entered while the list is empty.
                if (itemList.size() > 0) {
                    selectedItem = ((PendingMessage)itemList.elementAt(itemCursor)).item;
                    setMessage(selectedItem.getLabel(), 112);
                } else {
                    setMessage("无属性", 112);
                }
                pageIndex = 0;
                pageCount = itemList.size() / 21 + 1;
                if (itemList.size() % 21 == 0) {
                    --pageCount;
                }
            }
            if (GameData.isDownKey()) {
                tabSelect = (tabSelect + 1) % 3;
                if (tabSelect == 0) {
                    itemList = GameData.itemBag.equipment;
                } else if (tabSelect == 1) {
                    itemList = GameData.itemBag.potions;
                } else if (tabSelect == 2) {
                    itemList = GameData.itemBag.throwables;
                }
                itemCursor = 0;
                if (itemList.size() > 0) {
                    selectedItem = ((PendingMessage)itemList.elementAt(itemCursor)).item;
                    setMessage(selectedItem.getLabel(), 112);
                } else {
                    setMessage("无属性", 112);
                }
                pageIndex = 0;
                pageCount = itemList.size() / 21 + 1;
                if (itemList.size() % 21 == 0) {
                    --pageCount;
                }
            }
            // Item mode opens only for a non-empty list.
            if ((GameData.isFireKey() || GameData.isConfirmKey()) && itemList.size() > 0) {
                mode = 1;
            }
            if (GameData.isBackKey()) {
                state = 0;
                GameCanvas.clearEvents();
            }
        } else if (mode == 1) {
            if (heroSelectOpen) {
                if (GameData.isUpKey()) {
                    heroCursor = (heroCursor + selectableHeroes.length - 1) % selectableHeroes.length;
                }
                if (GameData.isDownKey()) {
                    heroCursor = (heroCursor + 1) % selectableHeroes.length;
                }
                if (GameData.isFireKey() || GameData.isConfirmKey()) {
                    // kind 1 items are equipped onto the picked hero and kind 0 items are
                    // consumed; other kinds do nothing. An equipment item is refused unless its
                    // owner equals the picked hero's index or is 3.
                    if (selectedItem.kind == 1) {
                        // Equipment item
                        if (selectedItem.owner != selectableHeroes[heroCursor] && selectedItem.owner != 3) {
                            GameHelper.queueMessage("专属物品，此人不可用", true);
                        } else {
                            boolean swapped = false;
                            // The hero's current item in that slot goes back to the bag before
                            // being overwritten, and swapped picks which confirmation is queued.
                            if (GameData.equipped[selectableHeroes[heroCursor]][selectedItem.slot] != null) {
                                GameData.itemBag.addItem(GameData.equipped[selectableHeroes[heroCursor]][selectedItem.slot]);
                                swapped = true;
                            }
                            GameData.equipped[selectableHeroes[heroCursor]][selectedItem.slot] = (Piece)selectedItem;
                            // After removal the cursor moves back one if it now points past the
                            // end, the new item is selected, and the page steps back if the cursor
                            // has left it.
                            GameData.itemBag.removeItem(selectedItem);
                            if (itemList.size() > 0) {
                                if (itemCursor > itemList.size() - 1) {
                                    --itemCursor;
                                }
                                selectedItem = ((PendingMessage)itemList.elementAt(itemCursor)).item;
                                setMessage(selectedItem.getLabel(), 112);
                                if (itemCursor < pageIndex * 20 && pageIndex > 0) {
                                    --pageIndex;
                                }
                            } else {
                                setMessage("无属性", 112);
                            }
                            heroSelectOpen = false;
                            if (swapped) {
                                GameHelper.queueMessage("已替换", true);
                            } else {
                                GameHelper.queueMessage("已装备", true);
                            }
                        }
                    } else if (selectedItem.kind == 0) {
                        // Potion / consumable
                        GameData.heroes[selectableHeroes[heroCursor]].mp += selectedItem.mpRestore;
                        // The restore is clamped to maxMp plus mpBonus(), and hp below to maxHp
                        // plus hpBonus(). Example: maxHp 100, bonus 20, hp 110 and restore 30 give
                        // 140, clamped to 120.
                        if (GameData.heroes[selectableHeroes[heroCursor]].mp > GameData.heroes[selectableHeroes[heroCursor]].maxMp + GameData.heroes[selectableHeroes[heroCursor]].mpBonus()) {
                            GameData.heroes[selectableHeroes[heroCursor]].mp = GameData.heroes[selectableHeroes[heroCursor]].maxMp + GameData.heroes[selectableHeroes[heroCursor]].mpBonus();
                        }
                        GameData.heroes[selectableHeroes[heroCursor]].hp += selectedItem.hpRestore;
                        if (GameData.heroes[selectableHeroes[heroCursor]].hp > GameData.heroes[selectableHeroes[heroCursor]].maxHp + GameData.heroes[selectableHeroes[heroCursor]].hpBonus()) {
                            GameData.heroes[selectableHeroes[heroCursor]].hp = GameData.heroes[selectableHeroes[heroCursor]].maxHp + GameData.heroes[selectableHeroes[heroCursor]].hpBonus();
                        }
                        // One unit is removed per use, then the same cursor clean-up as equipping
                        // follows.
                        GameData.itemBag.removeItem(selectedItem);
                        if (itemList.size() > 0) {
                            if (itemCursor > itemList.size() - 1) {
                                --itemCursor;
                            }
                            selectedItem = ((PendingMessage)itemList.elementAt(itemCursor)).item;
                            setMessage(selectedItem.getLabel(), 112);
                            if (itemCursor < pageIndex * 20 && pageIndex > 0) {
                                --pageIndex;
                            }
                        } else {
                            setMessage("无属性", 112);
                        }
                        heroSelectOpen = false;
                        GameHelper.queueMessage("已使用", true);
                    }
                }
                // Back closes the picker and the action menu together and returns to the grid.
                if (GameData.isBackKey()) {
                    heroSelectOpen = false;
                    actionMenuOpen = false;
                }
            } else if (actionMenuOpen) {
                if (GameData.isUpKey()) {
                    // The action-menu cursor wraps over the row's 2 labels.
                    subCursor = (subCursor + actionLabels[actionIndex].length - 1) % actionLabels[actionIndex].length;
                }
                if (GameData.isDownKey()) {
                    subCursor = (subCursor + 1) % actionLabels[actionIndex].length;
                }
                // Only the fire key acts here, not the confirm key.
                if (GameData.isFireKey()) {
                    if (actionLabels[actionIndex][subCursor].equals("取消")) {
                        actionMenuOpen = false;
                    } else {
                        actionMenuOpen = false;
                        heroSelectOpen = true;
                        heroCursor = 0;
                        selectCount = 0;
                        // Two passes over inParty: count the entries equal to 1, then fill the
                        // array. Example: inParty {1, 0, 1} gives selectableHeroes {0, 2} and
                        // selectCount 2.
                        for (int i = 0; i < GameData.inParty.length; ++i) {
                            if (GameData.inParty[i] != 1) continue;
                            ++selectCount;
                        }
                        selectableHeroes = new int[selectCount];
                        int idx = 0;
                        for (int i = 0; i < GameData.inParty.length; ++i) {
                            if (GameData.inParty[i] != 1) continue;
                            selectableHeroes[idx] = i;
                            ++idx;
                        }
                    }
                }
            } else {
                // Grid navigation mirrors the shop: 4 columns, 20 cells per page, and each move
                // re-reads selectedItem and its label.
                if (itemList.size() > 0) {
                    if (GameData.isUpKey()) {
                        if (itemCursor > 3) {
                            itemCursor -= 4;
                        }
                        selectedItem = ((PendingMessage)itemList.elementAt(itemCursor)).item;
                        setMessage(selectedItem.getLabel(), 112);
                        if (itemCursor < pageIndex * 20 && pageIndex > 0) {
                            --pageIndex;
                        }
                    }
                    if (GameData.isDownKey()) {
                        if (itemCursor < itemList.size() - 4) {
                            itemCursor += 4;
                        }
                        selectedItem = ((PendingMessage)itemList.elementAt(itemCursor)).item;
                        setMessage(selectedItem.getLabel(), 112);
                        if (itemCursor >= pageIndex * 20 + 20 && pageIndex < pageCount - 1) {
                            ++pageIndex;
                        }
                    }
                    if (GameData.isLeftKey()) {
                        if (itemCursor > 0) {
                            --itemCursor;
                        }
                        selectedItem = ((PendingMessage)itemList.elementAt(itemCursor)).item;
                        setMessage(selectedItem.getLabel(), 112);
                        if (itemCursor < pageIndex * 20 && pageIndex > 0) {
                            --pageIndex;
                        }
                    }
                    if (GameData.isRightKey()) {
                        if (itemCursor < itemList.size() - 1) {
                            ++itemCursor;
                        }
                        selectedItem = ((PendingMessage)itemList.elementAt(itemCursor)).item;
                        setMessage(selectedItem.getLabel(), 112);
                        if (itemCursor >= pageIndex * 20 + 20 && pageIndex < pageCount - 1) {
                            ++pageIndex;
                        }
                    }
                    if (GameData.isFireKey() || GameData.isConfirmKey()) {
                        subCursor = 0;
                        // The action menu opens for kind 1 items on the equipment tab or for any
                        // item on the potion tab; the throwable tab opens nothing.
                        if (tabSelect == 0 && selectedItem.kind == 1) {
                            actionIndex = 0;
                            actionMenuOpen = true;
                        } else if (tabSelect == 1) {
                            actionIndex = 1;
                            actionMenuOpen = true;
                        }
                    }
                }
                // Back returns focus to the category tabs and keeps the list and cursor.
                if (GameData.isBackKey()) {
                    mode = 0;
                }
            }
        }
    }

    /**
     * Equipment input. Outside slot mode the keys pick hero and slot, and fire enters slot mode on
     * the bag items itemBag.forSlot returns for that pair. In slot mode a 7 by 3 grid selects
     * pendingItem, and fire opens the sub-menu that writes GameData.equipped and the bag. Every
     * sub-menu action except the cancel label leaves slot mode.
     */
    private void updateEquipment() {
        if (inSlotMode) {
            if (subMenuOpen) {
                if (GameData.isUpKey()) {
                    subCursor = (subCursor + subActionLabels[subMenuIndex].length - 1) % subActionLabels[subMenuIndex].length;
                }
                if (GameData.isDownKey()) {
                    subCursor = (subCursor + 1) % subActionLabels[subMenuIndex].length;
                }
                if (GameData.isFireKey()) {
                    // Cancel closes only the sub-menu and stays in slot mode, keeping pendingItem.
                    if (subActionLabels[subMenuIndex][subCursor].equals("取消")) {
                        subMenuOpen = false;
                        return;
                    }
                    if (subActionLabels[subMenuIndex][subCursor].equals("装备")) {
                        subMenuOpen = false;
                        inSlotMode = false;
                        // Equip into an empty slot: the candidate moves from the bag into equipped
                        // and becomes equippedItem.
                        GameData.equipped[equipHero][equipSlot] = pendingItem;
                        GameData.itemBag.removeItem(pendingItem);
                        equippedItem = pendingItem;
                        pendingItem = null;
                        setMessage(equippedItem.getLabel(), bottomRect[2]);
                        return;
                    }
                    if (subActionLabels[subMenuIndex][subCursor].equals("替换")) {
                        subMenuOpen = false;
                        inSlotMode = false;
                        // Replace: the old item is added to the bag before the new one is removed
                        // from it.
                        GameData.itemBag.addItem(equippedItem);
                        GameData.equipped[equipHero][equipSlot] = pendingItem;
                        GameData.itemBag.removeItem(pendingItem);
                        equippedItem = pendingItem;
                        pendingItem = null;
                        setMessage(equippedItem.getLabel(), bottomRect[2]);
                        return;
                    }
                    // Unequip: the item returns to the bag and the slot becomes null.
                    if (subActionLabels[subMenuIndex][subCursor].equals("卸下")) {
                        subMenuOpen = false;
                        inSlotMode = false;
                        GameData.itemBag.addItem(equippedItem);
                        GameData.equipped[equipHero][equipSlot] = null;
                        equippedItem = null;
                        pendingItem = null;
                        setMessage("无属性", bottomRect[2]);
                    }
                }
            } else {
                if (itemList.size() > 0) {
                    if (GameData.isUpKey()) {
                        // 7-column grid: up works only from the second row down, so 9 becomes 2.
                        if (gridCursor > 6) {
                            gridCursor -= 7;
                        }
                        pendingItem = (Piece)((PendingMessage)itemList.elementAt(gridCursor)).item;
                        setMessage(pendingItem.getLabel(), 112);
                        // Equipment pages hold 21 cells, one full 7 by 3 grid.
                        if (gridCursor < pageIndex * 21 && pageIndex > 0) {
                            --pageIndex;
                        }
                    }
                    if (GameData.isDownKey()) {
                        if (gridCursor < itemList.size() - 7) {
                            gridCursor += 7;
                        }
                        pendingItem = (Piece)((PendingMessage)itemList.elementAt(gridCursor)).item;
                        setMessage(pendingItem.getLabel(), 112);
                        if (gridCursor >= pageIndex * 21 + 21 && pageIndex < pageCount - 1) {
                            ++pageIndex;
                        }
                    }
                    if (GameData.isLeftKey()) {
                        if (gridCursor > 0) {
                            --gridCursor;
                        }
                        pendingItem = (Piece)((PendingMessage)itemList.elementAt(gridCursor)).item;
                        setMessage(pendingItem.getLabel(), 112);
                        if (gridCursor < pageIndex * 21 && pageIndex > 0) {
                            --pageIndex;
                        }
                    }
                    if (GameData.isRightKey()) {
                        if (gridCursor < itemList.size() - 1) {
                            ++gridCursor;
                        }
                        pendingItem = (Piece)((PendingMessage)itemList.elementAt(gridCursor)).item;
                        setMessage(pendingItem.getLabel(), 112);
                        if (gridCursor >= pageIndex * 21 + 21 && pageIndex < pageCount - 1) {
                            ++pageIndex;
                        }
                    }
                }
                // The sub-menu row depends on the slot and the candidate: both present gives row
                // 1, only the equipped item row 2, only a candidate row 0. With neither, fire does
                // nothing.
                if (GameData.isFireKey()) {
                    subCursor = 0;
                    if (equippedItem != null) {
                        if (pendingItem != null) {
                            subMenuIndex = 1;
                            subMenuOpen = true;
                        } else {
                            subMenuIndex = 2;
                            subMenuOpen = true;
                        }
                    } else if (pendingItem != null) {
                        subMenuIndex = 0;
                        subMenuOpen = true;
                    }
                }
                // Back clears pendingItem, so the stat panel falls back to the equipped item's
                // values.
                if (GameData.isBackKey()) {
                    inSlotMode = false;
                    pendingItem = null;
                    if (equippedItem != null) {
                        setMessage(equippedItem.getLabel(), bottomRect[2]);
                    } else {
                        setMessage("无属性", bottomRect[2]);
                    }
                }
            }
        } else {
            if (GameData.isLeftKey()) {
                // Steps to the next hero, wrapping 2 to 0, until an inParty entry is non-zero; the
                // loop ends only on such a hero. Example: from 2 with inParty {1, 0, 1}, it lands
                // on 0.
                do {
                    ++equipHero;
                    if (equipHero <= 2) continue;
                    equipHero = 0;
                } while (GameData.inParty[equipHero] == 0);
                slotSprite = new Animation(new StringBuffer().append("/N").append('0').append(equipHero).toString());
                equipSlot = 0;
                equippedItem = GameData.equipped[equipHero][equipSlot];
                if (equippedItem != null) {
                    setMessage(equippedItem.getLabel(), bottomRect[2]);
                } else {
                    setMessage("无属性", bottomRect[1]);
                }
            } else if (GameData.isRightKey()) {
                // The same search downward, wrapping 0 to 2.
                do {
                    --equipHero;
                    if (equipHero >= 0) continue;
                    equipHero = 2;
                } while (GameData.inParty[equipHero] == 0);
                slotSprite = new Animation(new StringBuffer().append("/N").append('0').append(equipHero).toString());
                equipSlot = 0;
                equippedItem = GameData.equipped[equipHero][equipSlot];
                if (equippedItem != null) {
                    setMessage(equippedItem.getLabel(), bottomRect[2]);
                } else {
                    setMessage("无属性", bottomRect[1]);
                }
            }
            if (GameData.isUpKey()) {
                // The slot wraps over 5, so up from 0 gives 4.
                equipSlot = (equipSlot + 5 - 1) % 5;
                equippedItem = GameData.equipped[equipHero][equipSlot];
                if (equippedItem != null) {
                    setMessage(equippedItem.getLabel(), bottomRect[2]);
                } else {
                    setMessage("无属性", bottomRect[1]);
                }
            } else if (GameData.isDownKey()) {
                equipSlot = (equipSlot + 1) % 5;
                equippedItem = GameData.equipped[equipHero][equipSlot];
                if (equippedItem != null) {
                    setMessage(equippedItem.getLabel(), bottomRect[2]);
                } else {
                    setMessage("无属性", bottomRect[1]);
                }
            }
            // Fire enters slot mode with the first candidate selected when the list has any; the
            // page count uses 21 per page.
            if (GameData.isFireKey() || GameData.isConfirmKey()) {
                inSlotMode = true;
                itemList = GameData.itemBag.forSlot(equipHero, equipSlot);
                gridCursor = 0;
                if (itemList.size() > 0) {
                    pendingItem = (Piece)((PendingMessage)itemList.elementAt(gridCursor)).item;
                    setMessage(pendingItem.getLabel(), 112);
                }
                pageIndex = 0;
                pageCount = itemList.size() / 21 + 1;
                if (itemList.size() % 21 == 0) {
                    --pageCount;
                }
            }
            if (GameData.isBackKey()) {
                state = 0;
                GameCanvas.clearEvents();
            }
        }
    }

    /**
     * Status-view input: left and right cycle charIndex through heroes whose inParty entry is
     * non-zero, the same way the equipment view cycles equipHero. Back returns to the main list.
     */
    private void updateCharSelect() {
        if (GameData.isLeftKey()) {
            do {
                ++charIndex;
                if (charIndex <= 2) continue;
                charIndex = 0;
            } while (GameData.inParty[charIndex] == 0);
        } else if (GameData.isRightKey()) {
            do {
                --charIndex;
                if (charIndex >= 0) continue;
                charIndex = 2;
            } while (GameData.inParty[charIndex] == 0);
        }
        if (GameData.isBackKey()) {
            state = 0;
            GameCanvas.clearEvents();
        }
    }

    /**
     * Rebuilds the stock from the first six potionItems followed by the equipmentItems at
     * shopSlotIndexes, then selects the first entry. With 20 entries pageCount is 20 / 20 + 1 = 2,
     * less one for the exact multiple, so 1.
     */
    private void loadShopItems() {
        shopItems.removeAllElements();
        for (int i = 0; i < 6; ++i) {
            shopItems.addElement(GameData.potionItems[i]);
        }
        for (int i = 0; i < shopSlotIndexes.length; ++i) {
            shopItems.addElement(GameData.equipmentItems[shopSlotIndexes[i]]);
        }
        if (shopItems.size() > 0) {
            itemCursor = 0;
            pageIndex = 0;
            pageCount = shopItems.size() / 20 + 1;
            if (shopItems.size() % 20 == 0) {
                --pageCount;
            }
            selectedItem = (GameObject)shopItems.elementAt(itemCursor);
            // Name and description are joined with "|", which setMessage treats as a forced line
            // break, so the name gets its own line.
            setMessage(new StringBuffer().append(selectedItem.name).append("|").append(selectedItem.description).append("。  ").toString(), 112);
        }
    }

    /**
     * Paints the owner's playState first, so every view is drawn over the game scene, then the
     * view for state.
     */
    public final void render(Graphics g) {
        game.playState.paint(g);
        switch (state) {
            case 0:
                for (int i = 0; i < menuLabels.length; ++i) {
                    if (menuCursor == i) {
                        // The selected row is drawn at full width; the others start idleIndent
                        // further right and are narrower by the same amount.
                        paintPanel(g, menuRect[0], menuRect[1] + i * (menuRowGap + menuRect[3]), menuRect[2], menuRect[3]);
                        TextRenderer.drawDalvzi(g, menuLabels[i], menuRect[0] + selectedLabelX, menuRect[1] + i * (menuRowGap + menuRect[3]) + 2, 1, 0);
                        continue;
                    }
                    paintPanel(g, menuRect[0] + idleIndent, menuRect[1] + i * (menuRowGap + menuRect[3]), menuRect[2] - idleIndent, menuRect[3]);
                    TextRenderer.drawDalvzi(g, menuLabels[i], menuRect[0] + idleLabelX, menuRect[1] + i * (menuRowGap + menuRect[3]) + 2, 1, 0);
                }
                break;
            case 1:
            	UiRenderer.drawFilledGridPanel(g, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
            	paintBanner(g, panelRect[0], panelRect[1]);
                TextRenderer.drawDalvzi(g, menuLabels[menuCursor], titlePos[0], titlePos[1], 0, 0);

                // Character portrait box
                UiRenderer.drawRoundedFrame(g, charPanelRect[0], charPanelRect[1], charPanelRect[2], charPanelRect[3]);
                // Portraits sit side by side, 70 pixels each, so charIndex 2 reads from x = 140.
                UiRenderer.drawImageClip(g, portraitImage, charIndex * 70, 0, 70, 64, charPanelRect[0] + 3, charPanelRect[1] + 5, 0);
                TextRenderer.drawDalvzi(g, GameData.heroes[charIndex].name, charPanelRect[0] + 3 + 14, charPanelRect[1] + 5 - 15, 0, 0);

                // Small arrows for cycling character
                UiRenderer.drawImageRegion(g, smallArrowImage, 0, 0, smallArrowImage.getWidth(), smallArrowImage.getHeight(), 2, charPanelRect[0] + 3 - 2 - smallArrowImage.getWidth(), charPanelRect[1] + 5 + 30, 0);
                UiRenderer.drawImageRegion(g, smallArrowImage, 0, 0, smallArrowImage.getWidth(), smallArrowImage.getHeight(), 0, charPanelRect[0] + 3 + 68 + 3, charPanelRect[1] + 5 + 30, 0);

                // Stat boxes
                for (int i = 0; i < statLabels.length; ++i) {
                    UiRenderer.drawRoundedFrame(g, charStatRect[0], charStatRect[1] + i * (charStatRect[3] + rowGap), charStatRect[2], charStatRect[3]);
                    // Rows 0 to 2 show numbers; row 3 shows a rank title instead.
                    if (i < 3) {
                        UiRenderer.drawSimpleFrame(g, charStatRect[0] + statValueRect[0], charStatRect[1] + i * (charStatRect[3] + rowGap) + statValueRect[1], statValueRect[2], statValueRect[3]);
                        int px = charStatRect[0] + statValueRect[0];
                        int py = charStatRect[1] + i * (charStatRect[3] + rowGap) + statValueRect[1];
                        int current = 0;
                        // A maxValue of -1 is passed to drawSmallNumber for a single number;
                        // otherwise the pair current/max is drawn. The x offset centres the text
                        // at 5 pixels per character: "80/120" has 6 characters, so it starts 25 -
                        // 15 = 10 pixels in.
                        int maxValue = -1;
                        if (i == 0) {
                            current = GameData.heroes[charIndex].hp;
                            maxValue = GameData.heroes[charIndex].maxHp + GameData.heroes[charIndex].hpBonus();
                        } else if (i == 1) {
                            current = GameData.heroes[charIndex].mp;
                            maxValue = GameData.heroes[charIndex].maxMp + GameData.heroes[charIndex].mpBonus();
                        } else if (i == 2) {
                            current = GameData.heroes[charIndex].level;
                        }
                        if (maxValue == -1) {
                            UiRenderer.drawSmallNumber(g, px + 25 - String.valueOf(current).toCharArray().length * 5 / 2, py + 4, current, maxValue);
                        } else {
                            UiRenderer.drawSmallNumber(g, px + 25 - String.valueOf(new StringBuffer().append(current).append("/").append(maxValue).toString()).toCharArray().length * 5 / 2, py + 4, current, maxValue);
                        }
                        TextRenderer.drawXiaohuangzi(g, statLabels[i], charStatRect[0] + 3, charStatRect[1] + i * (charStatRect[3] + rowGap) + 4, 0, 0);
                    } else {
                        int tx = charStatRect[0];
                        int ty = charStatRect[1] + i * (charStatRect[3] + rowGap);
                        // Rank comes from tens of levels: level 37 gives 3, and level 55 gives 5,
                        // which is clamped to 4.
                        int rank = GameData.heroes[charIndex].level / 10;
                        if (rank > 4) {
                            rank = 4;
                        }
                        TextRenderer.drawHuangzi(g, rankTitles[rank], tx + 40, ty + 4, 1, 0);
                    }
                }

                // Combat stats panel
                UiRenderer.drawRoundedFrame(g, combatRect[0], combatRect[1], combatRect[2], combatRect[3]);
                for (int i = 0; i < combatLabels.length; ++i) {
                    UiRenderer.drawSimpleFrame(g, combatRect[0] + combatStatRect[0], combatRect[1] + combatStatRect[1] + i * (combatStatRect[3] + combatRowGap), combatStatRect[2], combatStatRect[3]);
                    int cx = combatRect[0] + combatStatRect[0];
                    int cy = combatRect[1] + combatStatRect[1] + i * (combatStatRect[3] + combatRowGap);
                    int value = 0;
                    int maxValue = -1;
                    if (i == 0) {
                        // The attack row shows a minimum and a maximum, each made of a base plus
                        // an equipment part.
                        value = GameData.heroes[charIndex].baseMinAttack + GameData.heroes[charIndex].getEquipAttack();
                        maxValue = GameData.heroes[charIndex].baseMaxAttack + GameData.heroes[charIndex].getEquipNone();
                    } else if (i == 1) {
                        value = GameData.heroes[charIndex].baseDefense + GameData.heroes[charIndex].getEquipDefense();
                    } else if (i == 2) {
                        value = GameData.heroes[charIndex].baseCritical + GameData.heroes[charIndex].getEquipCritical();
                    } else if (i == 3) {
                        value = GameData.heroes[charIndex].baseEvade + GameData.heroes[charIndex].getEquipEvade();
                    } else if (i == 4) {
                        value = GameData.heroes[charIndex].exp;
                    }
                    if (maxValue == -1) {
                        UiRenderer.drawSmallNumber(g, cx + 20 - String.valueOf(value).toCharArray().length * 5 / 2, cy + 4, value, maxValue);
                    } else {
                        UiRenderer.drawSmallNumber(g, cx + 20 - String.valueOf(new StringBuffer().append(value).append("/").append(maxValue).toString()).toCharArray().length * 5 / 2, cy + 4, value, maxValue);
                    }
                    TextRenderer.drawXiaohuangzi(g, combatLabels[i], combatRect[0] + combatStatRect[0] - 26, combatRect[1] + combatStatRect[1] + i * (combatStatRect[3] + combatRowGap), 0, 0);
                }

                // Gold display
                GameUtils.drawImageClipped(g, coinImage, 0, 0, 19, 15, combatRect[0] + coinPos[0], combatRect[1] + coinPos[1], 0);
                // Money is drawn alone, with -1 as the second value, to the right of the coin
                // icon.
                UiRenderer.drawNumber(g, combatRect[0] + coinPos[0] + 25, combatRect[1] + coinPos[1] + 3, GameData.money, -1);

                // Right-side info boxes
                UiRenderer.drawSmallGridPanelClipped(g, infoRect[0], infoRect[1], infoRect[2], infoRect[3]);
                for (int i = 0; i < infoBoxRects.length; ++i) {
                    UiRenderer.drawCornerFrame(g, infoBoxRects[i][0], infoBoxRects[i][1], infoBoxRects[i][2], infoBoxRects[i][3]);
                    // Box i shows entry i of the filtered list when the list is that long, centred
                    // in the box with the small font.
                    Vector descriptions = ItemDef.listFiltered(charIndex, 0);
                    if (i < descriptions.size()) {
                        // Full-width parentheses are swapped for ASCII ones before drawing.
                        String text = ((ItemDef)descriptions.elementAt(i)).name.replace('（', '(').replace('）', ')');
                        g.setColor(16777215);
                        g.setFont(GameData.smallFont);
                        g.drawString(text, infoBoxRects[i][0] + (infoBoxRects[i][2] - GameData.smallFont.stringWidth(text)) / 2, infoBoxRects[i][1] + (infoBoxRects[i][3] - GameData.smallFontHeight) / 2, 0);
                    }
                }

                paintCorners(g, 1);
                break;
            case 2:
                paintEquipScreen(g);
                break;
            case 3:
                paintBagScreen(g);
                break;
            case 4:
                paintTaskList(g);
                break;
            case 5:
                paintAchievements(g);
                break;
            case 6:
                paintShop(g);
                break;
        }
    }

    /**
     * Draws the shop: a 4 by 5 grid of the 20 entries on pageIndex, the pointer on itemCursor, the
     * page number and money, and the description box one row below the cursor's row. While buying,
     * the quantity dialog is drawn on top.
     */
    private void paintShop(Graphics g) {
        UiRenderer.drawFilledGridPanel(g, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        paintBanner(g, panelRect[0], panelRect[1]);
        TextRenderer.drawDalvzi(g, menuLabels[menuCursor], titlePos[0], titlePos[1], 0, 0);

        // Shop container
        UiRenderer.drawSmallGridPanelClipped(g, shopPanelRect[0], shopPanelRect[1], shopPanelRect[2], shopPanelRect[3]);
        UiRenderer.drawRoundedFrame(g, shopPanelRect[0] + 14, shopPanelRect[1] + 7, shopPanelRect[2] - 28, shopPanelRect[3] - 35);

        // Coin row
        UiRenderer.drawCornerFrame(g, shopPanelRect[0] + moneyBarRect[0], shopPanelRect[1] + moneyBarRect[1], moneyBarRect[2], moneyBarRect[3]);

        // Grid cells (4 columns x 5 rows)
        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 5; ++row) {
                UiRenderer.drawSmallFrame(g, shopPanelRect[0] + shopCellRect[0] + col * (shopCellRect[2] + cellGap), shopPanelRect[1] + shopCellRect[1] + row * (shopCellRect[3] + cellGap), shopCellRect[2], shopCellRect[3]);
            }
        }

        // Draw items
        if (shopItems.size() > 0) {
            for (int idx = pageIndex * 20; idx < pageIndex * 20 + 20 && idx < shopItems.size(); ++idx) {
                GameObject it = (GameObject)shopItems.elementAt(idx);
                // Position within the page: index 13 on page 0 is column 1, row 3.
                int col = (idx - pageIndex * 20) % 4;
                int row = (idx - pageIndex * 20) / 4;
                // Icons are 23-pixel cells in one strip, indexed from 1, so iconIndex 3 reads from
                // x = 46.
                UiRenderer.drawImageRegion(g, iconsImage, (it.iconIndex - 1) * 23, 0, 23, 23, 0, shopPanelRect[0] + shopCellRect[0] + col * (shopCellRect[2] + cellGap), shopPanelRect[1] + shopCellRect[1] + row * (shopCellRect[3] + cellGap), 0);
                if (itemCursor == idx) {
                    // The pointer's right edge lands 12 pixels into the cell, and its top sits 12
                    // pixels down.
                    g.drawImage(pointerImage, shopPanelRect[0] + shopCellRect[0] + col * (shopCellRect[2] + cellGap) + 12 - pointerImage.getWidth(), shopPanelRect[1] + shopCellRect[1] + row * (shopCellRect[3] + cellGap) + 12, 0);
                }
            }
            // Shows the one-based page with pageCount beside it, under the grid.
            UiRenderer.drawNumber(g, shopPanelRect[0] + 14 + (shopPanelRect[2] - 28) / 2 - 10, shopPanelRect[1] + 7 + shopPanelRect[3] - 39 - 10, pageIndex + 1, pageCount);
        }

        // Coin display in shop
        UiRenderer.drawImageClip(g, coinImage, 0, 0, 19, 15, shopPanelRect[0] + moneyBarRect[0] + coinIconPos[0], shopPanelRect[1] + moneyBarRect[1] + coinIconPos[1], 0);
        UiRenderer.drawSimpleFrame(g, shopPanelRect[0] + moneyBarRect[0] + coinBoxRect[0], shopPanelRect[1] + moneyBarRect[1] + coinBoxRect[1], coinBoxRect[2], coinBoxRect[3]);
        UiRenderer.drawNumber(g, shopPanelRect[0] + moneyBarRect[0] + coinBoxRect[0] + 5, shopPanelRect[1] + moneyBarRect[1] + coinBoxRect[1] + 3, GameData.money, -1);

        // Item description box
        UiRenderer.drawScrollPanel(g, shopPanelRect[0] + shopCellRect[0], shopPanelRect[1] + shopCellRect[1] + ((itemCursor - pageIndex * 20) / 4 + 1) * (shopCellRect[3] + cellGap), 112, 64);
        g.setClip(shopPanelRect[0] + shopCellRect[0], shopPanelRect[1] + shopCellRect[1] + ((itemCursor - pageIndex * 20) / 4 + 1) * (shopCellRect[3] + cellGap), 112, 64);
        // Text taller than the 64-pixel box scrolls. The offset falls by one on each paint, and
        // once past -messageHeight it restarts at 64, so the lines re-enter from the bottom.
        if (messageHeight > 64) {
            for (int i = 0; i < messageLines.size(); ++i) {
                String line = (String)messageLines.elementAt(i);
                g.setFont(GameData.smallFont);
                g.setColor(16505766);
                g.drawString(line, shopPanelRect[0] + shopCellRect[0] + 4, shopPanelRect[1] + shopCellRect[1] + ((itemCursor - pageIndex * 20) / 4 + 1) * (shopCellRect[3] + cellGap) + 3 + i * GameData.smallFontHeight + scrollOffset, 0);
            }
            --scrollOffset;
            if (scrollOffset < -messageHeight) {
                scrollOffset = 64;
            }
        } else {
            for (int i = 0; i < messageLines.size(); ++i) {
                String line = (String)messageLines.elementAt(i);
                g.setFont(GameData.smallFont);
                g.setColor(16505766);
                g.drawString(line, shopPanelRect[0] + shopCellRect[0] + 4, shopPanelRect[1] + shopCellRect[1] + ((itemCursor - pageIndex * 20) / 4 + 1) * (shopCellRect[3] + cellGap) + 3 + i * GameData.smallFontHeight, 0);
            }
        }
        // The clip is restored to the full view before the tab and dialog are drawn.
        g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);

        // Tabs
        UiRenderer.drawRoundedFrame(g, tabRects[tabSelect][0], tabRects[tabSelect][1], tabRects[tabSelect][2], tabRects[tabSelect][3]);
        TextRenderer.drawHuangzi(g, "商店", tabRects[tabSelect][0] + tabRects[tabSelect][2] / 2, tabRects[tabSelect][1] + 6, 1, 0);

        if (buying) {
            UiRenderer.drawThinDarkFrame(g, buyBoxRect[0], buyBoxRect[1], buyBoxRect[2], buyBoxRect[3]);
            UiRenderer.drawSmallGridPanelClipped(g, buyPanelRect[0], buyPanelRect[1], buyPanelRect[2], buyPanelRect[3]);
            UiRenderer.drawCornerFrame(g, buyNameRect[0], buyNameRect[1], buyNameRect[2], buyNameRect[3]);
            g.setFont(GameData.smallFont);
            g.setColor(16777215);
            g.drawString(new StringBuffer().append("买").append(selectedItem.name).toString(), buyNameRect[0] + (buyNameRect[2] - GameData.smallFont.stringWidth(new StringBuffer().append("买").append(selectedItem.name).toString())) / 2, buyNameRect[1] + (buyNameRect[3] - GameData.smallFontHeight) / 2, 0);
            UiRenderer.drawSimpleFrame(g, buyCountRect[0], buyCountRect[1], buyCountRect[2], buyCountRect[3]);
            UiRenderer.drawImageRegion(g, coinImage, 19, 0, 13, 9, 0, buyCountRect[0] - 8 - 13, buyCountRect[1], 0);
            UiRenderer.drawImageRegion(g, coinImage, 19, 0, 13, 9, 1, buyCountRect[0] + buyCountRect[2] + 8, buyCountRect[1], 0);
            // The quantity is shown as count/99, centred at 5 pixels per character.
            UiRenderer.drawSmallNumber(g, buyCountRect[0] + (buyCountRect[2] - String.valueOf(new StringBuffer().append(buyCount).append("/99").toString()).toCharArray().length * 5) / 2, buyCountRect[1] + 1, buyCount, 99);
            UiRenderer.drawSimpleFrame(g, buyGoldRect[0], buyGoldRect[1], buyGoldRect[2], buyGoldRect[3]);
            UiRenderer.drawImageClip(g, coinImage, 0, 0, 19, 15, buyGoldRect[0] - 9 - 19, buyGoldRect[1] - 2, 0);
            // The total is centred at 7 pixels per character.
            UiRenderer.drawNumber(g, buyGoldRect[0] + (buyGoldRect[2] - String.valueOf(buyTotal).toCharArray().length * 7) / 2, buyGoldRect[1] + 2, buyTotal, -1);
            UiRenderer.drawImageClip(g, arrowsImage, 0, 0, 44, 25, buyBoxRect[0] + 5, buyBoxRect[1] + buyBoxRect[3] - 27, 0);
            UiRenderer.drawImageClip(g, arrowsImage, 44, 0, 44, 25, buyBoxRect[0] + buyBoxRect[2] - 44 - 5, buyBoxRect[1] + buyBoxRect[3] - 27, 0);
        }

        paintCorners(g, 2);
    }

    /**
     * Draws achievements: four category tabs, six row frames, and the names of the current
     * category. The cursor row, earned rows and unearned rows each get their own colour. The
     * focused tab gets a thin light frame while tabs have focus and a rounded frame while the list
     * does.
     */
    private void paintAchievements(Graphics g) {
        UiRenderer.drawFilledGridPanel(g, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        paintBanner(g, panelRect[0], panelRect[1]);
        TextRenderer.drawDalvzi(g, menuLabels[menuCursor], titlePos[0], titlePos[1], 0, 0);

        // Tabs
        for (int i = 0; i < categoryNames.length; ++i) {
            UiRenderer.drawRoundedFrame(g, tabRects[i][0], tabRects[i][1], tabRects[i][2], tabRects[i][3]);
            TextRenderer.drawHuangzi(g, categoryNames[i], tabRects[i][0] + tabRects[i][2] / 2 - 6, tabRects[i][1] + 6, 1, 0);
        }

        // Stage list
        UiRenderer.drawSmallGridPanelClipped(g, shopPanelRect[0], shopPanelRect[1], shopPanelRect[2], shopPanelRect[3]);
        for (int i = 0; i < achievementRowCount; ++i) {
            UiRenderer.drawSmallFrame(g, shopPanelRect[0] + taskRowBounds[0], shopPanelRect[1] + taskRowBounds[1] + i * (taskRowBounds[3] + taskGap), taskRowBounds[2], taskRowBounds[3]);
            if (i < achievementNames[achievementCategory].length) {
                if (achievementCursor == i) {
                    g.setColor(16711680);
                } else if (GameData.achieved[achievementCategory][i]) {
                    g.setColor(16777215);
                } else {
                    g.setColor(65535);
                }
                g.setFont(GameData.smallFont);
                g.drawString(achievementNames[achievementCategory][i], shopPanelRect[0] + taskRowBounds[0] + 10, shopPanelRect[1] + taskRowBounds[1] + i * (taskRowBounds[3] + taskGap) + taskRowBounds[3] - GameData.smallFontHeight - 2, 0);
            }
        }

        if (achievementMode == 0) {
            UiRenderer.drawThinLightFrame(g, tabRects[achievementCategory][0], tabRects[achievementCategory][1], tabRects[achievementCategory][2], tabRects[achievementCategory][3]);
        } else {
            UiRenderer.drawRoundedFrame(g, tabRects[achievementCategory][0], tabRects[achievementCategory][1], tabRects[achievementCategory][2], tabRects[achievementCategory][3]);
        }
        TextRenderer.drawHuangzi(g, categoryNames[achievementCategory], tabRects[achievementCategory][0] + tabRects[achievementCategory][2] / 2, tabRects[achievementCategory][1] + 6, 1, 0);
        paintCorners(g, 2);
    }

    /**
     * Draws the task view in the same layout as achievements, with a title box above the rows and
     * names taken from GameData.missions.
     */
    private void paintTaskList(Graphics g) {
        UiRenderer.drawFilledGridPanel(g, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        paintBanner(g, panelRect[0], panelRect[1]);
        TextRenderer.drawDalvzi(g, menuLabels[menuCursor], titlePos[0], titlePos[1], 0, 0);

        // Left tabs
        for (int i = 0; i < tabNames.length; ++i) {
            UiRenderer.drawRoundedFrame(g, tabRects[i][0], tabRects[i][1], tabRects[i][2], tabRects[i][3]);
            TextRenderer.drawHuangzi(g, tabNames[i], tabRects[i][0] + tabRects[i][2] / 2 - 6, tabRects[i][1] + 6, 1, 0);
        }

        // Task list panel
        UiRenderer.drawSmallGridPanelClipped(g, shopPanelRect[0], shopPanelRect[1], shopPanelRect[2], shopPanelRect[3]);
        UiRenderer.drawCornerFrame(g, shopPanelRect[0] + taskTitleRect[0], shopPanelRect[1] + taskTitleRect[1], taskTitleRect[2], taskTitleRect[3]);
        TextRenderer.drawXiaohuangzi(g, taskListTitle, shopPanelRect[0] + taskTitleRect[0] + taskTitleRect[2] / 2, shopPanelRect[1] + taskTitleRect[1] + 8, 1, 0);

        for (int i = 0; i < taskRowCount; ++i) {
            UiRenderer.drawSmallFrame(g, shopPanelRect[0] + taskRowRect[0], shopPanelRect[1] + taskRowRect[1] + i * (taskRowRect[3] + taskRowGap), taskRowRect[2], taskRowRect[3]);
            if (i < taskGroups[tabIndex].length) {
                // The cursor colour needs list mode, the cursor on this row and a non-zero mission
                // state; state 1 and other non-zero states draw in separate colours.
                if (GameData.missions[taskGroups[tabIndex][i]].state != 0 && taskMode == 1 && taskCursor == i) {
                    g.setColor(16711680);
                    g.drawString(GameData.missions[taskGroups[tabIndex][i]].name, shopPanelRect[0] + taskRowRect[0] + 10, shopPanelRect[1] + taskRowRect[1] + i * (taskRowRect[3] + taskRowGap) + taskRowRect[3] - GameData.smallFontHeight - 2, 0);
                } else if (GameData.missions[taskGroups[tabIndex][i]].state == 0) {
                    g.setColor(16777215);
                } else if (GameData.missions[taskGroups[tabIndex][i]].state == 1) {
                    g.setColor(65535);
                    g.setFont(GameData.smallFont);
                    g.drawString(GameData.missions[taskGroups[tabIndex][i]].name, shopPanelRect[0] + taskRowRect[0] + 10, shopPanelRect[1] + taskRowRect[1] + i * (taskRowRect[3] + taskRowGap) + taskRowRect[3] - GameData.smallFontHeight - 2, 0);
                } else {
                    g.setColor(255);
                    g.setFont(GameData.smallFont);
                    g.drawString(GameData.missions[taskGroups[tabIndex][i]].name, shopPanelRect[0] + taskRowRect[0] + 10, shopPanelRect[1] + taskRowRect[1] + i * (taskRowRect[3] + taskRowGap) + taskRowRect[3] - GameData.smallFontHeight - 2, 0);
                }
            }
        }

        if (taskMode == 0) {
            UiRenderer.drawThinLightFrame(g, tabRects[tabIndex][0], tabRects[tabIndex][1], tabRects[tabIndex][2], tabRects[tabIndex][3]);
        } else {
            UiRenderer.drawRoundedFrame(g, tabRects[tabIndex][0], tabRects[tabIndex][1], tabRects[tabIndex][2], tabRects[tabIndex][3]);
        }
        TextRenderer.drawHuangzi(g, tabNames[tabIndex], tabRects[tabIndex][0] + tabRects[tabIndex][2] / 2, tabRects[tabIndex][1] + 6, 1, 0);
        paintCorners(g, 2);
    }

    /**
     * Draws the bag: category tabs, a 4 by 5 page of the current list with stack counts, money,
     * the description box, and the hero picker or action menu on top.
     */
    private void paintBagScreen(Graphics g) {
        UiRenderer.drawFilledGridPanel(g, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        paintBanner(g, panelRect[0], panelRect[1]);
        TextRenderer.drawDalvzi(g, menuLabels[menuCursor], titlePos[0], titlePos[1], 0, 0);

        // Left category tabs
        for (int i = 0; i < bagCategoryNames.length; ++i) {
            UiRenderer.drawRoundedFrame(g, tabRects[i][0], tabRects[i][1], tabRects[i][2], tabRects[i][3]);
            TextRenderer.drawHuangzi(g, bagCategoryNames[i], tabRects[i][0] + tabRects[i][2] / 2 - 6, tabRects[i][1] + 6, 1, 0);
        }

        // Bag grid panel
        UiRenderer.drawSmallGridPanelClipped(g, shopPanelRect[0], shopPanelRect[1], shopPanelRect[2], shopPanelRect[3]);
        UiRenderer.drawRoundedFrame(g, shopPanelRect[0] + 14, shopPanelRect[1] + 7, shopPanelRect[2] - 28, shopPanelRect[3] - 35);

        UiRenderer.drawCornerFrame(g, shopPanelRect[0] + moneyBarRect[0], shopPanelRect[1] + moneyBarRect[1], moneyBarRect[2], moneyBarRect[3]);

        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 5; ++row) {
                UiRenderer.drawSmallFrame(g, shopPanelRect[0] + shopCellRect[0] + col * (shopCellRect[2] + cellGap), shopPanelRect[1] + shopCellRect[1] + row * (shopCellRect[3] + cellGap), shopCellRect[2], shopCellRect[3]);
            }
        }

        if (itemList.size() > 0) {
            for (int idx = pageIndex * 20; idx < pageIndex * 20 + 20 && idx < itemList.size(); ++idx) {
                PendingMessage slot = (PendingMessage)itemList.elementAt(idx);
                int col = (idx - pageIndex * 20) % 4;
                int row = (idx - pageIndex * 20) / 4;
                UiRenderer.drawImageRegion(g, iconsImage, (slot.item.iconIndex - 1) * 23, 0, 23, 23, 0, shopPanelRect[0] + shopCellRect[0] + col * (shopCellRect[2] + cellGap), shopPanelRect[1] + shopCellRect[1] + row * (shopCellRect[3] + cellGap), 0);
                // The count is right-aligned to the cell's right edge at 5 pixels per digit.
                UiRenderer.drawSmallNumber(g, shopPanelRect[0] + shopCellRect[0] + (col + 1) * (shopCellRect[2] + cellGap) - String.valueOf(slot.count).toCharArray().length * 5, shopPanelRect[1] + shopCellRect[1] + row * (shopCellRect[3] + cellGap) + gridRect[2] - 7, slot.count, -1);
                if (itemCursor == idx) {
                    g.drawImage(pointerImage, shopPanelRect[0] + shopCellRect[0] + col * (shopCellRect[2] + cellGap) + 12 - pointerImage.getWidth(), shopPanelRect[1] + shopCellRect[1] + row * (shopCellRect[3] + cellGap) + 12, 0);
                }
            }
            UiRenderer.drawNumber(g, shopPanelRect[0] + 14 + (shopPanelRect[2] - 28) / 2 - 10, shopPanelRect[1] + 7 + shopPanelRect[3] - 39 - 10, pageIndex + 1, pageCount);
        }

        g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        // Coin display
        UiRenderer.drawImageClip(g, coinImage, 0, 0, 19, 15, shopPanelRect[0] + moneyBarRect[0] + coinIconPos[0], shopPanelRect[1] + moneyBarRect[1] + coinIconPos[1], 0);
        UiRenderer.drawSimpleFrame(g, shopPanelRect[0] + moneyBarRect[0] + coinBoxRect[0], shopPanelRect[1] + moneyBarRect[1] + coinBoxRect[1], coinBoxRect[2], coinBoxRect[3]);
        UiRenderer.drawNumber(g, shopPanelRect[0] + moneyBarRect[0] + coinBoxRect[0] + 5, shopPanelRect[1] + moneyBarRect[1] + coinBoxRect[1] + 2, GameData.money, -1);

        // Item description box
        UiRenderer.drawScrollPanel(g, shopPanelRect[0] + shopCellRect[0], shopPanelRect[1] + shopCellRect[1] + ((itemCursor - pageIndex * 20) / 4 + 1) * (shopCellRect[3] + cellGap), 112, 64);
        g.setClip(shopPanelRect[0] + shopCellRect[0], shopPanelRect[1] + shopCellRect[1] + ((itemCursor - pageIndex * 20) / 4 + 1) * (shopCellRect[3] + cellGap), 112, 64);
        if (messageHeight > 64) {
            for (int i = 0; i < messageLines.size(); ++i) {
                String line = (String)messageLines.elementAt(i);
                g.setFont(GameData.smallFont);
                g.setColor(16505766);
                g.drawString(line, shopPanelRect[0] + shopCellRect[0] + 4, shopPanelRect[1] + shopCellRect[1] + ((itemCursor - pageIndex * 20) / 4 + 1) * (shopCellRect[3] + cellGap) + 3 + i * GameData.smallFontHeight + scrollOffset, 0);
            }
            --scrollOffset;
            if (scrollOffset < -messageHeight) {
                scrollOffset = 64;
            }
        } else {
            for (int i = 0; i < messageLines.size(); ++i) {
                String line = (String)messageLines.elementAt(i);
                g.setFont(GameData.smallFont);
                g.setColor(16505766);
                g.drawString(line, shopPanelRect[0] + shopCellRect[0] + 4, shopPanelRect[1] + shopCellRect[1] + ((itemCursor - pageIndex * 20) / 4 + 1) * (shopCellRect[3] + cellGap) + 3 + i * GameData.smallFontHeight, 0);
            }
        }
        g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);

        if (mode == 0) {
            UiRenderer.drawThinLightFrame(g, tabRects[tabSelect][0], tabRects[tabSelect][1], tabRects[tabSelect][2], tabRects[tabSelect][3]);
        } else {
            UiRenderer.drawRoundedFrame(g, tabRects[tabSelect][0], tabRects[tabSelect][1], tabRects[tabSelect][2], tabRects[tabSelect][3]);
        }
        TextRenderer.drawHuangzi(g, bagCategoryNames[tabSelect], tabRects[tabSelect][0] + tabRects[tabSelect][2] / 2, tabRects[tabSelect][1] + 6, 1, 0);

        if (heroSelectOpen) {
            // Overlay height is 28 per row plus 28 of margin, centred on the view, so two heroes
            // give 84.
            int boxHeight = selectCount * 28 + 17 + 11;
            int sx = (GameData.viewWidth - 108) / 2;
            int sy = (GameData.viewHeight - boxHeight) / 2;
            UiRenderer.drawGridPanelClipped(g, sx, sy, 108, boxHeight);
            UiRenderer.drawSmallGridPanelClipped(g, sx + 8, sy + 9, 92, boxHeight - 18);
            for (int i = 0; i < selectableHeroes.length; ++i) {
                UiRenderer.drawCornerFrame(g, sx + 15, sy + 17 + i * 28, 78, 24);
                TextRenderer.drawDalvzi(g, GameData.heroes[selectableHeroes[i]].name, sx + 15 + 39, sy + 17 + i * 28 + 1, 1, 0);
                if (i == heroCursor) {
                    g.drawImage(pointerImage, sx + 15 + 18 - pointerImage.getWidth(), sy + 17 + i * 28 + 12, 0);
                }
            }
        } else if (actionMenuOpen) {
            int boxHeight = actionLabels[actionIndex].length * 28 + 17 + 11;
            int ax = (GameData.viewWidth - 108) / 2;
            int ay = (GameData.viewHeight - boxHeight) / 2;
            UiRenderer.drawGridPanelClipped(g, ax, ay, 108, boxHeight);
            UiRenderer.drawSmallGridPanelClipped(g, ax + 8, ay + 9, 92, boxHeight - 18);
            for (int i = 0; i < actionLabels[actionIndex].length; ++i) {
                UiRenderer.drawCornerFrame(g, ax + 15, ay + 17 + i * 28, 78, 24);
                TextRenderer.drawXiaohuangzi(g, actionLabels[actionIndex][i], ax + 15 + 39, ay + 17 + i * 28 + 6, 1, 0);
                if (i == subCursor) {
                    g.drawImage(pointerImage, ax + 15 + 18 - pointerImage.getWidth(), ay + 17 + i * 28 + 12, 0);
                }
            }
        }

        // The left arrow shows only in tab mode; the right one always shows.
        if (mode == 0) {
            paintCorners(g, 0);
        }
        paintCorners(g, 1);
    }

    /**
     * Draws the equipment view: hero figure, five slot icons with the pointer on equipSlot, the
     * hero name between arrows, five stat rows with the change an item would bring, and the bottom
     * box. The bottom box holds text, or in slot mode the candidate grid and its description. The
     * sub-menu is drawn last so it sits on top.
     */
    private void paintEquipScreen(Graphics g) {
        UiRenderer.drawFilledGridPanel(g, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        paintBanner(g, panelRect[0], panelRect[1]);
        TextRenderer.drawDalvzi(g, menuLabels[menuCursor], titlePos[0], titlePos[1], 0, 0);

        // Slot preview
        UiRenderer.drawRoundedFrame(g, slotPreviewRect[0], slotPreviewRect[1], slotPreviewRect[2], slotPreviewRect[3]);
        // The figure uses frame 14, centred near the bottom of the preview.
        slotSprite.setFrame(14, -1);
        slotSprite.draw(g, slotPreviewRect[0] + slotPreviewRect[2] / 2, slotPreviewRect[1] + slotPreviewRect[3] - 25);

        // Slots
        for (int i = 0; i < slotRects.length; ++i) {
            UiRenderer.drawSmallFrame(g, slotRects[i][0], slotRects[i][1], slotRects[i][2], slotRects[i][3]);
            if (GameData.equipped[equipHero][i] != null) {
                UiRenderer.drawImageRegion(g, iconsImage, (GameData.equipped[equipHero][i].iconIndex - 1) * 23, 0, 23, 23, 0, slotRects[i][0], slotRects[i][1], 0);
            }
        }
        // The pointer marks equipSlot using the same 12-pixel placement as the grids.
        g.drawImage(pointerImage, slotRects[equipSlot][0] + 12 - pointerImage.getWidth(), slotRects[equipSlot][1] + 12, 0);

        // Slot title
        UiRenderer.drawCornerFrame(g, slotTitleRect[0], slotTitleRect[1], slotTitleRect[2], slotTitleRect[3]);
        TextRenderer.drawDalvzi(g, GameData.heroes[equipHero].name, slotTitleRect[0] + slotTitleRect[2] / 2, slotTitleRect[1] + 1, 1, 0);
        UiRenderer.drawImageRegion(g, smallArrowImage, 0, 0, smallArrowImage.getWidth(), smallArrowImage.getHeight(), 2, slotTitleRect[0] + 13 - 2 - smallArrowImage.getWidth(), slotTitleRect[1] + 3, 0);
        UiRenderer.drawImageRegion(g, smallArrowImage, 0, 0, smallArrowImage.getWidth(), smallArrowImage.getHeight(), 0, slotTitleRect[0] + slotTitleRect[2] - 13 + 2, slotTitleRect[1] + 3, 0);

        // Stat panel
        UiRenderer.drawSmallGridPanelClipped(g, statPanelRect[0], statPanelRect[1], statPanelRect[2], statPanelRect[3]);
        for (int i = 0; i < combatStatNames.length; ++i) {
            UiRenderer.drawSimpleFrame(g, combatRowRect[0], combatRowRect[1] + i * (combatRowRect[3] + statRowGap), combatRowRect[2], combatRowRect[3]);
            TextRenderer.drawXiaohuangzi(g, combatStatNames[i], combatRowRect[0] - 31, combatRowRect[1] + i * (combatRowRect[3] + statRowGap), 0, 0);
            int vx = combatRowRect[0];
            int vy = combatRowRect[1] + i * (combatRowRect[3] + statRowGap);
            int current = 0;
            // statDelta: with both items it is candidate minus equipped, with only the equipped
            // item its values, and with only a candidate its values; row 1 is always 0. Example:
            // candidate attack 12 against equipped 8 gives +4.
            for (int j = 0; j < statDelta.length; ++j) {
                statDelta[j] = 0;
            }
            if (equippedItem != null) {
                if (pendingItem != null) {
                    statDelta[0] = pendingItem.attack - equippedItem.attack;
                    statDelta[1] = 0;
                    statDelta[2] = pendingItem.defense - equippedItem.defense;
                    statDelta[3] = pendingItem.critical - equippedItem.critical;
                    statDelta[4] = pendingItem.evade - equippedItem.evade;
                } else {
                    statDelta[0] = equippedItem.attack;
                    statDelta[1] = 0;
                    statDelta[2] = equippedItem.defense;
                    statDelta[3] = equippedItem.critical;
                    statDelta[4] = equippedItem.evade;
                }
            } else if (pendingItem != null) {
                statDelta[0] = pendingItem.attack;
                statDelta[1] = 0;
                statDelta[2] = pendingItem.defense;
                statDelta[3] = pendingItem.critical;
                statDelta[4] = pendingItem.evade;
            }
            // Each row reads a different getStat index of the hero.
            if (i == 0) {
                current = GameData.heroes[equipHero].getStat(3);
            } else if (i == 1) {
                current = GameData.heroes[equipHero].getStat(8);
            } else if (i == 2) {
                current = GameData.heroes[equipHero].getStat(5);
            } else if (i == 3) {
                current = GameData.heroes[equipHero].getStat(4);
            } else if (i == 4) {
                current = GameData.heroes[equipHero].getStat(6);
            }
            UiRenderer.drawSmallNumber(g, vx + 25 - String.valueOf(current).toCharArray().length * 5, vy + 4, current, -1);
            // The change is drawn without sign. The up or down arrow image, taken from x 0 or x 7
            // of its strip, shows the direction, and zero shows none.
            UiRenderer.drawSmallNumber(g, vx + 40, vy + 4, Math.abs(statDelta[i]), -1);
            if (statDelta[i] > 0) {
                GameUtils.drawImageClipped(g, upDownImage, 0, 0, 7, 9, vx + 26, vy + 4, 0);
            } else if (statDelta[i] < 0) {
                GameUtils.drawImageClipped(g, upDownImage, 7, 0, 7, 9, vx + 26, vy + 4, 0);
            }
        }

        // Bottom message box / grid
        UiRenderer.drawSmallGridPanelClipped(g, bottomRect[0], bottomRect[1], bottomRect[2], bottomRect[3]);
        if (inSlotMode) {
            g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
            for (int col = 0; col < 7; ++col) {
                for (int row = 0; row < 3; ++row) {
                    UiRenderer.drawSmallFrame(g, gridRect[0] + col * (gridRect[2] + gridGap), gridRect[1] + row * (gridRect[3] + gridGap), gridRect[2], gridRect[3]);
                }
            }
            // Cursor cell within the page: gridCursor 23 on page 1 is column 2, row 0.
            int col = (gridCursor - pageIndex * 21) % 7;
            int row = (gridCursor - pageIndex * 21) / 7;
            g.drawImage(pointerImage, gridRect[0] + col * (gridRect[2] + gridGap) + 12 - pointerImage.getWidth(), gridRect[1] + row * (gridRect[3] + gridGap) + 12, 0);
            if (itemList.size() > 0) {
                for (int idx = pageIndex * 21; idx < pageIndex * 21 + 21 && idx < itemList.size(); ++idx) {
                    PendingMessage slot = (PendingMessage)itemList.elementAt(idx);
                    int cx = (idx - pageIndex * 21) % 7;
                    int cy = (idx - pageIndex * 21) / 7;
                    UiRenderer.drawImageRegion(g, iconsImage, (slot.item.iconIndex - 1) * 23, 0, 23, 23, 0, gridRect[0] + cx * (gridRect[2] + gridGap), gridRect[1] + cy * (gridRect[3] + gridGap), 0);
                    UiRenderer.drawSmallNumber(g, gridRect[0] + cx * (gridRect[2] + gridGap) + gridRect[2] - String.valueOf(slot.count).toCharArray().length * 5, gridRect[1] + cy * (gridRect[3] + gridGap) + gridRect[2] - 7, slot.count, -1);
                }
                UiRenderer.drawNumber(g, bottomRect[0] + 14 + (bottomRect[2] - 28) / 2 - 10, bottomRect[1] + 7 + bottomRect[3] - 23, pageIndex + 1, pageCount);
                // The description floats 64 pixels above the cursor's row, sized to messageHeight,
                // and does not scroll here.
                UiRenderer.drawScrollPanel(g, gridRect[0], gridRect[1] + (gridCursor - pageIndex * 21) / 7 * (gridRect[3] + gridGap) - 64, 112, messageHeight);
                for (int i = 0; i < messageLines.size(); ++i) {
                    String line = (String)messageLines.elementAt(i);
                    g.setFont(GameData.smallFont);
                    g.setColor(16505766);
                    g.drawString(line, gridRect[0] + 4, gridRect[1] + (gridCursor - pageIndex * 21) / 7 * (gridRect[3] + gridGap) - 64 + 3 + i * GameData.smallFontHeight, 0);
                }
            }
        } else {
            // Outside slot mode the wrapped text fills the bottom box.
            for (int i = 0; i < messageLines.size(); ++i) {
                String line = (String)messageLines.elementAt(i);
                g.setFont(GameData.smallFont);
                g.setColor(16505766);
                g.drawString(line, bottomRect[0] + 4, bottomRect[1] + 6 + i * GameData.smallFontHeight, 0);
            }
            paintCorners(g, 0);
        }
        if (subMenuOpen) {
            // Sub-menu height follows its row count, so three labels give 112.
            int boxHeight = subActionLabels[subMenuIndex].length * 28 + 17 + 11;
            int bx = (GameData.viewWidth - 108) / 2;
            int by = (GameData.viewHeight - boxHeight) / 2;
            UiRenderer.drawGridPanelClipped(g, bx, by, 108, boxHeight);
            UiRenderer.drawSmallGridPanelClipped(g, bx + 8, by + 9, 92, boxHeight - 18);
            for (int i = 0; i < subActionLabels[subMenuIndex].length; ++i) {
                UiRenderer.drawCornerFrame(g, bx + 15, by + 17 + i * 28, 78, 24);
                TextRenderer.drawXiaohuangzi(g, subActionLabels[subMenuIndex][i], bx + 15 + 39, by + 17 + i * 28 + 6, 1, 0);
                if (i == subCursor) {
                    g.drawImage(pointerImage, bx + 15 + 18 - pointerImage.getWidth(), by + 17 + i * 28 + 12, 0);
                }
            }
        }
        paintCorners(g, 1);
    }

    /**
     * corner 2 draws both halves of the arrow strip, 0 the left 44-pixel half and 1 the right
     * half; other values draw nothing.
     */
    private void paintCorners(Graphics g, int corner) {
        if (corner == 2) {
            GameUtils.drawImageClipped(g, arrowsImage, 0, 0, 44, 25, panelRect[0] + 5, panelRect[1] + panelRect[3] - 27, 0);
            GameUtils.drawImageClipped(g, arrowsImage, 44, 0, 44, 25, panelRect[0] + panelRect[2] - 44 - 5, panelRect[1] + panelRect[3] - 27, 0);
            return;
        }
        if (corner == 0) {
            GameUtils.drawImageClipped(g, arrowsImage, 0, 0, 44, 25, panelRect[0] + 5, panelRect[1] + panelRect[3] - 27, 0);
            return;
        }
        if (corner == 1) {
            GameUtils.drawImageClipped(g, arrowsImage, 44, 0, 44, 25, panelRect[0] + panelRect[2] - 44 - 5, panelRect[1] + panelRect[3] - 27, 0);
        }
    }

    /**
     * The three banner pieces are placed relative to the panel's top-left corner, partly above it.
     */
    private void paintBanner(Graphics g, int x, int y) {
        GameUtils.drawImageClipped(g, bannerImage, 16, 51, 119, 38, x + 94, y - 29, 0);
        GameUtils.drawImageClipped(g, bannerImage, 0, 0, 135, 43, x - 12, y - 43, 0);
        GameUtils.drawImageClipped(g, bannerImage, 0, 43, 16, 46, x - 12, y, 0);
    }

    /**
     * Draws a main-list row: stacked fills form the edge, tiles are clipped inside, then the
     * border image is drawn at the left edge and again with transform 2 at the right. Tiles cover
     * w / 18 + 1 by h / 17 + 1 cells, so 79 by 29 gives 5 by 2.
     */
    private void paintPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(4727300);
        g.fillRect(x + 2, y, w - 4, h);
        g.setColor(14059522);
        g.fillRect(x + 2, y, w - 4, h - 3);
        g.setColor(16770307);
        g.fillRect(x + 2, y + 1, w - 4, h - 3 - 2);
        g.setColor(14059522);
        g.fillRect(x + 2, y + 1 + 1, w - 4, h - 3 - 2 - 2);
        g.setClip(x + 5, y + 3, w - 10, h - 9);
        for (int i = 0; i < w / 18 + 1; ++i) {
            for (int j = 0; j < h / 17 + 1; ++j) {
                g.drawImage(tileImage, x + 5 + i * 18, y + 3 + j * 17, 0);
            }
        }
        g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        GameUtils.drawRegionClipped(g, borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 0, x, y, 0);
        GameUtils.drawRegionClipped(g, borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 2, x + w - borderImage.getWidth(), y, 0);
    }

    /**
     * Loads every image the paint methods use; render needs this to have run first.
     */
    public final void start() {
        tileImage = GameUtils.loadImage("/uikuangdi.png");
        borderImage = GameUtils.loadImage("/uikuangbian.png");
        arrowsImage = GameUtils.loadImage("/zuoyou.png");
        bannerImage = GameUtils.loadImage("/huabian.png");
        coinImage = GameUtils.loadImage("/qianicon.png");
        upDownImage = GameUtils.loadImage("/updown.png");
        iconsImage = UiRenderer.loadImage("/icon0.png");
        pointerImage = UiRenderer.loadImage("/zhitou.png");
        portraitImage = UiRenderer.loadImage("/zhong.png");
        smallArrowImage = UiRenderer.loadImage("/xiaojiantou.png");
    }

    /**
     * Wraps text into messageLines for a box of the given width. A character is appended while the
     * line so far fits within width - 25 and the character is not '|'. Otherwise the line is
     * stored and the character starts the next one, except '|', which is dropped. Since the width
     * is checked before appending, a line can run one character past the limit.
     */
    private void setMessage(String text, int width) {
        messageLines.removeAllElements();
        StringBuffer line = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            if (GameData.smallFont.stringWidth(line.toString()) <= width - 25 && text.charAt(i) != '|') {
                line.append(text.charAt(i));
            } else {
                messageLines.addElement(line.toString());
                line.delete(0, line.toString().length());
                if (text.charAt(i) != '|') {
                    line.append(text.charAt(i));
                }
            }
            ++i;
        }
        messageLines.addElement(line.toString());
        scrollOffset = 0;
        messageHeight = 64;
        // messageHeight is lines * smallFontHeight + 6, at least 64. Example: 5 lines with a
        // 14-pixel font give 76, so the shop and bag views scroll.
        if (messageLines.size() * GameData.smallFontHeight + 6 > messageHeight) {
            messageHeight = messageLines.size() * GameData.smallFontHeight + 6;
        }
    }

    /**
     * Releases the images loaded by start; render must not run again until start has reloaded
     * them.
     */
    public final void stop() {
        tileImage = null;
        borderImage = null;
        arrowsImage = null;
        bannerImage = null;
        coinImage = null;
        upDownImage = null;
        iconsImage = null;
        pointerImage = null;
        portraitImage = null;
        smallArrowImage = null;
    }

    /**
     * Writes nothing, so menu cursors are not saved.
     */
    public final void writeState(RecordWriter writer) {
    }

    /**
     * Reads nothing.
     */
    public final void readState(DataInputStream reader) {
    }

    /**
     * Maps a tap at (x, y) to key code -6 or -7 through GameData.setCurrentKey, depending on the
     * view and any open overlay; a tap outside the active regions changes nothing.
     */
    public final void handlePointer(int x, int y) {
        switch (state) {
            case 0:
                if (GameUtils.isInside(new Point2(x, y), softKeyRegions[1])) {
                    GameData.setCurrentKey(-7);
                }
                break;
            case 1:
                if (GameUtils.isInside(new Point2(x, y), touchRegions[1])) {
                    GameData.setCurrentKey(-7);
                }
                break;
            case 2:
                if (inSlotMode) {
                    // In slot mode only the -7 region works, and not while the sub-menu is open.
                    if (!subMenuOpen && GameUtils.isInside(new Point2(x, y), touchRegions[1])) {
                        GameData.setCurrentKey(-7);
                    }
                    break;
                }
                if (GameUtils.isInside(new Point2(x, y), touchRegions[0])) {
                    GameData.setCurrentKey(-6);
                }
                if (GameUtils.isInside(new Point2(x, y), touchRegions[1])) {
                    GameData.setCurrentKey(-7);
                }
                break;
            case 3:
                if (mode == 0) {
                    if (GameUtils.isInside(new Point2(x, y), touchRegions[1])) {
                        GameData.setCurrentKey(-7);
                    }
                    break;
                }
                if (mode != 1) break;
                if (heroSelectOpen) {
                    if (GameUtils.isInside(new Point2(x, y), touchRegions[1])) {
                        GameData.setCurrentKey(-7);
                    }
                    break;
                }
                // The bag's grid layer answers only the -7 region; the action menu takes no taps.
                if (!actionMenuOpen && GameUtils.isInside(new Point2(x, y), touchRegions[1])) {
                    GameData.setCurrentKey(-7);
                }
                break;
            case 4:
                if (GameUtils.isInside(new Point2(x, y), touchRegions[0])) {
                    GameData.setCurrentKey(-6);
                }
                if (GameUtils.isInside(new Point2(x, y), touchRegions[1])) {
                    GameData.setCurrentKey(-7);
                }
                break;
            case 5:
                if (GameUtils.isInside(new Point2(x, y), touchRegions[0])) {
                    GameData.setCurrentKey(-6);
                }
                if (GameUtils.isInside(new Point2(x, y), touchRegions[1])) {
                    GameData.setCurrentKey(-7);
                }
                break;
            case 6:
                if (shopItems.size() > 0) {
                    if (buying) {
                        // The buy dialog uses its own regions instead of touchRegions.
                        if (GameUtils.isInside(new Point2(x, y), touchBuyRegions[0])) {
                            GameData.setCurrentKey(-6);
                        }
                        if (GameUtils.isInside(new Point2(x, y), touchBuyRegions[1])) {
                            GameData.setCurrentKey(-7);
                        }
                        break;
                    }
                    if (GameUtils.isInside(new Point2(x, y), touchRegions[0])) {
                        GameData.setCurrentKey(-6);
                    }
                    if (GameUtils.isInside(new Point2(x, y), touchRegions[1])) {
                        GameData.setCurrentKey(-7);
                    }
                }
                break;
        }
    }
}
