/*
 * A SoundEvent with display time 10000 that copies the given vectors into arrays. Label elements
 * must be Strings and value elements Integers, or copyInto throws ArrayStoreException.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RewardPanel
        extends SoundEvent {
    private Integer[] values;
    private String[] labels;

    public RewardPanel(Vector labelList, Vector valueList, int option, boolean flag) {
        this.setDisplayTime(10000);
        this.visible = true;
        this.labels = new String[labelList.size()];
        labelList.copyInto(this.labels);
        this.values = new Integer[valueList.size()];
        valueList.copyInto(this.values);
    }

    /** Draws the rewards, one "name x count" line each, on a panel centred on the screen. */
    public final void drawText(Graphics g) {
        int width = (GameData.screenWidth >> 2) * 3;
        int x = GameData.screenWidth - width >> 1;
        int y = GameData.screenHeight - labels.length * GameData.smallFontHeight >> 1;
        UiRenderer.drawSmallGridPanelClipped(g, x - 5, y - 5, width + 10, GameData.smallFontHeight * labels.length + 10);
        g.setColor(ColorCodes.colorValues[0]);
        for (int i = 0; i < labels.length; i++) {
            g.drawString(labels[i] + " x " + values[i], x, y + i * GameData.smallFontHeight, 20);
        }
    }
}
