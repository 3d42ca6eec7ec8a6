/*
 * Saves into slot 0 through the system menu while the emulator's storage refuses to open any
 * record store, then saves again with the stores back, and finally loads the slot after the game
 * has changed. The game state is compared as a text snapshot taken before saving.
 * storageFull(true) swaps the record store manager for a proxy and storageFull(false) puts the
 * real one back; the static field kept holds the real manager between the two calls. The finally
 * block does the restore, so other tests get working storage even if an assertion here fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import harness.InGame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.TreeMap;

import javax.microedition.rms.RecordStoreFullException;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Saving into a slot and loading it back through the system menu restores the game as it was saved; a save the phone cannot store leaves the slot as it was. */
@RunWith(InGame.class)
public class SaveLoadTest {

    /** What the save keeps: money, heroes, worn pieces, bag, missions, chests, script variables, map and position. */
    private static String snapshot() {
        // Each group of state gets its own line of text, so that a failed assertEquals shows which
        // group the load got wrong.
        StringBuffer s = new StringBuffer("money ").append(GameData.money);
        for (int i = 0; i < GameData.heroes.length; i++) {
            HeroStats h = GameData.heroes[i];
            s.append(" hero L").append(h.level).append(' ').append(h.hp).append('/').append(h.mp)
                .append('/').append(h.rage).append('/').append(h.exp);
        }
        s.append("\nworn");
        for (int i = 0; i < GameData.equipped.length; i++) {
            for (int j = 0; j < GameData.equipped[i].length; j++) {
                // An empty worn slot is written as -1, so a removed piece reads differently from
                // any item id.
                s.append(' ').append(GameData.equipped[i][j] == null ? -1 : GameData.equipped[i][j].id);
            }
        }
        s.append("\nbag");
        for (int i = 0; i < GameData.itemBag.items.size(); i++) {
            GameObject o = (GameObject) GameData.itemBag.items.elementAt(i);
            s.append(' ').append(o.kind).append(':').append(o.id);
        }
        s.append("\nmissions");
        for (int i = 0; i < GameData.missions.length; i++) {
            s.append(' ').append(GameData.missions[i].state);
        }
        s.append("\nchests");
        for (int i = 0; i < GameData.chests.length; i++) {
            s.append(' ').append(GameData.chests[i].opened);
        }
        // The TreeMap orders the variables by name, so the snapshot text does not depend on the
        // order in which elements() yields them.
        TreeMap vars = new TreeMap();
        for (Enumeration e = GameData.variables.elements(); e.hasMoreElements();) {
            Selector v = (Selector) e.nextElement();
            vars.put(v.name, new Integer(v.getValue()));
        }
        // The position is the current unit's cell on the current world's map, which is what onMap
        // and the load are checked against.
        Unit hero = GameCanvas.instance.playState.currentUnit();
        return s.append("\nvars ").append(vars).append("\nat ").append(GameCanvas.instance.playState.world.mapName)
            .append(' ').append(hero.cellX).append(',').append(hero.cellY).toString();
    }

    /** Opens the system menu's entry (1 save, 2 load) and confirms slot 0. */
    private static void slotMenu(int entry) {
        // Presses at most five times and stops as soon as state 4, the system menu, is open;
        // waitForState then checks that the menu did open.
        for (int i = 0; i < 5 && Play.state() != 4; i++) {
            Emulator.press(Emulator.LEFT_SOFT); // the first press may close a message on the map
            Emulator.sleep(300);
        }
        Play.waitForState(4);
        // The entry is counted as DOWN presses from the first entry, so it matches only if the
        // menu opens on entry 0.
        for (int i = 0; i < entry; i++) {
            Emulator.press(Emulator.DOWN);
        }
        // The first FIRE opens the save or load list and the second acts on its first slot, slot
        // 0.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
    }

    /**
     * Makes the phone's storage full, so that no record store opens, or gives the game its stores back. The
     * emulator's record store manager is the one the system class loader holds, as RecordStore uses it.
     */
    private static void storageFull(boolean full) throws Exception {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        Object phone = system.loadClass("org.microemu.MIDletBridge").getMethod("getMicroEmulator").invoke(null);
        Class manager = system.loadClass("org.microemu.RecordStoreManager");
        // When restoring, stores is the real manager saved by the earlier storageFull(true), so
        // storageFull(false) is only meaningful after that call.
        Object stores = kept;
        if (full) {
            kept = phone.getClass().getMethod("getRecordStoreManager").invoke(phone);
            // Proxy can only implement interfaces, and the proxy must be built with the system
            // class loader that defines RecordStoreManager.
            stores = Proxy.newProxyInstance(system, new Class[] {manager}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                    // Only openRecordStore fails; every other manager call is passed to the real
                    // manager in kept.
                    if (method.getName().equals("openRecordStore")) {
                        throw new RecordStoreFullException();
                    }
                    return method.invoke(kept, args);
                }
            });
        }
        phone.getClass().getMethod("setRecordStoreManager", new Class[] {manager}).invoke(phone, new Object[] {stores});
    }

    /**
     * The real record store manager, set by storageFull(true) and read back by storageFull(false).
     */
    private static Object kept;

    /**
     * A map counts as reached only in play state 2 with loading at 100 or more, so that a
     * half-loaded map is not taken for the new one.
     */
    private static boolean onMap(String name) {
        return Play.state() == 2 && name.equals(GameCanvas.instance.playState.world.mapName)
            && GameCanvas.loadProgress >= 100;
    }

    @Test
    public void slotRoundTrip() throws Exception {
        Play.newGame();
        Emulator.hold(Emulator.UP, 400); // off the arrival tile
        Emulator.sleep(200);
        // Every value here differs from a new game, so the snapshot can only match after the load
        // if each one was saved.
        GameData.money = 4321;
        GameData.heroes[0].addExp(40);
        GameData.heroes[0].hp = 77;
        GameData.heroes[1].rage = 5;
        GameData.itemBag.add(GameData.equipmentItems[5]);
        GameData.itemBag.add(GameData.throwableItems[0]);
        GameData.missions[1].state = 2;
        GameData.chests[0].setOpened(true);
        GameData.variables.put("saved", new Selector("saved", 42));
        GameData.equipped[0][1] = null; // a piece taken off is saved as an empty slot
        String saved = snapshot();

        storageFull(true);
        try {
            slotMenu(1);
            // With storage full, the slot must not be marked as saved for a full second after
            // confirming.
            assertFalse("a save that could not be stored shows as saved", Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return GameData.slotHasSave[0];
                }
            }, 1000));
            // The slot keeps the name of an empty slot, which is the same text the title's
            // continue list shows for empty slots.
            assertEquals("无记录", GameData.slotNames[0]);
        } finally {
            storageFull(false);
        }
        // The slot list is still open, so this FIRE saves to slot 0 again, now with working
        // storage.
        Emulator.press(Emulator.FIRE); // the slot is still empty: no overwrite question
        assertTrue(GameData.slotHasSave[0]);
        // Two right soft presses close the slot list and then the menu, back to the map in state
        // 2.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        Play.waitForState(2);

        // Every group in the snapshot is changed after the save, including a variable removed and
        // a new one added, so the load has to restore each group.
        GameData.money = 1;
        GameData.heroes[0].addExp(500);
        GameData.heroes[1].rage = 0;
        GameData.itemBag.add(GameData.equipmentItems[9]);
        GameData.missions[1].state = 0;
        GameData.missions[2].state = 1;
        GameData.chests[0].setOpened(false);
        GameData.equipped[0][1] = GameData.equipmentItems[12];
        GameData.variables.remove("saved");
        GameData.variables.put("later", new Selector("later", 7));
        // Walks down for at most twenty steps, stopping once the second map has loaded.
        for (int i = 0; i < 20 && !onMap("maphgw_2.map"); i++) {
            Emulator.hold(Emulator.DOWN, 300);
        }
        Play.untilPlayerHasControl();
        assertTrue("walked through the portal", onMap("maphgw_2.map"));

        slotMenu(2);
        // Loading a save on a different map reloads the first map, which can take up to 15
        // seconds.
        assertTrue("loaded back to the saved map", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return onMap("maphgw_1.map");
            }
        }, 15000));
        assertEquals(saved, snapshot());
    }
}
