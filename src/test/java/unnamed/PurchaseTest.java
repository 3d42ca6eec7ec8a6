package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cat.platform.j2me.MainLet;
import harness.Emulator;
import harness.InGame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The SMS offer screen (OrderCanvas). Here no SMS transport exists, so every order fails and grants
 * nothing; the paid path uses the tests' own transport, org.microemu.cldc.sms.Connection. The record
 * stores start empty in each test JVM, as on a first install.
 */
@RunWith(InGame.class)
public class PurchaseTest {
    private static boolean started;

    @Before
    public void onTheMap() throws Exception {
        paid(false);
        if (!started) {
            started = true;
            Play.newGame();
        } else if (Play.state() == 1) {
            Play.newGameFromTitleMenu();
        }
        for (int i = 0; i < 3 && Play.state() == 4; i++) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        Play.waitForState(2);
    }

    /** Switches the tests' SMS transport, as the system class loader (which MicroEmulator's Connector uses) holds it. */
    private static void paid(boolean on) throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("org.microemu.cldc.sms.Connection").getField("paid")
            .setBoolean(null, on);
    }

    private static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getNumRecords() == 0 ? new byte[0] : rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** The unlock flag i as saved in the record store "lj". */
    private static boolean saved(int i) throws Exception {
        byte[] flags = record("lj");
        return flags.length > i && flags[i] == 1;
    }

    /** The product's entry in "SMS_DATA": sent and total. */
    private static String sms(int product) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record("SMS_DATA")));
        while (in.available() > 0) {
            int id = in.readInt();
            int sent = in.readInt();
            int total = in.readInt();
            if (id == product) {
                return sent + " of " + total;
            }
        }
        return "none";
    }

    /** From the map, the system menu's mall, the offer of the given product (2 suit ... 5 experience). */
    private static void mall(int product) {
        Emulator.press(Emulator.LEFT_SOFT);
        Play.waitForState(4);
        Emulator.press(Emulator.FIRE);
        Object menu = Emulator.get(GameCanvas.instance, "optionsState");
        for (int i = 0; i < 4 && ((Integer) Emulator.get(menu, "actionIndex")).intValue() != product - 2; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.LEFT_SOFT); // the menu takes fire or the left soft key
    }

    /** Waits for the order screen's page (2 offer, 3 done, 4 unpaid, 5 resume, 7 failed); 0 = closed. */
    private static void page(int state) {
        page(state, -1);
    }

    /** Waits for the offer page after the given number of messages were sent. */
    private static void page(final int state, final int sent) {
        assertTrue("order page " + state, Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Object shown = Emulator.current();
                if (state == 0) {
                    return shown == MainLet.instance.canvas && !((Boolean) Emulator.get(GameCanvas.instance, "adOpen")).booleanValue();
                }
                return shown instanceof OrderCanvas && ((Byte) Emulator.get(shown, "state")).intValue() == state
                    && (sent < 0 || SmsSender.failCount == sent);
            }
        }, 15000));
    }

    /** On the offer page: "下页" until the last page, then "点播". */
    private static void send() {
        while (((Boolean) Emulator.get(Emulator.current(), "isnextpage")).booleanValue()) {
            Emulator.press(Emulator.LEFT_SOFT);
        }
        Emulator.press(Emulator.LEFT_SOFT);
    }

    private static void key(int key, int nextPage) {
        Emulator.press(key);
        page(nextPage);
    }

    @Test
    public void failedOrderGrantsNothing() throws Exception {
        byte[] flags = record("lj");
        String bag = GameData.itemBag.items.toString();
        int money = GameData.money;
        mall(4);
        page(2);
        Emulator.sleep(300);
        assertNull("the key that chose the offer sends nothing", Emulator.get(Emulator.current(), "sender"));
        send();
        page(7);
        assertTrue(((String) Emulator.get(Emulator.current(), "message")).startsWith("信息发送失败"));
        key(Emulator.LEFT_SOFT, 2);  // 确定
        key(Emulator.RIGHT_SOFT, 4); // 返回
        key(Emulator.LEFT_SOFT, 0);  // 退出
        assertEquals(0, OrderCanvas.resultLevel);
        assertEquals(money, GameData.money);
        assertEquals(bag, GameData.itemBag.items.toString());
        assertArrayEquals(flags, record("lj"));
        assertEquals("none", sms(4));
        assertFalse("the game goes on, not paused", ((Boolean) Emulator.get(GameCanvas.instance, "paused")).booleanValue());
        assertEquals(4, Play.state());
    }

    @Test
    public void failedGenuineCopyCheckReturnsToTheTitle() throws Exception {
        byte[] flags = record("lj");
        java.lang.reflect.Field image = BattleScene.class.getDeclaredField("storyImage");
        image.setAccessible(true);
        // showStory shows the story before it loads its picture: a frame drawn in between needs one already.
        image.set(GameCanvas.instance.playState, GameUtils.loadImage("/story1.png"));
        GameCanvas.instance.playState.showStory("story1");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ((Integer) Emulator.get(GameCanvas.instance.playState, "storyTimer")).intValue() > 80;
            }
        }, 10000));
        Emulator.press(Emulator.RIGHT_SOFT); // 跳过
        page(2);
        assertEquals(AdData.prompts[0], Emulator.get(Emulator.current(), "protectName"));
        key(Emulator.RIGHT_SOFT, 4);
        key(Emulator.LEFT_SOFT, 0);
        Play.waitForState(1);
        assertEquals("the title's main menu", 2, GameCanvas.instance.splashState.state);
        assertFalse(GameCanvas.instance.unlockFlags[0]);
        assertArrayEquals(flags, record("lj"));
    }

    @Test
    public void paidSuitIsGrantedAndSaved() throws Exception {
        int bag = GameData.itemBag.items.size();
        paid(true);
        mall(2);
        page(2);
        send();
        page(2, 1); // one of two sent
        key(Emulator.LEFT_SOFT, 3);
        key(Emulator.LEFT_SOFT, 0);
        assertEquals("sms://" + AdData.servicePhone + " " + AdData.serviceCode,
            ClassLoader.getSystemClassLoader().loadClass("org.microemu.cldc.sms.Connection").getField("last").get(null));
        assertEquals(2, OrderCanvas.resultLevel);
        assertEquals(bag + 15, GameData.itemBag.items.size());
        assertTrue(GameData.itemBag.items.contains(GameData.equipmentItems[31]));
        assertTrue(GameCanvas.instance.unlockFlags[2]);
        assertTrue(saved(2));
        assertEquals("2 of 2", sms(2));
        DataInputStream slot3 = new DataInputStream(new ByteArrayInputStream(record("rpg_2")));
        slot3.readUTF();
        slot3.readUTF();
        for (int i = 0; i < GameData.inParty.length; i++) {
            slot3.readInt();
        }
        assertEquals("saved to slot 3 with the suit", bag + 15, slot3.readInt());
    }

    @Test
    public void unfinishedOrderResumes() throws Exception {
        paid(true);
        mall(3);
        page(2);
        send();
        page(2, 1); // one of two sent
        paid(false);
        send();
        page(7);
        key(Emulator.LEFT_SOFT, 2);
        key(Emulator.RIGHT_SOFT, 4);
        key(Emulator.LEFT_SOFT, 0);
        assertEquals("one sent, then quit", 1, OrderCanvas.resultLevel);
        assertFalse(GameCanvas.instance.unlockFlags[3]);
        assertEquals("1 of 2", sms(3));
        Emulator.press(Emulator.FIRE); // the same offer again
        page(5);
        assertTrue(((String) Emulator.get(Emulator.current(), "message")).startsWith("您上次还欠发 <" + AdData.prompts[3] + "> 短信1条"));
        key(Emulator.LEFT_SOFT, 2);
        paid(true);
        send();
        page(3);
        key(Emulator.LEFT_SOFT, 0);
        assertEquals("resumed order paid", 5, OrderCanvas.resultLevel);
        assertTrue(GameCanvas.instance.unlockFlags[3]);
        assertTrue(saved(3));
        assertEquals("2 of 2", sms(3));
    }
}
