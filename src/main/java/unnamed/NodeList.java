/*
 * Singly linked list of Units chained through each unit's leader field, with head as the first
 * node and size counting successful appends.
 */
package unnamed;

public final class NodeList {
    public int size;
    public Unit head;

    /**
     * Keys -1 and -2 may repeat; a unit with any other key already present is dropped and size is
     * unchanged. The first unit always goes in, because the duplicate check only runs on a
     * non-empty list.
     */
    public final void append(Unit unit) {
        if (this.head == null) {
            this.head = unit;
        } else {
            if (unit.key != -1
                    && unit.key != -2
                    && this.findByKey(unit.key) != null) {
                return;
            }
            Unit last = this.head;
            if (last.leader != null) {
                while (last.leader != null) {
                    last = last.leader;
                }
            }
            last.leader = unit;
        }
        ++this.size;
    }

    public final Unit findByKey(int key) {
        for (Unit unit = this.head; unit != null; unit = unit.leader) {
            if (unit.key == key) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Cuts every leader link; when size is 0 it returns early, even if head is set.
     */
    public final void clear() {
        if (this.size == 0) {
            return;
        }
        if (this.head == null) {
            return;
        }
        Unit next;
        for (Unit curr = this.head; curr != null; curr = next) {
            next = curr.leader;
            curr.leader = null;
        }
        this.head.leader = null;
        this.head = null;
        this.size = 0;
    }
}
