package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import harness.InGame;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Battles on maphgw_1 as a player fights them: the map enemy at (25,33), and the boss 山大王 the
 * old man at (21,37) calls in (script npc1). To keep the first short, its enemies are left 1 HP and
 * no evasion once the battle is on. JUnit's default order (by the hash of the name) runs the map
 * battle first; the boss test, last, leaves the game in its battle.
 */
@RunWith(InGame.class)
public class BattleTest {
    @Test
    public void aBattleOnTheMapIsWon() {
        toTheMap();
        walkTo(24, 34); // next to the map enemy
        Play.waitForState(10);
        final BattleScreen battle = GameCanvas.instance.battleState;
        waitForCommand(battle);
        Vector enemies = weakenEnemies(battle);
        int exp = 0, gold = 0, money = GameData.money;
        for (int i = 0; i < enemies.size(); i++) {
            exp += ((BattleUnit) enemies.elementAt(i)).stats.exp;
            gold += ((BattleUnit) enemies.elementAt(i)).gold;
        }
        BattleUnit hero = (BattleUnit) Emulator.get(battle, "currentUnit");

        Emulator.press(Emulator.LEFT); // 招, with no rage yet
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Play.waitForMessage("怒气不足");
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(1, battle.state);

        Emulator.press(Emulator.RIGHT); // 攻 on the first enemy
        Emulator.press(Emulator.FIRE);
        assertEquals(2, battle.state);
        Emulator.press(Emulator.FIRE);
        final BattleUnit target = (BattleUnit) enemies.elementAt(0);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return target.dead;
            }
        }, 10000));
        assertEquals(5, hero.stats.rage); // a hit gives rage

        fightToTheEnd(battle);
        assertTrue(page(battle), page(battle).indexOf(hero.displayName + "得到" + exp / heroes(battle) + "经验") >= 0);
        Emulator.press(Emulator.FIRE);
        assertTrue(page(battle), page(battle).endsWith("金钱：" + gold));
        Emulator.press(Emulator.FIRE);
        Play.waitForState(2);
        assertEquals(money + gold, GameData.money);
        for (Unit unit = GameCanvas.instance.playState.world.objectList.head; unit != null; unit = unit.next) {
            assertFalse(unit.id == -1 && unit.visible); // the map enemy is gone
        }
    }

    @Test
    public void aBossCanNeitherBeFledNorKilledUnpaid() {
        toTheMap();
        walkTo(21, hero().cellY < 37 ? 36 : 38); // next to the old man, facing him
        Emulator.press(Emulator.FIRE);
        boolean chosen = false;
        for (long end = System.currentTimeMillis() + 20000; Play.state() != 10; Emulator.sleep(300)) {
            assertTrue("no boss battle", System.currentTimeMillis() < end);
            if (GameData.choiceShowing && !chosen) {
                Emulator.press(Emulator.DOWN); // 不买
                chosen = true;
            }
            Emulator.press(Emulator.FIRE);
        }
        final BattleScreen battle = GameCanvas.instance.battleState;
        waitForCommand(battle);
        BattleUnit boss = (BattleUnit) ((Vector) Emulator.get(battle, "units")).lastElement();
        assertTrue(boss.isBoss); // id 42 and up
        final Object first = Emulator.get(battle, "currentUnit");

        Emulator.press(Emulator.RIGHT); // 逃
        Emulator.press(Emulator.FIRE);
        assertEquals("boss战不能逃", page(battle));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return battle.state == 1 && Emulator.get(battle, "currentUnit") != first;
            }
        }, 10000)); // the turn is lost, the next hero's comes

        Emulator.press(Emulator.UP); // 斩杀
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof OrderCanvas;
            }
        }, 5000));
        Emulator.press(Emulator.LEFT_SOFT); // pay: here no message goes out
        Emulator.sleep(1000);
        for (int i = 0; i < 4 && Emulator.current() instanceof OrderCanvas; i++) {
            Emulator.press(Emulator.RIGHT_SOFT); // leave the offer
            Emulator.press(Emulator.LEFT_SOFT);
        }
        assertFalse(Emulator.current() instanceof OrderCanvas);
        Emulator.sleep(500);
        assertEquals(1, battle.state);
        assertFalse(boss.dead);
    }

    private static void toTheMap() {
        if (Play.state() != 2) {
            Play.newGame();
        }
    }

    private static Unit hero() {
        return GameCanvas.instance.playState.currentUnit();
    }

    /** Walks cell by cell (the first press may only turn the hero); stops early when the map is left. */
    private static void walk(int key, int cells) {
        int x = hero().cellX + (key == Emulator.RIGHT ? cells : key == Emulator.LEFT ? -cells : 0);
        int y = hero().cellY + (key == Emulator.DOWN ? cells : key == Emulator.UP ? -cells : 0);
        for (long end = System.currentTimeMillis() + 10000; Play.state() == 2; Emulator.sleep(30)) {
            if (hero().isArrived() && hero().cellX == x && hero().cellY == y) {
                return;
            }
            assertTrue("stuck at " + hero().cellX + "," + hero().cellY, System.currentTimeMillis() < end);
            if (hero().isArrived()) {
                Emulator.hold(key, 70);
            }
        }
    }

    /** Out of rows 40-42 first (column 24 there is the trigger), then across, then up or down. */
    private static void walkTo(int col, int row) {
        if (hero().cellY > 39) {
            walk(Emulator.UP, hero().cellY - 39);
        }
        walk(col < hero().cellX ? Emulator.LEFT : Emulator.RIGHT, Math.abs(col - hero().cellX));
        walk(row < hero().cellY ? Emulator.UP : Emulator.DOWN, Math.abs(row - hero().cellY));
    }

    private static void waitForCommand(final BattleScreen battle) {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return battle.state == 1;
            }
        }, 15000));
    }

    private static int heroes(BattleScreen battle) {
        return ((Integer) Emulator.get(battle, "playerUnitCount")).intValue();
    }

    /** The enemies, left 1 HP and no evasion. */
    private static Vector weakenEnemies(BattleScreen battle) {
        Vector units = (Vector) Emulator.get(battle, "units"), enemies = new Vector();
        for (int i = heroes(battle); i < units.size(); i++) {
            BattleUnit enemy = (BattleUnit) units.elementAt(i);
            enemy.stats.hp = 1;
            enemy.stats.baseEvade = 0;
            enemies.addElement(enemy);
        }
        return enemies;
    }

    /** Attacks (the cursor's default) on every hero's turn until the result page shows. */
    private static void fightToTheEnd(BattleScreen battle) {
        for (long end = System.currentTimeMillis() + 60000; battle.state != 10; Emulator.sleep(50)) {
            assertTrue("no victory", System.currentTimeMillis() < end);
            if (battle.state == 1) {
                Emulator.press(Emulator.FIRE);
                Emulator.press(Emulator.FIRE);
            }
        }
    }

    private static String page(BattleScreen battle) {
        Vector lines = (Vector) Emulator.get(battle, "dialogLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i));
        }
        return text.toString();
    }
}
