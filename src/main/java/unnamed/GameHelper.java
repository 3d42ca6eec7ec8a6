/*
 * Static helpers that read and change the shared GameData state: name lookups for items, missions
 * and script variables, and building dialog text. Dialog text is built by first swapping each
 * [name] for a variable's value, then pulling color codes out before the text is wrapped.
 * startDialog sets that text together with the speaker's portrait. loadGame fills every part of
 * the game state from one save record. It reads the fields strictly in sequence, so its read order
 * is the record layout. Other helpers save to a slot, spawn enemies, attach script triggers to a
 * map and switch to game over.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameHelper {

  /**
   * Searches equipment, then potions, throwables and specials, skipping null slots. The first
   * exact match wins, so a name repeated in a later category is never returned. Returns null when
   * nothing matches.
   */
  public static ItemRecord findByName(String name) {
    int i;
    for (i = 0; i < GameData.equipments.length; i++) {
      if (GameData.equipments[i] != null && GameData.equipments[i].name.equals(name)) {
        return GameData.equipments[i];
      }
    }
    for (i = 0; i < GameData.potions.length; i++) {
      if (GameData.potions[i] != null && GameData.potions[i].name.equals(name)) {
        return GameData.potions[i];
      }
    }
    for (i = 0; i < GameData.throwables.length; i++) {
      if (GameData.throwables[i] != null && GameData.throwables[i].name.equals(name)) {
        return GameData.throwables[i];
      }
    }
    for (i = 0; i < GameData.specials.length; i++) {
      if (GameData.specials[i] != null && GameData.specials[i].name.equals(name)) {
        return GameData.specials[i];
      }
    }
    return null;
  }

  /**
   * Returns the first mission whose name equals the argument, or null.
   */
  public static Mission findMissionByName(String name) {
    for (int i = 0; i < GameData.missions.length; i++) {
      if (GameData.missions[i].name.equals(name)) {
        return GameData.missions[i];
      }
    }
    return null;
  }

  /**
   * Gives null when the index is at or past the end of the missions array.
   */
  public static Mission getMission(int index) {
    if (index < GameData.missions.length) {
      return GameData.missions[index];
    }
    return null;
  }

  public static Selector lookupEntry(String name) {
    return (Selector) GameData.variables.get(name);
  }

  /**
   * Checks global variables first, then the script's constants, then its locals. A global with the
   * same name therefore hides a script entry. With a null script only globals are searched.
   */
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

  /**
   * A matching variable is returned before any item record is tried, so a variable named like an
   * item hides the item.
   */
  public static Entity findItem(Script src, String name) {
    Entity result;
    if ((result=GameHelper.findEntry(src,name))==null)
      result=GameHelper.findByName(name);
    return result;
  }

  /**
   * The first pass only counts color-code characters, so both color arrays can be sized exactly.
   */
  public static void setDialogText(Script script, String lines, int maxW) {
    String text = GameHelper.expandBrackets(script,lines);
    int markCount = 0;
    for (int iter = 0; iter < text.length(); iter++) {
      char ch = text.charAt(iter);
      if (ColorCodes.indexOfCode(ch) != -1) {
        markCount++;
      }
    }
    GameData.dialogColors = new int[markCount];
    GameData.dialogColorStarts = new int[markCount];
    int menuIdx = 0;
    StringBuffer buf = new StringBuffer();
    // Color codes are taken out of the text; their colors and positions are kept aside
    for (int pos = 0; pos < text.length(); pos++) {
      char ch;
      int codeIdx;
      if ((codeIdx = ColorCodes.indexOfCode(ch = text.charAt(pos))) != -1) {
        GameData.dialogColors[menuIdx] = ColorCodes.colorValues[codeIdx];
        // The start is measured in the stripped text: subtracting the codes already removed. For
        // example, codes at positions 1 and 3 give starts 1 (1-0) and 2 (3-1).
        GameData.dialogColorStarts[menuIdx] = pos - menuIdx;
        menuIdx++;
      } else {
        buf.append(ch);
      }
    }
    // Wrapping runs on the stripped text, so the color codes take up no width on a line.
    GameData.dialogLines = GameUtils.wrapText(GameData.smallFont, buf.toString(), maxW);
  }

  /**
   * Replaces every [key] with the value of that entry. For "hp=[a], mp=[b]!" it appends "hp=",
   * then a's value, then ", mp=" when the next '[' is reached, then b's value, and finally "!"
   * after the last ']'. Input without '[' comes back unchanged.
   */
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
    // The loop only appends text that lies before each '['. The text after the final ']' is added
    // here, once.
    int tail = input.lastIndexOf(']');
    sb.append(input.substring(tail + 1));
    return sb.toString();
  }

  public static void queueMessage(String msg, boolean wrap) {
    GameData.messageQueue.addElement(new TextBox(msg, wrap));
  }

  /**
   * specialId is 1 by default and 999 only for npc 1, 20 or 3 when that npc has a portrait. With a
   * negative npc no text is set, but the dialog is still marked as showing.
   */
  public static void startDialog(Script script, int npc, int action, String content) {
    GameCanvas.specialId =  1;
    if (npc > -1) {
      String portrait;
      if ((portrait = GameData.npcDefs[npc].imagePath).equals("")) {
        // Any previous portrait is released in both branches, so an npc with an empty image path
        // shows no portrait at all.
        if (GameCanvas.portraitSprite != null) {
          GameCanvas.portraitSprite.release();
          GameCanvas.portraitSprite =  null;
        }
        // Text width is the screen width minus the padding on both sides. For example, 240 - (8 <<
        // 1) = 224.
        GameHelper.setDialogText(script,content,GameData.screenWidth - (GameCanvas.sidePadding << 1));
      } else {
        if (GameCanvas.portraitSprite != null) {
          GameCanvas.portraitSprite.release();
          GameCanvas.portraitSprite =  null;
        }
        GameCanvas.portraitSprite =  new Animation("/" + portrait);
        GameCanvas.portraitSprite.setFrame(action,1);
        if (npc == 1 || npc == 20 || npc == 3) {
          GameCanvas.specialId =  999;
        }
        GameHelper.setDialogText(script,content,GameData.screenWidth - (GameCanvas.sidePadding << 1));
      }
    }
    GameData.dialogShowing = true;
    // Resets the shown-character count so the new text starts from its beginning.
    GameCanvas.charsShown = 0;
    GameCanvas.clearInput();
  }

  public static void loadMap(GameCanvas canvas, String name, int tileX, int tileY) {
    canvas.playState.world.loadMap(name,tileX,tileY,false,true);
    // State 2 is also the state that loadGame ends in.
    canvas.switchState(2,0);
  }

  public static void loadGame(GameCanvas canvas, int slot) {
    RecordWriter writer = new RecordWriter(new StringBuffer().
      append(GameData.savePrefix).append(slot).toString());
    // The record is named savePrefix followed by the slot number.
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(writer.readRecord()));
    int index;
    try  {
      // The level is reset before any fields are read, so everything the reads do not set starts
      // from a fresh level.
      canvas.playState.initLevel();
      // Two leading strings are read only to skip past them.
      dis.readUTF();
      dis.readUTF();
      for (index = 0; index < GameData.inParty.length; index++) {
        GameData.inParty[index] = dis.readInt();
      }
      GameData.itemBag = new ItemBag();
      int poolCount = dis.readInt();
      for (index = 0; index < poolCount; index++) {
        int poolType = dis.readInt();
        int itemId = dis.readInt();
        // Pool types 0 to 3 select the table to index. Any other type still consumes its id but
        // adds nothing.
        if (poolType == 0) {
          GameData.itemBag.add(GameData.potionItems[itemId]);
        } else if (poolType ==1) {
          GameData.itemBag.add(GameData.equipmentItems[itemId]);
        } else if (poolType ==2) {
          GameData.itemBag.add(GameData.throwableItems[itemId]);
        } else if (poolType==3) {
          GameData.itemBag.add(GameData.specialItems[itemId]);
        }
      }
      for (index = 0; index < GameData.equipped.length; index++) {
        for (int k = 0; k < GameData.equipped[index].length; k++) {
          int formIndex;
          // An id of -1 marks an empty equipment slot.
          if ((formIndex = dis.readInt()) != -1) {
            GameData.equipped[index][k] = GameData.equipmentItems[formIndex];
          } else {
            GameData.equipped[index][k] = null;
          }
        }
      }
      for (index = 0; index < GameData.heroes.length; index++) {
        int heroKind = dis.readInt();
        GameData.heroes[index] = new HeroStats();
        // The stored int goes into init's second parameter, level, and the hero index goes into
        // kind. The hp, mp, rage and exp that init computed are then overwritten by the saved
        // values.
        GameData.heroes[index].init(index,heroKind);
        GameData.heroes[index].hp = dis.readInt();
        GameData.heroes[index].mp = dis.readInt();
        GameData.heroes[index].rage = dis.readInt();
        GameData.heroes[index].exp = dis.readInt();
      }
      HeroStats.limit = dis.readInt();
      for (index = 0; index < GameData.achieved.length; index++) {
        for (int k = 0; k < GameData.achieved[index].length; k++) {
          GameData.achieved[index][k] = dis.readBoolean();
        }
      }
      GameData.battleCount =  dis.readInt();
      GameData.money = dis.readInt();
      for (index = 0; index < GameData.missions.length; index++) {
        GameData.missions[index].state = dis.readInt();
      }
      int entryCount = dis.readInt();
      // Saved variables fully replace the current global table.
      GameData.variables.clear();
      for (index = 0; index < entryCount; index++) {
        String key = dis.readUTF();
        int sValue = dis.readInt();
        Selector entry = new Selector(key,sValue);
        GameData.variables.put(key,entry);
      }
      for (index = 0; index < GameData.chests.length; index++) {
        // A boolean is read only for chests that are not already open. The number of values
        // consumed therefore depends on the chest state at load time.
        if (!GameData.chests[index].opened) {
          GameData.chests[index].setOpened(dis.readBoolean());
        }
      }
      // Each listener reads its own trailing data, in the listener vector's order.
      for (index = 0; index < canvas.saveManager.listeners.size(); index++) {
        ((Screen2) canvas.saveManager.listeners.elementAt(index)).readState(dis);
      }
      // On an IOException the rest of the reads are skipped and only what was read so far stays
      // set; the state switch below still runs.
      dis.close();
    } catch (IOException e) {
    }
    canvas.switchState(2,0);
  }

  public static void saveGame(GameCanvas canvas, int selectedIdx) {
    int idx;
    // An index of -1 saves to the first slot that has no save yet. If every slot is taken, nothing
    // is saved.
    if (selectedIdx == -1) {
      for (idx = 0; idx < GameData.slotHasSave.length; idx++) {
        if (!GameData.slotHasSave[idx]) {
          canvas.saveManager.save(idx);
          break;
        }
      }
    } else {
      canvas.saveManager.save(selectedIdx);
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
    // Centers the unit in its tile. With a tile size of 16, tile (3,2) gives (56,40).
    u.setPosition(x * TileMap.tileSize + (TileMap.tileSize >> 1), y * TileMap.tileSize + (TileMap.tileSize >> 1));
    return u;
  }  
    
  /**
   * Binds a ScriptEvent to the object at npcIndex in the map's object list, covering the given
   * rectangle. The event is appended to the map's triggers.
   */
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
    // The splash state is set before switching to state 1, and play is stopped and the script
    // cache cleared first.
    canvas.splashState.state = 14;
    canvas.playState.stop();
    Cache.entries.removeAllElements();
    canvas.switchState(1,-1);
  }

}
