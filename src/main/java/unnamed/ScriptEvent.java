/*
 * A scripted trigger tied to an npc and a map area. trigger checks the event's type against the
 * battle's current unit and runs the script when the condition holds.
 */
package unnamed;

public final class ScriptEvent {

  public String script;

  public int type;

  public Bounds area;

  public boolean repeatable;

  private Unit npc;

  public final String toString(){
    StringBuffer buf=new StringBuffer();
    buf.append("event").append("[");
    buf.append("script").append("=").append(script).append(" ");
    buf.append("npc").append("=").append(npc.id).append(" ");
    buf.append("rect").append("=").append(area).append(" ");
    buf.append("stype").append("=").append(type).append("]");
    return buf.toString();
  }



  public ScriptEvent(boolean enabled, Unit npc) {
    this.npc=npc;
  }

  /**
   * Type 1 fires on every call and removes itself. Type 0 fires when the unit is dirty and inside
   * the area. Type 4 fires inside the area, then removes itself. Type 2 fires when the unit shares
   * the visible npc's cell and fire is pressed, and turns the npc to face the unit. Type 3 fires
   * when the unit faces the area's tile and fire is pressed. The result is true when a script ran,
   * except for type 1.
   */
  public final boolean trigger(BattleScene battle) {
    Unit u=battle.currentUnit();
    TileMap map=battle.world;
    switch(type){
      case 1:
        Cache.runScript(Cache.createScript(script,npc,repeatable));
        removeFrom(map);
        break;
      case 0:
        if(u.dirty){
          if(area.contains(u.posX,u.posY)){
            Cache.runScript(Cache.createScript(script,npc,repeatable));
            return true;
          }
        }
        break;
      case 4:
        if(area.contains(u.posX,u.posY)){
          Cache.runScript(Cache.createScript(script,npc,repeatable));
          removeFrom(map);
          return true;
        }
        break;
      case 2:
        if(!npc.visible){
          return false;
        }
        if(u.equals(npc)){
          return false;
        }
        if(u.isSameCell(npc) && GameData.isFireKey()){
          npc.setFacing(u.getOppositeFacing());
          Cache.runScript(Cache.createScript(script,npc,repeatable));
          return true;
        }
        break;
      case 3:
        if(u.isFacing(area.x/TileMap.tileSize,area.y/TileMap.tileSize) && GameData.isFireKey()){
          Cache.runScript(Cache.createScript(script,npc,repeatable));
          return true;
        }
        break;
      default:
        break;
    }
    return false;
  }

  private synchronized void removeFrom(TileMap map) {
    map.triggers.removeElement(this);
  }

}
