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
    public static Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static int smallFontHeight = smallFont.getHeight();
    public static int cjkCharWidth = smallFont.charWidth('\u554A'); // “啊”
    public static Font largeFont = Font.getFont(0, 0, Font.SIZE_LARGE);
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
    public static Effect[] monsterTemplates;
    private static NamedItem[] itemTypes;
    public static TextTriple[] mapDefs;
    public static int focusUnitId;
    public static int round;
    public static int mapIndex;
    public static boolean soundOn = false;

    public static int score;

    public static Hashtable cache = new Hashtable();
    public static Mission[] characters;
    public static ItemEffect[] skills;
    public static Equipment[] equipments;
    public static TextLine[] terrains;
    public static DialogueEntry[] spells;
    public static TreasureChest[] events;
    public static String savePrefix = "rpg_";
    private static int saveSlotCount = 3;
    public static boolean[] slotHasSave = new boolean[saveSlotCount];
    public static String[] slotNames = new String[saveSlotCount];
    public static String[] slotDates = new String[saveSlotCount];
    public static Item[] presets;
    public static Piece[] unitTemplates;
    public static ChatMessage[] itemSets;
    public static Dialogue[] jobs;
    public static GameObject[] consumables, weapons, accessories, armors;
    public static int[] partyRows = new int[3];
    public static HeroStats[] heroes = new HeroStats[3];
    public static Piece[][] formations = new Piece[3][5];
    private static Vector[] slotLists = new Vector[3];
    public static Vector[][] listGrid = new Vector[3][2];
    public static ItemBag itemBag;
    public static boolean[][] visited = new boolean[4][5];
    public static int pendingSlot;

    static {
        Font.getFont(0, 0, 0);
        GameConfig.load();
        loadMonsters();
        loadTables();
        consumables = presets;
        weapons = unitTemplates;
        accessories = itemSets;
        armors = jobs;
        loadItemTypes();
        loadCharacters();
        loadMapDefs();
        loadEvents();
        for (int i = 0; i < saveSlotCount; i++) {
            slotHasSave[i] = readSlotInfo(i, savePrefix + i); // 存档信息
        }
        partyRows = new int[3];
        partyRows[0] = 1;
        partyRows[1] = 1;
        for (int i = 0; i < slotLists.length; i++) {
            slotLists[i] = new Vector();
        }
        for (int i = 0; i < listGrid.length; i++) {
            for (int j = 0; j < listGrid[i].length; j++) {
                listGrid[i][j] = ItemDef.listFiltered(i, j);
            }
        }
        itemBag = new ItemBag();
        for (int i = 0; i < presets.length; i++) {
            for (int j = 0; j < 5; j++) {
                itemBag.add(presets[i]);
            }
        }
        for (int i = 0; i < formations.length; i++) {
            for (int j = 0; j < formations[i].length; j++) {
                if (j == 0)
                    formations[i][j] = unitTemplates[i << 2]; 
                else if (j == 1) 
                    formations[i][j] = unitTemplates[12]; 
                else if (j == 2) 
                    formations[i][j] = unitTemplates[16]; 
                else if (j == 3) 
                    formations[i][j] = unitTemplates[20]; 
                else if (j == 4) 
                    formations[i][j] = unitTemplates[24]; 
            }
        }
        for (int i = 0; i < heroes.length; i++) {
            heroes[i] = new HeroStats();
            heroes[i].init(i, 1);
        }
        for (int i = 0; i < itemSets.length; i++) {
            for (int j = 0; j < 10; j++) {
                itemBag.add(itemSets[i]);
            }
        }
    }

    private static void loadMapDefs() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.npc + ".bin");
            in.readUTF();
            int n;
            mapDefs = new TextTriple[n = in.readInt()];
            for (int i = 0; i < n; i++) {
                mapDefs[i] = new TextTriple(in.readUTF(), in.readUTF(), in.readUTF());
            }
            in.close();
        } catch (Exception e) {
        }
    }

    private static void loadMonsters() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.magic + ".bin");
            in.readUTF();
            int n;
            monsterTemplates = new Effect[n = in.readInt()];
            for (int i = 0; i < n; i++) {
                monsterTemplates[i] = new Effect(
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

    private static void loadCharacters() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.mission + ".bin");
            in.readUTF();
            int n;
            characters = new Mission[n = in.readInt()];
            for (int i = 0; i < n; i++) {
                characters[i] = new Mission(in.readInt(), in.readInt(), in.readUTF(), in.readUTF());
                characters[i].target = new MissionTarget();
                characters[i].target.cards = new TripleInt[in.readByte()];
                for (int j = 0; j < characters[i].target.cards.length; j++) {
                    TripleInt tmp = new TripleInt();
                    tmp.readFrom(in);
                    characters[i].target.cards[j] = tmp;
                }
                characters[i].target.units = new SkipBlock[in.readByte()];
                for (int j = 0; j < characters[i].target.units.length; j++) {
                    SkipBlock tmp = new SkipBlock();
                    tmp.readSkipped(in, true);
                    characters[i].target.units[j] = tmp;
                }
                characters[i].onComplete = new RewardBundle();
                characters[i].onComplete.rewards = new TripleInt[in.readByte()];
                for (int j = 0; j < characters[i].onComplete.rewards.length; j++) {
                    TripleInt tmp = new TripleInt();
                    tmp.readFrom(in);
                    characters[i].onComplete.rewards[j] = tmp;
                }
                characters[i].onComplete.attrChanges = new SkipBlock[in.readByte()];
                for (int j = 0; j < characters[i].onComplete.attrChanges.length; j++) {
                    SkipBlock tmp = new SkipBlock();
                    tmp.readSkipped(in, true);
                    characters[i].onComplete.attrChanges[j] = tmp;
                }
                characters[i].onComplete.pending = new PendingEntry[in.readByte()];
                for (int j = 0; j < characters[i].onComplete.pending.length; j++) {
                    PendingEntry tmp = new PendingEntry();
                    in.readInt(); // 读出后丢弃
                    characters[i].onComplete.pending[j] = tmp;
                }
                in.readInt(); // 保持流对齐即可
            }
            in.close();
        } catch (Exception e) {
        }
    }

    private static void loadTables() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.item + ".bin");
            in.readUTF();
            int n;
            skills = new ItemEffect[n = in.readInt()];
            presets = new Item[n];
            for (int i = 0; i < n; i++) {
                skills[i] = new ItemEffect(
                        i,
                        in.readUTF(),
                        in.readUTF(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt());
                presets[i] = new Item(i, skills[i].name, skills[i].description, skills[i].cost, skills[i].hp, skills[i].anger, 0, skills[i].price);
            }
            int m;
            equipments = new Equipment[m = in.readInt()];
            unitTemplates = new Piece[m];
            for (int i = 0; i < m; i++) {
                equipments[i] = new Equipment(i);
                equipments[i].load(in);
                unitTemplates[i] = new Piece(i, equipments[i].name, equipments[i].description, equipments[i].kind, equipments[i].price, equipments[i].stats[0], equipments[i].stats[1], equipments[i].stats[2], equipments[i].stats[3], equipments[i].stats[11], equipments[i].stats[9], equipments[i].stats[13]);
            }
            int mT;
            terrains = new TextLine[mT = in.readInt()];
            jobs = new Dialogue[mT];
            for (int i = 0; i < mT; i++) {
                terrains[i] = new TextLine(i, in.readUTF(), in.readUTF(), in.readInt());
                jobs[i] = new Dialogue(i, terrains[i].name, terrains[i].description, terrains[i].kind);
            }
            int mS;
            spells = new DialogueEntry[mS = in.readInt()];
            itemSets = new ChatMessage[mS];
            for (int i = 0; i < mS; i++) {
                spells[i] = new DialogueEntry(
                        i,
                        in.readUTF(),
                        in.readUTF(),
                        in.readInt(),
                        in.readInt(),
                        in.readInt());
                itemSets[i] = new ChatMessage(i, spells[i].name, spells[i].description, spells[i].kind, spells[i].order, spells[i].price);
            }
            in.close();
        } catch (Exception e) {
        }
    }

    private static void loadItemTypes() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.buf + ".bin");
            in.readUTF();
            int n;
            itemTypes = new NamedItem[n = in.readInt()];
            for (int i = 0; i < n; i++) {
                itemTypes[i] = new NamedItem(i, in.readUTF(), in.readUTF(), new int[] { in.readInt(), in.readInt() },
                        new int[] { in.readInt(), in.readInt() }, new int[] { in.readInt(), in.readInt() },
                        new int[] { in.readInt(), in.readInt() }, in.readInt(), in.readUTF());
            }
            in.close();
        } catch (Exception e) {
        }
    }

    private static void loadEvents() {
        try {
            DataInputStream in = GameUtils.openResource("/" + GameConfig.box + ".bin");
            in.readUTF();
            events = new TreasureChest[in.readInt()];
            for (int i = 0; i < events.length; i++) {
                events[i] = new TreasureChest();
                events[i].load(in);
            }
            in.close();
        } catch (Exception e) {
        }
    }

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
                in.skip(StatNames.statNames.length << 2);
            }
            stageInfo = new StageData(stageIndex);
            stageInfo.read(in);
            in.close();
        } catch (Exception e) {
        }
        return stageInfo;
    }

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
                in.skip((StatNames.statNames.length << 2) + 4);
            }
            attributeData = new AttributeData();
            attributeData.label = name;
            attributeData.readFrom(in);
            in.close();
        } catch (IOException e) {
        }
        return attributeData;
    }

    private static boolean readSlotInfo(int slot, String key) {
        RecordStore store = null;
        try {
            RecordStore.openRecordStore(key, false).closeRecordStore();
            store = RecordStore.openRecordStore(key, true);
            byte[] rec = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rec));
            slotNames[slot] = dis.readUTF();
            slotDates[slot] = dis.readUTF();
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
            slotNames[slot] = "无记录";
            slotDates[slot] = "";
            return false;
        }
    }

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

    public static final boolean isFireKey() {
        return currentKey == -5 || currentKey == 53;
    }

    public static void setCurrentKey(int key) {
        currentKey = key;
    }

    public static final boolean isConfirmKey() {
        return currentKey == -5 || currentKey == -6;
    }

    public static final boolean isBackKey() {
        return currentKey == -7;
    }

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
