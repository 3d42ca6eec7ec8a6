package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import harness.InGame;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The shop (ShopScreen, state 5), opened as a player opens it: the old man's script (npc1), 买药. */
@RunWith(InGame.class)
public class ShopTest {
    static Object shop() {
        return GameCanvas.instance.shopState;
    }

    static int get(String field) {
        return ((Integer) Emulator.get(shop(), field)).intValue();
    }

    /** Buys two 止血草 (20 each) out of 50, then sells one back at its price. */
    @Test
    public void buysAndSellsForMoney() {
        Play.newGame();
        Unit hero = GameCanvas.instance.playState.currentUnit();
        for (int k = 0; k < 10 && hero.cellY > 38; k++) {
            Emulator.press(Emulator.UP);
        }
        Emulator.press(Emulator.FIRE); // talk to the old man
        for (int k = 0; k < 10 && !GameData.choiceShowing; k++) {
            Emulator.press(Emulator.FIRE);
        }
        assertTrue("the old man's choice", GameData.choiceShowing);
        Emulator.press(Emulator.FIRE); // 买药
        Play.waitForState(5);

        String herb = GameData.potionItems[0].name;
        int herbs = Play.count(herb);
        GameData.money = 50;
        Emulator.press(Emulator.FIRE); // 购买: the potions
        Emulator.press(Emulator.FIRE); // the first, 止血草
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Play.draw();
        Emulator.press(Emulator.FIRE); // 2
        assertEquals(10, GameData.money);
        assertEquals(herbs + 2, Play.count(herb));

        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.DOWN); // 出售: the bag's potions, 止血草 first
        Emulator.press(Emulator.FIRE);
        assertEquals(1, get("tab"));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        Play.draw();
        Emulator.press(Emulator.FIRE); // 1
        assertEquals(30, GameData.money);
        assertEquals(herbs + 1, Play.count(herb));

        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT); // 离开
        Play.waitForState(2);
    }
}
