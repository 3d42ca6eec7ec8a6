/*
 * Checks that the game's static tables hold the records of the shipped data files, once the game
 * has reached state 1 (the title). Each assertion joins several fields of one record into a single
 * string, so one mismatch shows every field at once. Potions, equipment, special and throwable
 * items, the starting bag and worn pieces come first. Skills, NPCs, missions and chests follow,
 * then enemy stages and player level records read through GameData's loaders.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import harness.InGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The game starts on the shipped data, and its tables hold what the files hold (as tools/gen_data.py writes them). */
@RunWith(InGame.class)
public class DataFilesTest {
    @Before
    public void gameStarted() {
        // Play.waitForState fails the test if the title state is not current within 15 seconds.
        Play.waitForState(1);
    }

    /**
     * Lists every stat of a Piece with a label, so a single assertEquals compares slot, owner,
     * bonuses and price together.
     */
    private static String piece(Piece p) {
        return p.name + " slot " + p.slot + " owner " + p.owner + " hp " + p.hpBonus + " mp " + p.mpBonus + " attack "
                + p.attack + " defence " + p.defense + " crit " + p.critical + " evade " + p.evade + " price " + p.price;
    }

    @Test
    public void itemFileFillsTheFourTablesAndTheStartKit() {
        assertEquals(6, GameData.potionItems.length);
        Item last = GameData.potionItems[5];
        assertEquals("九转丹 300 100 300", last.name + " " + last.hpRestore + " " + last.mpRestore + " " + last.price);
        assertEquals(32, GameData.equipmentItems.length);
        assertEquals("狼牙刀 slot 0 owner 1 hp 0 mp 0 attack 12 defence 0 crit 0 evade 0 price 400",
                piece(GameData.equipmentItems[7]));
        assertEquals("宝珠 slot 4 owner 3 hp 0 mp 40 attack 0 defence 0 crit 4 evade 0 price 400",
                piece(GameData.equipmentItems[27]));
        assertEquals("神珠 slot 4 owner 3 hp 100 mp 50 attack 0 defence 10 crit 0 evade 5 price 5000",
                piece(GameData.equipmentItems[31]));
        assertEquals(1, GameData.specialItems.length);
        assertEquals("万能钥匙 3 1", GameData.specialItems[0].name + " " + GameData.specialItems[0].kind + " " + GameData.specialItems[0].count);
        assertEquals(1, GameData.throwableItems.length);
        ChatMessage thrown = GameData.throwableItems[0];
        assertEquals("飞锤 2 10 50", thrown.name + " " + thrown.kind + " " + thrown.skillId + " " + thrown.price);

        // The starting kit: six potion stacks in the bag, with the sixth stack at count 5 and the
        // one throwable stack at count 10.
        assertEquals(6, GameData.itemBag.potions.size());
        assertEquals(5, ((PendingMessage) GameData.itemBag.potions.elementAt(5)).count);
        assertEquals(10, ((PendingMessage) GameData.itemBag.throwables.elementAt(0)).count);
        // equipped is indexed [hero][slot]: hero 1 wears a piece in slot 0 and hero 2 in slot 4.
        assertEquals("铁刀", GameData.equipped[1][0].name);
        assertEquals("玉佩", GameData.equipped[2][4].name);
    }

    @Test
    public void skillNpcMissionAndChestFilesHoldTheirRecords() {
        assertEquals(7, GameData.magics.length);
        assertEquals(1, GameData.magicLists[1][0].size());
        assertEquals("狼牙", ((ItemDef) GameData.magicLists[1][0].elementAt(0)).name);
        ItemDef hammer = (ItemDef) GameData.magicLists[2][1].elementAt(0);
        assertEquals("10 飞锤术 5 120 100 M12",
                hammer.id + " " + hammer.name + " " + hammer.tier + " " + hammer.damagePercent + " " + hammer.hitChance + " " + hammer.icon);
        // Looks the record up by its id rather than by its place in magicLists.
        assertEquals("山崩", ItemDef.findById(20).name);

        assertEquals(5, GameData.npcDefs.length);
        assertEquals("老人 N03 ", GameData.npcDefs[3].title + " " + GameData.npcDefs[3].spritePath + " " + GameData.npcDefs[3].imagePath);
        assertEquals("E00", GameData.npcDefs[4].spritePath);

        assertEquals(12, GameData.missions.length);
        Mission last = GameData.missions[11];
        assertEquals("1 任务十二 这是第十二个任务。", last.type + " " + last.name + " " + last.description);
        // The first reward of the last mission, read as a raw triple.
        TripleInt reward = last.onComplete.rewards[0];
        assertEquals("0 0 1", reward.first + " " + reward.second + " " + reward.third);

        assertEquals(1, GameData.chests.length);
        TreasureChest chest = GameData.chests[0];
        assertEquals("maphgw_1 18 41", chest.mapPrefix + " " + chest.tileX + " " + chest.tileY);
    }

    @Test
    public void enemyAndPlayerFilesGiveEachRecordItsStats() {
        // Stage 43 lies just past the last record (42), and loadStage returns null for it instead
        // of throwing.
        assertNull(GameData.loadStage(43));
        StageData boss = GameData.loadStage(42); // read after skipping the 42 records before it
        // In a stage's values array, index 1 holds HP and index 15 holds speed; the boss's first
        // skill is read from skills[0].low.
        assertEquals("山大王 exp 100 gold 100 hp 300 speed 20 skill 20 drop 2", boss.name + " exp " + boss.exp + " gold "
                + boss.gold + " hp " + boss.values[1] + " speed " + boss.values[15] + " skill " + boss.skills[0].low
                + " drop " + boss.drops[0].id);
        StageData thug = GameData.loadStage(1);
        // Attack is a range taken from values[3] and values[4]; a drop's rate is a percentage.
        assertEquals("山贼 hp 90 attack 10-14 drop 3 at 30%", thug.name + " hp " + thug.values[1] + " attack " + thug.values[3]
                + "-" + thug.values[4] + " drop " + thug.drops[0].id + " at " + thug.drops[0].rate + "%");

        assertEquals("飞龙 天狼 蓝狐", GameData.heroes[0].name + " " + GameData.heroes[1].name + " " + GameData.heroes[2].name);
        assertEquals(180, GameData.heroes[2].maxHp);
        // The values array in a player record uses the same indices as a stage's: 1 HP, 2 MP, 11
        // defence, 15 speed.
        AttributeData top = GameData.loadPlayer(2, 5);
        assertEquals("hp 260 mp 70 defence 8 speed 25 next 150", "hp " + top.values[1] + " mp " + top.values[2] + " defence "
                + top.values[11] + " speed " + top.values[15] + " next " + top.expToNext);
    }
}
