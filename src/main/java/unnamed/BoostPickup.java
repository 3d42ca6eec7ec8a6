package unnamed;

/** A cut-scene event that reads only its step and does nothing. */
public final class BoostPickup extends Loadable {
    public final void apply() {
    }
}
