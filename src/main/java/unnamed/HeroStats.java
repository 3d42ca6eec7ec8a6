/*
 * Holds the stats of one hero or enemy. For kind below 3, init loads values from the player
 * tables; otherwise it loads them from the stage table and sets kind to -1. Equipment bonuses are
 * summed from GameData.equipped[kind] and are zero when kind is -1. addExp levels up by calling
 * init again, which reloads all the values for the new level.
 */
package unnamed;

public final class HeroStats {

  public static int limit=1000;

  public String name;

  private int kind;

  public int level;

  /**
   * For player heroes, this is the current HP.
   */
  public int hp;

  /**
   * For player heroes, this is the current MP.
   */
  public int mp;

  public int exp;

  public int maxHp;
  public int maxMp;

  /**
   * For player heroes, this is the experience needed to reach the next level.
   */
  private int expToNext;

  public  int baseMinAttack;
  public  int baseMaxAttack;
  public  int baseCritical;
  public  int baseDefense;
  public  int baseEvade;
  public  int baseAttackSpeed;

  public int rage = 0;

  public  int maxRage = 100;

  public boolean leveledUp = false;

  /**
   * For players, hp and mp start full including equipment bonuses, and exp restarts at 0. In the
   * enemy branch the level argument is used as the stage index, and exp holds the stage's exp
   * value.
   */
  public final void init(int kind, int level) {
    if(kind<3){
      this.kind=kind;
      this.level=level;
      AttributeData player=GameData.loadPlayer(kind,level);
      name=player.label;
      maxHp=player.values[1];
      maxMp=player.values[2];
      expToNext=player.expToNext;
      hp=maxHp+hpBonus();
      mp=maxMp+mpBonus();
      exp=0;
      baseMinAttack=player.values[3];
      baseMaxAttack=player.values[4];
      baseCritical = player.values[9];
      baseDefense = player.values[11];
      baseEvade=player.values[13];
      baseAttackSpeed=player.values[15];
    }
    else{
      this.kind=-1;
      StageData enemy=GameData.loadStage(level);
      name=enemy.name;
      exp=enemy.exp;
      maxHp=enemy.values[1];
      maxMp=enemy.values[2];
      hp=maxHp;
      mp=maxMp;
      baseMinAttack=enemy.values[3];
      baseMaxAttack=enemy.values[4];
      baseCritical=enemy.values[9];
      baseDefense=enemy.values[11];
      baseEvade=enemy.values[13];
      baseAttackSpeed=enemy.values[15];
    }
  }

  /**
   * Levels up while exp is strictly above expToNext, carrying the excess forward. For example,
   * with expToNext 100, exp 90 and amount 30, exp becomes 120, the level goes up by one and exp is
   * set to 20. The level is capped at 60, and each level-up refills hp and mp through init.
   */
  public final void addExp(int amount){
    leveledUp=false;
    exp+=amount;
    while(exp>expToNext){
      int overflow=exp-expToNext;
      level++;
      if(level>60){
        level=60;
      }
      init(kind,level);
      exp=overflow;
      leveledUp = true;
    }
  }

  /**
   * Attack, critical and evade include equipment. Case 5 returns base defense alone, and any
   * unknown type returns 0.
   */
  public final int getStat(int type) {
    int result=0;
    switch(type){
      case 0:
        result=level;
        break;
      case 1:
        result=hp;
        break;
      case 2:
        result=mp;
        break;
      case 3:
        result=baseMinAttack+getEquipAttack();
        break;
      case 4:
        result=baseCritical+getEquipCritical();
        break;
      case 5:
        result=baseDefense;
        break;
      case 6:
        result=baseEvade+getEquipEvade();
        break;
      case 7:
        result=exp;
        break;
      case 8:
        result=baseMaxAttack+getEquipNone();
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * Sums one equipment field over the hero's slots, skipping empty ones; the result is 0 for kind
   * -1. The other bonus methods work the same way.
   */
  public final int getEquipEvade() {
    int a=0;
    int e=0;
    if(kind==-1){
      return e;
    }
    a=0;
    while(a<GameData.equipped[kind].length){
      if(GameData.equipped[kind][a]!=null){
        e+=GameData.equipped[kind][a].evade;
      }
      a++;
    }
    return e;
  }

  public final int getEquipCritical() {
    int a=0;
    int e=0;
    if(kind==-1){
      return e;
    }
    a=0;
    while(a<GameData.equipped[kind].length){
      if(GameData.equipped[kind][a]!=null){
        e+=GameData.equipped[kind][a].critical;
      }
      a++;
    }
    return e;
  }

  /**
   * Used by init so that starting mp includes equipment bonuses.
   */
  public final int mpBonus() {
    int a=0;
    int e=0;
    if(kind==-1){
      return e;
    }
    a=0;
    while(a<GameData.equipped[kind].length){
      if(GameData.equipped[kind][a]!=null){
        e+=GameData.equipped[kind][a].mpBonus;
      }
      a++;
    }
    return e;
  }

  public final int hpBonus() {
    int a=0;
    int e=0;
    if(kind==-1){
      return e;
    }
    a=0;
    while(a<GameData.equipped[kind].length){
      if(GameData.equipped[kind][a]!=null){
        e+=GameData.equipped[kind][a].hpBonus;
      }
      a++;
    }
    return e;
  }

  public final int getEquipAttack() {
    int a=0;
    int e=0;
    if(kind==-1){
      return e;
    }
    a=0;
    while(a<GameData.equipped[kind].length){
      if(GameData.equipped[kind][a]!=null){
        e+=GameData.equipped[kind][a].attack;
      }
      a++;
    }
    return e;
  }

  /**
   * Returns 0 in both branches, so stat type 8 is the base max attack alone.
   */
  public final int getEquipNone(){
    int e=0;
    if(kind==-1){
      return e;
    }
    return 0;
  }

  public final int getEquipDefense() {
    int a=0;
    int e=0;
    if(kind==-1){
      return e;
    }
    for(a=0;a<GameData.equipped[kind].length;a++){
      if(GameData.equipped[kind][a]!=null){
        e+=GameData.equipped[kind][a].defense;
      }
    }
    return e;
  }
    
}
