package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emulator;
import harness.InGame;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The battle's rules on units of the shipped data (飞龙 = player0.bin, 小喽啰 = Enemy.bin 0), in a
 * BattleScreen of its own that the test ticks while the game waits on its title. Where the game
 * rolls dice, the stats make the roll certain (a chance of 0 or 100 %).
 */
@RunWith(InGame.class)
public class BattleRulesTest {
    private BattleScreen battle;

    @Before
    public void freshHeroes() {
        Play.waitForState(1);
        for (int i = 0; i < GameData.heroes.length; i++) {
            GameData.heroes[i].init(i, 1);
        }
    }

    @Test
    public void normalAttacksDodgeHitOrCrit() {
        BattleUnit hero = new BattleUnit(0, 0, 1, 0), enemy = new BattleUnit(1, 0, 1, 0);
        hero.stats.baseMinAttack = 20 - hero.stats.getEquipAttack(); // attack exactly 20, sword included
        hero.stats.baseMaxAttack = 20;
        enemy.stats.baseEvade = 100;                                 // evade 100 %
        assertEquals(0, act(hero, 0, null, enemy));
        assertTrue(enemy.dodging);
        enemy.stats.baseEvade = 0;
        hero.stats.baseCritical = -hero.stats.getEquipCritical();    // crit 0 %
        assertEquals(20 - 2, act(hero, 0, null, enemy));             // attack - defence 2
        hero.stats.baseCritical = 100;                               // crit 100 %: attack doubled
        assertEquals(2 * 20 - 2, act(hero, 0, null, enemy));
        enemy.stats.baseDefense = 99;
        assertEquals(1, act(hero, 0, null, enemy));                  // never less than 1

        enemy.stats.baseMinAttack = enemy.stats.baseMaxAttack = 20;  // and the enemy's side
        enemy.stats.baseCritical = 0;
        hero.stats.baseEvade = -hero.stats.getEquipEvade();
        assertEquals(20 - 4, act(enemy, 0, null, hero));             // 飞龙's defence at level 1: 4
    }

    @Test
    public void anEnemyOnTheLastSpriteTemplateAttacksAndIsAttacked() {
        BattleUnit hero = new BattleUnit(0, 0, 1, 0), enemy = new BattleUnit(1, 0, 1, 0);
        enemy.typeIndex = 12; // as an Enemy.bin record with the sprite E10, the thirteenth name
        enemy.stats.baseEvade = 0;
        hero.stats.baseEvade = -hero.stats.getEquipEvade();
        assertTrue(act(enemy, 0, null, hero) > 0);
        assertTrue(act(hero, 0, null, enemy) > 0);
    }

    @Test
    public void anIceBallIsDrawnInIceColours() {
        Image image = Image.createImage(60, 60);
        new BattleEffect(2, 2, 30 - BattleScreen.cameraX, 30 - BattleScreen.cameraY, 0, "").draw(image.getGraphics());
        int[] centre = new int[1];
        image.getRGB(centre, 0, 1, 30, 30, 1, 1);
        assertEquals(0xA5FAFD, centre[0] & 0xFFFFFF); // the first frame's innermost ring
    }

    @Test
    public void heroStatsReachTheBattleAndSkillsPayRageOrMp() {
        BattleUnit hero = new BattleUnit(0, 0, 1, 0), enemy = new BattleUnit(1, 0, 1, 0);
        // level 1: HP 120 + 20 (布巾), MP 30 + 10 (玉佩); rage starts at 0
        assertEquals(140, hero.stats.hp);
        assertEquals(40, hero.stats.mp);
        assertEquals(0, hero.stats.rage);
        hero.stats.rage = 30;
        hero.stats.baseMinAttack = 20 - hero.stats.getEquipAttack();
        hero.stats.baseMaxAttack = 20;
        // 龙啸 (rage 10, 150 %): (20 * 150 % - 2) / 3
        assertEquals(9, act(hero, 1, (ItemDef) GameData.magicLists[0][0].elementAt(0), enemy));
        assertEquals(20, hero.stats.rage);
        assertEquals(40, hero.stats.mp);
        act(hero, 1, (ItemDef) GameData.magicLists[0][1].elementAt(0), enemy); // 飞锤术 (MP 5)
        assertEquals(20, hero.stats.rage);
        assertEquals(35, hero.stats.mp);
        assertEquals(140, hero.stats.hp);
    }

    @Test
    public void fasterUnitsActFirstAndMoreOften() {
        battle("1,0,1,0"); // 飞龙 speed 25 (a turn every 21 ticks), 小喽啰 speed 20 (every 26)
        String order = "";
        for (int tick = 0; tick < 130; tick++) {
            battle.update();
            if (battle.state == 18 || battle.state == 19) {
                order += battle.state == 18 ? "H" : "E";
                battle.state = 17; // skip the turn, let the bar run on
            }
        }
        assertEquals("HEHEHEHHEH", order);
    }

    @Test
    public void poisonTakesATenthOfTheHpForTwoTurns() {
        battle("1,0,1,0");
        BattleUnit hero = unit(0), enemy = unit(1);
        ItemDef venom = ItemDef.findById(20); // the boss's 山崩, made poisonous
        venom.power = 1;
        act(enemy, 1, venom, hero);
        enemy.actionCounter = 100000;
        int[] hp = new int[3];
        for (int turn = 0; turn < 3; turn++) {
            hero.stats.hp = 100;
            heroTurn(hero);
            hp[turn] = hero.stats.hp;
        }
        assertArrayEquals(new int[] {90, 90, 100}, hp);
        assertFalse(hero.poisoned);
    }

    @Test
    public void regenAddsFifteenPercentForThreeTurns() {
        battle("1,0,1,0");
        BattleUnit hero = unit(0);
        ItemDef regen = ItemDef.findById(0); // a copy of 龙啸, as a free status skill
        regen.kind = 0;
        regen.targetsEnemies = false;
        regen.slot = 1;
        regen.rarity = 5;
        act(hero, 1, regen, hero);
        unit(1).actionCounter = 100000;
        int[] start = {100, 139, 100, 100}, hp = new int[4];
        for (int turn = 0; turn < 4; turn++) {
            hero.stats.hp = start[turn];
            heroTurn(hero);
            hp[turn] = hero.stats.hp;
        }
        assertArrayEquals(new int[] {115, 140, 115, 100}, hp); // capped at 140
        assertFalse(hero.regenerating);
    }

    @Test
    public void aCharmedEnemyLosesTwoTurns() {
        battle("1,0,1,0");
        BattleUnit enemy = unit(1);
        ItemDef charm = ItemDef.findById(0); // a copy of 龙啸, as the charm
        charm.name = "媚术";
        charm.kind = 0;
        act(unit(0), 1, charm, enemy);
        unit(0).actionCounter = 100000;
        boolean[] acted = new boolean[3];
        for (int turn = 0; turn < 3; turn++) {
            tickUntil(19);
            while (battle.state == 19) {
                battle.update();
            }
            acted[turn] = battle.state == 5;
            enemy.endTurn();
            battle.state = 17;
        }
        assertArrayEquals(new boolean[] {false, false, true}, acted);
    }

    @Test
    public void anEnemySpellOnThePartyMissesOrHitsEachTargetItself() {
        battle("2,0,1,1,0");
        BattleUnit first = unit(0), second = unit(1);
        ItemDef quake = ItemDef.findById(20); // the boss's 山崩, as a spell on the whole party
        quake.category = 1;
        quake.targetsAll = true;
        quake.hitChance = 0; // it misses
        Vector marks = enemySpell(quake);
        assertEquals(2, marks.size());
        for (int i = 0; i < 2; i++) {
            BattleEffect mark = (BattleEffect) marks.elementAt(i);
            assertEquals(unit(i).getHitX() + "," + (unit(i).getHitY() + 1), mark.getX() + "," + mark.getY());
        }
        first.stats.hp = 0; // the first falls, its last damage the miss's 0
        first.dead = true;
        quake.hitChance = 100; // it hits
        int hp = second.stats.hp;
        assertEquals(0, enemySpell(quake).size());
        assertTrue(second.stats.hp < hp);
    }

    @Test
    public void victorySharesExpRollsLootAndAddsGold() {
        battle("2,0,1,1,0"); // 飞龙 and 天狼 against one 小喽啰: exp 10, gold 5, 止血草 at 50 %
        BattleUnit enemy = unit(2);
        enemy.dropRates[0] = 100;
        int potions = potions("止血草"), gold = GameData.money;
        enemy.dead = true;
        battle.update();
        assertEquals(10, battle.state);
        for (int i = 0; i < 2; i++) { // 5 exp each, 4 needed: level 2 with 1 left
            assertEquals(2, GameData.heroes[i].level);
            assertEquals(1, GameData.heroes[i].exp);
            assertTrue(GameData.heroes[i].leveledUp);
        }
        assertEquals(potions + 1, potions("止血草"));
        assertEquals(gold + 5, GameData.money);
    }

    /** One command of a unit on one target, as the battle starts it; returns the damage the target is to take. */
    private static int act(BattleUnit unit, int actionType, ItemDef skill, BattleUnit target) {
        unit.endTurn();
        unit.actionType = actionType;
        unit.pendingSkill = skill;
        unit.addTarget(target);
        unit.startAction();
        unit.endTurn();
        return target.damage;
    }

    /** The enemy's turn as chooseEnemyAction starts a spell on all living heroes; returns the miss marks shown. */
    private Vector enemySpell(ItemDef spell) {
        BattleUnit enemy = unit(2);
        enemy.endTurn();
        enemy.pendingSkill = spell;
        enemy.targetMode = 3;
        enemy.actionType = 1;
        for (int i = 0; i < 2; i++) {
            if (!unit(i).dead) {
                enemy.addTarget(unit(i));
            }
        }
        set("selectedSkill", spell);
        set("currentUnit", enemy);
        set("targetUnit", unit(0));
        battle.state = 7;
        Vector marks = new Vector(), effects = (Vector) Emulator.get(battle, "effects");
        for (int tick = 0; battle.state != 17; tick++) {
            assertTrue("state " + battle.state, tick < 1000);
            battle.update();
            for (int i = 0; i < effects.size(); i++) {
                BattleEffect effect = (BattleEffect) effects.elementAt(i);
                if (effect.kind == 4 && !marks.contains(effect)) {
                    marks.addElement(effect);
                }
            }
        }
        return marks;
    }

    private void set(String field, Object value) {
        try {
            java.lang.reflect.Field f = BattleScreen.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(battle, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A battle as a script's LoadEnemy sets it up: "heroes, hero ids, enemies, enemy ids". */
    private void battle(String data) {
        battle = new BattleScreen(GameCanvas.instance);
        battle.battleData = data;
        battle.tutorialFlag = "N";
        battle.pendingLoad = true;
        try {
            Method init = BattleScreen.class.getDeclaredMethod("initBattle");
            init.setAccessible(true);
            init.invoke(battle);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private BattleUnit unit(int i) {
        return (BattleUnit) ((Vector) Emulator.get(battle, "units")).elementAt(i);
    }

    private void tickUntil(int state) {
        for (int tick = 0; battle.state != state; tick++) {
            assertTrue("state " + state + " (now " + battle.state + ")", tick < 1000);
            battle.update();
        }
    }

    /** The hero's turn begins (statuses tick) up to its command menu, and passes. */
    private void heroTurn(BattleUnit hero) {
        tickUntil(18);
        tickUntil(1);
        hero.endTurn();
        battle.state = 17;
    }

    private static int potions(String name) {
        Vector slots = GameData.itemBag.itemSlots;
        for (int i = 0; i < slots.size(); i++) {
            PendingMessage slot = (PendingMessage) slots.elementAt(i);
            if (slot.object.name.equals(name)) {
                return slot.count;
            }
        }
        return 0;
    }
}
