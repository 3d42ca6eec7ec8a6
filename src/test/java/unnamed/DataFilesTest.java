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
        Play.waitForState(1);
    }

    private static String piece(Piece p) {
        return p.name + " slot " + p.slot + " owner " + p.owner + " hp " + p.hpBonus + " mp " + p.mpBonus + " attack "
                + p.attack + " defence " + p.defense + " crit " + p.critical + " evade " + p.evade + " price " + p.price;
    }

    @Test
    public void itemFileFillsTheFourTablesAndTheStartKit() {
        assertEquals(6, GameData.presets.length);
        Item last = GameData.presets[5];
        assertEquals("九转丹 300 100 300", last.name + " " + last.attackBonus + " " + last.defenseBonus + " " + last.price);
        assertEquals(32, GameData.unitTemplates.length);
        assertEquals("狼牙刀 slot 0 owner 1 hp 0 mp 0 attack 12 defence 0 crit 0 evade 0 price 400",
                piece(GameData.unitTemplates[7]));
        assertEquals("宝珠 slot 4 owner 3 hp 0 mp 40 attack 0 defence 0 crit 4 evade 0 price 400",
                piece(GameData.unitTemplates[27]));
        assertEquals("神珠 slot 4 owner 3 hp 100 mp 50 attack 0 defence 10 crit 0 evade 5 price 5000",
                piece(GameData.unitTemplates[31]));
        assertEquals(1, GameData.jobs.length);
        assertEquals("万能钥匙 3 1", GameData.jobs[0].name + " " + GameData.jobs[0].kind + " " + GameData.jobs[0].count);
        assertEquals(1, GameData.itemSets.length);
        ChatMessage thrown = GameData.itemSets[0];
        assertEquals("飞锤 2 10 50", thrown.name + " " + thrown.kind + " " + thrown.amount + " " + thrown.price);

        assertEquals(6, GameData.itemBag.potions.size());
        assertEquals(5, ((PendingMessage) GameData.itemBag.potions.elementAt(5)).count);
        assertEquals(10, ((PendingMessage) GameData.itemBag.throwables.elementAt(0)).count);
        assertEquals("铁刀", GameData.formations[1][0].name);
        assertEquals("玉佩", GameData.formations[2][4].name);
    }

    @Test
    public void skillNpcMissionAndChestFilesHoldTheirRecords() {
        assertEquals(7, GameData.monsterTemplates.length);
        assertEquals(1, GameData.listGrid[1][0].size());
        assertEquals("狼牙", ((ItemDef) GameData.listGrid[1][0].elementAt(0)).name);
        ItemDef hammer = (ItemDef) GameData.listGrid[2][1].elementAt(0);
        assertEquals("10 飞锤术 5 120 100 M12",
                hammer.id + " " + hammer.name + " " + hammer.tier + " " + hammer.range + " " + hammer.weight + " " + hammer.icon);
        assertEquals("山崩", ItemDef.findById(20).name);

        assertEquals(5, GameData.mapDefs.length);
        assertEquals("老人 N03 ", GameData.mapDefs[3].title + " " + GameData.mapDefs[3].spritePath + " " + GameData.mapDefs[3].imagePath);
        assertEquals("E00", GameData.mapDefs[4].spritePath);

        assertEquals(12, GameData.characters.length);
        Mission last = GameData.characters[11];
        assertEquals("1 任务十二 这是第十二个任务。", last.type + " " + last.name + " " + last.description);
        TripleInt reward = last.onComplete.rewards[0];
        assertEquals("0 0 1", reward.first + " " + reward.second + " " + reward.third);

        assertEquals(1, GameData.events.length);
        TreasureChest chest = GameData.events[0];
        assertEquals("maphgw_1 18 41", chest.mapPrefix + " " + chest.tileX + " " + chest.tileY);
    }

    @Test
    public void enemyAndPlayerFilesGiveEachRecordItsStats() {
        assertNull(GameData.loadStage(43));
        StageData boss = GameData.loadStage(42); // read after skipping the 42 records before it
        assertEquals("山大王 exp 100 gold 100 hp 300 speed 20 skill 20 drop 2", boss.name + " exp " + boss.version + " gold "
                + boss.flags + " hp " + boss.values[1] + " speed " + boss.values[15] + " skill " + boss.points[0].low
                + " drop " + boss.links[0].offsetX);
        StageData thug = GameData.loadStage(1);
        assertEquals("山贼 hp 90 attack 10-14 drop 3 at 30%", thug.name + " hp " + thug.values[1] + " attack " + thug.values[3]
                + "-" + thug.values[4] + " drop " + thug.links[0].offsetX + " at " + thug.links[0].offsetZ + "%");

        assertEquals("飞龙 天狼 蓝狐", GameData.heroes[0].name + " " + GameData.heroes[1].name + " " + GameData.heroes[2].name);
        assertEquals(180, GameData.heroes[2].maxHp);
        AttributeData top = GameData.loadPlayer(2, 5);
        assertEquals("hp 260 mp 70 defence 8 speed 25 next 150", "hp " + top.values[1] + " mp " + top.values[2] + " defence "
                + top.values[11] + " speed " + top.values[15] + " next " + top.extra);
    }
}
