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

    public final void drawText(Graphics g) {
    }
}
