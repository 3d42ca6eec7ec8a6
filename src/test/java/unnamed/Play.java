package unnamed;

import static org.junit.Assert.assertTrue;

import harness.Emulator;

/** Plays the running game as a player does, for the tests. */
final class Play {
    private Play() {
    }

    /** The id of the current state: 1 title, 2 map, 4 system menu, 5 shop, 6 character menu, 7 cut-scene, 10 battle. */
    static int state() {
        return ((Integer) Emulator.get(GameCanvas.instance, "currentStateId")).intValue();
    }

    static void waitForState(final int id) {
        assertTrue("state " + id + " (now " + state() + ")", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.instance != null && state() == id;
            }
        }, 15000));
    }

    /** From the start to the title menu, music off. */
    static void toTitleMenu() {
        waitForState(1);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.instance.splashState.state == 15;
            }
        }, 15000));
        Emulator.press(Emulator.RIGHT_SOFT);
    }

    /** From the start through "new game" and the opening texts, until the player walks the first map. */
    static void newGame() {
        toTitleMenu();
        newGameFromTitleMenu();
    }

    /** On the title's main menu at "new game": fire (again, as a key pressed while the page comes in may be lost), then on to the map. */
    static void newGameFromTitleMenu() {
        assertTrue("the title's main menu", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return state() == 1 && GameCanvas.instance.splashState.state == 2;
            }
        }, 15000));
        for (int i = 0; i < 5 && state() == 1; i++) {
            Emulator.press(Emulator.FIRE);
            Emulator.sleep(500);
        }
        untilPlayerHasControl();
    }

    /** Presses fire through texts until the map is current and the player has control. */
    static void untilPlayerHasControl() {
        long end = System.currentTimeMillis() + 30000;
        while (!(state() == 2 && GameData.playerControl && GameCanvas.loadProgress >= 100
                && !((Boolean) Emulator.get(GameCanvas.instance, "transitionActive")).booleanValue())) {
            assertTrue("the player never got control: state " + state() + " shop " + GameData.playerControl + " load " + GameCanvas.loadProgress + " splash " + GameCanvas.instance.splashState.state, System.currentTimeMillis() < end);
            Emulator.sleep(300);
            if (state() == 2 && !GameData.playerControl) {
                Emulator.press(Emulator.FIRE);
            }
        }
    }

    /** The text of the message box on screen (queueMessage), or null when none shows. */
    static String message() {
        Object box = GameData.currentMessage;
        if (!GameData.messageShowing || box == null) {
            return null;
        }
        try {
            java.lang.reflect.Field f = SoundEvent.class.getDeclaredField("lines");
            f.setAccessible(true);
            String[] lines = (String[]) f.get(box);
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                text.append(lines[i]);
            }
            return text.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the dialogue box (a script's or a cut-scene's text) and returns its text; "" when none shows. */
    static String dialogue(long millis) {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameData.dialogShowing;
            }
        }, millis);
        StringBuffer line = new StringBuffer();
        for (int i = 0; GameData.dialogShowing && i < GameData.dialogLines.length; i++) {
            line.append(GameData.dialogLines[i]);
        }
        return line.toString();
    }

    /** Waits until the message box shows this text. */
    static void waitForMessage(final String text) {
        assertTrue("message " + text + " (shows " + message() + ")", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return text.equals(message());
            }
        }, 3000));
    }

    /** How many of the named item the bag holds. */
    static int count(String name) {
        int n = 0;
        for (int i = 0; i < GameData.itemBag.items.size(); i++) {
            if (((GameObject) GameData.itemBag.items.elementAt(i)).name.equals(name)) {
                n++;
            }
        }
        return n;
    }

    /** A phone without saved games: the three save stores deleted, the slots listed as the game lists empty ones. */
    static void emptySaveSlots() {
        for (int i = 0; i < 3; i++) {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(GameData.savePrefix + i);
            } catch (Exception e) {
                // there was none
            }
            GameData.slotHasSave[i] = false;
            GameData.slotNames[i] = "无记录";
        }
    }

    /**
     * Presses the key that switches the music, then waits while the game makes or drops the player (making
     * one takes long without a sound device, and a key pressed meanwhile is lost).
     */
    static void toggleMusic(int key) {
        Emulator.press(key);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return (GameCanvas.instance.musicPlayer != null) == GameData.soundOn;
            }
        }, 10000);
        Emulator.sleep(100);
    }

    /**
     * Draws the current screen off screen, as the game paints it, and returns the picture. The game only
     * logs a screen that throws while drawing (every frame, and the player sees it broken); here it fails
     * the test.
     */
    static javax.microedition.lcdui.Image draw() {
        Screen2 screen = (Screen2) Emulator.get(GameCanvas.instance, "currentState");
        javax.microedition.lcdui.Image picture = javax.microedition.lcdui.Image.createImage(240, 320);
        screen.render(picture.getGraphics());
        return picture;
    }

    /** The colour (0xRRGGBB) of one pixel of a picture. */
    static int pixel(javax.microedition.lcdui.Image picture, int x, int y) {
        int[] rgb = new int[1];
        picture.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
