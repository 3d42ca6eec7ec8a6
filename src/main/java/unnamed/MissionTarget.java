package unnamed;

/** What a mission asks for. */
public final class MissionTarget {
    public TripleInt[] cards;
    public SkipBlock[] units;
}
