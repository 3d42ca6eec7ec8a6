/*
 * A map chest that reads its placement and loot table from a data stream, paints a shared sprite
 * in a closed or open frame, and when opened queues a reward panel or a message. It reuses Unit
 * for position and painting but never moves, since update is empty. Every branch of open ends the
 * current event through GameCanvas.endEvent.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TreasureChest extends Unit {
    private static String[] labels = new String[] { "宝箱", "宝箱", "宝箱" };
    private static Animation chestSprite = new Animation("/" + GameConfig.boxSpr);

    private byte kind;
    private int frame;
    private TreasureItem[] items;

    public String mapPrefix;
    public int tileX;
    public int tileY;
    public boolean trapped;
    public boolean opened;

    private int minGold;
    private int maxGold;

    public TreasureChest() {
        // An id of -2 makes Unit.loadKind skip sprite loading, so Unit's sprite stays null and
        // paint is overridden to use the shared chestSprite.
        super(-2, null, null);
    }

    public final void load(DataInputStream in) throws IOException {
        // Fields must appear in the stream in exactly this order; the item count is a signed byte,
        // so a negative value makes the array allocation throw.
        mapPrefix = in.readUTF();
        kind = in.readByte();
        tileX = in.readInt();
        tileY = in.readInt();
        trapped = in.readBoolean();
        byte itemCount = in.readByte();
        items = new TreasureItem[itemCount];
        for (int i = 0; i < itemCount; i++) {
            TreasureItem item = new TreasureItem();
            item.index = in.readInt();
            item.kind = in.readByte();
            item.rangeLow = in.readByte();
            item.rangeHigh = in.readByte();
            item.chance = in.readByte();
            items[i] = item;
        }

        minGold = in.readInt();
        maxGold = in.readInt();
    }

    public final void setOpened(boolean opened) {
        this.opened = opened;
        // Opened chests paint chestSprite frame 1, closed ones frame 0.
        if (opened) {
            frame = 1;
        } else {
            frame = 0;
        }
    }

    public final void open() {
        if (opened) {
            GameData.messageQueue.addElement(new TextBox("D箱子是开着的", 1500, true));
            GameCanvas.endEvent();
            return;
        }
        // Kind 1 changes nothing and leaves the chest closed; kind 2 rolls every item without
        // showing anything; any other kind lists each rolled item and the gold in a RewardPanel.
        if (kind != 1) {
            if (kind != 2) {
                Vector rewardNames = new Vector();
                Vector rewardCounts = new Vector();
                for (int i = 0; i < items.length; i++) {
                    String name;
                    // Only items whose pickText returns a name are listed, each shown with its
                    // rangeHigh as the count.
                    if ((name = items[i].pickText()) != null) {
                        rewardNames.addElement(name);
                        rewardCounts.addElement(new Integer(items[i].rangeHigh));
                    }
                }
                int gold;
                // A gold roll of zero is neither added to money nor listed; with minGold 0 and
                // maxGold 50 a chest may give no gold.
                if ((gold = GameUtils.nextIntInRange(minGold, maxGold)) != 0) {
                    rewardNames.addElement("金钱");
                    GameData.money += gold;
                    rewardCounts.addElement(new Integer(gold));
                }
                GameData.messageQueue.addElement(new RewardPanel(rewardNames, rewardCounts, 10000, true));
            } else {
                for (int i = 0; i < items.length; i++) {
                    items[i].pickText();
                }
            }
            setOpened(true);
        }
        GameCanvas.endEvent();
    }

    public final void update(TileMap map) {
    }

    public final void paint(Graphics g, int camX, int camY) {
        if (visible) {
            chestSprite.setFrame(frame, -1);
            chestSprite.draw(g, posX - camX, posY - camY);
        }
    }
}
