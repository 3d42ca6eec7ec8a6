package unnamed;

public final class ScriptEvent {

  public String script;

  public int type;

  public Bounds area;

  public boolean repeatable;

  private Unit npc;

public final String toString(){
  ScriptEvent ref=this;
  String s="event";
  StringBuffer buf=new StringBuffer();
  buf.append(s).append("[");
  buf.append("script").append("=").append(ref.script).append(" ");
  buf.append("npc").append("=").append(ref.npc.id).append(" ");
  buf.append("rect").append("=").append(ref.area).append(" ");
  buf.append("stype").append("=").append(ref.type).append("]");
  s=buf.toString();
  return s;
}



  public ScriptEvent(boolean enabled, Unit npc) {
    ScriptEvent ref=this;
    Unit n=npc;
    ref.npc=n;
  }

  public final boolean trigger(BattleScene battle) {
    BattleScene ctx=battle;
    Unit u=ctx.currentUnit();
    ScriptEvent ref=this;
    TileMap map=ctx.world;
    Script outScript;
    switch(ref.type){
      case 1:
        outScript=Cache.createScript(ref.script,ref.npc,ref.repeatable);
        Cache.runScript(outScript);
        ref.removeFrom(map);
        break;
      case 0:
        if(u.dirty){
          if(ref.area.contains(u.posX,u.posY)){
            outScript=Cache.createScript(ref.script,ref.npc,ref.repeatable);
            Cache.runScript(outScript);
            return true;
          }
        }
        break;
      case 4:
        if(ref.area.contains(u.posX,u.posY)){
          outScript=Cache.createScript(ref.script,ref.npc,ref.repeatable);
          Cache.runScript(outScript);
          ref.removeFrom(map);
          return true;
        }
        break;
      case 2:
        if(!ref.npc.visible){
          return false;
        }
        if(u.equals(ref.npc)){
          return false;
        }
        if(u.isSameCell(ref.npc) && GameData.isFireKey()){
          ref.npc.setFacing(u.getOppositeFacing());
          outScript=Cache.createScript(ref.script,ref.npc,ref.repeatable);
          Cache.runScript(outScript);
          return true;
        }
        break;
      case 3:
        if(u.isFacing(ref.area.x/TileMap.tileSize,ref.area.y/TileMap.tileSize) && GameData.isFireKey()){
          outScript=Cache.createScript(ref.script,ref.npc,ref.repeatable);
          Cache.runScript(outScript);
          return true;
        }
        break;
      default:;
              break;
    }
    return false;
  }

  private synchronized void removeFrom(TileMap map2) {
    TileMap map=map2;
    ScriptEvent ref=this;
    map.triggers.removeElement(ref);
  }

}
