/*
 * Checks that Play.newGame ends on the play state's first map, maphgw_1.map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import harness.InGame;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InGame.class)
public class StartTest {
    @Test
    public void newGameReachesTheFirstMap() {
        Play.newGame();
        assertEquals("maphgw_1.map", GameCanvas.instance.playState.world.mapName);
    }
}
