package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cat.platform.j2me.MainLet;
import harness.Emulator;
import harness.InGame;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The title menu (MenuScreen, state 1), played with the keys. New game is StartTest's. */
@RunWith(InGame.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    static int page() {
        return GameCanvas.instance.splashState.state;
    }

    static void waitForPage(final int page) {
        assertTrue("title page " + page + " (now " + page() + ")", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Play.state() == 1 && page() == page;
            }
        }, 5000));
    }

    /** To the title's main menu: from the map as the script's GameFinish goes back, from the start past the music prompt, out of a page. */
    static void toMainMenu() {
        for (int k = 0; k < 5 && !(Play.state() == 1 && page() >= 2 && page() <= 8); k++) {
            if (Play.state() == 2) {
                GameCanvas.instance.playState.state = 3;
                Emulator.sleep(500);
            } else if (page() == 0 || page() == 15) {
                Play.toTitleMenu();
            } else {
                Emulator.press(Emulator.RIGHT_SOFT);
            }
        }
        assertTrue("the title's main menu", Play.state() == 1 && page() >= 2 && page() <= 8);
    }

    /** From the main menu's current entry to the given one (2 new game … 8 exit), then fire. */
    static void choose(int entry, int page) {
        while (page() != entry) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        waitForPage(page);
    }

    /** A game saved in slot 2 with 321 money, back at the title: continue lists the slots and loads it. */
    @Test
    public void continueListsTheSlotsAndLoadsOne() {
        Play.emptySaveSlots();
        toMainMenu();
        while (page() != 2) {
            Emulator.press(Emulator.RIGHT);
        }
        Play.newGameFromTitleMenu();
        GameData.money = 321;
        GameCanvas.instance.saveManager.save(2);
        GameData.money = 0;
        toMainMenu();
        choose(3, 9);
        assertEquals("无记录", GameData.slotNames[0]);
        assertFalse("无记录".equals(GameData.slotNames[2]));
        Play.draw();
        Emulator.press(Emulator.FIRE);
        Play.waitForMessage("无记录");
        assertEquals(9, page());
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Play.waitForState(2);
        assertEquals(321, GameData.money);
        assertEquals("maphgw_1.map", GameCanvas.instance.playState.world.mapName);
    }

    /** Sound toggles the music flag with key 5; help shows; about scrolls; each returns to its entry. */
    @Test
    public void settingsHelpAndAboutPages() {
        toMainMenu();
        choose(5, 10);
        Play.draw();
        boolean music = GameData.soundOn;
        Play.toggleMusic('5');
        assertEquals(!music, GameData.soundOn);
        Play.toggleMusic('5');
        assertEquals(music, GameData.soundOn);
        Emulator.press(Emulator.RIGHT_SOFT);
        waitForPage(5);

        choose(6, 11);
        Play.draw();
        Emulator.press(Emulator.RIGHT_SOFT);
        waitForPage(6);

        choose(7, 12);
        Play.draw();
        final Object top = Emulator.get(GameCanvas.instance.splashState, "aboutScrollY");
        assertTrue("the about text scrolls", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !top.equals(Emulator.get(GameCanvas.instance.splashState, "aboutScrollY"));
            }
        }, 2000));
        Emulator.press(Emulator.RIGHT_SOFT);
        waitForPage(7);
    }

    /**
     * Exit, then yes, ends the game loop and the MIDlet. It must run last: JUnit's default order (by the hash
     * of the name; InGame's class loader hides @FixMethodOrder) and the name order both put it last.
     */
    @Test
    public void yesToTheExitQuestionEndsTheGame() {
        toMainMenu();
        choose(8, 13);
        try {
            Emulator.press(Emulator.FIRE);
        } catch (NullPointerException e) {
            // the MIDlet ended before the key came up: the emulator has no display left to release it on
        }
        assertTrue("the game ended", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainLet.instance == null;
            }
        }, 3000));
    }
}
