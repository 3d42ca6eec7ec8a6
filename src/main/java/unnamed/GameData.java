/*
 * Holds the game's shared global state and builds every static table when the class is first used.
 * The static initializer loads the config, then reads each binary resource through
 * GameUtils.openResource; every such file starts with a UTF header that is skipped and an int
 * count. It then fills the save-slot labels from the record store and sets up a starting party,
 * inventory and default equipment. Stage and player records are read on demand by skipping earlier
 * records to reach the wanted index. Input helpers all test the single key code held in
 * currentKey. Each loader catches its exceptions, so a missing or short file leaves its array null
 * or partly filled with nulls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameData {

    // 字体资源。
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int smallFontHeight = smallFont.getHeight();
    /**
     * Width of one CJK ideograph in the small font, measured once on a single sample character;
     * any layout using it assumes every CJK glyph has this same width.
     */
    public static int cjkCharWidth = smallFont.charWidth('\u554A'); // “啊”
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static int viewWidth = 240;
    public static int viewHeight = 320;
    public static int canvasWidth = 240;
    public static int canvasHeight = 320;
    public static long messageShownAt;
    public static String[] dialogLines;
    public static int[] dialogColors;
    public static int[] dialogColorStarts;
    public static boolean dialogShowing;
    public static boolean choiceShowing;
    public static String[] choiceOptions;
    public static String message;
    public static String title;
    public static boolean pauseRequested;
    public static boolean splashShowing;
    public static int splashX;
    public static int splashY;
    public static boolean battleActive;
    public static int gold;
    public static boolean playerControl;
    public static int currentKey;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static Vector overlays = new Vector();
    public static Vector messageQueue = new Vector();
    public static SoundEvent currentMessage;
    public static int messageDuration = 2000;
    public static boolean messageShowing;
    public static Effect[] magics;
    private static NamedItem[] buffs;
    public static TextTriple[] npcDefs;
    public static int focusUnitId;
    public static int round;
    public static int mapIndex;
    public static boolean soundOn = false;

    public static int money;

    public static Hashtable variables = new Hashtable();
    public static Mission[] missions;
    public static ItemEffect[] potions;
    public static Equipment[] equipments;
    public static TextLine[] specials;
    public static DialogueEntry[] throwables;
    public static TreasureChest[] chests;
    public static String savePrefix = "rpg_";
    /**
     * Sizes the three parallel per-slot arrays below. Slot i is stored in a record store named
     * savePrefix + i, for example "rpg_0".
     */
    private static int saveSlotCount = 3;
    public static boolean[] slotHasSave = new boolean[saveSlotCount];
    public static String[] slotNames = new String[saveSlotCount];
    public static String[] slotDates = new String[saveSlotCount];
    public static Item[] potionItems;
    public static Piece[] equipmentItems;
    public static ChatMessage[] throwableItems;
    public static Dialogue[] specialItems;
    /**
     * Set in the static initializer to the very same arrays as potionItems, equipmentItems,
     * throwableItems and specialItems, so they stay null if loadItems fails.
     */
    public static GameObject[] consumables, gear, thrownWeapons, keyItems;
    /**
     * One flag per hero. The initializer sets heroes 0 and 1 to 1 and leaves hero 2 at 0.
     */
    public static int[] inParty = new int[3];
    public static HeroStats[] heroes = new HeroStats[3];
    /**
     * Indexed as [hero][slot], with 3 heroes and 5 slots each, all filled in the static
     * initializer.
     */
    public static Piece[][] equipped = new Piece[3][5];
    private static Vector[] slotLists = new Vector[3];
    /**
     * Indexed as [hero][j], and each entry is the Vector returned by ItemDef.listFiltered(hero,
     * j).
     */
    public static Vector[][] magicLists = new Vector[3][2];
    public static ItemBag itemBag;
    public static boolean[][] achieved = new boolean[4][5];
    public static int battleCount;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Must run first, because every loader below builds its resource path from a GameConfig
        // name.
        GameConfig.load();
        loadMagics();
        loadItems();
        // These aliases must come after loadItems, which creates the arrays they point to.
        consumables = potionItems;
        gear = equipmentItems;
        thrownWeapons = throwableItems;
        keyItems = specialItems;
        loadBuffs();
        loadMissions();
        loadNpcDefs();
        loadChests();
        // Every slot is probed, and readSlotInfo fills slotNames and slotDates whether or not a
        // save exists.
        for (int i = 0; i < saveSlotCount; i++) {
            slotHasSave[i] = readSlotInfo(i, savePrefix + i); // 存档信息
        }
        // Replaces the array created at field initialization with a fresh one before the party
        // flags are set.
        inParty = new int[3];
        inParty[0] = 1;
        inParty[1] = 1;
        for (int i = 0; i < slotLists.length; i++) {
            slotLists[i] = new Vector();
        }
        for (int i = 0; i < magicLists.length; i++) {
            for (int j = 0; j < magicLists[i].length; j++) {
                magicLists[i][j] = ItemDef.listFiltered(i, j);
            }
        }
        itemBag = new ItemBag();
        // Each potion is added five times through repeated add calls rather than by passing a
        // count.
        for (int i = 0; i < potionItems.length; i++) {
            for (int j = 0; j < 5; j++) {
                itemBag.add(potionItems[i]);
            }
        }
        for (int i = 0; i < equipped.length; i++) {
            for (int j = 0; j < equipped[i].length; j++) {
                // Slot 0 takes a per-hero item at index i*4 (hero 0 gets 0, hero 1 gets 4, hero 2
                // gets 8). Slots 1 to 4 give every hero the same items 12, 16, 20 and 24.
                // equipmentItems therefore needs at least 25 entries, or class initialization
                // fails with an out-of-bounds error.
                if (j == 0)
                    equipped[i][j] = equipmentItems[i << 2]; 
                else if (j == 1) 
                    equipped[i][j] = equipmentItems[12]; 
                else if (j == 2) 
                    equipped[i][j] = equipmentItems[16]; 
                else if (j == 3) 
                    equipped[i][j] = equipmentItems[20]; 
                else if (j == 4) 
                    equipped[i][j] = equipmentItems[24]; 
            }
        }
        // Each HeroStats is built and then initialized with its hero index and the value 1.
        for (int i = 0; i < heroes.length; i++) {
            heroes[i] = new HeroStats();
            heroes[i].init(i, 1);
        }
        // Each throwable is added ten times.
        for (int i = 0; i < throwableItems.length; i++) {
            for (int j = 0; j < 10; j++) {
                itemBag.add(throwableItems[i]);
            }
        }
    }

    /**
     * Reads the NPC table. After the header and count, each entry is three UTF strings in a row.
     */
    private static void loadNpcDefs() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.npc + ".bin");
            in.readUTF();
            int n;
            npcDefs = new TextTriple[n = in.readInt()];
            for (int i = 0; i < n; i++) {
                npcDefs[i] = new TextTriple(in.readUTF(), in.readUTF(), in.readUTF());
            }
            in.close();
        } catch (Exception e) {
        }
    }

    private static void loadMagics() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.magic + ".bin");
            in.readUTF();
            int n;
            magics = new Effect[n = in.readInt()];
            for (int i = 0; i < n; i++) {
                // Each record holds 23 fields in this order: 2 ints, 2 UTF, 6 ints, 2 booleans, 9
                // ints, 2 UTF. Java evaluates constructor arguments left to right, so the argument
                // order is exactly the order of fields in the file.
                magics[i] = new Effect(
                        in.readInt(),
                        in.readInt(),
                        in.readUTF(),
                        in.readUTF(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readBoolean(),
                        in.readBoolean(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readUTF(),
                        in.readUTF());
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Each mission holds 2 ints and 2 UTF strings, then five lists each preceded by a signed byte
     * count: target cards, target units, reward triples, attribute changes and pending entries. A
     * trailing int follows. Because the counts are signed bytes, each list holds at most 127
     * entries.
     */
    private static void loadMissions() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.mission + ".bin");
            in.readUTF();
            int n;
            missions = new Mission[n = in.readInt()];
            for (int i = 0; i < n; i++) {
                missions[i] = new Mission(in.readInt(), in.readInt(), in.readUTF(), in.readUTF());
                missions[i].target = new MissionTarget();
                missions[i].target.cards = new TripleInt[in.readByte()];
                for (int j = 0; j < missions[i].target.cards.length; j++) {
                    TripleInt tmp = new TripleInt();
                    tmp.readFrom(in);
                    missions[i].target.cards[j] = tmp;
                }
                missions[i].target.units = new SkipBlock[in.readByte()];
                for (int j = 0; j < missions[i].target.units.length; j++) {
                    SkipBlock tmp = new SkipBlock();
                    // readSkipped must consume exactly one unit record, or every field read after
                    // it is misaligned.
                    tmp.readSkipped(in, true);
                    missions[i].target.units[j] = tmp;
                }
                missions[i].onComplete = new RewardBundle();
                missions[i].onComplete.rewards = new TripleInt[in.readByte()];
                for (int j = 0; j < missions[i].onComplete.rewards.length; j++) {
                    TripleInt tmp = new TripleInt();
                    tmp.readFrom(in);
                    missions[i].onComplete.rewards[j] = tmp;
                }
                missions[i].onComplete.attrChanges = new SkipBlock[in.readByte()];
                for (int j = 0; j < missions[i].onComplete.attrChanges.length; j++) {
                    SkipBlock tmp = new SkipBlock();
                    tmp.readSkipped(in, true);
                    missions[i].onComplete.attrChanges[j] = tmp;
                }
                missions[i].onComplete.pending = new PendingEntry[in.readByte()];
                for (int j = 0; j < missions[i].onComplete.pending.length; j++) {
                    PendingEntry tmp = new PendingEntry();
                    // The int only advances the stream, so the PendingEntry keeps its default
                    // contents.
                    in.readInt(); // 读出后丢弃
                    missions[i].onComplete.pending[j] = tmp;
                }
                // One trailing int per mission is read and dropped so that the next mission starts
                // at the right offset.
                in.readInt(); // 保持流对齐即可
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * One file holds four sections in turn: potions, equipment, specials and throwables, each with
     * its own int count. Each section fills a data array and a parallel item array that share the
     * same index i.
     */
    private static void loadItems() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.item + ".bin");
            in.readUTF();
            int n;
            potions = new ItemEffect[n = in.readInt()];
            potionItems = new Item[n];
            for (int i = 0; i < n; i++) {
                potions[i] = new ItemEffect(
                        i,
                        in.readUTF(),
                        in.readUTF(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt());
                // The item is built from the fields already parsed into potions[i], with 0 passed
                // as the seventh argument.
                potionItems[i] = new Item(i, potions[i].name, potions[i].description, potions[i].levelReq, potions[i].hp, potions[i].mp, 0, potions[i].price);
            }
            int m;
            equipments = new Equipment[m = in.readInt()];
            equipmentItems = new Piece[m];
            for (int i = 0; i < m; i++) {
                equipments[i] = new Equipment(i);
                // Equipment.load must read exactly one full record, because the next equipment
                // entry starts right after it.
                equipments[i].load(in);
                // Takes stats 0 to 3, then stats 11, 9 and 13, in that order. Equipment.load must
                // therefore leave stats with at least 14 entries.
                equipmentItems[i] = new Piece(i, equipments[i].name, equipments[i].description, equipments[i].kind, equipments[i].price, equipments[i].stats[0], equipments[i].stats[1], equipments[i].stats[2], equipments[i].stats[3], equipments[i].stats[11], equipments[i].stats[9], equipments[i].stats[13]);
            }
            int mT;
            specials = new TextLine[mT = in.readInt()];
            specialItems = new Dialogue[mT];
            for (int i = 0; i < mT; i++) {
                specials[i] = new TextLine(i, in.readUTF(), in.readUTF(), in.readInt());
                specialItems[i] = new Dialogue(i, specials[i].name, specials[i].description, specials[i].kind);
            }
            int mS;
            throwables = new DialogueEntry[mS = in.readInt()];
            throwableItems = new ChatMessage[mS];
            for (int i = 0; i < mS; i++) {
                throwables[i] = new DialogueEntry(
                        i,
                        in.readUTF(),
                        in.readUTF(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt());
                throwableItems[i] = new ChatMessage(i, throwables[i].name, throwables[i].description, throwables[i].kind, throwables[i].order, throwables[i].price);
            }
            in.close();
        } catch (Exception e) {
        }
    }

    private static void loadBuffs() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.buf + ".bin");
            in.readUTF();
            int n;
            buffs = new NamedItem[n = in.readInt()];
            for (int i = 0; i < n; i++) {
                // The record holds 2 UTF strings, four int pairs, an int and a UTF string. Array
                // initializers are evaluated left to right, so each pair reads two consecutive
                // ints.
                buffs[i] = new NamedItem(i, in.readUTF(), in.readUTF(), new int[] { in.readInt(), in.readInt() },
                        new int[] { in.readInt(), in.readInt() }, new int[] { in.readInt(), in.readInt() },
                        new int[] { in.readInt(), in.readInt() }, in.readInt(), in.readUTF());
            }
            in.close();
        } catch (Exception e) {
        }
    }

    private static void loadChests() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.box + ".bin");
            in.readUTF();
            // The chest count sizes the array. TreasureChest.load parses each record in turn.
            chests = new TreasureChest[in.readInt()];
            for (int i = 0; i < chests.length; i++) {
                chests[i] = new TreasureChest();
                chests[i].load(in);
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when stageIndex is at or past the count in the header, or when any read fails.
     */
    public static StageData loadStage(int stageIndex) {
        StageData stageInfo = null;
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.enemy + ".bin");
            in.readUTF();
            if (stageIndex >= in.readInt()) {
                in.close();
                return null;
            }
            // 跳过目标之前的各条记录
            for (int i = 0; i < stageIndex; i++) {
                in.readUTF();
                in.readUTF();
                in.skip(8);
                in.readUTF();
                in.skip(in.readByte() * 5);
                in.skip(8);
                in.skip(in.readByte() * 6);
                in.readUTF();
                // The stat block is 4 bytes per name; for example 14 stat names give 56 bytes.
                in.skip(StatNames.statNames.length << 2);
            }
            stageInfo = new StageData(stageIndex);
            stageInfo.read(in);
            in.close();
        } catch (Exception e) {
        }
        return stageInfo;
    }

    /**
     * dataIndex is 1-based. It is decremented, then clamped to the last record, so with n = 10 a
     * request for 15 becomes 14 and then 9. A request for 0 becomes -1; the skip loop then does
     * not run, so record 0 is read. Only IOException is caught, so other exceptions reach the
     * caller.
     */
    public static AttributeData loadPlayer(int playerSlot, int dataIndex) {
        AttributeData attributeData = null;
        dataIndex--;
        try {
            DataInputStream in = GameUtils.openResource("/player" + playerSlot + ".bin");
            in.readUTF();
            String name = in.readUTF();
            in.readUTF();
            short n = in.readShort();
            if (dataIndex >= n) {
                dataIndex = n - 1;
            }
            // 跳过目标之前的各条记录
            for (int i = 0; i < dataIndex; i++) {
                // Each player record is 4 bytes per stat name plus 4 more bytes.
                in.skip((StatNames.statNames.length << 2) + 4);
            }
            attributeData = new AttributeData();
            // The name read from the file header becomes the label of the returned record.
            attributeData.label = name;
            attributeData.readFrom(in);
            in.close();
        } catch (IOException e) {
        }
        return attributeData;
    }

    /**
     * Returns true and stores the slot's name and date when record 1 of the store can be read as
     * two UTF strings.
     */
    private static boolean readSlotInfo(int slot, String key) {
        RecordStore store = null;
        try {
            // Opening with createIfNecessary false throws when the store is absent, so an empty
            // slot goes to the catch without creating a store.
            RecordStore.openRecordStore(key, false).closeRecordStore();
            store = RecordStore.openRecordStore(key, true);
            byte[] rec = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rec));
            slotNames[slot] = dis.readUTF();
            slotDates[slot] = dis.readUTF();
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            // store is still null if the first open failed. The NullPointerException thrown here
            // is caught by the inner catch.
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
            // A fixed label with an empty date marks the slot as empty.
            slotNames[slot] = "无记录";
            slotDates[slot] = "";
            return false;
        }
    }

    /**
     * Passes through codes -1 to -7, '#' (35), '*' (42) and the digits '0' to '9' (48 to 57)
     * unchanged. Any other code becomes 0, which no helper below matches.
     */
    public static int normalizeKey(int keyCode) {
        // 只放行已知键码，其余一律返回 0
        switch (keyCode) {
        case -7:
            return -7;
        case -6:
            return -6;
        case -5:
            return -5;
        case -4:
            return -4;
        case -3:
            return -3;
        case -2:
            return -2;
        case -1:
            return -1;
        case 35:
            return 35;
        case 42:
            return 42;
        case 48:
            return 48;
        case 49:
            return 49;
        case 50:
            return 50;
        case 51:
            return 51;
        case 52:
            return 52;
        case 53:
            return 53;
        case 54:
            return 54;
        case 55:
            return 55;
        case 56:
            return 56;
        case 57:
            return 57;
        default:
            return 0;
        }
    }

    /**
     * Each direction helper accepts a negative code or the matching keypad digit: up is -1 or '2',
     * down is -2 or '8', left is -3 or '4', right is -4 or '6'.
     */
    public static final boolean isUpKey() {
        return currentKey == -1 || currentKey == 50;
    }

    public static final boolean isDownKey() {
        return currentKey == -2 || currentKey == 56;
    }

    public static final boolean isLeftKey() {
        return currentKey == -3 || currentKey == 52;
    }

    public static final boolean isRightKey() {
        return currentKey == -4 || currentKey == 54;
    }

    /**
     * Fire accepts -5 or keypad '5'.
     */
    public static final boolean isFireKey() {
        return currentKey == -5 || currentKey == 53;
    }

    public static void setCurrentKey(int key) {
        currentKey = key;
    }

    /**
     * Unlike isFireKey, this accepts -5 or -6 and never a keypad digit.
     */
    public static final boolean isConfirmKey() {
        return currentKey == -5 || currentKey == -6;
    }

    public static final boolean isBackKey() {
        return currentKey == -7;
    }

    /**
     * These wrappers only forward to the checks above. Both kinds of name test the same currentKey
     * value, which stays set until setCurrentKey changes it.
     */
    public static final boolean upPressed() {
        return isUpKey();
    }

    public static final boolean downPressed() {
        return isDownKey();
    }

    public static final boolean leftPressed() {
        return isLeftKey();
    }

    public static final boolean rightPressed() {
        return isRightKey();
    }

    /**
     * Maps to isFireKey, while softConfirmPressed maps to isConfirmKey, so the two differ on -6
     * and '5'.
     */
    public static final boolean confirmPressed() {
        return isFireKey();
    }

    public static final boolean softConfirmPressed() {
        return isConfirmKey();
    }

    public static final boolean backPressed() {
        return isBackKey();
    }

    public static final boolean isCancelPressed() {
        return isBackKey();
    }

    public static final boolean isStarKey() {
        return currentKey == 42;
    }

    /**
     * Keypad '1' gives 0 and '9' gives 3. Every other key gives -1.
     */
    public static final int getShortcutIndex() {
        switch (currentKey) {
            case 49:
                return 0;
            case 57:
                return 3;
            default:
                return -1;
        }
    }
}
