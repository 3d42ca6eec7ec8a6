/*
 * Drives the running game through emulated key holds and display switches, then reads private
 * engine fields by reflection to check key latching, state changes and pause. A static flag starts
 * a new game only for the first test. Later tests carry on the same game, so each test must leave
 * the player on the map, which the setup waits for.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cat.platform.j2me.MainLet;
import harness.Emulator;
import harness.InGame;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The engine core as a player meets it: the key latch, switching states, pause and resume. */
@RunWith(InGame.class)
public class EngineTest {
    /**
     * Static, so it survives across the test instances JUnit creates; later tests depend on the
     * previous test having ended on the map (state 2).
     */
    private static boolean started;

    @Before
    public void onTheMap() {
        if (!started) {
            started = true;
            Play.newGame();
        }
        Play.waitForState(2);
    }

    /**
     * Reads the unit from playState on every call, so a position taken after some frames is
     * current.
     */
    private static Unit hero() {
        return GameCanvas.instance.playState.currentUnit();
    }

    private static boolean paused() {
        return ((Boolean) Emulator.get(GameCanvas.instance, "paused")).booleanValue();
    }

    /** A tap shorter than a frame is still seen; a held direction is seen every frame. */
    @Test
    public void tapIsSeenAndHeldDirectionKeepsWalking() {
        // A 10 ms hold is shorter than a frame; the 200 ms sleep lets frames run before the facing
        // is read (1 up, 2 left).
        Emulator.hold(Emulator.UP, 10);
        Emulator.sleep(200);
        assertEquals("a short tap turns the hero up", 1, hero().getFacing());
        Emulator.hold(Emulator.LEFT, 10);
        Emulator.sleep(200);
        assertEquals("a short tap turns the hero left", 2, hero().getFacing());
        int x = hero().posX;
        // A 600 ms hold must move the hero at least 12 pixels left, since walking left lowers
        // posX.
        Emulator.hold(Emulator.LEFT, 600);
        Emulator.sleep(200);
        assertTrue("a held key keeps walking: " + x + " -> " + hero().posX, hero().posX <= x - 12);
        x = hero().posX;
        // After the key is released, a further 300 ms must leave posX unchanged.
        Emulator.sleep(300);
        assertEquals("released, the hero stops", x, hero().posX);
    }

    /** A menu key is seen once, tapped or held; leaving the menus returns to the same map. */
    @Test
    public void menuKeyIsSeenOnceAndMenusReturnToTheMap() {
        int x = hero().posX;
        int y = hero().posY;
        // Held for 400 ms, the left soft key opens the system menu (state 4) only once: a repeat
        // inside the menu would have acted on it, so the menu's state is still 0.
        Emulator.hold(Emulator.LEFT_SOFT, 400);
        Play.waitForState(4);
        Object menu = Emulator.get(GameCanvas.instance, "optionsState");
        assertEquals("the held key did not open the mall", 0, ((Integer) Emulator.get(menu, "state")).intValue());
        Emulator.hold(Emulator.DOWN, 10);
        Emulator.sleep(200);
        assertEquals("a tap moves one entry", 1, ((Integer) Emulator.get(menu, "menuIndex")).intValue());
        // A 400 ms hold moves the cursor by just one entry, the same as a tap.
        Emulator.hold(Emulator.DOWN, 400);
        Emulator.sleep(200);
        assertEquals("a held key moves one entry", 2, ((Integer) Emulator.get(menu, "menuIndex")).intValue());
        // Map, then character menu (state 6), then map again; the map name and the hero's position
        // must be the same as before.
        Emulator.press(Emulator.RIGHT_SOFT);
        Play.waitForState(2);
        Emulator.press(Emulator.RIGHT_SOFT);
        Play.waitForState(6);
        Emulator.press(Emulator.RIGHT_SOFT);
        Play.waitForState(2);
        assertEquals("maphgw_1.map", GameCanvas.instance.playState.world.mapName);
        assertEquals(x, hero().posX);
        assertEquals(y, hero().posY);
    }

    /** Hiding the canvas (a call, another screen) pauses the game; only the right soft key resumes it. */
    @Test
    public void hiddenCanvasPausesUntilRightSoftKey() {
        // Putting another Displayable on screen hides the canvas; the game has up to 3 seconds to
        // pause.
        MainLet.instance.display.setCurrent(new Form("call"));
        assertTrue("hiding the canvas pauses", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return paused();
            }
        }, 3000));
        MainLet.instance.display.setCurrent(MainLet.instance.canvas);
        Emulator.sleep(300);
        int x = hero().posX;
        // While paused, direction keys, fire and the left soft key must change neither the state
        // nor the hero's position.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue("still paused", paused());
        assertEquals("the game stands still", x, hero().posX);
        assertEquals(2, Play.state());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse("the right soft key resumes", paused());
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        assertTrue("the game runs again", hero().posX > x);
    }
}
