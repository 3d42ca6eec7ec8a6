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
            DataInputStream in = GameUtils.openResource("/setting.ini");
            // available() is taken as the whole file size, and the content is read with one read
            // call.
            byte bytes[] = new byte[in.available()];
            in.read(bytes);
            in.close();
            String lines[] = GameUtils.split(new String(bytes), "\r\n");
            Vector typeNames = new Vector();
            Vector typePaid = new Vector();
            Vector heroNames = new Vector();
            for(int i = 0; i < lines.length; i++)
            {
                String tokens[] = GameUtils.split(lines[i], " ");
                // Lines with fewer than two tokens, such as blank lines, are skipped.
                if(tokens.length >= 2)
                {
                    if(tokens[0].equals("magic"))
                    {
                        magic = tokens[1];
                    } else
                    if(tokens[0].equals("item"))
                    {
                        item = tokens[1];
                    } else
                    if(tokens[0].equals("enemy"))
                    {
                        enemy = tokens[1];
                    } else
                    if(tokens[0].equals("mission"))
                    {
                        mission = tokens[1];
                    } else
                    if(tokens[0].equals("npc"))
                    {
                        npc = tokens[1];
                    } else
                    if(tokens[0].equals("box"))
                    {
                        box = tokens[1];
                    } else
                    if(tokens[0].equals("map"))
                    {
                        mapName = tokens[1];
                    } else
                    if(tokens[0].equals("voc"))
                    {
                        // A "voc" line needs a third token, the paid flag; the name and flag
                        // vectors stay index-aligned.
                        typeNames.addElement(tokens[1]);
                        typePaid.addElement(tokens[2]);
                    } else
                    if(tokens[0].equals("hero"))
                    {
                        heroNames.addElement(tokens[1]);
                    } else
                    if(tokens[0].equals("roleTask"))
                    {
                        roleTask = tokens[1];
                    } else
                    if(tokens[0].equals("mapLink"))
                    {
                        mapLink = tokens[1];
                    } else
                    if(tokens[0].equals("roleEmo"))
                    {
                        roleEmo = tokens[1];
                    } else
                    if(tokens[0].equals("initScript"))
                    {
                        initScript = tokens[1];
                    } else
                    if(tokens[0].equals("boxSpr"))
                    {
                        boxSpr = tokens[1];
                    } else
                    if(tokens.length == 2)
                    {
                        extras.put(tokens[0], tokens[1]);
                    }
                }
            }

            // The arrays are replaced even when the file has no "voc" lines, which leaves them
            // empty.
            ItemTypes.itemTypeNames = new String[typeNames.size()];
            ItemTypes.itemTypePaid = new boolean[typeNames.size()];
            for(int j = 0; j < typeNames.size(); j++)
            {
                ItemTypes.itemTypeNames[j] = typeNames.elementAt(j).toString();
                // Only the exact text "true" marks a type as paid.
                ItemTypes.itemTypePaid[j] = typePaid.elementAt(j).toString().equals("true");
            }

            // Player names keep their file order.
            ItemTypes.playerNames = new String[heroNames.size()];
            for(int k = 0; k < heroNames.size(); k++)
            {
                ItemTypes.playerNames[k] = heroNames.elementAt(k).toString();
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
