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

  public final void init(int kind, int level) {
    HeroStats ref=this;
    int tribe=kind;
    int lvl=level;
    if(tribe<3){
      ref.kind=tribe;
      ref.level=lvl;
      AttributeData overlay=GameData.loadPlayer(tribe,lvl);
      ref.name=overlay.label;
      ref.maxHp=overlay.values[1];
      ref.maxMp=overlay.values[2];
      ref.expToNext=overlay.extra;
      ref.hp=ref.maxHp+ref.hpBonus();
      ref.mp=ref.maxMp+ref.mpBonus();
      ref.exp=0;
      ref.baseMinAttack=overlay.values[3];
      ref.baseMaxAttack=overlay.values[4];
      ref.baseCritical = overlay.values[9];
      ref.baseDefense = overlay.values[11];
      ref.baseEvade=overlay.values[13];
      ref.baseAttackSpeed=overlay.values[15];
    }
    else{
      ref.kind=-1;
      StageData config=GameData.loadStage(lvl);
      ref.name=config.name;
      ref.exp=config.version;
      ref.maxHp=config.values[1];
      ref.maxMp=config.values[2];
      ref.hp=ref.maxHp;
      ref.mp=ref.maxMp;
      ref.baseMinAttack=config.values[3];
      ref.baseMaxAttack=config.values[4];
      ref.baseCritical=config.values[9];
      ref.baseDefense=config.values[11];
      ref.baseEvade=config.values[13];
      ref.baseAttackSpeed=config.values[15];
    }
  }

  public final void addExp(int amount){
    HeroStats ref=this;
    int right=amount;
    ref.leveledUp=false;
    ref.exp+=right;
    while(ref.exp>ref.expToNext){
      int overflow=ref.exp-ref.expToNext;
      ref.level++;
      if(ref.level>60){
        ref.level=60;
      }
      ref.init(ref.kind,ref.level);
      ref.exp=overflow;
      ref.leveledUp = true;
    }
  }

  public final int getStat(int type) {
    HeroStats ref=this;
    int id=type;
    int A=id;
    int result=0;
    switch(A){
      case 0:
        result=ref.level;
        break;
      case 1:
        result=ref.hp;
        break;
      case 2:
        result=ref.mp;
        break;
      case 3:
        result=ref.baseMinAttack+ref.getEquipAttack();
        break;
      case 4:
        result=ref.baseCritical+ref.getEquipCritical();
        break;
      case 5:
        result=ref.baseDefense;
        break;
      case 6:
        result=ref.baseEvade+ref.getEquipEvade();
        break;
      case 7:
        result=ref.exp;
        break;
      case 8:
        result=ref.baseMaxAttack+ref.getEquipNone();
        break;
      default:;
              break;
    }
    return result;
  }

  public final int getEquipEvade() {
    HeroStats ref=this;
    int a=0;
    int e=0;
    if(ref.kind==-1){
      return e;
    }
    a=0;
    while(a<GameData.formations[ref.kind].length){
      if(GameData.formations[ref.kind][a]!=null){
        e+=GameData.formations[ref.kind][a].evade;
      }
      a++;
    }
    return e;
  }

  public final int getEquipCritical() {
    HeroStats ref=this;
    int a=0;
    int e=0;
    if(ref.kind==-1){
      return e;
    }
    a=0;
    while(a<GameData.formations[ref.kind].length){
      if(GameData.formations[ref.kind][a]!=null){
        e+=GameData.formations[ref.kind][a].critical;
      }
      a++;
    }
    return e;
  }

  public final int mpBonus() {
    HeroStats ref=this;
    int a=0;
    int e=0;
    if(ref.kind==-1){
      return e;
    }
    a=0;
    while(a<GameData.formations[ref.kind].length){
      if(GameData.formations[ref.kind][a]!=null){
        e+=GameData.formations[ref.kind][a].mpBonus;
      }
      a++;
    }
    return e;
  }

  public final int hpBonus() {
    HeroStats ref=this;
    int a=0;
    int e=0;
    if(ref.kind==-1){
      return e;
    }
    a=0;
    while(a<GameData.formations[ref.kind].length){
      if(GameData.formations[ref.kind][a]!=null){
        e+=GameData.formations[ref.kind][a].hpBonus;
      }
      a++;
    }
    return e;
  }

  public final int getEquipAttack() {
    HeroStats ref=this;
    int a=0;
    int e=0;
    if(ref.kind==-1){
      return e;
    }
    a=0;
    while(a<GameData.formations[ref.kind].length){
      if(GameData.formations[ref.kind][a]!=null){
        e+=GameData.formations[ref.kind][a].attack;
      }
      a++;
    }
    return e;
  }

  public final int getEquipNone(){
    HeroStats ref=this;
    int a=0;
    int e=0;
    if(ref.kind==-1){
      return e;
    }
    return 0;
  }

  public final int getEquipDefense() {
    HeroStats ref=this;
    int a=0;
    int e=0;
    if(ref.kind==-1){
      return e;
    }
    for(a=0;a<GameData.formations[ref.kind].length;a++){
      if(GameData.formations[ref.kind][a]!=null){
        e+=GameData.formations[ref.kind][a].defense;
      }
    }
    return e;
  }
    
}
