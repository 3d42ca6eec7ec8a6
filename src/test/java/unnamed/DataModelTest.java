package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.InGame;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules of the data model that the bag, the equipment page, the battle and the missions rest on. */
@RunWith(InGame.class)
public class DataModelTest {
    /** A bag view as the menus list it: "name x count" per stack, in order. */
    private static String stacks(Vector view) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < view.size(); i++) {
            PendingMessage stack = (PendingMessage) view.elementAt(i);
            b.append(i == 0 ? "" : ", ").append(stack.item.name).append(" x").append(stack.count);
        }
        return b.toString();
    }

    @Test
    public void theBagStacksByNameWithinEachKindInSortOrder() {
        ItemBag bag = new ItemBag();
        Vector potions = bag.potions; // the menus keep a view across adds and removes
        bag.addItem(GameData.potionItems[3]);
        bag.addItem(GameData.potionItems[0]);
        bag.addItem(GameData.potionItems[3]);
        bag.addItem(GameData.equipmentItems[28]); // 神甲, slot 1, anyone
        bag.addItem(GameData.specialItems[0]);           // special item, listed with the equipment
        bag.addItem(GameData.equipmentItems[4]);  // 铁刀, slot 0, hero 1's own
        bag.addItem(GameData.throwableItems[0]);
        assertEquals("止血草 x1, 清心散 x2", stacks(potions));
        assertEquals("万能钥匙 x1, 铁刀 x1, 神甲 x1", stacks(bag.equipment));
        assertEquals("飞锤 x1", stacks(bag.throwables));
        Piece favoured = new Piece(9, "宝刀", "", 0, 0, 3, 0, 0, 1, 0, 0, 0);
        favoured.priority = 1;
        bag.addItem(favoured);
        assertEquals("宝刀 x1, 万能钥匙 x1, 铁刀 x1, 神甲 x1", stacks(bag.equipment));

        // The equipment page offers, per hero and slot, the pieces that hero may wear.
        assertEquals("宝刀 x1, 铁刀 x1", stacks(bag.forSlot(1, 0)));
        assertEquals("宝刀 x1", stacks(bag.forSlot(0, 0)));
        assertEquals("神甲 x1", stacks(bag.forSlot(2, 1)));

        bag.removeItem(GameData.potionItems[3]);
        assertEquals("止血草 x1, 清心散 x1", stacks(potions));
        bag.removeItem(GameData.potionItems[3]);
        bag.removeItem(GameData.equipmentItems[4]);
        assertEquals("止血草 x1", stacks(potions));
        assertEquals("宝刀 x1, 万能钥匙 x1, 神甲 x1", stacks(bag.equipment));
        assertEquals(5, bag.items.size());
    }

    @Test
    public void wornPiecesRaiseTheStatsTheStatusPageAndTheBattleRead() {
        HeroStats hero = GameData.heroes[0]; // level 1 of player0.bin: HP 120, MP 30, attack 10, defence 4, crit 5, evade 5
        Piece[] worn = GameData.equipped[0];
        Piece[] kept = new Piece[worn.length];
        System.arraycopy(worn, 0, kept, 0, worn.length);
        try {
            worn[0] = GameData.equipmentItems[3];  // 龙泉剑: attack +12
            worn[1] = GameData.equipmentItems[28]; // 神甲: HP +100, MP +50, defence +10, evade +5
            worn[4] = GameData.equipmentItems[27]; // 宝珠: MP +40, crit +4 (布巾 HP +20 and 草鞋 defence/evade +1 stay)
            assertEquals(120 + 120, hero.maxHp + hero.hpBonus());
            assertEquals(30 + 90, hero.maxMp + hero.mpBonus());
            assertEquals(10 + 12, hero.getStat(3));
            assertEquals(4 + 11, hero.baseDefense + hero.getEquipDefense());
            assertEquals(5 + 4, hero.getStat(4));
            assertEquals(5 + 6, hero.getStat(6));
        } finally {
            System.arraycopy(kept, 0, worn, 0, worn.length);
        }
    }

    @Test
    public void experienceRaisesTheLevelThroughThePlayerFile() {
        HeroStats hero = new HeroStats();
        hero.init(1, 1); // player1.bin: exp to the next level 4, 30, 60, 100, 150 (5 records)
        hero.addExp(4);
        assertEquals(1, hero.level);
        assertFalse(hero.leveledUp);
        hero.addExp(33); // 37: over 4, then 33 over 30
        assertTrue(hero.leveledUp);
        assertEquals(3, hero.level);
        assertEquals(3, hero.exp);
        assertEquals(190, hero.maxHp);
        assertEquals(14, hero.baseMinAttack);
        assertEquals(190 + 20, hero.hp); // full, with 布巾's HP +20
        HeroStats past = new HeroStats();
        past.init(1, 6); // a level past the file's 5 records reads the last one, not past the end
        assertEquals(230, past.maxHp);
        hero.addExp(1000); // past the file's last record, every level reads record 5 again
        assertEquals(10, hero.level);
        assertEquals(93, hero.exp);
        assertEquals(230, hero.maxHp);
    }

    @Test
    public void finishingAMissionMarksItDoneAndPaysItsReward() {
        Mission mission = GameData.missions[1]; // Mission.bin: reward potion 0 (table 0) x 1
        int had = GameData.potions[0].count;
        mission.state = 1; // put, as the script's PutMission does
        mission.complete();
        assertEquals(Mission.STATE_DONE, mission.state);
        assertEquals(had + 1, GameData.potions[0].count);
        mission.state = 0;
        GameData.potions[0].count = had;
        GameCanvas.clearEvents();
    }
}
