/*
 * Singly linked list of Units chained through each unit's next field, with head as the first
 * node and count counting successful adds.
 */
package unnamed;

public final class ObjectList {
    public int count;
    public Unit head;

    /**
     * Keys -1 and -2 may repeat; a unit with any other key already present is dropped and count is
     * unchanged. The first unit always goes in, because the duplicate check only runs on a
     * non-empty list.
     */
    public final void add(Unit unit) {
        if (this.head == null) {
            this.head = unit;
        } else {
            if (unit.id != -1
                    && unit.id != -2
                    && this.findUnit(unit.id) != null) {
                return;
            }
            Unit last = this.head;
            if (last.next != null) {
                while (last.next != null) {
                    last = last.next;
                }
            }
            last.next = unit;
        }
        ++this.count;
    }

    public final Unit findUnit(int key) {
        for (Unit unit = this.head; unit != null; unit = unit.next) {
            if (unit.id == key) {
                return unit;
            }
        }
        return null;
    }

    public final Unit get(int key) {
        return this.findUnit(key);
    }

    /**
     * Cuts every next link; when count is 0 it returns early, even if head is set.
     */
    public final void clear() {
        if (this.count == 0) {
            return;
        }
        if (this.head == null) {
            return;
        }
        Unit next;
        for (Unit curr = this.head; curr != null; curr = next) {
            next = curr.next;
            curr.next = null;
        }
        this.head.next = null;
        this.head = null;
        this.count = 0;
    }
}
