/*
 * SKELETON, TO BE REPLACED: a compile-only stand-in for the script engine (the play state's
 * AutoPlayState). It holds the API its callers use and runs no script; the script helper replaces
 * this whole file.
 */
package unnamed;

import java.util.Vector;

public final class Cache {
    public static Vector entries = new Vector();

    public Cache(GameCanvas game) {
    }

    public static Script createScript(String path, Unit owner, boolean repeatable) {
        return null;
    }

    public static void runScript(Script script) {
    }

    public static Script load(String path, Unit owner, boolean repeatable) {
        return null;
    }

    public static void store(Script script) {
    }

    public static void clear() {
        entries.removeAllElements();
    }

    public static void reset() {
    }

    public final void update() {
        // the player has control only while no script runs
        GameData.shopOpen = entries.isEmpty();
    }
}
