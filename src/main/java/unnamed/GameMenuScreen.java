/*
 * Draws and runs the in-game system menu over the play screen. In state 0 a six-entry list is
 * shown and moved through with menuIndex. Confirming sets state 1, and update and render then
 * switch on menuIndex to run one sub-page: four actions passed to game.showAd, three save slots,
 * three load slots, a sound toggle, paged help text, or a prompt that stops play. start must run
 * before render, because it loads the images and builds the help pages that render draws; stop
 * drops the images. handlePointer turns taps into the key codes that update tests.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen
    implements Screen2
{
    private String menuItems[] = {
        "\u6E38\u620F\u5546\u57CE", "\u4FDD\u5B58\u6E38\u620F", "\u8BFB\u53D6\u6E38\u620F", "\u6E38\u620F\u8BBE\u7F6E", "\u6E38\u620F\u5E2E\u52A9", "\u9000\u51FA\u6E38\u620F"
    };
    /**
     * Selected top-level entry, 0 to 5; once state is 1 it also picks the sub-page that update and
     * render run.
     */
    private int menuIndex;
    /**
     * 0 while the top-level list is shown, 1 while the sub-page for menuIndex is open; start sets
     * it back to 0.
     */
    private int state;
    private Image bannerImage;
    private Image arrowImage;
    private Image pointerImage;
    /**
     * Word-wrapped help lines, shared by every instance because the field is static; each start
     * rebuilds it.
     */
    private static String helpLines[];
    /**
     * Left inset of help lines; the wrap width takes it off twice, so the 152-pixel panel leaves
     * 102 pixels of text.
     */
    private static int textMargin = 25;
    /**
     * Gap above the help header; doubled, it is also the vertical space left out when counting
     * lines per page.
     */
    private static int padding = 10;
    /**
     * Zero-based help page; it is reset to 0 whenever a top-level entry is confirmed.
     */
    private int helpPage;
    private static int helpPageCount = 0;
    /**
     * Used only by the save page: true while the overwrite prompt for an occupied slot is shown.
     */
    private boolean confirmOpen;
    /**
     * Outer window as x, y, width, height; the banner pieces and the two bottom arrow cells are
     * placed relative to it.
     */
    private int windowRect[] = {
        22, 48, 200, 254
    };
    private int titlePos[] = {
        144, 27
    };
    private int panelRect[] = {
        46, 66, 152, 198
    };
    private int titleRect[] = {
        52, 74, 138, 22
    };
    /**
     * Six x, y, width, height rectangles, one per top-level entry and 25 pixels apart; the
     * purchase page reuses the first four.
     */
    private int menuButtons[][] = {
        {
            54, 87, 136, 24
        }, {
            54, 112, 136, 24
        }, {
            54, 137, 136, 24
        }, {
            54, 162, 136, 24
        }, {
            54, 187, 136, 24
        }, {
            54, 212, 136, 24
        }
    };
    /**
     * Three slot rectangles for the save and load pages; the sound page reuses the middle one as
     * the frame for its toggle.
     */
    private int slotButtons[][] = {
        {
            54, 103, 132, 33
        }, {
            54, 153, 132, 33
        }, {
            54, 203, 132, 33
        }
    };
    /**
     * Slot cursor from 0 to 2, shared by the save and load pages, so the selection carries over
     * between them.
     */
    private int slotIndex;
    private String subLabels[] = {
        "\u8D2D\u4E70\u5957\u88C5", "\u6218\u6597\u514D\u75AB", "\u8D2D\u4E70\u91D1\u94B1", "\u8D2D\u4E70\u7ECF\u9A8C"
    };
    /**
     * Cursor over subLabels, 0 to 3; update passes actionIndex + 2 to game.showAd, which gives the
     * codes 2 to 5.
     */
    private int actionIndex;
    /**
     * Tap regions. The first two contain the points where render draws the two bottom arrow cells
     * (the left cell at 27, 275 and the right at 173, 275); the last two are checked only on the
     * leave prompt.
     */
    private int hitAreas[][] = {
        {
            25, 274, 72, 299
        }, {
            172, 275, 218, 298
        }, {
            74, 182, 98, 212
        }, {
            142, 182, 166, 212
        }
    };
    /**
     * Tap regions for the two answers of the save-overwrite prompt, checked only while confirmOpen
     * is true.
     */
    private int confirmHitAreas[][] = {
        {
            22, 179, 57, 206
        }, {
            182, 176, 218, 205
        }
    };
    private GameCanvas game;

    public GameMenuScreen(GameCanvas canvas)
    {
        state = 0;
        confirmOpen = false;
        actionIndex = 0;
        game = canvas;
    }

    /**
     * Drops the image references; start must run again before the next render, which draws all
     * three images.
     */
    public final void stop()
    {
        bannerImage = null;
        arrowImage = null;
        pointerImage = null;
    }

    public final void start()
    {
        // Loads the images, then splits the help text on '|' into paragraphs and wraps each
        // paragraph to the panel's inner width.
        bannerImage = GameUtils.loadImage("/huabian.png");
        arrowImage = GameUtils.loadImage("/zuoyou.png");
        pointerImage = UiRenderer.loadImage("/zhitou.png");
        menuIndex = 0;
        String lines[] = GameUtils.split("\u64CD\u4F5C\u8BF4\u660E|\u5DE6\u8F6F\u952E\uFF1A\u786E\u5B9A/\u83DC\u5355|\u53F3\u8F6F\u952E\uFF1A\u8FD4\u56DE|\u5BFC\u822A\u952E\u6216\u6570\u5B572/8/4/6\uFF1A\u4E0A/\u4E0B/\u5DE6/\u53F3\u79FB\u52A8|\u5BFC\u822A\u4E2D\u952E\u6216\u6570\u5B575\u952E\uFF1A\u786E\u5B9A", "|");
        java.util.Vector vector = new java.util.Vector();
        for(int i = 0; i < lines.length; i++)
        {
            String wrapped[] = GameUtils.wrapText(GameData.smallFont, lines[i], panelRect[2] -(textMargin << 1));
            for(int j = 0; j < wrapped.length; j++)
                vector.addElement(wrapped[j]);

        }

        String flat[] = new String[vector.size()];
        vector.copyInto(flat);
        // Lines per page: the panel height less top and bottom padding and one header row, counted
        // in whole font rows. With a 16-pixel font this is (198 - 20 - 16) / 16 = 10. render
        // repeats the formula, so the two must stay the same.
        int perPage = (panelRect[3] -(padding << 1) -GameData.smallFontHeight) / GameData.smallFontHeight;
        // Ceiling division: 23 lines at 10 per page gives 2 full pages plus 1 for the remainder,
        // so 3 pages.
        helpPageCount = flat.length / perPage + (flat.length % perPage != 0 ? 1 : 0);
        helpLines = flat;
        state = 0;
    }

    public final void readState(DataInputStream stream)
    {
    }

    public final void update()
    {
        // At the top level, up and down wrap around the six entries: from 0, (0 + 6 - 1) % 6 = 5,
        // and from 5, (5 + 1) % 6 = 0.
        if(state == 0)
        {
            if(GameData.isUpKey())
                menuIndex = (menuIndex + 6 - 1) % 6;
            if(GameData.isDownKey())
                menuIndex = (menuIndex + 1) % 6;
            // Confirming opens the sub-page for the current entry; helpPage is reset so that help
            // always opens on its first page.
            if(GameData.isFireKey() || GameData.isConfirmKey())
            {
                state = 1;
                helpPage = 0;
            }
            // Back at the top level leaves the menu by switching the canvas to state 2.
            if(GameData.isBackKey())
                GameCanvas.instance.switchState(2,  -1);
        } else
        switch(menuIndex)
        {
        case 0:
            if(GameData.isUpKey())
                actionIndex = (actionIndex + 4 - 1) % 4;
            if(GameData.isDownKey())
                actionIndex = (actionIndex + 1) % 4;
            // Action 1 is offered only while game.unlockFlags[3] is false; otherwise a message is
            // queued and showAd is not called.
            if(GameData.isFireKey() || GameData.isConfirmKey())
                if(actionIndex == 1)
                {
                    if(game.unlockFlags[3])
                        GameHelper.queueMessage("\u6218\u6597\u514D\u75AB\u53EA\u80FD\u8D2D\u4E70\u4E00\u6B21", true);
                    else
                        game.showAd(actionIndex + 2);
                } else
                {
                    game.showAd(actionIndex + 2);
                }
            // On every sub-page, back returns to the top-level list with the same state reset and
            // GameCanvas.clearEvents call.
            if(GameData.isBackKey())
            {
                state = 0;
                GameCanvas.clearEvents();
            }
            break;

        case 1:
            // While the overwrite prompt is open, confirm saves into the selected slot and back
            // only closes the prompt; the break skips slot movement and the page's own back
            // handling.
            if(confirmOpen)
            {
                if(GameData.isFireKey() || GameData.isConfirmKey())
                {
                    GameHelper.saveGame(game, slotIndex);
                    confirmOpen = false;
                }
                if(GameData.isBackKey())
                    confirmOpen = false;
                break;
            }
            if(GameData.isUpKey())
                slotIndex = (slotIndex + 3 - 1) % 3;
            if(GameData.isDownKey())
                slotIndex = (slotIndex + 1) % 3;
            // An occupied slot (GameData.slotHasSave) first opens the overwrite prompt; an empty
            // slot is saved at once.
            if(GameData.isFireKey() || GameData.isConfirmKey())
                if(GameData.slotHasSave[slotIndex])
                    confirmOpen = true;
                else
                    GameHelper.saveGame(game, slotIndex);
            if(GameData.isBackKey())
            {
                state = 0;
                GameCanvas.clearEvents();
            }
            break;

        case 2:
            if(GameData.isUpKey())
                slotIndex = (slotIndex + 3 - 1) % 3;
            if(GameData.isDownKey())
                slotIndex = (slotIndex + 1) % 3;
            // Only an occupied slot is loaded; choosing an empty slot queues a message instead.
            if(GameData.isFireKey() || GameData.isConfirmKey())
                if(GameData.slotHasSave[slotIndex])
                    GameHelper.loadGame(game, slotIndex);
                else
                    GameHelper.queueMessage("\u6CA1\u6709\u5B58\u6863", true);
            if(GameData.isBackKey())
            {
                state = 0;
                GameCanvas.clearEvents();
            }
            break;

        case 3:
            if(GameData.isFireKey() || GameData.isConfirmKey())
                if(GameData.soundOn = !GameData.soundOn)
                    game.restartMusic();
                else
                    game.releaseMusic();
            if(GameData.isBackKey())
            {
                state = 0;
                GameCanvas.clearEvents();
            }
            break;

        case 4:
            // When both are reported, up or left takes precedence over down or right; the page
            // stays between 0 and helpPageCount - 1.
            if(GameData.isUpKey() || GameData.isLeftKey())
            {
                if(helpPage > 0)
                    helpPage--;
            } else
            if((GameData.isDownKey() || GameData.isRightKey()) && helpPage < helpPageCount - 1)
                helpPage++;
            // Here and on the leave prompt only isConfirmKey is tested, not isFireKey; in help,
            // confirm and back both return to the list.
            if(GameData.isConfirmKey())
            {
                state = 0;
                GameCanvas.clearEvents();
            }
            if(GameData.isBackKey())
            {
                state = 0;
                GameCanvas.clearEvents();
            }
            break;

        case 5:
            // splashState.state is set to 2 before the switch to canvas state 1, and playState is
            // stopped before either.
            if(GameData.isConfirmKey())
            {
                game.playState.stop();
                game.splashState.state = 2;
                game.switchState(1,  -1);
            }
            if(GameData.isBackKey())
            {
                state = 0;
                GameCanvas.clearEvents();
            }
            break;
        }
        // Runs after every branch, so GameCanvas.flushInput is called once per update whatever
        // page is open.
        GameCanvas.flushInput();
    }

    public final void render(Graphics graphics)
    {
        // The play screen is painted first, so the menu is drawn on top of it.
        game.playState.paint(graphics);
        UiRenderer.drawFilledGridPanel(graphics, windowRect[0], windowRect[1], windowRect[2], windowRect[3]);
        int windowX = windowRect[0];
        int windowY = windowRect[1];
        // Three pieces cut from bannerImage decorate the window's top edge and left corner, placed
        // from the window's origin.
        GameUtils.drawImageClipped(graphics, bannerImage, 16, 51, 119, 38, windowX + 94, windowY - 29, 0);
        GameUtils.drawImageClipped(graphics, bannerImage, 0, 0, 135, 43, windowX - 12, windowY - 43, 0);
        GameUtils.drawImageClipped(graphics, bannerImage, 0, 43, 16, 46, windowX - 12, windowY, 0);
        TextRenderer.drawDalvzi(graphics, "\u7CFB\u7EDF", titlePos[0], titlePos[1], 0, 0);
        UiRenderer.drawSmallGridPanelClipped(graphics, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        if(state == 0)
        {
            // At the top level each entry gets a frame and a centred label, and the pointer image
            // marks the selected entry.
            for(int i = 0; i < menuButtons.length; i++)
            {
                UiRenderer.drawCornerFrame(graphics, menuButtons[i][0], menuButtons[i][1], menuButtons[i][2], menuButtons[i][3]);
                TextRenderer.drawHuangzi(graphics, menuItems[i], menuButtons[i][0] + menuButtons[i][2] / 2, menuButtons[i][1] + 6, 1, 0);
                if(menuIndex == i)
                    graphics.drawImage(pointerImage, menuButtons[i][0] + 20, menuButtons[i][1] + 10, 0);
            }

        } else
        {
            switch(menuIndex)
            {
            case 0:
                for(int i = 0; i < subLabels.length; i++)
                {
                    // The purchase page reuses the first four menuButtons rectangles, each moved
                    // down a further i * 10 pixels so the frames spread out. The selected label is
                    // yellow and the rest 65535 (0x00FFFF). Anchor 17 is TOP | HCENTER.
                    UiRenderer.drawRoundedFrame(graphics, menuButtons[i][0], menuButtons[i][1] + i * 10, menuButtons[i][2], menuButtons[i][3]);
                    if(i == actionIndex)
                        graphics.setColor(0xffff00);
                    else
                        graphics.setColor(65535);
                    graphics.drawString(subLabels[i], menuButtons[i][0] + menuButtons[i][2] / 2, (menuButtons[i][1] + 5) + i * 10, 17);
                }

                break;

            case 1:
                TextRenderer.drawHuangzi(graphics, "\u4FDD\u5B58\u6E38\u620F", titleRect[0] + titleRect[2] / 2, titleRect[1] + 4, 1, 0);
                for(int i = 0; i < slotButtons.length; i++)
                {
                    UiRenderer.drawRoundedFrame(graphics, slotButtons[i][0], slotButtons[i][1], slotButtons[i][2], slotButtons[i][3]);
                    if(i == slotIndex)
                        graphics.setColor(0xffff00);
                    else
                        graphics.setColor(65535);
                    graphics.drawString(GameData.slotNames[i], slotButtons[i][0] + slotButtons[i][2] / 2, slotButtons[i][1] + 6, 17);
                }

                if(confirmOpen)
                {
                    int popupWidth = 200;
                    int popupHeight = GameData.smallFontHeight * 6;
                    // The prompt is centred. The shift applies after the subtraction, so confirmY
                    // = (screenHeight - popupHeight) / 2. With a 16-pixel font the box is 96
                    // pixels high, and on a 320-pixel screen it starts at 112.
                    int confirmY = GameData.screenHeight - popupHeight >> 1;
                    int confirmX = GameData.screenWidth - popupWidth >> 1;
                    UiRenderer.drawGridPanelClipped(graphics, confirmX, confirmY, popupWidth, popupHeight);
                    graphics.setColor(0xffff00);
                    graphics.drawString("\u662F\u5426\u8986\u76D6\u5B58\u6863", GameData.screenWidth >> 1, confirmY + (GameData.smallFontHeight << 1), 17);
                    // The two answers sit half a font row above the box's bottom: anchor 36
                    // (BOTTOM | LEFT) at the left edge and 40 (BOTTOM | RIGHT) at the right edge.
                    graphics.drawString("\u662F", (confirmX + 10), confirmY + popupHeight - (GameData.smallFontHeight >> 1), 36);
                    graphics.drawString("\u5426", (confirmX + popupWidth) - 10, confirmY + popupHeight - (GameData.smallFontHeight >> 1), 40);
                }
                break;

            case 2:
                TextRenderer.drawHuangzi(graphics, "\u8BFB\u53D6\u6E38\u620F", titleRect[0] + titleRect[2] / 2, titleRect[1] + 4, 1, 0);
                for(int i = 0; i < slotButtons.length; i++)
                {
                    UiRenderer.drawRoundedFrame(graphics, slotButtons[i][0], slotButtons[i][1], slotButtons[i][2], slotButtons[i][3]);
                    if(i == slotIndex)
                        graphics.setColor(0xffff00);
                    else
                        graphics.setColor(65535);
                    graphics.drawString(GameData.slotNames[i], slotButtons[i][0] + slotButtons[i][2] / 2, slotButtons[i][1] + 6, 17);
                }

                break;

            case 3:
                UiRenderer.drawCornerFrame(graphics, titleRect[0], titleRect[1], titleRect[2], titleRect[3]);
                graphics.setColor(65535);
                graphics.drawString("\u63095\u5207\u6362", titleRect[0] + titleRect[2] / 2, titleRect[1] + 3, 17);
                // The sound state is drawn inside the middle slot frame and read from
                // GameData.soundOn each frame, so it follows the toggle in update.
                UiRenderer.drawRoundedFrame(graphics, slotButtons[1][0], slotButtons[1][1], slotButtons[1][2], slotButtons[1][3]);
                graphics.setColor(0xffff00);
                graphics.drawString(GameData.soundOn ? "\u58F0\u97F3\u5F00\u542F" : "\u58F0\u97F3\u5173\u95ED", slotButtons[1][0] + slotButtons[1][2] / 2, slotButtons[1][1] + 8, 17);
                break;

            case 4:
                graphics.setFont(GameData.smallFont);
                graphics.setColor(-16649993);
                graphics.drawString("\u5E2E\u52A9", panelRect[0] + panelRect[2] / 2, panelRect[1] + padding, 17);
                int perPage = (panelRect[3] -(padding << 1) -GameData.smallFontHeight) / GameData.smallFontHeight;
                for(int i = helpPage * perPage; i < helpLines.length && i < (helpPage + 1) * perPage; i++)
                    graphics.drawString(helpLines[i], panelRect[0] + textMargin, (panelRect[1] + padding) +(i -helpPage * perPage + 1) * GameData.smallFontHeight, 20);

                break;

            case 5:
                int popupHeight = GameData.smallFontHeight * 6;
                int confirmY = GameData.screenHeight - popupHeight >> 1;
                // The leave prompt is as wide as its question plus 10 pixels and is centred the
                // same way as the overwrite prompt.
                int confirmWidth = GameData.smallFont.stringWidth("\u662F\u5426\u56DE\u4E3B\u83DC\u5355\uFF1F") + 10;
                int confirmX = GameData.screenWidth - confirmWidth >> 1;
                UiRenderer.drawGridPanelClipped(graphics, confirmX, confirmY, confirmWidth, popupHeight);
                graphics.setColor(0xffff00);
                graphics.drawString("\u662F\u5426\u56DE\u4E3B\u83DC\u5355\uFF1F", GameData.screenWidth >> 1, confirmY + (GameData.smallFontHeight << 1), 17);
                graphics.drawString("\u662F", (confirmX + 10), confirmY + popupHeight - (GameData.smallFontHeight >> 1), 36);
                graphics.drawString("\u5426", (confirmX + confirmWidth) - 10, confirmY + popupHeight - (GameData.smallFontHeight >> 1), 40);
                break;
            }
        }
        // The arrow image holds two 44 by 25 cells side by side. The left cell goes 5 pixels in
        // from the window's left edge and the right cell 5 pixels in from its right edge, both 2
        // pixels above the bottom: x = 27 and 173, y = 48 + 254 - 25 - 2 = 275.
        byte spacing = 2;
        GameUtils.drawImageClipped(graphics, arrowImage, 0, 0, 44, 25, windowRect[0] + 5, ((windowRect[1] + windowRect[3]) - 25) -spacing, 0);
        GameUtils.drawImageClipped(graphics, arrowImage, 44, 0, 44, 25, ((windowRect[0] + windowRect[2]) - 44) - 5, ((windowRect[1] + windowRect[3]) - 25) -spacing, 0);
    }

    public final void writeState(RecordWriter writer)
    {
    }

    public final void handlePointer(int x, int y)
    {
        // Taps never select an entry directly; they only set key code -6 or -7 through
        // GameData.setCurrentKey.
        if(state == 0)
        {
            if(GameUtils.isInside(new Point2(x, y), hitAreas[0]))
                GameData.setCurrentKey(-6);
            if(GameUtils.isInside(new Point2(x, y), hitAreas[1]))
                GameData.setCurrentKey(-7);
        } else
        switch(menuIndex)
        {
        default:
            break;

        case 1:
            if(!confirmOpen)
            {
                if(GameUtils.isInside(new Point2(x, y), hitAreas[0]))
                    GameData.setCurrentKey(-6);
                if(GameUtils.isInside(new Point2(x, y), hitAreas[1]))
                    GameData.setCurrentKey(-7);
            } else
            {
                // While the overwrite prompt is open, its two answer regions replace the
                // bottom-corner regions.
                if(GameUtils.isInside(new Point2(x, y), confirmHitAreas[0]))
                    GameData.setCurrentKey(-6);
                if(GameUtils.isInside(new Point2(x, y), confirmHitAreas[1]))
                    GameData.setCurrentKey(-7);
            }
            break;

        case 0:
            if(GameUtils.isInside(new Point2(x, y), hitAreas[0]))
                GameData.setCurrentKey(-6);
            if(GameUtils.isInside(new Point2(x, y), hitAreas[1]))
                GameData.setCurrentKey(-7);
            break;

        case 2:
        case 3:
        case 4:
            if(GameUtils.isInside(new Point2(x, y), hitAreas[0]))
                GameData.setCurrentKey(-6);
            if(GameUtils.isInside(new Point2(x, y), hitAreas[1]))
                GameData.setCurrentKey(-7);
            break;

        case 5:
            // The leave prompt uses the last two hitAreas entries in place of the bottom-corner
            // ones.
            if(GameUtils.isInside(new Point2(x, y), hitAreas[2]))
                GameData.setCurrentKey(-6);
            if(GameUtils.isInside(new Point2(x, y), hitAreas[3]))
                GameData.setCurrentKey(-7);
            break;
        }
    }
}
