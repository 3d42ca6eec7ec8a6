/*
 * Keeps every GameObject added in events and, after each add or remove, rebuilds four per-kind
 * views from scratch. Within one kind, objects sharing a key collapse into one PendingMessage
 * whose count grows with each duplicate. Each view is ordered by descending priority, with ties in
 * ascending order. allGroups merges the kind 1 and kind 3 entries into one list with the same
 * ordering.
 */
package unnamed;

import java.util.Vector;

public final class ActorQueue {
    public Vector events = new Vector();
    public Vector groupOne = new Vector();
    public Vector groupZero = new Vector();
    private Vector groupThree = new Vector();
    public Vector groupTwo = new Vector();
    public Vector allGroups = new Vector();

    /**
     * Every add triggers a full rebuild, so the cost grows with the number of events.
     */
    public final void add(GameObject msg) {
        this.events.addElement(msg);
        this.regroup();
    }

    /**
     * Removes only the first event whose key equals msg.key, whatever its kind. If no key matches,
     * i ends at events.size() and removeElementAt throws ArrayIndexOutOfBoundsException.
     */
    public final void remove(GameObject msg) {
        int i;
        for (i = 0; i < this.events.size(); i++) {
            GameObject m =
                    (GameObject) this.events.elementAt(i);
            if (m.key.equals(msg.key)) {
                break;
            }
        }
        this.events.removeElementAt(i);
        this.regroup();
    }

    /**
     * The views are emptied first so that counts reflect only the current events. A kind outside 0
     * to 3 stays in events but appears in no view.
     */
    private void regroup() {
        this.groupThree.removeAllElements();
        this.groupTwo.removeAllElements();
        this.groupOne.removeAllElements();
        this.allGroups.removeAllElements();
        this.groupZero.removeAllElements();
        for (int i = 0; i < this.events.size(); i++) {
            GameObject msg =
                    (GameObject) this.events.elementAt(i);
            // Duplicates are found by key within the same kind only. The first object seen for a
            // key becomes the entry's message, so its priority and order decide the entry's
            // position.
            if (msg.kind == 3) {
                boolean found = false;
                for (int j = 0; j < this.groupThree.size(); j++) {
                    PendingMessage pm =
                            (PendingMessage) this.groupThree.elementAt(j);
                    if (pm.message.key.equals(msg.key)) {
                        pm.count++;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    PendingMessage newPm =
                            new PendingMessage(msg);
                    insertSorted(this.groupThree, newPm);
                    insertSorted(this.allGroups, newPm);
                }
            } else if (msg.kind == 2) {
                boolean found = false;
                for (int j = 0; j < this.groupTwo.size(); j++) {
                    PendingMessage pm =
                            (PendingMessage) this.groupTwo.elementAt(j);
                    if (pm.message.key.equals(msg.key)) {
                        pm.count++;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    PendingMessage newPm =
                            new PendingMessage(msg);
                    insertSorted(this.groupTwo, newPm);
                }
            } else if (msg.kind == 1) {
                boolean found = false;
                for (int j = 0; j < this.groupOne.size(); j++) {
                    PendingMessage pm =
                            (PendingMessage) this.groupOne.elementAt(j);
                    if (pm.message.key.equals(msg.key)) {
                        pm.count++;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    PendingMessage newPm =
                            new PendingMessage(msg);
                    insertSorted(this.groupOne, newPm);
                    insertSorted(this.allGroups, newPm);
                }
            } else if (msg.kind == 0) {
                boolean found = false;
                for (int j = 0; j < this.groupZero.size(); j++) {
                    PendingMessage pm =
                            (PendingMessage) this.groupZero.elementAt(j);
                    if (pm.message.key.equals(msg.key)) {
                        pm.count++;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    PendingMessage pm =
                            new PendingMessage(msg);
                    insertSorted(this.groupZero, pm);
                }
            }
        }
    }

    /**
     * Inserts before the first entry that has a lower priority, or the same priority with an order
     * at least as large. Example: with priorities [5, 3], a new priority 4 lands at index 1. With
     * [(5, order 2)], a new (5, order 1) goes to index 0.
     */
    private static void insertSorted(Vector v, PendingMessage pm) {
        int i;
        for (i = 0; i < v.size(); i++) {
            PendingMessage other =
                    (PendingMessage) v.elementAt(i);
            if ((other.message.priority < pm.message.priority)
                    || ((other.message.priority == pm.message.priority)
                    && (other.message.order >= pm.message.order))) break;
        }
        v.insertElementAt(pm, i);
    }

    /**
     * Keeps kind 1 entries whose lane equals lane and whose side equals side or is 3, which
     * matches any side. The view's priority order is kept.
     */
    public final Vector collectMatches(int side, int lane) {
        Vector vector = new Vector();
        for (int i = 0; i < this.groupOne.size(); i++) {
            PendingMessage pm =
                    (PendingMessage) this.groupOne.elementAt(i);
            if (pm.message.side != side
                    && pm.message.side != 3) {
                continue;
            }
            if (pm.message.lane == lane) {
                vector.addElement(pm);
            }
        }
        return vector;
    }
}
