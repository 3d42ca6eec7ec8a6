/*
 * Drives the running game through an emulator harness to check the first map's world: how its
 * tiles, units, events and portals load, walking with wall stops and scrolling, chest rewards, a
 * scripted cut-scene, portal travel, a unit roaming again after a path, and path finding around an
 * edited wall. Before each test, newGame waits for loading to finish and starts a fresh game. The
 * helpers read live state through the canvas's play state, so they see whichever map is current.
 * The test scripts are built as byte streams: a short command count, then each command's short
 * code and its arguments, then a short 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import harness.InGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The world of maphgw_1 (the data: the hero arrives at (21,41); the old man at (21,37); the chest at
 * (18,41); the map enemy at (25,33); the trigger in column 24; the portal at (21,45) to maphgw_2 (3,12)).
 * Each test starts a new game from the title.
 */
@RunWith(InGame.class)
public class WorldTest {
    /**
     * Read fresh on each call rather than cached, so the helpers follow the current map after a
     * portal loads another one.
     */
    static BattleScene play() {
        return GameCanvas.instance.playState;
    }

    static Unit hero() {
        return play().currentUnit();
    }

    /** A new game: from the first title, or back to the title through the system menu (item 5). */
    @Before
    public void newGame() {
        // Waits up to ten seconds for loading to reach 100 before any state is read, so a
        // half-loaded game is never driven.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.loadProgress >= 100;
            }
        }, 10000));
        // The code treats state 1 as the title, where a game can be started at once.
        if (Play.state() == 1) {
            Play.newGame();
            return;
        }
        // State 4 is reached by the left soft key; the caps of ten, six and four presses make a
        // stuck game fail in waitForState rather than loop forever.
        for (int k = 0; k < 10 && Play.state() != 4; k++) {
            Emulator.press(Emulator.LEFT_SOFT);
        }
        Play.waitForState(4);
        Object menu = Emulator.get(GameCanvas.instance, "optionsState");
        for (int k = 0; k < 6 && ((Integer) Emulator.get(menu, "menuIndex")).intValue() != 5; k++) {
            Emulator.press(Emulator.UP);
        }
        for (int k = 0; k < 4 && Play.state() != 1; k++) {
            Emulator.press(Emulator.FIRE);
        }
        Play.newGameFromTitleMenu();
    }

    /** Holds the key, a few frames at a time, until the condition holds or the hero stops moving. */
    static void walk(int key, Emulator.Condition until) {
        Unit hero = hero();
        // The variable still counts 200 ms holds in a row that leave the pixel position unchanged,
        // and three end the walk. A wall therefore stops it even when the condition never holds: a
        // blocked hero gives 0, 1, 2, 3 and the loop returns.
        for (int still = 0; !until.holds() && still < 3; ) {
            int x = hero.posX, y = hero.posY;
            Emulator.hold(key, 200);
            still = x == hero.posX && y == hero.posY ? still + 1 : 0;
        }
    }

    /**
     * Walks until the hero is blocked, because the condition never holds.
     */
    static void walk(int key) {
        walk(key, new Emulator.Condition() {
            public boolean holds() {
                return false;
            }
        });
    }

    /**
     * Compares the name on each check, so the condition turns true once a portal has loaded the
     * named map.
     */
    static Emulator.Condition onMap(final String name) {
        return new Emulator.Condition() {
            public boolean holds() {
                return name.equals(play().world.mapName);
            }
        };
    }

    /** The screen shows tile (col,row) of the map as the tile sheet's tile (0 grass, 1 wall) at its centre. */
    static void assertShows(int col, int row, int tile) throws Exception {
        // the emulator's screen, from its device as the harness loads it
        Class factory = Class.forName("org.microemu.device.DeviceFactory", true, InGame.class.getClassLoader());
        Object device = factory.getMethod("getDevice").invoke(null);
        Object display = device.getClass().getMethod("getDeviceDisplay").invoke(device);
        Object screen = display.getClass().getMethod("getDisplayImage").invoke(display);
        int[] shown = new int[1], sheet = new int[1];
        // The screen pixel is the tile's centre in map pixels less the scroll. For example, column
        // 21 gives x = 21*16+8 - scrollX = 344 - scrollX.
        screen.getClass().getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class)
            .invoke(screen, shown, 0, 1, col * 16 + 8 - play().world.scrollX, row * 16 + 8 - play().world.scrollY, 1, 1);
        // The sheet is read as one row of 16-pixel tiles, so tile t is sampled at (t*16+8, 8).
        GameUtils.loadImage("/tiles").getRGB(sheet, 0, 1, tile * 16 + 8, 8, 1, 1);
        // The screen pixel's alpha is forced opaque so that only its colour is compared with the
        // sheet's pixel.
        assertEquals("tile " + col + "," + row, Integer.toHexString(sheet[0]), Integer.toHexString(shown[0] | 0xff000000));
    }

    /** Target map, portal column and row, arrival column and row. */
    static String portal(Label p) {
        // The portal read from maphgw_1, for example, gives "maphgw_2 21 45 3 12".
        return p.text + " " + p.column + " " + p.row + " " + p.targetColumn + " " + p.targetRow;
    }

    /** Presses fire while a message (such as a map's intro text) shows. */
    static void dismissMessages() {
        // The pause lets a message appear before the check, and at most five presses close the
        // messages.
        Emulator.sleep(200);
        for (int k = 0; k < 5 && (GameData.messageShowing || GameData.messageQueue.size() > 0); k++) {
            Emulator.press(Emulator.FIRE);
        }
    }

    @Test
    public void chestOpensOnceThenSaysItIsOpen() throws Exception {
        // The chest at column 18 blocks the hero, so the walk left from column 21 ends in column
        // 19.
        walk(Emulator.LEFT);
        assertEquals("the chest at (18,41) stops the hero", 19, hero().cellX);
        int gold = GameData.money;
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameData.currentMessage instanceof RewardPanel;
            }
        }, 3000));
        // The chest pays between 10 and 20 gold, both inclusive.
        assertTrue("10-20 gold", GameData.money >= gold + 10 && GameData.money <= gold + 20);
        gold = GameData.money;
        // Closes the reward, then waits until no message shows, so the next press opens the chest
        // again and does not just dismiss a message.
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !GameData.messageShowing;
            }
        }, 3000));
        Emulator.press(Emulator.FIRE);
        Play.waitForMessage("箱子是开着的");
        // Unchanged gold after the open-chest line shows the chest pays only once.
        assertEquals(gold, GameData.money);
    }

    @Test
    public void cutScenePlaysAndReturnsToTheMap() throws Exception {
        final Scene scene = GameCanvas.instance.sceneState;
        // the script command Trailer "intro" (51), run by the play state as scripts run
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream holds a count of 1, code 51 with its UTF name, and the closing short 0.
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(51);
        out.writeUTF("intro");
        out.writeShort(0);
        Cache.runScript(Cache.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), hero()));
        // Once state 7 is reached, the scene's map is expected to be the cut-scene map.
        Play.waitForState(7);
        assertEquals("maphgw_cut.map", scene.map.mapName);
        assertEquals("the old man's line at step 10", "年轻人，山贼就在北边。", Play.dialogue(5000));
        // The step taken 500 ms apart stays the same, which shows the scene pauses while the
        // dialogue is open.
        int step = scene.step;
        Emulator.sleep(500);
        assertEquals("the scene waits while the line shows", step, scene.step);
        for (int k = 0; k < 5 && GameData.dialogShowing; k++) {
            Emulator.press(Emulator.FIRE);
        }
        Play.untilPlayerHasControl();
        assertEquals("maphgw_1.map", play().world.mapName);
        // A grass tile below the hero shows the map was drawn again after the scene.
        assertShows(21, 42, 0);
    }

    @Test
    public void heroWalksStopsAtWallsAndTheViewFollows() throws Exception {
        TileMap map = play().world;
        assertEquals(21, hero().cellX);
        assertEquals(41, hero().cellY);
        // The scroll is the hero's pixel x less 120: 21*16+8 = 344 gives 224.
        assertEquals("the view is centred on the hero", hero().posX - 120, map.scrollX);
        assertShows(21, 42, 0);
        // Moves off row 41 first, because the chest in that row would stop the walk left.
        walk(Emulator.UP, new Emulator.Condition() {
            public boolean holds() {
                return hero().cellY < 41;
            }
        });
        walk(Emulator.LEFT);
        assertEquals("stopped by the wall in column 0", 1, hero().cellX);
        // Here 1 marks an open cell and anything else is blocked, so column 0 must not be 1.
        assertFalse(map.collision[hero().cellY][0] == 1);
        // The scroll stops at 0 at the left edge instead of keeping the hero centred.
        assertEquals("the view followed to the map's left edge", 0, map.scrollX);
        // Gives the screen time to repaint before the pixel checks: column 0 draws wall tile 1 and
        // the cell below in column 1 draws grass.
        Emulator.sleep(200);
        assertShows(0, hero().cellY, 1);
        assertShows(1, hero().cellY + 1, 0);
    }

    @Test
    public void mapLoadsAsItsFileHolds() throws Exception {
        TileMap map = play().world;
        assertEquals(30, map.cols);
        assertEquals(50, map.rows);
        assertEquals("border wall", 0, map.collision[0][5]);
        assertEquals(1, map.collision[41][21]);
        int[] seen = new int[3];
        // Walks the unit list from its head along next. Id 3 is tested before the type checks, so
        // the old man is counted once even if he is of one of those types.
        for (Unit u = map.objectList.head; u != null; u = u.next) {
            if (u.id == 3) {
                // Unit positions are the pixel centres of their cells: 21*16+8 = 344.
                assertEquals("the old man", 21 * 16 + 8, u.posX);
                assertEquals(37 * 16 + 8, u.posY);
                seen[0]++;
            } else if (u instanceof TreasureChest) {
                assertEquals(18, u.cellX);
                assertEquals(41, u.cellY);
                seen[1]++;
            } else if (u instanceof Enemy) {
                assertEquals(25, u.cellX);
                assertEquals(33, u.cellY);
                seen[2]++;
            }
        }
        assertEquals("one old man, one chest, one enemy", "[1, 1, 1]", Arrays.toString(seen));
        // The events are checked through the triggers' string form: the old man's script is of
        // type 2 and the column trigger (npc 0) is of type 4.
        String events = map.triggers.toString();
        assertTrue(events, events.contains("script=/npc1 npc=3") && events.contains("stype=2"));
        assertTrue(events, events.contains("script=/trigger1 npc=0") && events.contains("stype=4"));
        // The portal array is a non-public field, read through the harness.
        Label[] portals = (Label[]) Emulator.get(map, "portals");
        assertEquals(1, portals.length);
        assertEquals("maphgw_2 21 45 3 12", portal(portals[0]));
        // as a cut-scene loads another map: its units and events are skipped, then its portal is read
        TileMap other = new TileMap(play());
        other.loadMap("maphgw_2", 0, 0, true, false);
        portals = (Label[]) Emulator.get(other, "portals");
        assertEquals("maphgw_1 1 12 21 43", portal(portals[0]));
        assertEquals(0, other.triggers.size());
    }

    @Test
    public void portalMovesTheHeroToTheOtherMapAndBack() {
        final boolean[] loading = new boolean[1];
        Emulator.Condition onSecond = onMap("maphgw_2.map");
        // Walks down from (21,41) onto the portal at (21,45); if the hero is blocked first, the
        // next assertion fails.
        walk(Emulator.DOWN, onSecond);
        assertTrue(onSecond.holds());
        assertTrue("the loading screen shows", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The flag latches once progress drops below 100. The condition holds only after
                // progress is back at 100, so the starting value of 100 cannot pass it.
                loading[0] |= GameCanvas.loadProgress < 100;
                return loading[0] && GameCanvas.loadProgress >= 100;
            }
        }, 10000));
        Play.untilPlayerHasControl();
        dismissMessages();
        assertEquals(3, hero().cellX);
        assertEquals(12, hero().cellY);
        // From the arrival cell (3,12), walking left reaches the return portal at (1,12), which
        // lands the hero at (21,43).
        walk(Emulator.LEFT, onMap("maphgw_1.map"));
        Play.untilPlayerHasControl();
        assertEquals("maphgw_1.map", play().world.mapName);
        assertEquals(21, hero().cellX);
        assertEquals(43, hero().cellY);
    }

    @Test
    public void aRoamingUnitSentAlongAPathRoamsAgainAtItsEnd() throws Exception {
        // SetNpcAI (53) sets the old man (Npc.bin 3) roaming (3); MoveChar (6) sends him to (22,37)
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The stream holds a count of 2, code 53 with npc 3 and mode 3, code 6 with npc 3 and cell
        // (22,37), and the closing short 0.
        out.writeShort(2);
        out.writeShort(53);
        out.writeInt(3);
        out.writeInt(3);
        out.writeShort(6);
        out.writeInt(3);
        out.writeInt(22);
        out.writeInt(37);
        out.writeShort(0);
        // Found before the script runs, so the condition below watches that same unit.
        final Unit man = play().world.objectList.findUnit(3);
        final Script script = Cache.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), hero());
        Cache.runScript(script);
        assertTrue("roaming again once there", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The test passes only when the script has finished and the unit's own state is
                // back at 3, read through the harness.
                return script.done && Integer.valueOf(3).equals(Emulator.get(man, "state"));
            }
        }, 10000));
    }

    @Test
    public void pathFinderGoesRoundWallsAndNotThroughThem() {
        TileMap map = play().world;
        // The walker starts at the centre of the hero's starting cell (21,41).
        Unit walker = new Unit(3, null, play().pathFinder); // a unit of the old man's kind, not on the map
        walker.setPosition(21 * 16 + 8, 41 * 16 + 8);
        // a wall across row 39 with a gap in column 5
        byte[] row = map.collision[39], saved = (byte[]) row.clone();
        try {
            for (int c = 1; c < 29; c++) {
                // Blocks columns 1 to 28 of row 39 and opens only column 5; columns 0 and 29 stay
                // as loaded.
                row[c] = (byte) (c == 5 ? 1 : 0);
            }
            int[] path = play().pathFinder.findPath(walker, 21 * 16 + 8, 37 * 16 + 8);
            assertNotNull(path);
            // Each path entry packs the row in the high 16 bits and the column in the low 16:
            // (41<<16)+21 is the start cell.
            assertEquals((41 << 16) + 21, path[0]);
            assertEquals((37 << 16) + 21, path[path.length - 1]);
            boolean gap = false;
            for (int i = 0; i < path.length; i++) {
                int c = path[i] & 0xffff, r = path[i] >>> 16;
                assertEquals(1, map.collision[r][c]);
                gap |= c == 5 && r == 39;
                if (i > 0) {
                    int p = path[i - 1];
                    // Each pair of neighbouring cells is exactly one up, down, left or right step
                    // apart.
                    assertEquals("one step", 1, Math.abs(c - (p & 0xffff)) + Math.abs(r - (p >>> 16)));
                }
            }
            assertTrue("through the gap", gap);
            // Closing the gap leaves no route, so the finder returns null.
            row[5] = 0;
            assertNull("no way through the wall", play().pathFinder.findPath(walker, 21 * 16 + 8, 37 * 16 + 8));
        } finally {
            System.arraycopy(saved, 0, row, 0, row.length);
        }
    }
}
