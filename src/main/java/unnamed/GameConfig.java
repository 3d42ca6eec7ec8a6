/*
 * Reads "/setting.ini" as CRLF lines of space-separated tokens, where the first token selects a
 * setting. Known keys overwrite the static resource names, and any key absent from the file keeps
 * its default. "voc" lines add an item type name and paid flag, "hero" lines add a player name,
 * and other two-token lines go into extras. After parsing, the ItemTypes arrays are rebuilt from
 * what was collected. A read failure leaves the defaults and ItemTypes unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class GameConfig
{

    public static void load()
    {
        try
        {
            DataInputStream datainputstream = GameUtils.openResource("/setting.ini");
            // available() is taken as the whole file size, and the content is read with one read
            // call.
            byte abyte0[] = new byte[datainputstream.available()];
            datainputstream.read(abyte0);
            datainputstream.close();
            String strings2[] = GameUtils.split(new String(abyte0), "\r\n");
            Vector stringCollection = new Vector();
            Vector vec = new Vector();
            Vector vec2 = new Vector();
            for(int i = 0; i < strings2.length; i++)
            {
                String as3[] = GameUtils.split(strings2[i], " ");
                // Lines with fewer than two tokens, such as blank lines, are skipped.
                if(as3.length >= 2)
                {
                    if(as3[0].equals("magic"))
                    {
                        magic = as3[1];
                    } else
                    if(as3[0].equals("item"))
                    {
                        item = as3[1];
                    } else
                    if(as3[0].equals("enemy"))
                    {
                        enemy = as3[1];
                    } else
                    if(as3[0].equals("mission"))
                    {
                        mission = as3[1];
                    } else
                    if(as3[0].equals("npc"))
                    {
                        npc = as3[1];
                    } else
                    if(as3[0].equals("box"))
                    {
                        box = as3[1];
                    } else
                    if(as3[0].equals("map"))
                    {
                        mapName = as3[1];
                    } else
                    if(as3[0].equals("voc"))
                    {
                        // A "voc" line needs a third token, the paid flag; the name and flag
                        // vectors stay index-aligned.
                        stringCollection.addElement(as3[1]);
                        vec.addElement(as3[2]);
                    } else
                    if(as3[0].equals("hero"))
                    {
                        vec2.addElement(as3[1]);
                    } else
                    if(as3[0].equals("roleTask"))
                    {
                        roleTask = as3[1];
                    } else
                    if(as3[0].equals("mapLink"))
                    {
                        mapLink = as3[1];
                    } else
                    if(as3[0].equals("roleEmo"))
                    {
                        roleEmo = as3[1];
                    } else
                    if(as3[0].equals("initScript"))
                    {
                        initScript = as3[1];
                    } else
                    if(as3[0].equals("boxSpr"))
                    {
                        boxSpr = as3[1];
                    } else
                    if(as3.length == 2)
                    {
                        extras.put(as3[0], as3[1]);
                    }
                }
            }

            // The arrays are replaced even when the file has no "voc" lines, which leaves them
            // empty.
            ItemTypes.itemTypeNames = new String[stringCollection.size()];
            ItemTypes.itemTypePaid = new boolean[stringCollection.size()];
            for(int j = 0; j < stringCollection.size(); j++)
            {
                ItemTypes.itemTypeNames[j] = stringCollection.elementAt(j).toString();
                // Only the exact text "true" marks a type as paid.
                ItemTypes.itemTypePaid[j] = vec.elementAt(j).toString().equals("true");
            }

            // Player names keep their file order.
            ItemTypes.playerNames = new String[vec2.size()];
            for(int k = 0; k < vec2.size(); k++)
            {
                ItemTypes.playerNames[k] = vec2.elementAt(k).toString();
            }

        }
        catch (IOException ioexception)
        {
            return;
        }
    }

	/**
	 * These defaults stand for any key the file does not set.
	 */
	public static String boxSpr = "baoxiang01";
	public static String mapName = "maphgw_1";
	public static String initScript = "init";
	public static String mapLink = "M13";
	public static String roleTask = "task";
	public static String roleEmo = "emo";
	public static String box = "Box";
	public static String enemy = "Enemy";
	public static String npc = "Npc";
	public static String mission = "Mission";
    /**
     * buf has no matching key in load, so it always keeps this value.
     */
    public static String buf = "Buf";
	public static String item = "Item";
	public static String magic = "Magic";

    public static boolean enabled = false;
    private static Hashtable extras = new Hashtable();
}
