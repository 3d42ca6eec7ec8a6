/*
 * Keeps every GameObject added in allItems and, after each add or remove, rebuilds four per-kind
 * views from scratch. Within one kind, objects sharing a name collapse into one PendingMessage
 * whose count grows with each duplicate. Each view is ordered by descending priority, with ties in
 * ascending order. allGroups merges the kind 1 and kind 3 entries into one list with the same
 * ordering.
 */
package unnamed;

import java.util.Vector;

public final class ItemBag {
    public Vector allItems = new Vector();
    public Vector groupOne = new Vector();
    public Vector groupZero = new Vector();
    private Vector groupThree = new Vector();
    public Vector groupTwo = new Vector();
    public Vector allGroups = new Vector();
    public Vector items = allItems;
    public Vector equipment = allGroups;
    public Vector potions = groupZero, itemSlots = groupZero;
    public Vector throwables = groupTwo, specialSlots = groupTwo;

    public final void addItem(GameObject o) {
        add(o);
    }

    public final void removeItem(GameObject o) {
        remove(o);
    }

    public final Vector forSlot(int hero, int slot) {
        return collectMatches(hero, slot);
    }

    /**
     * Every add triggers a full rebuild, so the cost grows with the number of items.
     */
    public final void add(GameObject item) {
        this.allItems.addElement(item);
        this.regroup();
    }

    /**
     * Removes only the first item whose name equals item.name, whatever its kind. If no name matches,
     * i ends at allItems.size() and removeElementAt throws ArrayIndexOutOfBoundsException.
     */
    public final void remove(GameObject item) {
        int i;
        for (i = 0; i < this.allItems.size(); i++) {
            GameObject m =
                    (GameObject) this.allItems.elementAt(i);
            if (m.name.equals(item.name)) {
                break;
            }
        }
        this.allItems.removeElementAt(i);
        this.regroup();
    }

    /**
     * The views are emptied first so that counts reflect only the current items. A kind outside 0
     * to 3 stays in allItems but appears in no view.
     */
    private void regroup() {
        this.groupThree.removeAllElements();
        this.groupTwo.removeAllElements();
        this.groupOne.removeAllElements();
        this.allGroups.removeAllElements();
        this.groupZero.removeAllElements();
        for (int i = 0; i < this.allItems.size(); i++) {
            GameObject msg =
                    (GameObject) this.allItems.elementAt(i);
            // Duplicates are found by name within the same kind only. The first object seen for a
            // name becomes the entry's object, so its priority and id decide the entry's
            // position.
            if (msg.kind == 3) {
                boolean found = false;
                for (int j = 0; j < this.groupThree.size(); j++) {
                    PendingMessage pm =
                            (PendingMessage) this.groupThree.elementAt(j);
                    if (pm.object.name.equals(msg.name)) {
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
                    if (pm.object.name.equals(msg.name)) {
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
                    if (pm.object.name.equals(msg.name)) {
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
                    if (pm.object.name.equals(msg.name)) {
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
     * Inserts before the first entry that has a lower priority, or the same priority with an id
     * at least as large. Example: with priorities [5, 3], a new priority 4 lands at index 1. With
     * [(5, id 2)], a new (5, id 1) goes to index 0.
     */
    private static void insertSorted(Vector v, PendingMessage pm) {
        int i;
        for (i = 0; i < v.size(); i++) {
            PendingMessage other =
                    (PendingMessage) v.elementAt(i);
            if ((other.object.priority < pm.object.priority)
                    || ((other.object.priority == pm.object.priority)
                    && (other.object.id >= pm.object.id))) break;
        }
        v.insertElementAt(pm, i);
    }

    /**
     * Keeps kind 1 entries whose slot is the given slot and whose owner equals hero or is 3, which
     * matches any hero. The view's priority order is kept.
     */
    public final Vector collectMatches(int hero, int slot) {
        Vector vector = new Vector();
        for (int i = 0; i < this.groupOne.size(); i++) {
            PendingMessage pm =
                    (PendingMessage) this.groupOne.elementAt(i);
            if (pm.object.owner != hero
                    && pm.object.owner != 3) {
                continue;
            }
            if (pm.object.slot == slot) {
                vector.addElement(pm);
            }
        }
        return vector;
    }
}
