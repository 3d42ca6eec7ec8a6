/*
 * Builds scripts in memory in the engine's binary format, reads them with Cache.read and runs them
 * with Cache.runScript on the running game. Each test waits until the script leaves Cache.entries
 * and then checks script variables through GameHelper.lookupEntry. Before each test, inPlay brings
 * the game to the map (state 2) with no script, dialog or choice pending. The last test plays the
 * opening by keys from the old man to the boss battle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import harness.InGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The script engine in the running game: scripts are run by the play state's tick, as the game runs them. */
@RunWith(InGame.class)
public class ScriptEngineTest {
    /**
     * An int operand of VAR + n names the script's n-th declared name, counted across CONST,
     * DEF_CONST and DEF_INT in order; operands below it are literal numbers. For example, with r1,
     * r2, r3 and k declared first, VAR + 4 is the first local x and 10 is ten.
     */
    static final int VAR = 1048576;
    /**
     * The numbers are command codes, used as indexes into CommandTable's string and int counts.
     */
    static final int CONST = 4, JMB = 2, JMS = 3, JME = 1, SHOW_CHOICE = 17, PAUSE = 13, GOTO = 14,
        CHANGE = 29, BREAK = 52, SHOW_TEXT = 9, DEF_CONST = 0, DEF_INT = 60, RETURN = 63, INTO_METHOD = 66;

    /**
     * Packs one command as its code, its strings and its ints, in the form that script() unpacks.
     */
    static Object[] cmd(int code, String[] strings, int[] ints) {
        return new Object[] {new Integer(code), strings, ints};
    }

    static String[] s(String... a) {
        return a;
    }

    static int[] i(int... a) {
        return a;
    }

    /** Builds a script file (commands, then labels as name/index pairs) and reads it with the engine's reader. */
    static Script script(Object[][] cmds, Object... labels) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The format is a short command count, then each command's code, strings and ints, then a
        // short label count followed by name and index pairs.
        out.writeShort(cmds.length);
        for (int k = 0; k < cmds.length; k++) {
            int code = ((Integer) cmds[k][0]).intValue();
            String[] strings = (String[]) cmds[k][1];
            int[] ints = (int[]) cmds[k][2];
            out.writeShort(code);
            // A table count of -1 means the command takes any number of strings, so a count byte
            // goes first. Otherwise no count is written, and the array must hold exactly the
            // table's number of strings.
            if (CommandTable.stringCounts[code] == -1) {
                out.writeByte(strings.length);
            }
            for (int j = 0; j < strings.length; j++) {
                out.writeUTF(strings[j]);
            }
            if (CommandTable.intCounts[code] == -1) {
                out.writeByte(ints.length);
            }
            for (int j = 0; j < ints.length; j++) {
                out.writeInt(ints[j]);
            }
        }
        // The varargs alternate label name and command index, so the label count is half their
        // length.
        out.writeShort(labels.length / 2);
        for (int k = 0; k < labels.length; k += 2) {
            out.writeUTF((String) labels[k]);
            out.writeShort(((Integer) labels[k + 1]).intValue());
        }
        return Cache.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
    }

    /**
     * Returns -1 when no variable has the name, which keeps a missing variable apart from one
     * holding 0.
     */
    static int var(String name) {
        Selector v = GameHelper.lookupEntry(name);
        return v == null ? -1 : v.getValue();
    }

    /**
     * Reads the canvas's private state id by reflection; these tests use 2 for the map, 5 for the
     * shop and 10 for a battle.
     */
    static Object state() {
        return Emulator.get(GameCanvas.instance, "currentStateId");
    }

    /**
     * Idle means no script is running, the player has control and no dialog is showing.
     */
    static boolean idle() {
        return Cache.entries.isEmpty() && GameData.playerControl && !GameData.dialogShowing;
    }

    static void runAndWait(final Script script) {
        Cache.runScript(script);
        // Waits up to five seconds for the engine to drop the finished script from Cache.entries.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !Cache.entries.contains(script);
            }
        }, 5000));
    }

    /** A new game from the title, its init script paged through: the player has control on the start map. */
    @Before
    public void inPlay() {
        // Runs the start-up presses only when the game is not already on the map, so a test that
        // leaves the game on the map skips them.
        if (GameCanvas.instance == null || !Integer.valueOf(2).equals(state())) {
            for (int k = 0; k < 40 && !Integer.valueOf(2).equals(state()); k++) {
                Emulator.press(Emulator.FIRE);
            }
            for (int k = 0; k < 20 && !idle(); k++) {
                Emulator.press(Emulator.FIRE);
            }
        }
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return idle();
            }
        }, 5000));
    }

    @Test
    public void choiceBranchesOnThePickedOption() throws IOException {
        // The player picks the second option, so choice becomes 1. JME then jumps to label second
        // at command 5, which sets picked to 20; without the jump, picked would be 10 and BREAK
        // would end the script.
        Script script = script(new Object[][] {
            cmd(CONST, s("choice", "picked"), i()),
            cmd(SHOW_CHOICE, s("选哪个？", "甲", "乙"), i()),
            cmd(JME, s("second"), i(VAR, 1)),
            cmd(CHANGE, s(), i(VAR + 1, 0, 10)),
            cmd(BREAK, s(), i()),
            cmd(CHANGE, s(), i(VAR + 1, 0, 20))}, "second", new Integer(5));
        Cache.runScript(script);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameData.choiceShowing;
            }
        }, 3000));
        // Index 1 is the second option, since the first string of SHOW_CHOICE is the question.
        assertEquals("乙", GameData.choiceOptions[1]);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        runAndWait(script);
        assertEquals(1, var("choice"));
        assertEquals(20, var("picked"));
    }

    @Test
    public void textShowsAVariableNeverSetAsZero() throws IOException {
        // [never] names a variable that no script sets, and the text must show it as 0 even though
        // var() would give -1 for it.
        Script script = script(new Object[][] {cmd(SHOW_TEXT, s("还有[never]个"), i(3, 0))});
        Cache.runScript(script);
        assertEquals("还有0个", Play.dialogue(3000));
        // Pages through the dialog with at most five presses, so the script can finish.
        for (int k = 0; k < 5 && GameData.dialogShowing; k++) {
            Emulator.press(Emulator.FIRE);
        }
        runAndWait(script);
    }

    @Test
    public void jumpsVariablesAndScopes() throws IOException {
        // constants 0-2 are the globals r1-r3 and constant 3 is k; the first local is VAR + 4
        Script script = script(new Object[][] {
            cmd(CONST, s("r1", "r2", "r3"), i()),
            cmd(DEF_CONST, s("k"), i(7)),
            cmd(DEF_INT, s("x"), i(VAR + 3)),          // x = k = 7
            cmd(CHANGE, s(), i(VAR + 4, 1, 5)),         // x += 5
            cmd(JMS, s("skip"), i(VAR + 4, 10)),        // 12 < 10: no jump
            cmd(CHANGE, s(), i(VAR, 0, VAR + 4)),       // r1 = 12
            cmd(JMB, s("skip"), i(VAR + 4, 10)),        // 12 > 10: jump
            cmd(CHANGE, s(), i(VAR, 0, 99)),
            cmd(INTO_METHOD, s(), i()),                 // 8 "skip"
            cmd(GOTO, s(), i(13)),
            cmd(CHANGE, s(), i(VAR + 2, 0, VAR + 4)),   // 10: back from the method, r3 = the outer x
            cmd(BREAK, s(), i()),
            cmd(CHANGE, s(), i(VAR, 0, 99)),
            cmd(DEF_INT, s("x"), i(1)),                 // 13: the method's own x
            cmd(CHANGE, s(), i(VAR + 1, 0, VAR + 4)),   // r2 = the inner x
            cmd(RETURN, s(), i())}, "skip", new Integer(8));
        // r1 is 12, not 99, because JMB skipped command 7. r2 is 1 because the method's own x
        // hides the outer x. r3 is 12 because the outer x is back after RETURN.
        runAndWait(script);
        assertEquals(12, var("r1"));
        assertEquals(1, var("r2"));
        assertEquals(12, var("r3"));
        assertTrue(script.done);
    }

    @Test
    public void pauseWaitsThenResumes() throws IOException {
        Script script = script(new Object[][] {
            cmd(CONST, s("waited"), i()),
            cmd(PAUSE, s(), i(800)),
            cmd(CHANGE, s(), i(VAR, 0, 1))});
        // After 300 ms of an 800 ms pause, the script must still be running with the variable
        // unset, and the player must not have control.
        Cache.runScript(script);
        Emulator.sleep(300);
        assertEquals(0, var("waited"));
        assertTrue(Cache.entries.contains(script));
        assertFalse(GameData.playerControl);
        runAndWait(script);
        assertEquals(1, var("waited"));
    }

    /**
     * As a player: walk up to the old man, talk, choose to buy (the shop), leave, and the boss battle
     * starts. JUnit's default order (by the hash of the name) runs this test last: it leaves the game
     * in the battle.
     */
    @Test
    public void talkToTheOldManThenShopThenFight() {
        final Unit hero = GameCanvas.instance.playState.currentUnit();
        // Presses UP at most forty times until the hero reaches row 38, the cell in front of the
        // old man.
        for (int k = 0; k < 40 && hero.cellY > 38; k++) {
            Emulator.press(Emulator.UP);
        }
        assertEquals(21, hero.cellX);
        assertEquals(38, hero.cellY);
        Emulator.press(Emulator.FIRE);
        assertTrue(Play.dialogue(3000).startsWith("老人"));
        for (int k = 0; k < 6 && !GameData.choiceShowing; k++) {
            Emulator.press(Emulator.FIRE);
        }
        assertTrue(GameData.choiceShowing);
        // The first option is already selected, so FIRE picks it.
        Emulator.press(Emulator.FIRE);   // 买药: the shop opens with the six potions
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Integer.valueOf(5).equals(state());
            }
        }, 3000));
        assertEquals(6, GameCanvas.instance.shopState.items.size());
        // Leaving the shop lets the old man's script go on; it shows a dialog and has already set
        // mission 1 to state 1.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameData.dialogShowing;
            }
        }, 3000));
        assertEquals(1, GameData.missions[1].state);
        // Pages the dialog at most six times until the battle state, 10, starts.
        for (int k = 0; k < 6 && !Integer.valueOf(10).equals(state()); k++) {
            Emulator.press(Emulator.FIRE);
        }
        assertEquals(Integer.valueOf(10), state());
        assertEquals("T", GameCanvas.instance.battleState.tutorialFlag);
        assertEquals("2,0,1,1,42", GameCanvas.instance.battleState.battleData);
    }
}
