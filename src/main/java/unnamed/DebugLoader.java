/*
 * Reads CRLF-separated key=value lines from "/debug.property". When debugOn is true, it starts the
 * play state, places the player on the named map at bornX and bornY, and optionally starts a test
 * scene. It also grants items and applies a list of character entries. If the file is missing,
 * nothing is applied.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class DebugLoader
{

    /**
     * Each listed index calls complete on that GameData.characters entry, in list order.
     */
    private static void runMissions(int ai[])
    {
        for(int i = 0; i < ai.length; i++)
        {
            GameData.characters[ai[i]].complete();
        }
    }

    /**
     * Only mode 1 acts: every skill count becomes 5 and every equipment count becomes 1.
     */
    private static void applyDebugMode(int i)
    {
        if(i == 1)
        {
            for(int j = 0; j < GameData.skills.length; j++)
            {
                GameData.skills[j].count = 5;
            }

            for(int k = 0; k < GameData.equipments.length; k++)
            {
                GameData.equipments[k].count = 1;
            }

        }
    }

    public static void loadDebugSettings()
    {
        boolean flag = false;
        String s = "";
        int j = 0;
        int k = 0;
        int l = 0;
        int as[] = null;
        String s2 = "";
        try
        {
            // available() is taken as the whole file size, and the content is read with a single
            // read call.
            DataInputStream datainputstream = GameUtils.openResource("/debug.property");
            byte abyte0[] = new byte[datainputstream.available()];
            datainputstream.read(abyte0);
            datainputstream.close();
            String as1[] = GameUtils.split(new String(abyte0), "\r\n");
            for(int i1 = 0; i1 < as1.length; i1++)
            {
                String as2[] = GameUtils.split(as1[i1], "=");
                // debugOn=false stops parsing at once. If no debugOn line is present, flag stays
                // false and none of the collected settings are applied.
                if(as2[0].equals("debugOn"))
                {
                    flag = as2[1].equals("true");
                    if(!flag)
                    {
                        break;
                    }
                } else
                if(as2[0].equals("mapName"))
                {
                    s = as2[1];
                } else
                if(as2[0].equals("movieName"))
                {
                    // ignored
                } else
                if(as2[0].equals("debugType"))
                {
                    s2 = as2[1];
                } else
                if(as2[0].equals("bornX"))
                {
                    // bornX goes to k and bornY to j, and they are passed to displayText in that
                    // order.
                    k = Integer.parseInt(as2[1]);
                } else
                if(as2[0].equals("bornY"))
                {
                    j = Integer.parseInt(as2[1]);
                } else
                if(as2[0].equals("mode"))
                {
                    Integer.parseInt(as2[1]);
                } else
                if(as2[0].equals("item"))
                {
                    // "0" gives mode 0 (no change); any other value gives mode 1.
                    boolean flag2 = as2[1].equals("0");
                    l = (flag2 ? 0 : 1);
                } else
                if(as2[0].equals("mission"))
                {
                    // The value is a space-separated list of indices into GameData.characters; for
                    // example, "2 5" applies character 2 and then character 5.
                    String as3[] = GameUtils.split(as2[1], " ");
                    Vector v = new Vector();
                    for(int j1 = 0; j1 < as3.length; j1++)
                    {
                        int k1 = Integer.parseInt(as3[j1]);
                        v.addElement(new Integer(k1));
                    }

                    as = new int[v.size()];
                    for(int l1 = 0; l1 < v.size(); l1++)
                    {
                        as[l1] = ((Integer)v.elementAt(l1)).intValue();
                    }

                } else
                if(as2[0].equals("nowmission"))
                {
                    // This takes effect during parsing, before debugOn is known to be true.
                    GameData.characters[Integer.parseInt(as2[1])].state = 1;
                }
            }

        }
        catch (IOException ioexception)
        {
            // A read failure, such as a missing file, turns debug mode off.
            flag = false;
        }
        if(flag)
        {
            GameCanvas.instance.playState.initLevel();
            GameHelper.loadMap(GameCanvas.instance, s, k, j);
            // This condition is true only when debugType is "trailer"; the "test" scene is then
            // loaded into resultState and started.
            if(!s2.equals("map") && s2.equals("trailer"))
            {
                GameCanvas.instance.resultState.load("test");
                GameCanvas.instance.resultState.start3();
            }
            applyDebugMode(l);
            if(as != null)
            {
                runMissions(as);
            }
            // Character 7 is always activated when debug mode is applied.
            GameData.characters[7].state = 1;
        }
    }
}
