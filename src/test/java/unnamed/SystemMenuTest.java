package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import harness.InGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The system menu (GameMenuScreen, state 4: the left soft key on the map), played with the keys. */
@RunWith(InGame.class)
public class SystemMenuTest {
    static Object menu() {
        return Emulator.get(GameCanvas.instance, "optionsState");
    }

    static int get(String field) {
        return ((Integer) Emulator.get(menu(), field)).intValue();
    }

    /** Opens the menu with the left soft key and fires on entry (0 mall … 5 quit). */
    static void open(int entry) {
        Emulator.press(Emulator.LEFT_SOFT);
        Play.waitForState(4);
        while (get("menuIndex") != entry) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(1, get("state"));
    }

    /** On the map with the player in control: a new game from the start, or from the title's new game entry. */
    @Before
    public void onTheMap() {
        for (int k = 0; k < 3 && Play.state() == 4; k++) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        if (Play.state() == 1 && GameCanvas.instance.splashState.state == 2) {
            Play.newGameFromTitleMenu();
        } else if (Play.state() != 2) {
            Play.newGame();
        }
    }

    /** Save into an empty slot at once; saving there again asks "是否覆盖存档" first; load brings the save back. */
    @Test
    public void savesAskingBeforeOverwritingAndLoads() {
        Play.emptySaveSlots();
        GameData.money = 777;
        open(1);
        Emulator.press(Emulator.FIRE);
        assertTrue(GameData.slotHasSave[0]);
        assertFalse((Boolean) Emulator.get(menu(), "confirmOpen"));
        GameData.money = 888;
        Emulator.press(Emulator.FIRE);
        assertTrue((Boolean) Emulator.get(menu(), "confirmOpen"));
        Play.draw();
        Emulator.press(Emulator.FIRE); // 是
        assertFalse((Boolean) Emulator.get(menu(), "confirmOpen"));
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        Play.waitForState(2);

        GameData.money = 0;
        open(2);
        Emulator.press(Emulator.FIRE);
        Play.waitForState(2);
        assertEquals(888, GameData.money);
    }

    /** Settings toggle the music flag, help shows and returns, and quit (after its question) goes to the title. */
    @Test
    public void settingsHelpAndBackToTheTitle() {
        open(3);
        Play.draw();
        boolean music = GameData.soundOn;
        Play.toggleMusic(Emulator.FIRE);
        assertEquals(!music, GameData.soundOn);
        Play.toggleMusic(Emulator.FIRE);
        assertEquals(music, GameData.soundOn);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(0, get("state"));

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(4, get("menuIndex"));
        assertEquals(1, get("state")); // the help text
        Play.draw();
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(0, get("state"));

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(5, get("menuIndex")); // the question "是否回主菜单？" first
        assertEquals(4, Play.state());
        Play.draw();
        Emulator.press(Emulator.FIRE);
        Play.waitForState(1);
        assertEquals(2, GameCanvas.instance.splashState.state);
    }
}
