/*
 * Reads CRLF-separated key=value lines from "/debug.property". When debugOn is true, it starts the
 * play state, places the player on the named map at bornX and bornY, and optionally starts a test
 * scene. It also grants items and completes a list of missions. If the file is missing,
 * nothing is applied.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class DebugLoader
{

    /**
     * Each listed index calls complete on that GameData.missions entry, in list order.
     */
    private static void runMissions(int missionIds[])
    {
        for(int i = 0; i < missionIds.length; i++)
        {
            GameData.missions[missionIds[i]].complete();
        }
    }

    /**
     * Only mode 1 acts: every potion count becomes 5 and every equipment count becomes 1.
     */
    private static void applyDebugMode(int mode)
    {
        if(mode == 1)
        {
            for(int j = 0; j < GameData.potions.length; j++)
            {
                GameData.potions[j].count = 5;
            }

            for(int k = 0; k < GameData.equipments.length; k++)
            {
                GameData.equipments[k].count = 1;
            }

        }
    }

    public static void loadDebugSettings()
    {
        boolean debugOn = false;
        String mapName = "";
        int bornY = 0;
        int bornX = 0;
        int itemMode = 0;
        int missionIds[] = null;
        String debugType = "";
        try
        {
            // available() is taken as the whole file size, and the content is read with a single
            // read call.
            DataInputStream in = GameUtils.openResource("/debug.property");
            byte bytes[] = new byte[in.available()];
            in.read(bytes);
            in.close();
            String lines[] = GameUtils.split(new String(bytes), "\r\n");
            for(int i1 = 0; i1 < lines.length; i1++)
            {
                String pair[] = GameUtils.split(lines[i1], "=");
                // debugOn=false stops parsing at once. If no debugOn line is present, debugOn stays
                // false and none of the collected settings are applied.
                if(pair[0].equals("debugOn"))
                {
                    debugOn = pair[1].equals("true");
                    if(!debugOn)
                    {
                        break;
                    }
                } else
                if(pair[0].equals("mapName"))
                {
                    mapName = pair[1];
                } else
                if(pair[0].equals("movieName"))
                {
                    // ignored
                } else
                if(pair[0].equals("debugType"))
                {
                    debugType = pair[1];
                } else
                if(pair[0].equals("bornX"))
                {
                    // bornX and bornY are passed to loadMap in that order.
                    bornX = Integer.parseInt(pair[1]);
                } else
                if(pair[0].equals("bornY"))
                {
                    bornY = Integer.parseInt(pair[1]);
                } else
                if(pair[0].equals("mode"))
                {
                    Integer.parseInt(pair[1]);
                } else
                if(pair[0].equals("item"))
                {
                    // "0" gives mode 0 (no change); any other value gives mode 1.
                    itemMode = (pair[1].equals("0") ? 0 : 1);
                } else
                if(pair[0].equals("mission"))
                {
                    // The value is a space-separated list of indices into GameData.missions; for
                    // example, "2 5" completes mission 2 and then mission 5.
                    String ids[] = GameUtils.split(pair[1], " ");
                    Vector v = new Vector();
                    for(int j1 = 0; j1 < ids.length; j1++)
                    {
                        v.addElement(new Integer(Integer.parseInt(ids[j1])));
                    }

                    missionIds = new int[v.size()];
                    for(int l1 = 0; l1 < v.size(); l1++)
                    {
                        missionIds[l1] = ((Integer)v.elementAt(l1)).intValue();
                    }

                } else
                if(pair[0].equals("nowmission"))
                {
                    // This takes effect during parsing, before debugOn is known to be true.
                    GameData.missions[Integer.parseInt(pair[1])].state = 1;
                }
            }

        }
        catch (IOException ioexception)
        {
            // A read failure, such as a missing file, turns debug mode off.
            debugOn = false;
        }
        if(debugOn)
        {
            GameCanvas.instance.playState.initLevel();
            GameHelper.loadMap(GameCanvas.instance, mapName, bornX, bornY);
            // This condition is true only when debugType is "trailer"; the "test" scene is then
            // loaded into sceneState and started.
            if(!debugType.equals("map") && debugType.equals("trailer"))
            {
                GameCanvas.instance.sceneState.load("test");
                GameCanvas.instance.sceneState.play();
            }
            applyDebugMode(itemMode);
            if(missionIds != null)
            {
                runMissions(missionIds);
            }
            // Mission 7 is always activated when debug mode is applied.
            GameData.missions[7].state = 1;
        }
    }
}
