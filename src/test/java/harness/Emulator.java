package harness;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Drives the running game through the emulator: keys, as a player presses them, and waiting. */
public final class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Emulator() {
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(InGame.midlet).getDisplayAccess();
    }

    /** Presses and releases a key, leaving the game a few frames to take it. */
    public static void press(int key) {
        hold(key, 100);
        sleep(150);
    }

    /** Holds a key down for the given time. */
    public static void hold(int key, long millis) {
        display().keyPressed(key);
        sleep(millis);
        display().keyReleased(key);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** What the display shows now. */
    public static Object current() {
        return display().getCurrent();
    }

    /** Waits until the condition holds, checking every 50 ms; false when the time runs out. */
    public static boolean waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            sleep(50);
        }
        return condition.holds();
    }

    /** Reads a field of a game object, private ones too. */
    public static Object get(Object target, String field) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A state of the running game to wait for. */
    public interface Condition {
        boolean holds();
    }
}
