/*
 * Holds the state of a running script. Operand arrays and string arrays are indexed by
 * currentBlock, labels map names to blocks, and variables are named Selectors split into constants
 * and a scoped list of locals. Operand values at or above VAR_OFFSET address variables rather than
 * literals. pushLocals and popLocals must be called in pairs so that each scope restores the
 * enclosing locals.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class Script {
    public long startTime;
    public String[][] strings;
    public Vector constants = new Vector();
    public Vector locals = new Vector();
    private Stack scopeStack = new Stack();
    public short[] codes;
    public int[][] operands;
    public Hashtable labels = new Hashtable();
    public int ticks;
    public int currentBlock;
    public boolean done;
    public boolean halted;
    public boolean repeatable;
    public boolean visible;
    private static int VAR_OFFSET = 1048576;

    public Unit owner;

    public Script(Unit unit) {
        this.owner = unit;
    }

    /**
     * Falls back to block 0 when no label named main exists.
     */
    public final void jumpToMain() {
        Label label = (Label) this.labels.get("main");
        if (label == null) {
            this.currentBlock = 0;
            return;
        }
        this.currentBlock = label.index;
    }

    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("参数：");
        for (int j = 0; j < this.operands[this.currentBlock].length; j++) {
            stringBuffer.append(this.operands[this.currentBlock][j]);
            stringBuffer.append(" ");
        }
        for (int j = 0; j < this.strings[this.currentBlock].length; j++) {
            stringBuffer.append("\"");
            stringBuffer.append(this.strings[this.currentBlock][j]);
            stringBuffer.append("\"");
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }

    /** Operands at or above VAR_OFFSET refer to constants first, then locals. */
    public final int resolveValue(int idx) {
        int operand = this.operands[this.currentBlock][idx];
        // Example: with 3 constants, operand VAR_OFFSET+1 reads constant 1 and VAR_OFFSET+4 reads
        // local 1. Values below VAR_OFFSET, negatives included, are returned as literals.
        if (operand >= VAR_OFFSET) {
            if (operand - VAR_OFFSET < this.constants.size()) {
                return ((Selector) this.constants.elementAt(operand - VAR_OFFSET)).getValue();
            }
            return ((Selector) this.locals.elementAt(operand - VAR_OFFSET - this.constants.size())).getValue();
        }
        return operand;
    }

    /**
     * Reads operand 0 of the current block; idx does not change the result. Any nonzero value
     * counts as true.
     */
    public final boolean hasExtra(int idx) {
        int operand = this.operands[this.currentBlock][0];
        if (operand != 0) {
            return true;
        }
        return false;
    }

    public final String getString(int idx) {
        return this.strings[this.currentBlock][idx];
    }

    /**
     * Searches only the current locals, not constants or outer scopes saved by pushLocals. The
     * first name match wins, and the result is null if none matches.
     */
    public final Selector findVariable(String name) {
        for (int j = 0; j < this.locals.size(); j++) {
            Selector selector = (Selector) this.locals.elementAt(j);
            if (selector.name.equals(name)) {
                return selector;
            }
        }
        return null;
    }

    public final void pushLocals() {
        this.scopeStack.addElement(this.locals);
        this.locals = new Vector();
    }

    /**
     * Clears the current scope's vector before restoring the saved one. A pop with no matching
     * push throws EmptyStackException from Stack.pop.
     */
    public final void popLocals() {
        this.locals.removeAllElements();
        this.locals = (Vector) this.scopeStack.pop();
    }
}
