package unnamed;

/** A pending reward entry of a mission; not handled yet. */
public final class PendingEntry {
}
