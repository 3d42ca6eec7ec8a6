package unnamed;

/** An inclusive range of scene steps. */
public final class StepRange {
    public int start;
    public int end;

    public StepRange() {
    }

    public StepRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
