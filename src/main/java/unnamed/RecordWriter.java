/*
 * Builds data in an in-memory DataOutputStream for a named RMS record store and reads back that
 * store's first record. The constructor opens the store, creating it if needed, closes it again
 * and ignores failure; the write methods swallow IOException, so callers get no error signal.
 * storeName is static, so the most recently constructed writer's name applies everywhere,
 * including SaveManager.save.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordWriter
{

    public RecordWriter(String s)
    {
        recordStore = null;
        // storeName is static: a new writer replaces the name that every other instance and
        // RecordWriter.storeName use.
        storeName = s;
        try
        {
            recordStore = RecordStore.openRecordStore(storeName, true);
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
        }
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
    }

    public final void writeInt(int i)
    {
        try
        {
            out.writeInt(i);
            return;
        }
        catch (IOException exception)
        {
            return;
        }
    }

    public final void writeBoolean(boolean flag)
    {
        try
        {
            out.writeBoolean(flag);
            return;
        }
        catch (IOException exception)
        {
            return;
        }
    }

    public final void writeString(String s)
    {
        try
        {
            out.writeUTF(s);
            return;
        }
        catch (IOException exception)
        {
            return;
        }
    }

    /**
     * The store is reopened and record 1 read; the result is null when the store or record is
     * missing or any step fails.
     */
    public final byte[] readRecord()
    {
        byte abyte0[] = null;
        try
        {
            recordStore = RecordStore.openRecordStore(storeName, true);
            abyte0 = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        }
        catch (Exception exception)
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch (Exception exception1)
            {
            }
        }
        return abyte0;
    }

    DataOutputStream out;
    ByteArrayOutputStream buffer;
    RecordStore recordStore;
    static String storeName;
}
