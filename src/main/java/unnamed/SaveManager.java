/*
 * Saves game state to a slot. It writes values in a fixed order into a RecordWriter buffer for the
 * store named savePrefix plus the slot number, then stores that buffer as record 1 of the store.
 * The write order defines the save format, so any reader must consume fields in exactly this
 * order. Registered Screen2 listeners append their own data through writeState after the built-in
 * fields. Finally, once the record is stored, the slot's label and time are recorded in GameData.
 */
package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SaveManager
{

    public SaveManager(GameCanvas gamecanvas)
    {
        // The canvas argument is not kept; listeners starts empty and is filled elsewhere.
        listeners = new Vector();
    }

    public final void save(int slot)
    {
        // Constructing the writer sets the static RecordWriter.storeName that the record write
        // below reopens.
        RecordWriter recordwriter = new RecordWriter((new StringBuffer()).append(GameData.savePrefix).append(slot).toString());
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        Calendar calendar = Calendar.getInstance(timeZone);
        // The label is month-date followed by the time at a fixed GMT+8 offset; MONTH is
        // zero-based, hence + 1. For example, March 5 at 14:07 gives "3-5 2:07", because timestamp
        // uses the 12-hour field.
        String label = (new StringBuffer()).append(calendar.get(Calendar.MONTH) + 1).append("-")
                .append(calendar.get(Calendar.DATE)).append(" ").append(timestamp()).toString();
        recordwriter.writeString(label);
        // The time alone is stored as a second string from a fresh calendar read.
        String time = timestamp();
        recordwriter.writeString(time);
        for(int k = 0; k < GameData.inParty.length; k++)
        {
            recordwriter.writeInt(GameData.inParty[k]);
        }

        // The item count comes first so a reader knows how many (kind, id) pairs follow.
        recordwriter.writeInt(GameData.itemBag.items.size());
        for(int j1 = 0; j1 < GameData.itemBag.items.size(); j1++)
        {
            GameObject gameobject = (GameObject)GameData.itemBag.items.elementAt(j1);
            recordwriter.writeInt(gameobject.kind);
            recordwriter.writeInt(gameobject.id);
        }

        for(int i2 = 0; i2 < GameData.equipped.length; i2++)
        {
            for(int k2 = 0; k2 < GameData.equipped[i2].length; k2++)
            {
                // An empty formation slot is saved as -1, so every row keeps its full length.
                if(GameData.equipped[i2][k2] != null)
                {
                    recordwriter.writeInt(GameData.equipped[i2][k2].id);
                    continue;
                }
                recordwriter.writeInt(-1);
            }

        }

        for(int j3 = 0; j3 < GameData.heroes.length; j3++)
        {
            // Each hero takes five ints: level, hp, mp, rage, exp.
            recordwriter.writeInt(GameData.heroes[j3].level);
            recordwriter.writeInt(GameData.heroes[j3].hp);
            recordwriter.writeInt(GameData.heroes[j3].mp);
            recordwriter.writeInt(GameData.heroes[j3].rage);
            recordwriter.writeInt(GameData.heroes[j3].exp);
        }

        recordwriter.writeInt(HeroStats.limit);
        for(int k3 = 0; k3 < GameData.achieved.length; k3++)
        {
            for(int l3 = 0; l3 < GameData.achieved[k3].length; l3++)
            {
                recordwriter.writeBoolean(GameData.achieved[k3][l3]);
            }

        }

        recordwriter.writeInt(GameData.battleCount);
        recordwriter.writeInt(GameData.money);
        for(int i4 = 0; i4 < GameData.missions.length; i4++)
        {
            recordwriter.writeInt(GameData.missions[i4].state);
        }

        // The variable count is followed by one (name, value) pair per entry, in enumeration order.
        recordwriter.writeInt(GameData.variables.size());
        Enumeration enumeration = GameData.variables.elements();
        while(enumeration.hasMoreElements()) 
        {
            Selector selector = (Selector)enumeration.nextElement();
            recordwriter.writeString(selector.name);
            recordwriter.writeInt(selector.getValue());
        }
        for(int j4 = 0; j4 < GameData.chests.length; j4++)
        {
            recordwriter.writeBoolean(GameData.chests[j4].opened);
        }

        // Listeners write in registration order, after all fixed fields.
        for(int k4 = 0; k4 < listeners.size(); k4++)
        {
            Screen2 screen = (Screen2)listeners.elementAt(k4);
            screen.writeState(recordwriter);
        }

        // write the collected data as the first record of the store
        try
        {
            recordwriter.out.flush();
            byte byte0[] = recordwriter.buffer.toByteArray();
            recordwriter.recordStore = RecordStore.openRecordStore(RecordWriter.storeName, true);
            // A store that already has records gets record 1 overwritten; an empty store gets its
            // first record, which RMS numbers 1.
            if(recordwriter.recordStore.getNumRecords() > 0)
            {
                recordwriter.recordStore.setRecord(1, byte0, 0, byte0.length);
            }
            else {
                recordwriter.recordStore.addRecord(byte0, 0, byte0.length);
            }
            recordwriter.recordStore.closeRecordStore();
            // Clearing the buffer keeps a later use of this writer from carrying over these bytes.
            recordwriter.buffer.reset();
        }
        catch (Exception exception)
        {
            // A failed write closes the store and leaves the slot as it was.
            try
            {
                recordwriter.recordStore.closeRecordStore();
            }
            catch (Exception exception1)
            {
            }
            return;
        }
        // The slot metadata is set only once the record is written.
        GameData.slotHasSave[slot] = true;
        GameData.slotNames[slot] = label;
        GameData.slotDates[slot] = time;
    }

    /**
     * Builds "H:MM" at GMT+8 with minutes padded to two digits and hours unpadded; 9:05 gives
     * "9:05" and 9:42 gives "9:42".
     */
    private static String timestamp()
    {
        TimeZone timezone = TimeZone.getTimeZone("GMT+8:00");
        Calendar calendar = Calendar.getInstance(timezone);
        String s = ":";
        int j;
        if((j = calendar.get(Calendar.MINUTE)) < 10)
        {
            s = (new StringBuffer()).append(s).append(0).toString();
        }

        String s1 = (new StringBuffer()).append(calendar.get(Calendar.HOUR)).append(s).append(j).toString();
        return s1;
    }

    public Vector listeners;
}
