package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameHelper {

  public static Item2 findByName(String name) {
    int i;
    for (i = 0; i < GameData.equipments.length; i++) {
      if (GameData.equipments[i] != null && GameData.equipments[i].name.equals(name)) {
        return GameData.equipments[i];
      }
    }
    for (i = 0; i < GameData.skills.length; i++) {
      if (GameData.skills[i] != null && GameData.skills[i].name.equals(name)) {
        return GameData.skills[i];
      }
    }
    for (i = 0; i < GameData.spells.length; i++) {
      if (GameData.spells[i] != null && GameData.spells[i].name.equals(name)) {
        return GameData.spells[i];
      }
    }
    for (i = 0; i < GameData.terrains.length; i++) {
      if (GameData.terrains[i] != null && GameData.terrains[i].name.equals(name)) {
        return GameData.terrains[i];
      }
    }
    return null;
  }

  public static Mission findMissionByName(String name) {
    for (int i = 0; i < GameData.characters.length; i++) {
      if (GameData.characters[i].name.equals(name)) {
        return GameData.characters[i];
      }
    }
    return null;
  }

  public static Mission getMission(int index) {
    if (index < GameData.characters.length) {
      return GameData.characters[index];
    }
    return null;
  }

  public static Selector lookupEntry(String name) {
    return (Selector) GameData.cache.get(name);
  }

  protected static Selector findEntry(Script script, String name) {
    Selector result;
    if ((result = GameHelper.lookupEntry(name)) == null && script != null) {
      for (int index = 0; index < script.constants.size(); index++) {
        if (((Selector)script.constants.elementAt(index)).name.equals(name)) {
          return (Selector)script.constants.elementAt(index);
        }
      }
      for (int index = 0; index < script.locals.size(); index++) {
        if (((Selector)script.locals.elementAt(index)).name.equals(name)) {
          return (Selector)script.locals.elementAt(index);
        }
      }
    }
    return result;
  }

  public static Entity findItem(Script src, String name) {
    Entity result;
    if ((result=GameHelper.findEntry(src,name))==null)
      result=GameHelper.findByName(name);
    return result;
  }

  public static void setDialogText(Script script, String lines, int maxW) {
    String text = GameHelper.expandBrackets(script,lines);
    int markCount = 0;
    for (int iter = 0; iter < text.length(); iter++) {
      char ch = text.charAt(iter);
      if (ColorCodes.indexOfCode(ch) != -1) {
        markCount++;
      }
    }
    GameData.menuValues = new int[markCount];
    GameData.menuCounts = new int[markCount];
    int menuIdx = 0;
    StringBuffer buf = new StringBuffer();
    // Color codes are taken out of the text; their colors and positions are kept aside
    for (int pos = 0; pos < text.length(); pos++) {
      char ch;
      int codeIdx;
      if ((codeIdx = ColorCodes.indexOfCode(ch = text.charAt(pos))) != -1) {
        GameData.menuValues[menuIdx] = ColorCodes.colorValues[codeIdx];
        GameData.menuCounts[menuIdx] = pos - menuIdx;
        menuIdx++;
      } else {
        buf.append(ch);
      }
    }
    GameData.menuItems = GameUtils.wrapText(GameData.smallFont, buf.toString(), maxW);
  }

  public static String expandBrackets(Script script, String input) {
    int closePos = 0;
    int openPos = 0;
    if (input.indexOf('[') == -1) {
      return input;
    }
    StringBuffer sb = new StringBuffer();
    openPos = input.indexOf('[');
    sb.append(input.substring(closePos,openPos));
    for (int pos = openPos + 1; pos < input.length(); pos++) {
      String key;
      Selector entry;
      if (input.charAt(pos) == ']') {
        closePos = pos;
        key = input.substring(openPos + 1, closePos);
        // a variable that was never set reads as 0, as the script engine reads it
        sb.append((entry = GameHelper.findEntry(script,key)) == null ? 0 : entry.getValue());
      }
      if (input.charAt(pos) == '[') {
        openPos = pos;
        sb.append(input.substring(closePos + 1, openPos));
      }
    }
    int tail = input.lastIndexOf(']');
    sb.append(input.substring(tail + 1));
    return sb.toString();
  }

  public static void queueMessage(String msg, boolean wrap) {
    GameData.messageQueue.addElement(new TextBox(msg, wrap));
  }

  public static void startDialog(Script script, int npc, int action, String content) {
    GameCanvas.specialId =  1;
    if (npc > -1) {
      String portrait;
      if ((portrait = GameData.mapDefs[npc].imagePath).equals("")) {
        if (GameCanvas.loadingSprite != null) {
          GameCanvas.loadingSprite.release();
          GameCanvas.loadingSprite =  null;
        }
        GameHelper.setDialogText(script,content,GameData.screenWidth - (GameCanvas.sidePadding << 1));
      } else {
        if (GameCanvas.loadingSprite != null) {
          GameCanvas.loadingSprite.release();
          GameCanvas.loadingSprite =  null;
        }
        GameCanvas.loadingSprite =  new Animation("/" + portrait);
        GameCanvas.loadingSprite.setFrame(action,1);
        if (npc == 1 || npc == 20 || npc == 3) {
          GameCanvas.specialId =  999;
        }
        GameHelper.setDialogText(script,content,GameData.screenWidth - (GameCanvas.sidePadding << 1));
      }
    }
    GameData.musicEnabled = true;
    GameCanvas.charsShown = 0;
    GameCanvas.clearInput();
  }

  public static void loadMap(GameCanvas canvas, String name, int tileX, int tileY) {
    canvas.playState.world.loadMap(name,tileX,tileY,false,true);
    canvas.switchState(2,0);
  }

  public static void loadGame(GameCanvas canvas, int slot) {
    RecordWriter writer = new RecordWriter(new StringBuffer().
      append(GameData.savePrefix).append(slot).toString());
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(writer.readRecord()));
    int index;
    try  {
      canvas.playState.initLevel();
      dis.readUTF();
      dis.readUTF();
      for (index = 0; index < GameData.partyRows.length; index++) {
        GameData.partyRows[index] = dis.readInt();
      }
      GameData.itemBag = new ItemBag();
      int poolCount = dis.readInt();
      for (index = 0; index < poolCount; index++) {
        int poolType = dis.readInt();
        int itemId = dis.readInt();
        if (poolType == 0) {
          GameData.itemBag.add(GameData.presets[itemId]);
        } else if (poolType ==1) {
          GameData.itemBag.add(GameData.unitTemplates[itemId]);
        } else if (poolType ==2) {
          GameData.itemBag.add(GameData.itemSets[itemId]);
        } else if (poolType==3) {
          GameData.itemBag.add(GameData.jobs[itemId]);
        }
      }
      for (index = 0; index < GameData.formations.length; index++) {
        for (int k = 0; k < GameData.formations[index].length; k++) {
          int formIndex;
          if ((formIndex = dis.readInt()) != -1) {
            GameData.formations[index][k] = GameData.unitTemplates[formIndex];
          } else {
            GameData.formations[index][k] = null;
          }
        }
      }
      for (index = 0; index < GameData.heroes.length; index++) {
        int heroKind = dis.readInt();
        GameData.heroes[index] = new HeroStats();
        GameData.heroes[index].init(index,heroKind);
        GameData.heroes[index].hp = dis.readInt();
        GameData.heroes[index].mp = dis.readInt();
        GameData.heroes[index].rage = dis.readInt();
        GameData.heroes[index].exp = dis.readInt();
      }
      HeroStats.limit = dis.readInt();
      for (index = 0; index < GameData.visited.length; index++) {
        for (int k = 0; k < GameData.visited[index].length; k++) {
          GameData.visited[index][k] = dis.readBoolean();
        }
      }
      GameData.pendingSlot =  dis.readInt();
      GameData.score = dis.readInt();
      for (index = 0; index < GameData.characters.length; index++) {
        GameData.characters[index].state = dis.readInt();
      }
      int entryCount = dis.readInt();
      GameData.cache.clear();
      for (index = 0; index < entryCount; index++) {
        String key = dis.readUTF();
        int sValue = dis.readInt();
        Selector entry = new Selector(key,sValue);
        GameData.cache.put(key,entry);
      }
      for (index = 0; index < GameData.events.length; index++) {
        if (!GameData.events[index].opened) {
          GameData.events[index].setOpened(dis.readBoolean());
        }
      }
      for (index = 0; index < canvas.screenManager.listeners.size(); index++) {
        ((Screen2) canvas.screenManager.listeners.elementAt(index)).readState(dis);
      }
      dis.close();
    } catch (IOException e) {
    }
    canvas.switchState(2,0);
  }

  public static void saveGame(GameCanvas canvas, int selectedIdx) {
    int idx;
    if (selectedIdx == -1) {
      for (idx = 0; idx < GameData.slotHasSave.length; idx++) {
        if (!GameData.slotHasSave[idx]) {
          canvas.screenManager.save(idx);
          break;
        }
      }
    } else {
      canvas.screenManager.save(selectedIdx);
    }
  }

    /**
     * Spawns an {@link Enemy} on the current map at the specified tile position.
     * @param ctx the BattleScene context
     * @param type the enemy type
     * @param x the X position
     * @param y the Y position  
     * @return the spawned Enemy unit
     */
  public static Unit spawnEnemy(BattleScene ctx, int type, int x, int y) {
    Unit u = new Enemy(type);
    ctx.world.objectList.add(u);
    ctx.world.needsSort = true;
    u.setPosition(x * TileMap.tileSize + (TileMap.tileSize >> 1), y * TileMap.tileSize + (TileMap.tileSize >> 1));
    return u;
  }  
    
  public static void addEvent(TileMap map, int x, int y, int w, int h, int stype, boolean enabled, String script, int npcIndex, boolean repeatable) {
    Unit n = map.objectList.get(npcIndex);
    Cache.createScript(script,n,repeatable);
    ScriptEvent se = new ScriptEvent(enabled, n);
    se.script = script;
    se.area = new Bounds(x, y, w, h);
    se.repeatable = repeatable;
    se.type = stype;
    map.triggers.addElement(se);
  }

  public static void showGameOver(GameCanvas canvas) {
    canvas.splashState.state = 14;
    canvas.playState.stop();
    Cache.entries.removeAllElements();
    canvas.switchState(1,-1);
  }

}
