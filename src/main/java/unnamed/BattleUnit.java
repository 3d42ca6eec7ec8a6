/*
 * A single combatant on the battle screen, for either side. The constructor loads stats and sprite
 * data and places the unit on its spawn point from BattleScreen.spawnPositions. Here x and
 * y hold the unit's position. Each turn the caller fills targets through addTarget,
 * then calls startAction, which writes damage, dodge and status flags onto those targets. The
 * caller then moves the unit with finishAction and idleTick and polls hitFrameReached or
 * readyToCast. endTurn sends the unit back to spawn and clears the turn data. update
 * drives the Animation every frame from animState, updateStatus counts statuses down at round
 * end, and draw renders the sprite and the enemy health bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** 战斗单位：持有动画、属性与战斗指令，负责移动、攻击与状态结算。 */
public final class BattleUnit extends BaseObject {
    /** 当前动作阶段 */
    public int animState;
    /** 阶段 8 使用的动作编号 */
    public int castAnim = 0;

    /** 精灵文件名、尺寸与步长表 */
    private static String[] spriteNames = new String[]{"N00", "N01", "N02"};
    /**
     * indexOfTemplate matches stageData.spriteName against these names. The resulting index also
     * selects enemySizes and attackOffset.
     */
    private static String[] enemySpriteNames = new String[]{"E00", "E01", "E02", "E03", "E04", "E05", "E06", "E11", "E12", "E13", "E14", "E15", "E10"};
    /** 敌方攻击时相对目标的横向偏移 */
    private int[] attackOffset = new int[]{50, 39, 39, 46, 53, 80, 78, 78, 65, 65, 65, 65, 65};
    /**
     * Width and height for each own typeIndex, read by spriteWidth and spriteHeight for the stop
     * point and the health bar position.
     */
    private static int[][] ownSizes = new int[][]{{35, 52}, {41, 52}, {32, 52}, {29, 63}, {59, 46}};
    private static int[][] enemySizes = new int[][]{{35, 52}, {41, 52}, {41, 52}, {41, 52}, {41, 52}, {41, 52}, {41, 52}, {41, 52}, {41, 52}, {41, 52}, {32, 52}, {60, 52}, {41, 52}};
    /**
     * Indexed by own typeIndex and copied into attackDivisor. Type 2 therefore has its normal-attack
     * damage halved.
     */
    private static int[] attackDivisors = new int[]{1, 1, 2};

    /** 普通攻击伤害的除数：我方取 attackDivisors[typeIndex]，敌方为 1 */
    private int attackDivisor;

    /** 状态标志 */
    private boolean buffed;
    /**
     * Each status flag pairs with a counter below. startAction sets it (3 turns, or 2 for
     * poison and confuse), and updateStatus clears it once the counter drops below 0.
     */
    private boolean empowered;
    private boolean frozen;
    public boolean poisoned;
    public boolean regenerating;
    public boolean confused;

    /** 状态剩余回合 */
    private int buffTurns;
    private int empowerTurns;
    private int frozenTurns;
    private int poisonTurns;
    private int regenTurns;
    private int confuseTurns;

    /**
     * Set together with hintIndex when this unit's action carries an attack effect; cleared by
     * endTurn.
     */
    boolean attacking;

    /** 攻击特效编号，-1 表示无 */
    int hintIndex = -1;
    /** 精灵文件名，如 E00 */
    String spriteName;
    /** animation对象 */
    private Animation animation;
    /** 当前播放的动作编号 */
    private int animCode = 0;

    /** 阵营：0 我方，1 敌方 */
    public int side = 0;
    /**
     * Both are 500 / stats.baseAttackSpeed: baseAttackSpeed 25 gives 20. baseAttackSpeed must be
     * non-zero, or the division throws.
     */
    public int actionCounter, actionMax;

    /** 精灵表中的下标 */
    public int typeIndex;
    /** 本方人数（从 1 开始） */
    private int teamSize;

    /** 站位 */
    private int slot;

    /** 本次行动的目标单位 */
    public Vector targets = new Vector();

    /** 指令类型：0 普通攻击，1 招式，2 计策 */
    public int actionType = 0;
    /** 目标模式：1 单体，3 全体 */
    public int targetMode;

    public int cooldown = 0;

    /** 敌方伤害降为 30% */
    private boolean halved;

    /** 选择的招式 */
    public ItemDef pendingSkill;

    /** 选择的计策 */
    public GameObject pendingPlan;

    /**
     * Own units hold the shared GameData.heroes entry itself, so changes here show up in that
     * table. Enemies get a fresh HeroStats.
     */
    public HeroStats stats;

    /**
     * Written by the attacking unit's startAction: 0 on a dodge, a fixed 10 for immune targets
     * or autoControl, otherwise at least 1.
     */
    public int damage;
    /**
     * Set by plans in startAction and zeroed by endTurn, together with pendingMpGain and
     * combo.
     */
    public int pendingHeal;
    public int pendingMpGain;
    public int combo;

    public String displayName;
    /** 首领（编号 42 及以上） */
    public boolean isBoss;
    /** 首领的技能编号 */
    public int[] skillIds;
    private int[] skillParams;

    /**
     * Enemy-only copies of stageData.drops, one entry per link.
     */
    public int[] dropIds, dropTypes, dropRates;
    /**
     * Copied from stageData.gold for enemies.
     */
    public int gold;

    public boolean dead = false;
    /** 只读取，从不置位 */
    public boolean flashShown;
    boolean itemEffectPending = true;
    /**
     * Set only by a normal attack. stepX and stepY are a quarter of the gap, so four
     * idleTick calls roughly cover it, and finishAction snaps the unit to the exact point.
     */
    private int targetX, targetY, stepX, stepY;

    public int priority;

    /** 招式编号与攻击特效的对应：行号 + 1 即特效编号 */
    private int[][] skillHintRanks = new int[][]{
            {1, 7}, {3, 9}, {0, 6}, {5, 11}, {4, 10}, {2, 8}
    };
    /** 闪避 */
    public boolean dodging = false;
    /** 自动行动 */
    public boolean autoControl = false;
    /** 免疫：受到的伤害固定为 10 */
    public boolean immune = false;
    /**
     * Counts commands executed by bosses.
     */
    int actionCount;

    public BattleUnit(int side, int typeIndex, int teamSize, int slotNum) {
        this.side = side;
        slot = slotNum;
        this.teamSize = teamSize;
        // For own units, typeIndex indexes spriteNames, npcDefs, heroes and attackDivisors directly,
        // and rage on the shared stats is reset to 0.
        if (this.side == 0) {
            this.typeIndex = typeIndex;
            spriteName = spriteNames[this.typeIndex];
            displayName = GameData.npcDefs[this.typeIndex].title;
            stats = GameData.heroes[this.typeIndex];
            stats.rage = 0;
            attackDivisor = attackDivisors[this.typeIndex];
            actionCounter = (actionMax = 500 / stats.baseAttackSpeed);
        } else {
            attackDivisor = 1;
            StageData stageData = GameData.loadStage(typeIndex);
            this.typeIndex = indexOfTemplate(stageData);
            spriteName = enemySpriteNames[this.typeIndex];
            displayName = stageData.name;
            stats = new HeroStats();
            stats.init(3, typeIndex);
            // 编号 42 及以上的敌人是首领，带有技能
            if (typeIndex >= 42) {
                isBoss = true;
                skillIds = new int[stageData.skills.length];
                skillParams = new int[stageData.skills.length];
                for (int i = 0; i < stageData.skills.length; ++i) {
                    skillIds[i] = stageData.skills[i].low;
                    skillParams[i] = stageData.skills[i].high;
                }
            }
            // Drop tables are filled for every enemy, not only bosses.
            dropIds = new int[stageData.drops.length];
            dropTypes = new int[stageData.drops.length];
            dropRates = new int[stageData.drops.length];
            for (int i = 0; i < stageData.drops.length; ++i){
                dropIds[i] = stageData.drops[i].id;
                dropTypes[i] = stageData.drops[i].type;
                dropRates[i] = stageData.drops[i].rate;
            }
            gold = stageData.gold;
            actionCounter = (actionMax = 500 / stats.baseAttackSpeed);
        }
        // The animation must exist before refreshAnimation and before any draw or update
        // call.
        this.animation = new Animation("/" + spriteName);
        animState = 0;
        this.refreshAnimation();
        // teamSize counts from 1, hence teamSize - 1. The same spawn lookup is used by endTurn,
        // isOnStartCell and draw.
        setPosition(BattleScreen.spawnPositions[this.side][teamSize - 1][slot][0], BattleScreen.spawnPositions[this.side][teamSize - 1][slot][1]);
    }

    /** 按描述查找敌方精灵下标，找不到时用 0。 */
    private static int indexOfTemplate(StageData enemy) {
        String spriteName = enemy.spriteName;
        for (int i = 0; i < enemySpriteNames.length; ++i) {
            if (enemySpriteNames[i].equals(spriteName)) {
                return i;
            }
        }
        // An unmatched sprite name falls back to template 0, E00.
        return 0;
    }

    private void refreshAnimation() {
        // Caching the code lets update tell when the phase's code has changed.
        animCode = this.pickAnimationCode();
        animation.setAction(animCode);
    }

    public final void update() {
        // The action is reset only when the code changes, so an animation that is still playing is
        // not restarted every frame.
        if (this.animCode != this.pickAnimationCode()) {
            this.refreshAnimation();
        }
        animation.update(this.animCode, -1);
        // Phases 4 and 5 hit the default branch and stay as they are after their animation ends;
        // the caller must move them on.
        if (animation.isFinished()) {
            switch (this.animState) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                    animState = 0;
                    return;
                case 6:// 阵亡：停在最后一帧并隐藏
                    animState = 0;
                    animation.seekLast();
                    visible = false;
                    break;
                default:
                    break;
            }
        }
    }

    private int pickAnimationCode() {
        int code = 0;
        switch (this.animState) {
            case 0:
                // Code 15 is chosen when hp is positive but below a fifth of (maxHp +
                // hpBonus()) and the unit stands on its spawn point. With maxHp 100 and
                // bonus 0 the threshold is 20, so hp 15 picks 15 and hp 0 picks 14.
                if (stats.hp > 0 && stats.hp < (stats.maxHp + stats.hpBonus()) / 5 && isOnStartCell()) {
                    code = 15;
                    break;
                }
                code = 14;
                break;
            case 1://移动
                code = 9;
                break;
            case 2://攻击
                code = 12;
                break;
            case 3:
            case 5:
                code = 14;
                break;
            case 4:
                code = 12;
                break;
            case 6://阵亡
                code = 16;
                break;
            case 7:
                code = 17;
                // Entering phase 7 makes a unit that a finished death animation had hidden visible
                // again.
                visible = true;
                break;
            case 8:
                code = castAnim;
                break;
            case 9:
                if (stats.hp > 0 && stats.hp < (stats.maxHp + stats.hpBonus()) / 5 && isOnStartCell()) {
                    code = 15;
                    break;
                }
                code = 14;
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * 回到起始点并清除本回合数据
     */
    public final void endTurn() {
        // Restores the spawn x and y and empties targets, so the next turn's addTarget calls
        // start from an empty list.
        x = BattleScreen.spawnPositions[side][teamSize - 1][slot][0];
        y = BattleScreen.spawnPositions[side][teamSize - 1][slot][1];
        targets.removeAllElements();
        pendingSkill = null;
        attacking = false;
        hintIndex = -1;
        itemEffectPending = true;
        pendingPlan = null;
        pendingHeal = 0;
        pendingMpGain = 0;
        combo = 0;
        stepX = 0;
        stepY = 0;
    }

    private boolean isOnStartCell() {
        return x == BattleScreen.spawnPositions[side][teamSize - 1][slot][0]
                && y == BattleScreen.spawnPositions[side][teamSize - 1][slot][1];
    }

    /** 执行指令：普通攻击、招式或计策，结算对各目标的效果。 */
    public final void startAction() {
        // Dodge flags from the previous action are cleared first, so a result does not carry into
        // the next turn.
        dodging = false;
        for(int j = 0; j < targets.size(); ++j) {
            ((BattleUnit)targets.elementAt(j)).dodging = false;
        }
        // A normal attack uses only targets element 0, so at least one target must have been
        // added.
        if (actionType == 0) { // 普通攻击
            if (side == 0) {
                attacking = true;
                hintIndex = 0;
                BattleUnit target = (BattleUnit) targets.elementAt(0);
                target.dodging = false;
                // Own units stop to the right of the target. A target at x 40 with sprite width 35
                // gives 40 + 17 + 16 = 73.
                targetX = target.x + target.spriteWidth() / 2 + 16;
                targetY = target.y + 1;
                stepX = (targetX - x) / 4;
                stepY = (targetY - y) / 4;
                animState = 5;
                if (autoControl) {
                    System.out.println("this");
                    target.damage = 10;
                } else if (Math.abs(GameUtils.random.nextInt()) % 100 < target.stats.baseEvade + target.stats.getEquipEvade()) {//闪避
                    target.dodging = true;
                    target.damage = 0;
                } else {
                    // The crit roll compares against criticalChance. A crit doubles attack with a
                    // shift before defense is taken off.
                    if (Math.abs(GameUtils.random.nextInt()) % 100 < this.criticalChance()) {
                        target.damage = (this.attackValue() << 1) - target.defenseValue(); // 暴击两倍
                    } else {
                        target.damage = this.attackValue() - target.defenseValue();
                    }
                    // Example: attack 50 and defense 20 give 30, and attackDivisor 2 makes 15. Any
                    // result of 0 or less becomes 1.
                    target.damage /= attackDivisor;
                    if (target.damage <= 0) {
                        target.damage = 1;
                    }
                }
            } else {
                BattleUnit target = (BattleUnit) targets.elementAt(0);
                target.dodging = false;
                // Enemies stop to the left of the target, by attackOffset[typeIndex].
                targetX = target.x + target.spriteWidth() / 2 - attackOffset[typeIndex];
                targetY = target.y + 1;
                stepX = (targetX - x) / 4;
                stepY = (targetY - y) / 4;
                animState = 5;
                if (Math.abs(GameUtils.random.nextInt()) % 100 < target.stats.baseEvade + target.stats.getEquipEvade()) {//闪避
                    target.dodging = true;
                    target.damage = 0;
                } else if (target.immune) {
                    target.damage = 10;
                } else {
                    if (Math.abs(GameUtils.random.nextInt()) % 100 < this.criticalChance()) {
                        target.damage = (this.attackValue() << 1) - target.defenseValue(); // 暴击两倍
                    } else {
                        target.damage = this.attackValue() - target.defenseValue();
                    }
                    target.damage /= attackDivisor;
                    if (target.damage <= 0) {
                        target.damage = 1;
                    }
                }
            }
        } else if (actionType == 1) { // 招式
            if (side == 0) {
                // Using a skill costs the user pendingSkill.tier: mp for kind 2, rage for kind
                // 3.
                if (pendingSkill.kind == 2) {
                    stats.mp -= pendingSkill.tier;
                } else if (pendingSkill.kind == 3) {
                    stats.rage -= pendingSkill.tier;
                }

                if (pendingSkill.targetsEnemies) {
                    // Category 1 skills pick their effect from skillHintRanks; the name match below
                    // gives effect 7 instead.
                    if (pendingSkill.category == 1) {
                        for (int i = 0; i < skillHintRanks.length; i++) {
                            for (int j1 = 0; j1 < skillHintRanks[i].length; j1++) {
                                if (pendingSkill.rank == skillHintRanks[i][j1]) {
                                    attacking = true;
                                    hintIndex = i + 1;
                                    break;
                                }
                            }
                        }
                    } else if (pendingSkill.name.equals("媚术")) {
                        attacking = true;
                        hintIndex = 7;
                    }

                    // Fails with 100 - hitChance percent odds. hitChance 80 means a 20% chance that
                    // every target dodges and takes 0.
                    if (Math.abs(GameUtils.random.nextInt()) % 100 < 100 - pendingSkill.hitChance) {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            target.dodging = true;
                            target.damage = 0;
                        }
                    } else {
                        if (autoControl) {
                            for (int i = 0; i < targets.size(); i++) {
                                BattleUnit target = (BattleUnit) targets.elementAt(i);
                                target.damage = 10;
                                if (pendingSkill.name.equals("五毒功")) {
                                    target.damage = 0;
                                    target.poisoned = true;
                                    target.poisonTurns = 2;
                                }
                            }
                        } else {
                            for (int i = 0; i < targets.size(); i++) {
                                BattleUnit target = (BattleUnit) targets.elementAt(i);
                                if (empowered) {
                                    // Damage is attack * damagePercent / 100 minus defense, doubled first
                                    // when this attacker is empowered, then divided by 3 with a
                                    // floor of 1. Attack 90, damagePercent 150 and defense 30 give (135 -
                                    // 30) / 3 = 35.
                                    target.damage = ((this.attackValue() * pendingSkill.damagePercent / 100) << 1) - target.defenseValue();
                                } else {
                                    target.damage = (this.attackValue() * pendingSkill.damagePercent / 100) - target.defenseValue();
                                }
                                target.damage /= 3;
                                if (target.damage <= 0) {
                                    target.damage = 1;
                                }
                                // The name-matched skill swaps damage for 2 turns of poison; other
                                // skills with power 1 add the poison on top of their damage.
                                if (pendingSkill.name.equals("五毒功")) {
                                    target.damage = 0;
                                    target.poisoned = true;
                                    target.poisonTurns = 2;
                                } else if (pendingSkill.power == 1) {
                                    target.poisoned = true;
                                    target.poisonTurns = 2;
                                    if (pendingSkill.name.equals("五毒功")) {
                                        target.damage = 0;
                                    }
                                }

                                // The skill matched by name also confuses each target for 2 turns.
                                if (pendingSkill.name.equals("媚术")) {
                                    target.confused = true;
                                    target.confuseTurns = 2;
                                }
                            }
                        }
                    }
                } else if (pendingSkill.targetsAll) {
                    if (pendingSkill.category == 1) {
                        if (pendingSkill.rarity == 0) {
                            for (int i = 0; i < targets.size(); i++) {
                                targets.elementAt(i);
                            }
                        } else if (pendingSkill.rarity == 2) {
                            for (int i = 0; i < targets.size(); i++) {
                                targets.elementAt(i);
                            }
                        } else if (pendingSkill.rarity == 1) {
                            // Rarity 1 marks targets halved, which makes their own attackValue 30%
                            // of its roll.
                            for (int i = 0; i < targets.size(); i++) {
                                BattleUnit target = (BattleUnit) targets.elementAt(i);
                                target.halved = true;
                            }
                        }
                    }
                } else if (pendingSkill.slot == 1) { // 为目标附加状态，持续 3 回合
                    // rarity selects the status: 5 regen, 0 buff, 2 freeze, 3 empower.
                    if (pendingSkill.rarity == 5) {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            target.regenerating = true;
                            target.regenTurns = 3;
                        }
                    } else if (pendingSkill.rarity == 0) {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            target.buffed = true;
                            target.buffTurns = 3;
                        }
                    } else if (pendingSkill.rarity == 2) {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            target.frozen = true;
                            target.frozenTurns = 3;
                        }
                    } else if (pendingSkill.rarity == 3) {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            target.empowered = true;
                            target.empowerTurns = 3;
                        }
                    }
                }
            } else {
                // Enemy skills use the same formulas as own skills, except that they have no cost
                // and no effect index, and immune targets take a fixed 10.
                if (pendingSkill.targetsEnemies) {
                    if (Math.abs(GameUtils.random.nextInt()) % 100 < 100 - pendingSkill.hitChance) {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            target.dodging = true;
                            target.damage = 0;
                        }
                    } else {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            if (target.immune) {
                                target.damage = 10;
                                continue;
                            }
                            if (empowered) {
                                target.damage = ((this.attackValue() * pendingSkill.damagePercent / 100) << 1) - target.defenseValue();
                            } else {
                                target.damage = (this.attackValue() * pendingSkill.damagePercent / 100) - target.defenseValue();
                            }
                            target.damage /= 3;
                            if (target.damage <= 0) {
                                target.damage = 1;
                            }
                            if (pendingSkill.power == 1) {
                                target.poisoned = true;
                                target.poisonTurns = 2;
                                if (pendingSkill.name.equals("五毒功")) {
                                    target.damage = 0;
                                }
                            }
                        }
                    }
                } else if (pendingSkill.targetsAll) {
                    if (pendingSkill.category == 1) {
                        if (pendingSkill.rarity == 0) {
                            for (int i = 0; i < targets.size(); i++) {
                                targets.elementAt(i);
                            }
                        } else if (pendingSkill.rarity == 2) {
                            for (int i = 0; i < targets.size(); i++) {
                                targets.elementAt(i);
                            }
                        } else if (pendingSkill.rarity == 1) {
                            for (int i = 0; i < targets.size(); i++) {
                                BattleUnit target = (BattleUnit) targets.elementAt(i);
                                target.halved = true;
                            }
                        }
                    }
                } else if (pendingSkill.slot == 1) { // 为目标附加状态，持续 3 回合
                    if (pendingSkill.rarity == 5) {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            target.regenerating = true;
                            target.regenTurns = 3;
                        }
                    } else if (pendingSkill.rarity == 0) {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            target.buffed = true;
                            target.buffTurns = 3;
                        }
                    } else if (pendingSkill.rarity == 2) {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            target.frozen = true;
                            target.frozenTurns = 3;
                        }
                    } else if (pendingSkill.rarity == 3) {
                        for (int i = 0; i < targets.size(); i++) {
                            BattleUnit target = (BattleUnit) targets.elementAt(i);
                            target.empowered = true;
                            target.empowerTurns = 3;
                        }
                    }
                }
            }
        } else if (actionType == 2) { // 计策
            // Bosses give each target 30% of their own maxHp as pendingHeal: 200
            // gives 60. pendingPlan is not read on this path.
            if (side == 1 && isBoss) {
                for (int i = 0; i < targets.size(); i++) {
                    BattleUnit target = (BattleUnit) targets.elementAt(i);
                    target.pendingHeal = stats.maxHp * 30 / 100;
                }
            } else {
                // On every other path pendingPlan must be set; only non-zero bonuses overwrite the
                // targets' values.
                if (pendingPlan.hpRestore != 0) {
                    for (int i = 0; i < targets.size(); i++) {
                        BattleUnit target = (BattleUnit) targets.elementAt(i);
                        target.pendingHeal = pendingPlan.hpRestore;
                    }
                }
                if (pendingPlan.mpRestore != 0) {
                    for (int i = 0; i < targets.size(); i++) {
                        BattleUnit target = (BattleUnit) targets.elementAt(i);
                        target.pendingMpGain = pendingPlan.mpRestore;
                    }
                }
                // 按概率解除自身中毒
                if (pendingPlan.cureChance != 0 && GameUtils.nextPercent(100) < pendingPlan.cureChance) {
                    poisoned = false;
                }
            }

        }
        if (isBoss) {
            actionCount++;
        }
    }

    /** 暴击率 */
    private int criticalChance() {
        // A percent, compared against abs(random) % 100 in startAction.
        return stats.baseCritical + stats.getEquipCritical();
    }

    /** 攻击力：我方增益时翻倍，敌方 halved 时降为 30% */
    private int attackValue() {
        int value;
        if (side == 0) {
            if (!buffed) {
                // Own attack is a random value between baseMinAttack + equip attack and baseMaxAttack +
                // equip value. Buffed multiplies it by 200/100, which doubles it.
                value = GameUtils.nextIntInRange(stats.baseMinAttack + stats.getEquipAttack(), stats.baseMaxAttack + stats.getEquipNone());
            } else {
                value = GameUtils.nextIntInRange(stats.baseMinAttack + stats.getEquipAttack(), stats.baseMaxAttack + stats.getEquipNone()) * 200 / 100;
            }
        } else if (!halved) {
            value = GameUtils.nextIntInRange(stats.baseMinAttack, stats.baseMaxAttack);
        } else {
            // A halved enemy keeps 30% of its roll, so 50 becomes 15 (integer division).
            value = GameUtils.nextIntInRange(stats.baseMinAttack, stats.baseMaxAttack) * 30 / 100;
        }
        return value;
    }

    /** 防守力：我方增益时翻倍 */
    private int defenseValue() {
        int value;
        // Only own units double defense while buffed; an enemy's buffed flag does not change its
        // defense.
        if (side == 0 && buffed) {
            value = stats.baseDefense * 200 / 100;
        } else {
            value = stats.baseDefense;
        }
        return value;
    }

    /** 移动一步 */
    public final void idleTick() {
        // Called each frame by the caller after startAction has set the steps. Only normal
        // attacks move the unit.
        if (actionType == 0) {
            this.x += stepX;
            this.y += stepY;
        }
    }

    /**
     * Insertion order matters: element 0 is the normal-attack target.
     */
    public final void addTarget(BattleUnit target) {
        this.targets.addElement(target);
    }

    /** 特效与数字的落点：单位的 x、y */
    public final int getHitX() {
        return x;
    }

    public final int getHitY() {
        return y;
    }

    public final void draw(Graphics g) {
        if (!visible)
            return;
        // Phase 3 draws the sprite 3 pixels off its spot, right for own units and left for
        // enemies.
        if(animState == 3) {
            if (this.side == 0) {
                animation.render(g, this.x + 3 + BattleScreen.cameraX, this.y + BattleScreen.cameraY);
            } else {
                animation.render(g, this.x - 3 + BattleScreen.cameraX, this.y + BattleScreen.cameraY);
            }
        } else {
            animation.render(g, this.x + BattleScreen.cameraX, this.y + BattleScreen.cameraY);
        }

        // 敌方在起始点时绘制血条
        if (animState != 6 && animState != 7 && this.side == 1 && this.x == BattleScreen.spawnPositions[this.side][teamSize - 1][this.slot][0] && this.y == BattleScreen.spawnPositions[this.side][teamSize - 1][this.slot][1]) {
            g.setColor(0);
            // A 22x5 black frame one pixel outside the 20x3 red bar.
            g.fillRect((this.x - 10 - 1) + BattleScreen.cameraX, (this.y - this.spriteHeight() - 2 - 1) + BattleScreen.cameraY, 22, 5);
            g.setColor(0xFF0000);
            // The bar width scales with hp / maxHp: 30 of 120 gives 5 pixels, and a full
            // value gives 20.
            g.fillRect((this.x - 10) + BattleScreen.cameraX, (this.y - this.spriteHeight() - 2) + BattleScreen.cameraY, 20 * this.stats.hp / this.stats.maxHp, 3);
        }
    }

    /** 瞬移至 targetX/Y 并进入移动阶段。 */
    public final void finishAction() {
        // Only a normal attack snaps to the stop point and enters phase 1; other commands keep the
        // unit in place.
        if (actionType == 0) {
            this.x = targetX;
            this.y = targetY;
        }
        if (actionType == 0) {
            animState = 1;
        }
    }

    public final void startSelfCast() {
        int code;
        // Uses the same rule as phases 0 and 9 of pickAnimationCode. animCode is not changed
        // here, so update keeps this action until the phase's code differs.
        if (stats.hp > 0 && stats.hp < (stats.maxHp + stats.hpBonus()) / 5 && isOnStartCell()) {
            code = 15;
        } else {
            code = 14;
        }
        animation.setAction(code);
    }

    /** 精灵帧高（用于血条位置）。 */
    private int spriteHeight() {
        if(side == 0) {
            return ownSizes[this.typeIndex][1];
        }
        return enemySizes[this.typeIndex][1];
    }

    /** 精灵帧宽。 */
    private int spriteWidth() {
        if(side == 0) {
            return ownSizes[this.typeIndex][0];
        }
        return enemySizes[this.typeIndex][0];
    }

    public final void release() {
        // Releases the animation's resources; the unit should not be drawn or updated afterwards.
        animation.release();
    }


    public final boolean hitFrameReached() {
        if (this.animState != 1) {
            return false;
        }
        // True only in phase 1, once the animation reports strike point B.
        return animation.isAtStrikeB();
    }

    public final boolean readyToCast() {
        if (this.animState != 2) {
            if(animState != 8) {
                if(animState != 9) {
                    return false;
                }
            }
        }

        // Phases 2, 8 and 9 count as attack actions that finish at strike point A.
        return animation.isAtStrikeA();
    }


    /** 回合末递减各状态计数，小于 0 时解除对应状态。 */
    public final void updateStatus() {
        // A counter set to 3 drops to 2, 1, 0 and then -1, so the status is cleared on the fourth
        // tick. Own units count freeze, buff, empower, regen and poison; enemies count regen,
        // poison and confuse.
        if (this.side == 0) {
            if (frozen) {
                --frozenTurns;
                if (frozenTurns < 0) {
                    frozen = false;
                }
            }
            if (this.buffed) {
                --this.buffTurns;
                if (this.buffTurns < 0) {
                    this.buffed = false;
                }
            }
            if (this.empowered) {
                --this.empowerTurns;
                if (this.empowerTurns < 0) {
                    this.empowered = false;
                }
            }

            if (this.regenerating) {
                --this.regenTurns;
                if (this.regenTurns < 0) {
                    this.regenerating = false;
                }
            }

            if (this.poisoned) {
                --this.poisonTurns;
                if (this.poisonTurns < 0) {
                    this.poisoned = false;
                }
            }
        } else {
            if (this.regenerating) {
                --this.regenTurns;
                if (this.regenTurns < 0) {
                    this.regenerating = false;
                }
            }

            if (this.poisoned) {
                --this.poisonTurns;
                if (this.poisonTurns < 0) {
                    this.poisoned = false;
                }
            }

            if (this.confused) {
                --this.confuseTurns;
                if (this.confuseTurns < 0) {
                    this.confused = false;
                }
            }
        }
    }

}
