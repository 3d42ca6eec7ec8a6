package unnamed;

import static org.junit.Assert.assertTrue;

import harness.Emulator;
import harness.InGame;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InGame.class)
public class StartTest {
    @Test
    public void startsToTheTitle() {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.instance != null
                    && Integer.valueOf(1).equals(Emulator.get(GameCanvas.instance, "currentStateId"));
            }
        }, 5000));
    }
}
