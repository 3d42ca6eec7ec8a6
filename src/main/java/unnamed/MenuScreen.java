/*
 * Runs the game's front end as one integer state machine: a logo animation, a music prompt, a
 * seven-item main menu over drifting particles, and panels for loading a save slot, toggling
 * sound, paging help text, scrolling about text, confirming exit, two end screens and a network
 * notice. The host canvas is expected to call start before any menu state is painted, then update
 * for key input, render each frame, and handlePointer, which turns taps into key codes through
 * GameData.setCurrentKey. State 0 belongs to render alone: it lazily loads and steps the logo
 * frames, then moves to state 15. States 2 to 8 are the menu items themselves, so moving the
 * selection is just stepping state with wraparound, and confirming jumps to the matching panel
 * state. stop drops the background and particle data, so start must run again before the menu can
 * be painted.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen2 {
   /**
    * Holds the logo frames only during state 0; render nulls each shown frame as it advances and
    * drops the array at the end, and a null here makes the next state-0 render load them.
    */
   private Image[] logoFrames;
   private GameCanvas canvas;
   /**
    * Single screen state shared by update, render and handlePointer: 0 logo, 2 to 8 main menu
    * items, 9 to 13 the panels those items open, 14 and 16 end screens, 15 music prompt, 17
    * network notice.
    */
   public int state;
   private Image bannerImage;
   private Image arrowsImage;
   private Image menuWordsImage;
   private Image pointerImage;
   private Image selectImage;
   // horizontal nudge of the menu pointers after a left/right move
   private int pointerOffset;
   /**
    * Static because loadLogoFrames writes it; zero means no logo frames were found, and state 0
    * then draws nothing.
    */
   private static int logoFrameCount;
   private Animation background;
   /**
    * Base upward speed for re-aimed particles; paintBackground subtracts 0 or 1 more, so they rise
    * 2 or 3 pixels per frame.
    */
   private int riseSpeed = -2;
   private int particleCount;
   /**
    * Parallel per-particle arrays, all sized to particleCount in start and cleared in stop.
    */
   private boolean[] particleUsesFirstImage;
   private int[] particleX;
   private int[] particleY;
   private int[] particleDy;
   private int[] particleDx;
   /**
    * Counts background frames modulo 19; see paintBackground.
    */
   private int particleTimer;
   private Image particleImageA;
   private Image particleImageB;
   private int selectedSlot;
   /**
    * Colour of unselected slot names; selectedColor marks the slot at selectedSlot.
    */
   private int textColor = -16366485;
   private int selectedColor = -4590;
   /**
    * Outer panel as x, y, width, height, as the render code reads it; the banner, arrows and page
    * arrow are placed from its corners.
    */
   private int[] panelRect = new int[]{22, 48, 200, 254};
   private int[] titlePos = new int[]{144, 27};
   /**
    * Static because the static text builders take their wrap width and page length from it; read
    * as x, y, width, height.
    */
   private static int[] contentRect = new int[]{46, 66, 152, 198};
   private int[] headerRect = new int[]{52, 74, 138, 22};
   /**
    * Three save-slot boxes as x, y, width, height; the sound panel reuses the middle one.
    */
   private int[][] slotRects = new int[][]{{54, 103, 132, 33}, {54, 153, 132, 33}, {54, 203, 132, 33}};
   private int[] pointerRect = new int[]{81, 296, 88, 14};
   private static String[] aboutLines;
   /**
    * Offset of the first about line below contentRect[1]; it starts at 66 + 20 = 86, so the first
    * line is first drawn at y 152, and update restores this value when the about panel is left.
    */
   private int aboutScrollY = contentRect[1] + 20;
   private int aboutScrollSpeed = 2;
   private static String[] helpLines;
   /**
    * Text insets inside contentRect; the wrap width is 152 - 2 * 25 = 102 pixels.
    */
   private static int textMarginX = 25;
   private static int textMarginY = 10;
   private int helpPage;
   /**
    * Written by buildHelpLines and read by update to clamp helpPage.
    */
   private static int helpPageCount;
   private int logoTicks;
   private int logoFrame;
   /**
    * Each logo frame stays up for 21 renders: 20 that only count, plus the one that advances.
    */
   private static int logoFrameDelay = 20;
   /**
    * Touch rectangles grouped by state, tested with GameUtils.isInside in handlePointer.
    */
   private int[][] softKeyAreas = new int[][]{{0, 301, 30, 320}, {200, 295, 238, 320}};
   private int[][] menuTouchAreas = new int[][]{{40, 295, 77, 314}, {80, 292, 169, 314}, {172, 293, 212, 314}};
   private int[][] panelTouchAreas = new int[][]{{25, 274, 72, 299}, {172, 275, 218, 298}};
   private int[][] confirmTouchAreas = new int[][]{{76, 179, 102, 205}, {136, 181, 163, 206}};

   /**
    * Rebuilds the shared static help and about lines on every construction; GameData.smallFont and
    * a nonzero smallFontHeight must be set first, since the builders wrap with that font and
    * divide by its height.
    */
   public MenuScreen(GameCanvas canvas) {
      this.canvas = canvas;
      helpLines = buildHelpLines();
      aboutLines = buildAboutLines();
   }

   // wraps the help text and computes how many pages it needs
   private static String[] buildHelpLines() {
      // Splitting on | makes each item start a new line; every item is then wrapped to 102 pixels
      // and all wrapped pieces are flattened into one list in order.
      String[] parts = GameUtils.split("操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5键：确定", "|");
      Vector lines = new Vector();

      int index;
      for(index = 0; index < parts.length; ++index) {
         String[] wrapped = GameUtils.wrapText(GameData.smallFont, parts[index], contentRect[2] - (textMarginX << 1));
         int line = 0;

         while(true) {
            if (line >= wrapped.length) {
               break;
            }

            lines.addElement(wrapped[line]);
            ++line;
         }
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      // Lines per page leave the top and bottom margins plus one row for the heading: with a
      // 16-pixel font, (198 - 20 - 16) / 16 = 10 lines, the same formula render uses.
      index = (contentRect[3] - (textMarginY << 1) - GameData.smallFontHeight) / GameData.smallFontHeight;
      // Ceiling division: 23 lines at 10 per page give 2 + 1 = 3 pages, while exactly 20 lines
      // give 2.
      helpPageCount = result.length / index + (result.length % index == 0 ? 0 : 1);
      return result;
   }

   private static String[] buildAboutLines() {
      // Same split-and-wrap as the help text, but with no page count, because the about panel
      // scrolls instead of paging.
      String[] parts = GameUtils.split("游戏版本：|V1.0|服务提供商：|示例工作室|客服电话：|000-00000000|客服EMAIL：|support@studio.example|示例工作室是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。", "|");
      Vector lines = new Vector();

      for(int index = 0; index < parts.length; ++index) {
         String[] wrapped = GameUtils.wrapText(GameData.smallFont, parts[index], contentRect[2] - (textMarginX << 1));

         for(int line = 0; line < wrapped.length; ++line) {
            lines.addElement(wrapped[line]);
         }
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   public final void start() {
      // The previous animation is handed to the new one; stop nulls this field, so a restart after
      // stop passes null.
      this.background = new Animation(this.background, "/jyw240");
      this.particleImageA = GameUtils.loadImage("/d_02.png");
      this.particleImageB = GameUtils.loadImage("/d_01.png");
      // The 48 particles start below the visible area, with y from screenHeight to 2 *
      // screenHeight - 1, a downward step of 1 or 2 and a sideways step of ±1 or ±2, so they stay
      // off-screen until paintBackground turns some of them upward.
      this.particleCount = 48;
      this.particleX = new int[this.particleCount];
      this.particleY = new int[this.particleCount];
      this.particleDy = new int[this.particleCount];
      this.particleDx = new int[this.particleCount];
      this.particleUsesFirstImage = new boolean[this.particleCount];

      for(int index = 0; index < this.particleX.length; ++index) {
         this.particleX[index] = GameUtils.nextNonNegative() % GameData.screenWidth;
         this.particleY[index] = GameUtils.nextNonNegative() % GameData.screenHeight + GameData.screenHeight;
         this.particleDy[index] = 1 + GameUtils.nextNonNegative() % 2;
         this.particleDx[index] = (1 + GameUtils.nextNonNegative() % 2) * (GameUtils.nextNonNegative() % 2 == 0 ? -1 : 1);
         // About one particle in four uses particleImageA.
         this.particleUsesFirstImage[index] = GameUtils.random.nextInt() % 4 == 0;
      }

      this.bannerImage = GameUtils.loadImage("/huabian.png");
      this.arrowsImage = GameUtils.loadImage("/zuoyou.png");
      this.menuWordsImage = GameUtils.loadImage("/menuwords_3g");
      this.pointerImage = GameUtils.loadImage("/zhizhen1.png");
      this.selectImage = GameUtils.loadImage("/select");
   }

   // loads the numbered logo frames until one is missing; with no frames at all, skip to the music prompt
   private void loadLogoFrames() {
      Vector<Image> frames = new Vector<Image>();

      // At most 99 frames are probed, numbered from 0; any createImage exception is swallowed and
      // treated as a missing frame.
      for(int index = 0; index < 99; ++index) {
         Image frame = null;

         try {
            frame = Image.createImage("/3G_logo" + index + ".png");
         } catch (Exception e) {
         }

         // A missing frame after index 0 ends the probe; a missing frame 0 sets state 15 so the
         // music prompt follows, and probing continues.
         if (frame == null) {
            if (index != 0) {
               break;
            }

            this.state = 15;
         } else {
            frames.addElement(frame);
         }
      }

      // The Vector is copied into a fixed array and emptied, which leaves logoFrames non-null even
      // when it is empty, so render does not try to load again.
      logoFrameCount = frames.size();
      this.logoFrames = new Image[logoFrameCount];
      frames.copyInto(this.logoFrames);
      frames.removeAllElements();
   }

   public final void update() {
      // Acts on at most one branch per state for the keys held at this call, and every path ends
      // with GameCanvas.clearInput().
      switch(this.state) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         // Left or up steps back through items 2 to 8 and right or down steps forward, both
         // wrapping; the ±5 pointerOffset nudges one pointer for a single frame. Direction keys
         // are tested before fire, so a direction wins when both are set.
         if (!GameData.isLeftKey() && !GameData.isUpKey()) {
            if (!GameData.isRightKey() && !GameData.isDownKey()) {
               if (!GameData.isFireKey() && !GameData.isConfirmKey()) {
                  break;
               }

               // Item 2 stops the menu and starts a new game; the others open their panel state: 3
               // to 9, 4 to 17, 5 to 10, 6 to 11, 7 to 12 and 8 to 13.
               switch(this.state) {
               case 2:
                  this.stop();
                  this.canvas.playState.startNewGame();
                  this.canvas.playState.showMapName();
                  break;
               case 3:
                  this.state = 9;
                  break;
               case 4:
                  this.state = 17;
                  break;
               case 5:
                  this.state = 10;
                  break;
               case 6:
                  this.state = 11;
                  break;
               case 7:
                  this.state = 12;
                  break;
               case 8:
                  this.state = 13;
               }
            } else {
               ++this.state;
               if (this.state > 8) {
                  this.state = 2;
               }

               this.pointerOffset = 5;
            }
         } else {
            --this.state;
            if (this.state < 2) {
               this.state = 8;
            }

            this.pointerOffset = -5;
         }
         break;
      case 9:
         // Up or left moves the slot cursor back and down or right moves it forward over three
         // slots; (s + 2) % 3 is s - 1 wrapped, so slot 0 becomes 2.
         if (!GameData.isLeftKey() && !GameData.isUpKey()) {
            if (!GameData.isRightKey() && !GameData.isDownKey()) {
               if (!GameData.isFireKey() && !GameData.isConfirmKey()) {
                  if (GameData.isCancelPressed()) {
                     this.state = 3;
                     GameCanvas.resumeMenu();
                  }
               } else if (GameData.slotHasSave[this.selectedSlot]) {
                  this.stop();
                  GameHelper.loadGame(this.canvas, this.selectedSlot);
               } else {
                  GameHelper.queueMessage("无记录", false);
               }
            } else {
               this.selectedSlot = (this.selectedSlot + 1) % 3;
            }
         } else {
            this.selectedSlot = (this.selectedSlot + 2) % 3;
         }
         break;
      case 10:
         if (GameData.isFireKey()) {
            // The assignment inside the test flips soundOn first, so music starts when sound has
            // just been turned on and stops when it has been turned off.
            if (GameData.soundOn = !GameData.soundOn) {
               this.canvas.startMusic();
            } else {
               this.canvas.stopMusic();
            }
         } else if (GameData.isCancelPressed()) {
            this.state = 5;
         }
         break;
      case 11:
         // Up or left and down or right page through the help, clamped to 0 and helpPageCount - 1;
         // fire or cancel goes back to item 6 and resets the page, so help reopens at its first
         // page.
         if (!GameData.isUpKey() && !GameData.isLeftKey()) {
            if (!GameData.isDownKey() && !GameData.isRightKey()) {
               if (!GameData.isFireKey() && !GameData.isCancelPressed()) {
                  break;
               }

               this.helpPage = 0;
               this.state = 6;
            } else if (this.helpPage < helpPageCount - 1) {
               ++this.helpPage;
            }
         } else if (this.helpPage > 0) {
            --this.helpPage;
         }
         break;
      case 12:
         if (GameData.isCancelPressed()) {
            this.state = 7;
            // Resetting both scroll values makes the about text restart from its starting offset
            // the next time it opens.
            this.aboutScrollY = contentRect[1] + 20;
            this.aboutScrollSpeed = 2;
         }
         break;
      case 13:
         // Confirm exits the application; cancel returns to item 8.
         if (GameData.isConfirmKey()) {
            GameCanvas.app.exit();
         } else if (GameData.isCancelPressed()) {
            this.state = 8;
         }
         break;
      case 14:
         // The end screens 14 and 16 behave alike: confirm returns to the main menu at item 2 and
         // cancel exits.
         if (GameData.isConfirmKey()) {
            this.state = 2;
         } else if (GameData.isCancelPressed()) {
            GameCanvas.app.exit();
         }
         break;
      case 15:
         // Fire or confirm turns music on and cancel turns it off; either way the menu opens at
         // item 2.
         if (!GameData.isFireKey() && !GameData.isConfirmKey()) {
            if (GameData.isCancelPressed()) {
               this.canvas.stopMusic();
               this.state = 2;
            }
            break;
         }

         this.canvas.startMusic();
         this.state = 2;
         break;
      case 16:
         if (GameData.isConfirmKey()) {
            this.state = 2;
         } else if (GameData.isCancelPressed()) {
            GameCanvas.app.exit();
         }
         break;
      case 17:
         // Confirm hands a fixed request to the platform, ignores any failure and exits in either
         // case; cancel returns to item 4.
         if (GameData.isConfirmKey()) {
            try {
               MainLet.instance.platformRequest("http://ad.3g.cn/JBAD/jbad.aspx?adid=YOUR_AD_ID");
            } catch (Exception e) {
            }

            GameCanvas.app.exit();
         } else if (GameData.isCancelPressed()) {
            this.state = 4;
         }
      }

      GameCanvas.clearInput();
   }

   public final void render(Graphics g) {
      int index = 0;
      // Paints the current state, but some states also advance motion here: state 0 steps the
      // logo, state 12 scrolls the text, and every state that paints the background moves the
      // particles, so the render rate sets their speed.
      switch(this.state) {
      case 0:
         // Frames are loaded on the first state-0 render, not in start.
         if (this.logoFrames == null) {
            this.loadLogoFrames();
         }

         // With no frames the screen is left unpainted; loadLogoFrames has already set state 15.
         if (logoFrameCount > 0) {
            g.setColor(16777215);
            g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            g.drawImage(this.logoFrames[this.logoFrame], GameData.screenWidth >> 1, GameData.screenHeight >> 1, 3);
            if (this.logoTicks < logoFrameDelay) {
               ++this.logoTicks;
               return;
            }

            this.logoTicks = 0;
            // Each shown frame's slot is nulled before advancing so its image can be reclaimed;
            // after the last frame the whole array is dropped and the music prompt follows.
            if (this.logoFrame < logoFrameCount - 1) {
               this.logoFrames[this.logoFrame] = null;
               ++this.logoFrame;
               return;
            }

            this.logoFrames = null;
            this.state = 15;
         }
         return;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         this.paintBackground(g);
         return;
      case 9:
         this.paintBackground(g);
         UiRenderer.drawFilledGridPanel(g, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
         this.paintBanner(g, this.panelRect[0], this.panelRect[1]);
         TextRenderer.drawDalvzi(g, "系统", this.titlePos[0], this.titlePos[1], 0, 0);
         UiRenderer.drawSmallGridPanelClipped(g, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
         UiRenderer.drawCornerFrame(g, this.headerRect[0], this.headerRect[1], this.headerRect[2], this.headerRect[3]);
         TextRenderer.drawHuangzi(g, "读取游戏", this.headerRect[0] + this.headerRect[2] / 2, this.headerRect[1] + 4, 1, 0);

         // Slot names are centred on each box (anchor 17 is horizontal centre plus top), and the
         // one at selectedSlot is drawn in selectedColor.
         for(index = 0; index < this.slotRects.length; ++index) {
            UiRenderer.drawRoundedFrame(g, this.slotRects[index][0], this.slotRects[index][1], this.slotRects[index][2], this.slotRects[index][3]);
            if (index == this.selectedSlot) {
               g.setColor(this.selectedColor);
            } else {
               g.setColor(this.textColor);
            }

            g.drawString(GameData.slotNames[index], this.slotRects[index][0] + this.slotRects[index][2] / 2, this.slotRects[index][1] + 6, 17);
         }

         // The left and right halves of the arrows image, each 44 by 25, sit 5 pixels inside the
         // panel's bottom corners and 27 pixels above its bottom edge.
         GameUtils.drawImageClipped(g, this.arrowsImage, 0, 0, 44, 25, this.panelRect[0] + 5, this.panelRect[1] + this.panelRect[3] - 27, 0);
         GameUtils.drawImageClipped(g, this.arrowsImage, 44, 0, 44, 25, this.panelRect[0] + this.panelRect[2] - 44 - 5, this.panelRect[1] + this.panelRect[3] - 27, 0);
         return;
      case 10:
         this.paintBackground(g);
         UiRenderer.drawFilledGridPanel(g, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
         this.paintBanner(g, this.panelRect[0], this.panelRect[1]);
         TextRenderer.drawDalvzi(g, "系统", this.titlePos[0], this.titlePos[1], 0, 0);
         UiRenderer.drawSmallGridPanelClipped(g, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
         UiRenderer.drawCornerFrame(g, this.headerRect[0], this.headerRect[1], this.headerRect[2], this.headerRect[3]);
         g.setColor(this.textColor);
         g.drawString("按5切换", this.headerRect[0] + this.headerRect[2] / 2, this.headerRect[1] + 3, 17);
         // Only the middle slot box is used, and it shows the on or off label for the current
         // soundOn.
         UiRenderer.drawRoundedFrame(g, this.slotRects[1][0], this.slotRects[1][1], this.slotRects[1][2], this.slotRects[1][3]);
         g.setColor(16776960);
         String label;
         if (GameData.soundOn) {
            label = "声音开启";
         } else {
            label = "声音关闭";
         }

         g.drawString(label, this.slotRects[1][0] + this.slotRects[1][2] / 2, this.slotRects[1][1] + 8, 17);
         this.paintPageArrow(g);
         return;
      case 11:
         UiRenderer.drawFilledGridPanel(g, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
         this.paintBanner(g, this.panelRect[0], this.panelRect[1]);
         TextRenderer.drawDalvzi(g, "系统", this.titlePos[0], this.titlePos[1], 0, 0);
         UiRenderer.drawSmallGridPanelClipped(g, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
         g.setFont(GameData.smallFont);
         g.setColor(-16649993);
         g.drawString("帮助", contentRect[0] + contentRect[2] / 2, contentRect[1] + textMarginY, 17);
         // Same lines-per-page formula as buildHelpLines, so the pages here match helpPageCount.
         int linesPerPage = (contentRect[3] - (textMarginY << 1) - GameData.smallFontHeight) / GameData.smallFontHeight;

         for(index = this.helpPage * linesPerPage; index < helpLines.length && index < (this.helpPage + 1) * linesPerPage; ++index) {
            g.drawString(helpLines[index], contentRect[0] + textMarginX, contentRect[1] + textMarginY + (index - this.helpPage * linesPerPage + 1) * GameData.smallFontHeight, 20);
         }

         this.paintPageArrow(g);
         return;
      case 12:
         UiRenderer.drawFilledGridPanel(g, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
         this.paintBanner(g, this.panelRect[0], this.panelRect[1]);
         TextRenderer.drawDalvzi(g, "系统", this.titlePos[0], this.titlePos[1], 0, 0);
         UiRenderer.drawSmallGridPanelClipped(g, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
         g.setFont(GameData.smallFont);
         g.setColor(-16649993);
         g.drawString("关于", contentRect[0] + contentRect[2] / 2, contentRect[1] + textMarginY, 17);
         // Clips to the content area minus the heading row and margins, so scrolling lines vanish
         // at its edges; with a 16-pixel font the clip spans y 102 to 248.
         g.setClip(contentRect[0], textMarginY + contentRect[1] + textMarginY + GameData.smallFontHeight, contentRect[2], contentRect[3] - 2 * textMarginY - (GameData.smallFontHeight << 1));
         // scroll the about text upwards and restart it once it has left the view
         this.aboutScrollY -= this.aboutScrollSpeed;
         // Once the whole block lies above contentRect[1], the text restarts at offset
         // contentRect[2], which is 152, below the first offset of 86.
         if (this.aboutScrollY < -GameData.smallFontHeight * aboutLines.length) {
            this.aboutScrollY = contentRect[2];
         }

         int lineY = this.aboutScrollY;

         for(index = 0; index < aboutLines.length; ++index) {
            g.drawString(aboutLines[index], contentRect[0] + textMarginX, contentRect[1] + lineY, 20);
            lineY += GameData.smallFontHeight;
         }

         // The clip goes back to the full screen before the arrow so later drawing is not cut off.
         g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
         this.paintPageArrow(g);
         return;
      case 13:
         this.paintBackground(g);
         // Shift binds more loosely than subtraction, so this is (screenHeight - 6 lines) / 2,
         // which centres a box six font lines tall; with a 320-pixel screen and a 16-pixel font,
         // boxY is 112. boxX centres the width the same way.
         int boxY = GameData.screenHeight - GameData.smallFontHeight * 6 >> 1;
         int boxWidth = GameData.smallFont.stringWidth("是否退出游戏？") + 10;
         int boxX = GameData.screenWidth - boxWidth >> 1;
         int boxHeight = GameData.smallFontHeight * 6;
         UiRenderer.drawGridPanelClipped(g, boxX, boxY, boxWidth, boxHeight);
         g.setColor(16776960);
         int textY = boxY + (GameData.smallFontHeight << 1);
         g.drawString("是否退出游戏？", GameData.screenWidth >> 1, textY, 17);
         // The answer labels sit half a line above the box bottom, left-aligned 10 pixels from the
         // left edge and right-aligned 10 pixels from the right edge (anchors 36 and 40).
         g.drawString("是", boxX + 10, boxY + boxHeight - (GameData.smallFontHeight >> 1), 36);
         g.drawString("否", boxX + boxWidth - 10, boxY + boxHeight - (GameData.smallFontHeight >> 1), 40);
         return;
      case 14:
         g.setColor(-16777216);
         g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
         g.setColor(16777215);
         Painter.drawText(g, "游戏结束！", GameData.screenWidth / 2, GameData.screenHeight / 2, 33);
         Painter.drawText(g, "返回菜单", 0, GameData.screenHeight, 36);
         Painter.drawText(g, "退出游戏", GameData.screenWidth, GameData.screenHeight, 40);
         return;
      case 15:
         g.setColor(-16777216);
         g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
         g.setColor(16777215);
         // Anchor 65 is horizontal centre plus baseline; the yes and no labels go in the bottom
         // corners.
         g.drawString("是否开启音乐？", GameData.screenWidth / 2, GameData.screenHeight / 2, 65);
         g.drawString("是", 0, GameData.screenHeight, 36);
         g.drawString("否", GameData.screenWidth, GameData.screenHeight, 40);
         return;
      case 16:
         g.setColor(-16777216);
         g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
         g.setColor(16777215);
         Painter.drawText(g, "游戏完成！", GameData.screenWidth / 2, GameData.screenHeight / 2, 33);
         Painter.drawText(g, "返回菜单", 0, GameData.screenHeight, 36);
         Painter.drawText(g, "退出游戏", GameData.screenWidth, GameData.screenHeight, 40);
         return;
      case 17:
         g.setColor(0);
         g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
         g.setFont(GameData.smallFont);
         g.setColor(16777215);
         // The two notice lines sit 5 and 3 font heights above the centre, each shifted down 12
         // pixels.
         g.drawString("游戏连网将关闭游戏", GameData.screenWidth / 2, GameData.screenHeight / 2 - 5 * GameData.smallFont.getHeight() + 12, 65);
         g.drawString("请存储游戏，继续？", GameData.screenWidth / 2, GameData.screenHeight / 2 - 3 * GameData.smallFont.getHeight() + 12, 65);
         g.drawString("确定", 1, GameData.screenHeight, 36);
         g.drawString("返回", GameData.screenWidth - 1, GameData.screenHeight, 40);
      }

   }

   // background animation, drifting particles and, on the main menu, the selection pointers and menu word
   private void paintBackground(Graphics g) {
      // Frame 0 of the background animation is drawn centred on every call.
      this.background.setFrame(0, -1);
      this.background.paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

      int step;
      int repeat;
      int index;
      for(index = 0; index < this.particleX.length; ++index) {
         // A particle is drawn (4 * y) / screenHeight times at the same spot, so particles in the
         // top quarter are not drawn at all; with screenHeight 320, y 200 gives 2 draws.
         repeat = (this.particleY[index] << 2) / GameData.screenHeight;

         for(step = 0; step < repeat; ++step) {
            Image image = this.particleUsesFirstImage[index] ? this.particleImageA : this.particleImageB;
            g.drawImage(image, this.particleX[index], this.particleY[index], 3);
         }
      }

      // Adding 20 modulo 19 advances one step, 0, 1, ..., 18 and back to 0, so every 19th call
      // re-aims particles.
      this.particleTimer = (this.particleTimer + 20) % 19;
      if (this.particleTimer == 0) {
         // Re-aims every step-th particle from a random start of 0 to 9 with a stride of 1 to 10,
         // giving each an upward speed of 2 or 3 and a new sideways step.
         int first = GameUtils.nextNonNegative() % 10;
         step = GameUtils.nextNonNegative() % 10 + 1;

         for(repeat = first; repeat < this.particleX.length; repeat += step) {
            this.particleDy[repeat] = this.riseSpeed - GameUtils.nextNonNegative() % 2;
            this.particleDx[repeat] = (1 + GameUtils.nextNonNegative() % 2) * (GameUtils.nextNonNegative() % 2 == 0 ? -1 : 1);
         }
      }

      for(index = 0; index < this.particleX.length; ++index) {
         this.particleY[index] += this.particleDy[index];
         this.particleX[index] += this.particleDx[index];
         // A particle that rises past the top is recycled at the bottom edge with a new x, image
         // and downward step; its sideways step is kept.
         if (this.particleY[index] < 0) {
            this.particleY[index] = GameData.screenHeight;
            this.particleX[index] = GameUtils.nextNonNegative() % GameData.screenWidth;
            this.particleDy[index] = 1 + GameUtils.nextNonNegative() % 2;
            this.particleUsesFirstImage[index] = GameUtils.nextNonNegative() % 4 == 0;
         }
      }

      // The pointers and the menu word appear only in the main menu states.
      if (this.state >= 2 && this.state <= 8) {
         g.drawImage(this.selectImage, GameData.screenWidth >> 1, GameData.screenHeight - 5, 33);
         // The pointers sit 52 pixels either side of centre, the right one drawn with transform
         // argument 2; a positive offset shifts the right pointer and a negative one shifts the
         // left pointer, for this frame only.
         if (this.pointerOffset == 0) {
            GameUtils.drawRegionClipped(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 0, GameData.screenWidth / 2 - 47 - this.pointerImage.getWidth() - 5, this.pointerRect[1], 0);
            GameUtils.drawRegionClipped(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 2, GameData.screenWidth / 2 + 47 + 5, this.pointerRect[1], 0);
         } else if (this.pointerOffset > 0) {
            GameUtils.drawRegionClipped(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 0, GameData.screenWidth / 2 - 47 - this.pointerImage.getWidth() - 5, this.pointerRect[1], 0);
            GameUtils.drawRegionClipped(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 2, GameData.screenWidth / 2 + 47 + 5 + this.pointerOffset, this.pointerRect[1], 0);
            this.pointerOffset = 0;
         } else {
            GameUtils.drawRegionClipped(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 0, GameData.screenWidth / 2 - 47 - this.pointerImage.getWidth() - 5 + this.pointerOffset, this.pointerRect[1], 0);
            GameUtils.drawRegionClipped(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 2, GameData.screenWidth / 2 + 47 + 5, this.pointerRect[1], 0);
            this.pointerOffset = 0;
         }

         // A 94-by-21 window just above the bottom edge shows one row of the menu word strip, and
         // the strip is shifted up 21 pixels per item, so state 5 shows row 3 at offset 63.
         g.setClip(GameData.screenWidth - 94 >> 1, GameData.screenHeight - 5 - 21, 94, 21);
         g.drawImage(this.menuWordsImage, GameData.screenWidth - 94 >> 1, GameData.screenHeight - 5 - 21 - 21 * (this.state - 2), 20);
         g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
      }

   }

   private void paintBanner(Graphics g, int x, int y) {
      // Builds the banner from three regions of one image placed around the panel's top-left
      // corner: a strip to the right, a top piece 43 pixels above it, and a 16-by-46 piece down
      // the left edge.
      GameUtils.drawImageClipped(g, this.bannerImage, 94 - 78, 0 + 51, 135 - 16, 43 - 5, x + 94, y - 29, 0);
      GameUtils.drawImageClipped(g, this.bannerImage, 0, 0, 135, 43, x - 12, y - 43, 0);
      GameUtils.drawImageClipped(g, this.bannerImage, 0, 43, 16, 46, x - 12, y, 0);
   }

   private void paintPageArrow(Graphics g) {
      // Only the right half of the arrows image, placed like the right arrow in the slot panel.
      GameUtils.drawImageClipped(g, this.arrowsImage, 44, 0, 44, 25, this.panelRect[0] + this.panelRect[2] - 44 - 5, this.panelRect[1] + this.panelRect[3] - 27, 0);
   }

   public final void stop() {
      // The null check lets stop run twice, or before start.
      if (this.background != null) {
         this.background.release();
         this.background = null;
      }

      // Once these are cleared, paintBackground and the panels cannot draw until start loads them
      // again.
      this.particleImageA = null;
      this.particleImageB = null;
      this.particleX = null;
      this.particleY = null;
      this.particleDy = null;
      this.particleDx = null;
      this.particleUsesFirstImage = null;
      this.bannerImage = null;
      this.arrowsImage = null;
      this.menuWordsImage = null;
      this.pointerImage = null;
   }

   public final void readState(DataInputStream stream) {
   }

   public final void writeState(RecordWriter writer) {
   }

   public final void handlePointer(int x, int y) {
      // Each area is tested on its own, and a hit only records a key code through
      // GameData.setCurrentKey; no state changes here.
      switch(this.state) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         // Each of the three menu areas maps to its own key code.
         if (GameUtils.isInside(new Point2(x, y), this.menuTouchAreas[0])) {
            GameData.setCurrentKey(-3);
         }

         if (GameUtils.isInside(new Point2(x, y), this.menuTouchAreas[1])) {
            GameData.setCurrentKey(-5);
         }

         if (GameUtils.isInside(new Point2(x, y), this.menuTouchAreas[2])) {
            GameData.setCurrentKey(-4);
         }
         break;
      case 9:
         if (GameUtils.isInside(new Point2(x, y), this.panelTouchAreas[0])) {
            GameData.setCurrentKey(-6);
         }

         if (GameUtils.isInside(new Point2(x, y), this.panelTouchAreas[1])) {
            GameData.setCurrentKey(-7);
         }
         break;
      case 10:
         // Panels 10 to 12 respond only to the second panel area.
         if (GameUtils.isInside(new Point2(x, y), this.panelTouchAreas[1])) {
            GameData.setCurrentKey(-7);
         }
         break;
      case 11:
         if (GameUtils.isInside(new Point2(x, y), this.panelTouchAreas[1])) {
            GameData.setCurrentKey(-7);
         }
         break;
      case 12:
         if (GameUtils.isInside(new Point2(x, y), this.panelTouchAreas[1])) {
            GameData.setCurrentKey(-7);
         }
         break;
      case 13:
         if (GameUtils.isInside(new Point2(x, y), this.confirmTouchAreas[0])) {
            GameData.setCurrentKey(-6);
         }

         if (GameUtils.isInside(new Point2(x, y), this.confirmTouchAreas[1])) {
            GameData.setCurrentKey(-7);
         }
         break;
      case 14:
         // States 14 to 17 share the two soft-key areas and their key codes.
         if (GameUtils.isInside(new Point2(x, y), this.softKeyAreas[0])) {
            GameData.setCurrentKey(-6);
         }

         if (GameUtils.isInside(new Point2(x, y), this.softKeyAreas[1])) {
            GameData.setCurrentKey(-7);
         }
         break;
      case 15:
         if (GameUtils.isInside(new Point2(x, y), this.softKeyAreas[0])) {
            GameData.setCurrentKey(-6);
         }

         if (GameUtils.isInside(new Point2(x, y), this.softKeyAreas[1])) {
            GameData.setCurrentKey(-7);
         }
         break;
      case 16:
         if (GameUtils.isInside(new Point2(x, y), this.softKeyAreas[0])) {
            GameData.setCurrentKey(-6);
         }

         if (GameUtils.isInside(new Point2(x, y), this.softKeyAreas[1])) {
            GameData.setCurrentKey(-7);
         }
         break;
      case 17:
         if (GameUtils.isInside(new Point2(x, y), this.softKeyAreas[0])) {
            GameData.setCurrentKey(-6);
         }

         if (GameUtils.isInside(new Point2(x, y), this.softKeyAreas[1])) {
            GameData.setCurrentKey(-7);
         }
      }

   }
}
