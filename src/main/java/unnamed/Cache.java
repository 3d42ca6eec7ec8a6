/*
 * The script engine (the play state's AutoPlayState). A script file "/<name>" holds: short n; n
 * commands, each a short code (CommandTable order) followed by its strings (UTF) and ints as
 * CommandTable counts them (-1: a count byte comes first); then short m; m labels (UTF name, short
 * command index; "main" is the entry point, else command 0). Int operands at or above 1048576 name
 * a variable: the script's constants first, then its locals (Script.resolveValue). Variables by
 * name are found as GameHelper.findEntry finds them, and new ones go to GameData.variables (saved).
 * Each tick the play state runs the first queued script command by command until one has to wait;
 * the player has control (GameData.playerControl) only while no script is queued.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class Cache {
    public static Vector entries = new Vector();
    private static final int VAR = 1048576;
    private static Hashtable parsed = new Hashtable();
    /** Push/Pop values and the return points of IntoMethod. */
    private static Stack stack = new Stack();
    private static Hashtable uiAnims = new Hashtable();
    private static Vector walkers = new Vector();
    private static boolean multi;
    private static MusicPlayer sound;
    private static SpriteEffect bullet;
    private static GameCanvas game;

    public Cache(GameCanvas game) {
        Cache.game = game;
    }

    /** Reads a script once per path (until the next map load); null when it cannot be read. */
    public static Script createScript(String path, Unit owner, boolean repeatable) {
        Script script = (Script) parsed.get(path);
        if (script == null) {
            try {
                script = read(GameUtils.openResource(path), owner);
            } catch (Exception e) {
                return null;
            }
            parsed.put(path, script);
        }
        script.repeatable = repeatable;
        return script;
    }

    public static Script read(DataInputStream in, Unit owner) throws IOException {
        Script s = new Script(owner);
        int n = in.readShort();
        s.codes = new short[n];
        s.strings = new String[n][];
        s.operands = new int[n][];
        for (int i = 0; i < n; i++) {
            int code = s.codes[i] = in.readShort();
            s.strings[i] = new String[count(in, CommandTable.stringCounts[code])];
            for (int j = 0; j < s.strings[i].length; j++) {
                s.strings[i][j] = in.readUTF();
            }
            s.operands[i] = new int[count(in, CommandTable.intCounts[code])];
            for (int j = 0; j < s.operands[i].length; j++) {
                s.operands[i][j] = in.readInt();
            }
        }
        for (int i = in.readShort(); i > 0; i--) {
            Label label = new Label(in.readUTF(), 0, 0, 0, 0);
            label.index = in.readShort();
            s.labels.put(label.text, label);
        }
        in.close();
        return s;
    }

    private static int count(DataInputStream in, int n) throws IOException {
        return n == -1 ? in.readByte() : n;
    }

    public static Script load(String path, Unit owner, boolean repeatable) {
        return createScript(path, owner, repeatable);
    }

    public static void start(Script script) {
        runScript(script);
    }

    /** Queues a script from its start; a finished one that is not repeatable stays finished. */
    public static void runScript(Script s) {
        if (s == null || entries.contains(s) || s.done && !s.repeatable) {
            return;
        }
        s.jumpToMain();
        s.done = s.halted = false;
        s.constants.removeAllElements();
        s.locals.removeAllElements();
        entries.addElement(s);
    }

    public static void clear() {
        entries.removeAllElements();
        stack.removeAllElements();
        reset();
    }

    /** Forgets the read scripts (every map load); running ones go on. */
    public static void reset() {
        parsed.clear();
    }

    public final void update() {
        GameData.playerControl = entries.isEmpty();
        if (GameData.playerControl) {
            return;
        }
        Script s = (Script) entries.elementAt(0);
        // LoadGame and the way back to the title empty entries under a running script
        while (!s.done && s.currentBlock < s.codes.length && entries.contains(s)) {
            int code = s.codes[s.currentBlock];
            if (!s.halted) {
                if (s.halted = run(s, code)) {
                    return;
                }
            } else if (waiting(s, code)) {
                return;
            }
            s.halted = false;
            s.currentBlock++;
        }
        s.done = true;
        entries.removeElement(s);
    }

    private static Unit unit(Script s) {
        return game.playState.world.objectList.findUnit(s.resolveValue(0));
    }

    private static Selector global(String name) {
        Selector v = GameHelper.lookupEntry(name);
        if (v == null) {
            GameData.variables.put(name, v = new Selector(name, 0));
        }
        return v;
    }

    private static Selector var(Script s, String name) {
        Selector v = GameHelper.findEntry(s, name);
        return v != null ? v : global(name);
    }

    /** The variable that int operand i names. */
    private static Selector ref(Script s, int i) {
        int k = s.operands[s.currentBlock][i] - VAR;
        return (Selector) (k < s.constants.size() ? s.constants.elementAt(k) : s.locals.elementAt(k - s.constants.size()));
    }

    private static String coded(String text) {
        return ColorCodes.indexOfCode(text.charAt(0)) == -1 ? "D" + text : text;
    }

    private static int[] values(Script s) {
        int[] v = new int[s.operands[s.currentBlock].length];
        for (int i = 0; i < v.length; i++) {
            v[i] = s.resolveValue(i);
        }
        return v;
    }

    private static boolean moving(Unit u) {
        return u.hasPath() || !u.isArrived();
    }

    /** Runs the current command; true when the script must wait (see waiting). A jump leaves currentBlock one before its target. */
    private static boolean run(Script s, int code) {
        BattleScene play = game.playState;
        TileMap map = play.world;
        String[] str = s.strings[s.currentBlock];
        int[] v = values(s);
        int n = v.length;
        Unit u;
        switch (code) {
            case 0: // DefConst
                s.constants.addElement(new Selector(str[0], v[0]));
                break;
            case 1: // JME, JMB, JMS, JMNE
            case 2:
            case 3:
            case 73:
                if (code == 1 ? v[0] == v[1] : code == 2 ? v[0] > v[1] : code == 3 ? v[0] < v[1] : v[0] != v[1]) {
                    s.currentBlock = ((Label) s.labels.get(str[0])).index - 1;
                }
                break;
            case 4: // Const: global variables, addressed as constants
                for (int i = 0; i < str.length; i++) {
                    s.constants.addElement(var(s, str[i]));
                }
                break;
            case 5: // SetPos (px)
                unit(s).setPosition(v[1], v[2]);
                break;
            case 8: // SetCharLoc (tile)
                unit(s).setPosition(v[1] * TileMap.tileSize + (TileMap.tileSize >> 1), v[2] * TileMap.tileSize + (TileMap.tileSize >> 1));
                break;
            case 6: // MoveChar to a tile, WalkNpc by tiles: path finding
            case 46:
                u = unit(s);
                if (code == 6) {
                    u.moveTo(v[1] * TileMap.tileSize + (TileMap.tileSize >> 1), v[2] * TileMap.tileSize + (TileMap.tileSize >> 1));
                } else {
                    u.moveTo(u.posX + v[1] * TileMap.tileSize, u.posY + v[2] * TileMap.tileSize);
                }
                walkers.addElement(u);
                return !multi;
            case 7: // SetCharDir
                unit(s).setFacingAndFrame(v[1]);
                break;
            case 9: // ShowTextBox
                GameHelper.startDialog(s, v[0], v[1], coded(str[0]));
                return true;
            case 10: // HideTextBox
                GameData.dialogShowing = false;
                break;
            case 11: // ShowStoryScreen: its end opens the genuine-copy check
                play.showStory(str[0]);
                GameData.messageQueue.addElement(new TextBox(str[1], false));
                return true;
            case 12: // HideStoryScreen: waits for the story screen's own end
            case 19: // ScanInput
            case 45: // PressKey
                return true;
            case 13: // Pause
                s.startTime = System.currentTimeMillis();
                return true;
            case 14: // Goto
                s.currentBlock = v[0] - 1;
                break;
            case 15: // ShowList, ShowChoice: text, then the options; the pick goes to "choice"
            case 17:
                GameHelper.setDialogText(s, coded(str[0]), (GameData.screenWidth >> 2) * 3 - (GameCanvas.sidePadding << 1));
                GameData.choiceOptions = new String[str.length - 1];
                System.arraycopy(str, 1, GameData.choiceOptions, 0, str.length - 1);
                global(Constants.varNames[2]).setValue(0);
                GameCanvas.charsShown = 0;
                GameData.choiceShowing = true;
                GameCanvas.clearInput();
                return true;
            case 16: // HideList, HideChoice
            case 18:
                GameData.choiceShowing = false;
                break;
            case 20: // PutMission
                GameData.missions[v[0]].state = 1;
                break;
            case 21: // FinishMission
                GameData.missions[v[0]].complete();
                break;
            case 47: // DropMission
                GameData.missions[v[0]].state = 0;
                break;
            case 22: // SetGameState
                play.state = v[0];
                break;
            case 23: { // LoadEnemy: enemy id, count, 1 boss ("T", losing is no game over) / 2 tutorial ("Y")
                StringBuffer heroes = new StringBuffer();
                int count = 0;
                for (int i = 0; i < GameData.inParty.length; i++) {
                    if (GameData.inParty[i] == 1) {
                        heroes.append(',').append(i);
                        count++;
                    }
                }
                heroes.append(',').append(v[1]);
                for (int i = 0; i < v[1]; i++) {
                    heroes.append(',').append(v[0]);
                }
                game.battleState.battleData = count + heroes.toString();
                game.battleState.tutorialFlag = v[2] == 1 ? "T" : v[2] == 2 ? "Y" : "N";
                game.battleState.pendingLoad = true;
                game.switchState(10, -1);
                return true;
            }
            case 24: // LoadEvent
                GameHelper.addEvent(map, v[0], v[1], v[2], v[3], v[4], v[5] != 0, "/" + str[0], v[6], v[7] != 0);
                break;
            case 26: // MoveFocus
                map.scrollTo(map.scrollX + v[0], map.scrollY + v[1]);
                break;
            case 75: // SetCameraLoc
                map.scrollTo(v[0], v[1]);
                break;
            case 27: // LoadMap
                GameHelper.loadMap(game, str[0], v[0], v[1]);
                return true;
            case 28: // SetNpcStatus: task badge
                unit(s).badgeFrame = v[1];
                break;
            case 29: { // ChangeAttribute: variable, 0 set / 1 add, value
                Selector r = ref(s, 0);
                r.setValue(v[1] == 0 ? v[2] : r.getValue() + v[2]);
                break;
            }
            case 30: // Random
                var(s, str[0]).setValue(GameUtils.nextIntInRange(v[0], v[1]));
                break;
            case 31: // AddTeamate, RemoveTeamate
            case 32:
                GameData.inParty[v[0]] = code == 31 ? 1 : 0;
                break;
            case 33: // SaveGame
                game.saveManager.save(v[0]);
                break;
            case 34: // LoadGame
                GameHelper.loadGame(game, v[0]);
                break;
            case 35: { // ShowInfo
                TextBox info = new TextBox(str[0], true);
                info.setDisplayTime(v[0]);
                GameData.messageQueue.addElement(info);
                return true;
            }
            case 36: // HideInfo
                GameCanvas.clearEvents();
                break;
            case 37: // Shop: the potions listed, sold against the bag's live potion list
                game.shopState.items.removeAllElements();
                for (int i = 0; i < n; i++) {
                    game.shopState.items.addElement(GameData.potionItems[v[i]]);
                }
                game.shopState.bagItems = GameData.itemBag.potions;
                game.switchState(5, -1);
                return true;
            case 38: { // PLayAnimation: sprite; action, x, y, w, h, layer (as a map object)
                SpriteEffect e = new SpriteEffect(str[0], v[0], -1);
                e.setPosition(v[1], v[2]);
                e.width = v[3];
                e.height = v[4];
                map.addObject(e, v[5]);
                break;
            }
            case 39: // SetBlockVisible: layer, index, visible
                (v[0] == 0 ? map.groundObjects : v[0] == 1 ? map.mainObjects : map.overlayObjects)[v[1]].visible = v[2] != 0;
                break;
            case 40: // PlaySound: name, loops (while the music is on)
                if (sound != null) {
                    sound.release();
                }
                sound = new MusicPlayer(str[0], v[0]);
                if (GameData.soundOn) {
                    sound.play();
                }
                break;
            case 41: // StopSound
                if (sound != null) {
                    sound.release();
                }
                break;
            case 42: // SetNpcVisible
                unit(s).visible = v[1] != 0;
                break;
            case 43: // SetFocusNpc: the camera follows this unit
                GameData.focusUnitId = v[0];
                map.centerOnPlayer = true;
                break;
            case 44: // SetNpcEmo
                u = unit(s);
                u.emoteFrame = v[1];
                u.showEmote = true;
                break;
            case 48: // SwitchHero
                play.selectUnit(v[0]);
                break;
            case 49: // SetMultiCmd: on, walks do not wait; off, wait for every walk
                multi = v[0] != 0;
                return !multi;
            case 50: // SetWeather
                play.setWeather(v[0], v[1], v[2]);
                break;
            case 51: // Trailer: the cut-scene /<name>.scene, then back here
                game.sceneState.load(str[0]);
                game.sceneState.play();
                return true;
            case 52: // Break
                s.done = true;
                break;
            case 53: // SetNpcAI
                unit(s).setState(v[1]);
                break;
            case 54: // GameFinish: back to the title
                play.state = 3;
                s.done = true;
                break;
            case 56: // GameOver
                play.state = 1;
                s.done = true;
                break;
            case 55: // Revive: the heroes listed, full HP and MP
                for (int i = 0; i < n; i++) {
                    HeroStats h = GameData.heroes[v[i]];
                    h.hp = h.maxHp + h.hpBonus();
                    h.mp = h.maxMp + h.mpBonus();
                }
                break;
            case 57: // AddBullet: sprite; action, from x, y, to x, y, w, h, layer, ticks, loops, stays
                bullet = new SpriteEffect(str[0], v[0], v[9]);
                bullet.setPosition(v[1], v[2]);
                bullet.width = v[5];
                bullet.height = v[6];
                map.addObject(bullet, v[7]);
                s.ticks = 0;
                return true;
            case 58: // BlackScreen: frames of black flash
                GameCanvas.flashColor = 0;
                GameCanvas.flashFrames = v[0];
                break;
            case 59: { // PlayUIAnim: name, sprite; x, y, action, loops, wait
                AnimEffect e = new AnimEffect(new Animation("/" + str[1]), v[0], v[1], v[2], v[3]);
                uiAnims.put(str[0], e);
                GameData.overlays.addElement(e);
                return v[4] != 0;
            }
            case 74: { // StopUIAnim
                AnimEffect e = (AnimEffect) uiAnims.remove(str[0]);
                if (e != null && GameData.overlays.removeElement(e)) {
                    e.release();
                }
                break;
            }
            case 60: // DefInt
                s.locals.addElement(new Selector(str[0], v[0]));
                break;
            case 61: // Push
                stack.push(new Integer(var(s, str[0]).getValue()));
                break;
            case 62: // Pop
                var(s, str[0]).setValue(((Integer) stack.pop()).intValue());
                break;
            case 66: // IntoMethod: the next command (a Goto) enters a method with its own locals
                stack.push(new Integer(s.currentBlock + 2));
                s.pushLocals();
                break;
            case 63: // Return: back after the IntoMethod's Goto; from the main part, the end
                if (stack.isEmpty()) {
                    s.done = true;
                } else {
                    s.popLocals();
                    s.currentBlock = ((Integer) stack.pop()).intValue() - 1;
                }
                break;
            case 64: // GetOwnerAttr: tile x, tile y, facing of the script's unit
                u = s.owner;
                var(s, str[0]).setValue(v[0] == 0 ? u.cellX : v[0] == 1 ? u.cellY : u.getFacing());
                break;
            case 65: // GetHeroAttr: HeroStats.getStat of the leading hero
                var(s, str[0]).setValue(GameData.heroes[play.currentUnit().id].getStat(v[0]));
                break;
            case 67: // ReleaseConst
                for (int i = s.constants.size() - 1; i >= 0; i--) {
                    if (((Selector) s.constants.elementAt(i)).name.equals(str[0])) {
                        s.constants.removeElementAt(i);
                    }
                }
                break;
            case 68: // Shock: frames, mode
                GameCanvas.shakeFrames = v[0];
                GameCanvas.shakeMode = (byte) v[1];
                break;
            case 69: // Splush: sprite, text scrolling up from y over a black screen
                game.skipSprite = new Animation("/" + str[0]);
                GameHelper.setDialogText(s, coded(str[1]), GameData.screenWidth - (GameCanvas.sidePadding << 1));
                GameData.splashX = GameCanvas.sidePadding;
                GameData.splashY = v[0];
                GameData.splashShowing = true;
                return true;
            case 70: // ShutDownMap: the map is not drawn
                game.setHideBackground(v[0] != 0);
                break;
            case 72: // SetSceneRect: the letterbox's left, top, right, bottom
                game.targetLeft = v[0];
                game.targetTop = v[1];
                game.targetRight = v[2];
                game.targetBottom = v[3];
                break;
            default: // 25 Empty, 71 ExtendCmd (no extension exists)
                break;
        }
        return false;
    }

    /**
     * Whether a command that waits still waits. The play state does not tick the engine while a text
     * box, list, story screen, scrolling text or blocking message is open, or while another state is
     * current, so those commands (9, 11, 12, 15, 17, 69; 23, 37, 51) are over when this is asked.
     */
    private static boolean waiting(Script s, int code) {
        switch (code) {
            case 6:
            case 46:
                return moving(unit(s));
            case 13:
                return System.currentTimeMillis() - s.startTime < s.resolveValue(0);
            case 19: // the index of the listed key pressed goes to "input"
            case 45:
                for (int i = 0; i < s.operands[s.currentBlock].length; i++) {
                    if (GameData.currentKey == s.resolveValue(i)) {
                        var(s, Constants.varNames[0]).setValue(i);
                        GameCanvas.clearKeys();
                        return false;
                    }
                }
                return true;
            case 27:
                return GameCanvas.loadProgress < 100;
            case 35:
                return GameData.messageQueue.size() > 0;
            case 49:
                for (int i = 0; i < walkers.size(); i++) {
                    if (moving((Unit) walkers.elementAt(i))) {
                        return true;
                    }
                }
                walkers.removeAllElements();
                return false;
            case 57: {
                int t = ++s.ticks;
                int[] v = values(s);
                bullet.setPosition(v[1] + (v[3] - v[1]) * t / v[8], v[2] + (v[4] - v[2]) * t / v[8]);
                if (t < v[8]) {
                    return true;
                }
                bullet.visible = v[10] != 0;
                return false;
            }
            case 59:
                return GameData.overlays.contains(uiAnims.get(s.getString(0)));
            default:
                return false;
        }
    }
}
