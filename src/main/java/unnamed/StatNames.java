package unnamed;

/** This interface is used to record stats of creature.*/
public  interface StatNames
{
  /** The name of every stat specified by them.*/
  public static String[ ] statNames = new String[ ] {
        /* 0 */ "等级" , /* 1 */ "HP上限" , /* 2 */ "MP上限" , /* 3 */ "低攻" , /* 4 */ "高攻"
      , /* 5 */ "体力" , /* 6 */ "力量" , /* 7 */ "敏捷" , /* 8 */ "耐力" , /* 9 */ "暴击概率‰"
      , /* A */ "暴击增量" , /* B */ "防御力" , /* C */ "魔抗" , /* D */ "闪避‰"
      , /* E */ "格挡反击‰" , /* F */ "攻速" };
}
