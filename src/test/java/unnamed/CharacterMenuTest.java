package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import harness.InGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The character menu (MainMenuScreen, state 6: the right soft key on the map), played with the keys. */
@RunWith(InGame.class)
public class CharacterMenuTest {
    static Object menu() {
        return Emulator.get(GameCanvas.instance, "characterMenuState");
    }

    static int get(String field) {
        return ((Integer) Emulator.get(menu(), field)).intValue();
    }

    /** Opens the menu with the right soft key and fires on entry (0 status, 1 equipment, 2 bag, 3 missions, 4 achievements, 5 shop). */
    static void open(int entry) {
        Emulator.press(Emulator.RIGHT_SOFT);
        Play.waitForState(6);
        while (get("menuCursor") != entry) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(entry + 1, get("state"));
    }

    /** On the map with the player in control: a new game first, then out of the menu with the right soft key. */
    @Before
    public void onTheMap() {
        if (Play.state() == 1) {
            Play.newGame();
        }
        for (int k = 0; k < 6 && (Play.state() != 2 || Play.message() != null); k++) {
            Emulator.press(Play.message() != null ? Emulator.FIRE : Emulator.RIGHT_SOFT);
        }
        Play.waitForState(2);
    }

    /** The status page turns between the heroes in the party (0 and 1; 2 is not in it). */
    @Test
    public void statusTurnsThroughThePartyHeroes() {
        open(0);
        Emulator.press(Emulator.LEFT);
        assertEquals(1, get("charIndex"));
        Play.draw();
        Emulator.press(Emulator.LEFT);
        assertEquals(0, get("charIndex"));
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, get("charIndex"));
    }

    /** Hero 0's weapon slot: unequip, equip, and replace; each sub-menu opens on its first entry. */
    @Test
    public void equipReplaceAndUnequipAWeapon() {
        Piece iron = GameData.equipmentItems[0], steel = GameData.equipmentItems[1]; // 铁剑 (worn at the start), 钢剑
        GameData.itemBag.addItem(steel);
        open(1);
        Emulator.press(Emulator.FIRE); // the slot: 钢剑 can go there
        Emulator.press(Emulator.FIRE); // 替换 / 卸下 / 取消
        Play.draw();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // 卸下
        assertNull(GameData.equipped[0][0]);
        assertEquals(1, Play.count(iron.name));

        Emulator.press(Emulator.FIRE); // the slot: 铁剑 first
        Emulator.press(Emulator.FIRE); // 装备 / 取消
        Emulator.press(Emulator.FIRE); // 装备
        assertSame(iron, GameData.equipped[0][0]);
        assertEquals(0, Play.count(iron.name));

        Emulator.press(Emulator.FIRE); // the slot: 钢剑
        Emulator.press(Emulator.FIRE); // 替换 / 卸下 / 取消
        Emulator.press(Emulator.FIRE); // 替换
        assertSame(steel, GameData.equipped[0][0]);
        assertEquals(1, Play.count(iron.name));
        assertEquals(0, Play.count(steel.name));
    }

    /**
     * A potion from the bag, used on hero 1: its HP rises by the potion's 50 and one potion is gone. The
     * hero box is drawn with its border, not cut to the item text's box above it.
     */
    @Test
    public void aPotionHealsTheChosenHero() {
        String herb = GameData.potionItems[0].name; // 止血草: HP +50, first in the potions
        int herbs = Play.count(herb);
        int hp0 = GameData.heroes[0].hp;
        GameData.heroes[1].hp = 10;
        open(2);
        Emulator.press(Emulator.DOWN); // tab 药品
        Emulator.press(Emulator.FIRE); // into the list
        Emulator.press(Emulator.FIRE); // 使用 / 取消
        Emulator.press(Emulator.FIRE); // 使用: choose the hero
        Emulator.press(Emulator.DOWN); // hero 1
        // two heroes: the box is 108 x 84 at (66, 118), its light border ring one pixel in
        assertEquals(15504221, Play.pixel(Play.draw(), 67, 160));
        Emulator.press(Emulator.FIRE);
        Play.waitForMessage("已使用");
        assertEquals(60, GameData.heroes[1].hp);
        assertEquals(hp0, GameData.heroes[0].hp);
        assertEquals(herbs - 1, Play.count(herb));
    }

    /** A mission put in play shows under its tab (野外: 1, 4, 5), and fire shows its text. */
    @Test
    public void aMissionInPlayShowsItsText() {
        GameData.missions[1].state = 1; // as the script's PutMission 1 does
        open(3);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN); // 野外
        Emulator.press(Emulator.FIRE);
        Play.draw();
        Emulator.press(Emulator.FIRE);
        Play.waitForMessage(GameData.missions[1].description);
    }

    /**
     * The shop page: two 止血草 (20 each) out of 50 leave 10; one more says "金钱不够" and costs nothing.
     * Its tab is drawn, not cut to the item text's box.
     */
    @Test
    public void buyingTakesMoneyAndSaysWhenItIsShort() {
        String herb = GameData.potionItems[0].name;
        int herbs = Play.count(herb);
        GameData.money = 50;
        open(5);
        Emulator.press(Emulator.FIRE); // buy the first: 止血草
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP); // 2
        int[] tab = ((int[][]) Emulator.get(menu(), "tabRects"))[get("tabSelect")];
        assertEquals(6431530, Play.pixel(Play.draw(), tab[0] + 6, tab[1] + tab[3] / 2)); // the tab's inner colour
        Emulator.press(Emulator.FIRE);
        assertEquals(10, GameData.money);
        assertEquals(herbs + 2, Play.count(herb));

        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Play.waitForMessage("金钱不够");
        assertEquals(10, GameData.money);
        assertEquals(herbs + 2, Play.count(herb));
    }
}
