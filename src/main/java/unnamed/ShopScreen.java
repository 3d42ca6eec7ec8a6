/*
 * Runs a shop screen with a three-entry menu (buy, sell, leave) and, for buying and selling, a
 * paged 4x5 icon grid with a quantity dialog. update() reads keys through GameData and moves
 * between the menu (mode 0) and the grid (mode 1). It commits trades by changing GameData.money
 * and GameData.itemBag. render() and paintBag() draw the same shared state, and setMessage() wraps
 * the selected item's text into the lines the scrolling info panel shows. handlePointer() turns
 * taps into key codes for GameData.setCurrentKey rather than acting itself; callers fill items and
 * bagItems, and start() must load the images before render() runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Follows the Screen2 lifecycle: start and stop load and release images, update and render run per
 * frame, and readState and writeState persist nothing.
 */
public final class ShopScreen implements Screen2
{
    /**
     * Three menu captions drawn in order; the index matches tab, where 0 buys, 1 sells and 2
     * leaves.
     */
    private final String[] labels;
    /**
     * 0 while the tab menu is shown and 1 once a tab's grid is open; update, render and
     * handlePointer each branch on it first.
     */
    private int mode;
    /**
     * Selected menu entry, kept in 0..2 by the modular wrap in update; while mode is 1 it also
     * picks which grid logic runs.
     */
    private int tab;
    /**
     * Absolute index into items or bagItems, not relative to the page; the on-screen slot is
     * cursor - page * 20.
     */
    private int cursor;
    /**
     * Item that the info text and the dialog describe; on the sell tab it comes from a bag entry's
     * item field.
     */
    private GameObject selectedItem;
    /**
     * Stack size of the current bag entry; caps the sell quantity.
     */
    private int selectedCount;
    private Image bannerImage;
    private Image arrowImage;
    private Image pointerImage;
    private Image coinIcon;
    private Image itemIcons;
    /**
     * Most rectangles below are {x, y, width, height}; this one frames the whole screen and
     * anchors the banner pieces and the bottom buttons.
     */
    private int[] menuRect;
    private int[] titleTextPos;
    /**
     * Grid panel origin; moneyBarRect, cellRect and the info panel are all offset from its x and
     * y.
     */
    private int[] panelRect;
    private int[][] tabRects;
    private int[] dialogRect;
    private int[] dialogPanelRect;
    private int[] nameRect;
    private int[] quantityRect;
    private int[] totalPriceRect;
    /**
     * Offset of the coin icon inside the money bar.
     */
    private int[] iconOffset;
    /**
     * Money box, placed relative to the money bar's corner; the balance is drawn 5 px right and 3
     * px down inside it.
     */
    private int[] coinRect;
    private int[] moneyBarRect;
    /**
     * First cell's offset inside panelRect plus its 24x24 size; together with cellGap the pitch
     * between cells is 28 px.
     */
    private int[] cellRect;
    private int cellGap;
    /**
     * True while the quantity dialog is open; it takes all keys until confirm or back.
     */
    private boolean confirming;
    /**
     * Zero-based page of 20 cells being shown; pageCount is the list size divided by 20, rounded
     * up.
     */
    private int page;
    private int pageCount;
    /**
     * Units chosen in the dialog, held in 0..99 when buying and 0..selectedCount when selling;
     * totalPrice is recomputed as quantity times price on every up or down press.
     */
    private int quantity;
    private int totalPrice;
    /**
     * Wrapped lines from setMessage; messageHeight is their pixel height, never below 64, and
     * scrollOffset is the vertical shift used when they do not fit.
     */
    private Vector messageLines;
    private int messageHeight;
    private int scrollOffset;
    /**
     * GameObject entries offered for sale; nothing in this class adds to it, so it must be filled
     * from outside before the buy tab shows anything.
     */
    public Vector items;
    /**
     * Entries read as PendingMessage, whose item and count fields give an owned item and its stack
     * size; also filled from outside.
     */
    public Vector bagItems;
    /**
     * Tap areas given as corner pairs rather than sizes; their numbers line up with the 44x25
     * buttons drawPageArrows paints at x 27 and 173, y 275.
     */
    private int[][] buttonRects;
    /**
     * Tap areas for the dialog, in the same corner-pair form, lying along the bottom of dialogRect
     * where drawConfirmArrows draws.
     */
    private int[][] detailButtonRects;
    
    public ShopScreen(final GameCanvas gameCanvas) {
        this.labels = new String[] { '\u8d2d' + "\u4e70", '\u51fa' + "\u552e", '\u79bb' + "\u5f00" };
        this.mode = 0;
        this.menuRect = new int[] { 22, 48, 200, 254 };
        this.titleTextPos = new int[] { 144, 27 };
        this.panelRect = new int[] { 46, 66, 152, 198 };
        this.tabRects = new int[][] { { 54, 92, 136, 24 }, { 54, 142, 136, 24 }, { 54, 192, 136, 24 } };
        this.dialogRect = new int[] { 37, 94, 171, 108 };
        this.dialogPanelRect = new int[] { 45, 102, 156, 64 };
        this.nameRect = new int[] { 49, 103, 147, 23 };
        this.quantityRect = new int[] { 99, 129, 50, 10 };
        this.totalPriceRect = new int[] { 94, 145, 64, 14 };
        this.iconOffset = new int[] { 21, 4 };
        this.coinRect = new int[] { 53, 4, 64, 14 };
        this.moneyBarRect = new int[] { 5, 174, 143, 23 };
        this.cellRect = new int[] { 21, 15, 24, 24 };
        this.cellGap = 4;
        this.confirming = false;
        this.messageLines = new Vector();
        this.messageHeight = 0;
        this.scrollOffset = 0;
        this.items = new Vector();
        this.bagItems = new Vector();
        this.buttonRects = new int[][] { { 25, 274, 72, 299 }, { 172, 275, 218, 298 } };
        this.detailButtonRects = new int[][] { { 39, 177, 85, 199 }, { 153, 180, 206, 201 } };
    }
    
    @Override
    public final void stop() {
        // Releases every image start() loaded; render needs start() again first, since
        // pointerImage goes straight into Graphics.drawImage.
        this.bannerImage = null;
        this.arrowImage = null;
        this.pointerImage = null;
        this.coinIcon = null;
        this.itemIcons = null;
    }
    
    @Override
    public final void start() {
        // Banner and arrow sheets load through GameUtils, the rest through UiRenderer; render cuts
        // regions out of each sheet at fixed offsets, so the sheet layouts must match those
        // numbers.
        this.bannerImage = GameUtils.loadImage("/huabian.png");
        this.arrowImage = GameUtils.loadImage("/zuoyou.png");
        this.pointerImage = UiRenderer.loadImage("/zhitou.png");
        this.coinIcon = UiRenderer.loadImage("/qianicon.png");
        this.itemIcons = UiRenderer.loadImage("/icon0.png");
    }
    
    @Override
    public final void readState(final DataInputStream dataInputStream) {
    }
    
    @Override
    public final void update() {
        // Menu mode: up and down cycle the three entries, confirm opens the chosen one, and back
        // leaves the shop.
        if (this.mode == 0) {
            if (GameData.isUpKey()) {
                // Adding 3 before subtracting keeps the operand non-negative, so % wraps 0 to 2
                // instead of yielding -1.
                this.tab = (this.tab + 3 - 1) % 3;
            }
            if (GameData.isDownKey()) {
                this.tab = (this.tab + 1) % 3;
            }
            if (GameData.isFireKey() || GameData.isConfirmKey()) {
                // mode becomes 1 before the tab is checked, so an empty list still opens its grid,
                // showing only the empty-list text.
                this.mode = 1;
                if (this.tab == 0) {
                    if (this.items.size() > 0) {
                        this.cursor = 0;
                        this.page = 0;
                        // Ceiling division: 20 items give 20 / 20 + 1 = 2, then drop to 1 because
                        // 20 % 20 == 0; 21 items give 2 pages.
                        this.pageCount = this.items.size() / 20 + 1;
                        if (this.items.size() % 20 == 0) {
                            --this.pageCount;
                        }
                        this.selectedItem = (GameObject) this.items.elementAt(this.cursor);
                        // The '|' makes setMessage put the name and the description on separate
                        // lines.
                        this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                    }
                    else {
                        // With an empty list, cursor and page keep their earlier values, which
                        // render still uses to place the info panel.
                        this.setMessage('\u65e0' + "\u5c5e\u6027", 112);
                    }
                }
                else if (this.tab == 1) {
                    if (this.bagItems.size() > 0) {
                        this.cursor = 0;
                        this.page = 0;
                        this.pageCount = this.bagItems.size() / 20 + 1;
                        if (this.bagItems.size() % 20 == 0) {
                            --this.pageCount;
                        }
                        // Bag entries pair an item with a count; both are cached so the sell
                        // dialog can cap the quantity.
                        this.selectedItem = ((PendingMessage) this.bagItems.elementAt(this.cursor)).item;
                        this.selectedCount = ((PendingMessage) this.bagItems.elementAt(this.cursor)).count;
                        this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                    }
                    else {
                        this.setMessage('\u65e0' + "\u5c5e\u6027", 112);
                    }
                }
                else if (this.tab == 2) {
                    GameCanvas.instance.switchState(2, -1);
                }
            }
            if (GameData.isBackKey()) {
                GameCanvas.instance.switchState(2, -1);
            }
        }
        else {
            // Grid mode: the tab selects buy (0) or sell (1) handling; tab 2 has no case here, so
            // it only reaches the refresh.
            switch (this.tab) {
                case 0: {
                    // While the dialog is open only quantity, confirm and back are handled; the
                    // break keeps the grid keys below from also moving the cursor in the same
                    // frame.
                    if (this.confirming) {
                        if (GameData.isUpKey()) {
                            if (this.quantity < 99) {
                                ++this.quantity;
                            }
                            // Recomputed after every press, even when quantity was already at its
                            // limit.
                            this.totalPrice = this.quantity * this.selectedItem.price;
                        }
                        if (GameData.isDownKey()) {
                            if (this.quantity > 0) {
                                --this.quantity;
                            }
                            this.totalPrice = this.quantity * this.selectedItem.price;
                        }
                        if (GameData.isFireKey() || GameData.isConfirmKey()) {
                            // The whole batch must be affordable: price 30 and quantity 4 need 120
                            // coins; each unit is then charged and added to the bag one at a time.
                            if (GameData.money >= this.totalPrice) {
                                for (int i = 0; i < this.quantity; ++i) {
                                    GameData.money -= this.selectedItem.price;
                                    GameData.itemBag.addItem(this.selectedItem);
                                }
                                // The dialog closes only after a purchase goes through; when money
                                // is short a message is queued and the dialog stays open for a
                                // smaller amount. Quantity 0 buys nothing and closes.
                                this.confirming = false;
                            }
                            else {
                                GameHelper.queueMessage('\u91d1' + "\u94b1\u4e0d\u591f", true);
                            }
                        }
                        if (GameData.isBackKey()) {
                            this.confirming = false;
                        }
                        break;
                    }
                    // Grid movement runs only with a non-empty list, since every branch reads
                    // elementAt(cursor).
                    if (this.items.size() > 0) {
                        if (GameData.isUpKey()) {
                            // Up moves a row of 4 only from the second row down; on the top row
                            // the cursor stays, though the info text is still rebuilt.
                            if (this.cursor > 3) {
                                this.cursor -= 4;
                            }
                            this.selectedItem = (GameObject) this.items.elementAt(this.cursor);
                            this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                            // Turns back a page once the cursor moves before the first slot of the
                            // current page, e.g. cursor 20 on page 1 moving to 19.
                            if (this.cursor < this.page * 20 && this.page > 0) {
                                --this.page;
                            }
                        }
                        if (GameData.isDownKey()) {
                            // Down moves a full row only if a slot exists 4 ahead: with 10 items,
                            // cursor 5 goes to 9 but cursor 6 stays.
                            if (this.cursor < this.items.size() - 4) {
                                this.cursor += 4;
                            }
                            this.selectedItem = (GameObject) this.items.elementAt(this.cursor);
                            this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                            // Advances the page once the cursor passes the page's last slot, but
                            // never beyond the last page.
                            if (this.cursor >= this.page * 20 + 20 && this.page < this.pageCount - 1) {
                                ++this.page;
                            }
                        }
                        if (GameData.isLeftKey()) {
                            if (this.cursor > 0) {
                                --this.cursor;
                            }
                            this.selectedItem = (GameObject) this.items.elementAt(this.cursor);
                            this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                            if (this.cursor < this.page * 20 && this.page > 0) {
                                --this.page;
                            }
                        }
                        if (GameData.isRightKey()) {
                            if (this.cursor < this.items.size() - 1) {
                                ++this.cursor;
                            }
                            this.selectedItem = (GameObject) this.items.elementAt(this.cursor);
                            this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                            if (this.cursor >= this.page * 20 + 20 && this.page < this.pageCount - 1) {
                                ++this.page;
                            }
                        }
                        if (GameData.isFireKey() || GameData.isConfirmKey()) {
                            // Opening the dialog always starts from zero units and a zero total.
                            this.confirming = true;
                            this.quantity = 0;
                            this.totalPrice = 0;
                        }
                    }
                    // Back in the grid returns to the tab menu; it is checked outside the
                    // non-empty branch so an empty grid can still be left.
                    if (GameData.isBackKey()) {
                        this.mode = 0;
                        break;
                    }
                    break;
                }
                case 1: {
                    if (this.confirming) {
                        if (GameData.isUpKey()) {
                            // Selling is capped at the cached stack size rather than 99.
                            if (this.quantity < this.selectedCount) {
                                ++this.quantity;
                            }
                            this.totalPrice = this.quantity * this.selectedItem.price;
                        }
                        if (GameData.isDownKey()) {
                            if (this.quantity > 0) {
                                --this.quantity;
                            }
                            this.totalPrice = this.quantity * this.selectedItem.price;
                        }
                        if (GameData.isFireKey() || GameData.isConfirmKey()) {
                            // Each unit pays its full price and removes one copy from the bag, so
                            // price 30 and quantity 3 raise money by 90.
                            for (int j = 0; j < this.quantity; ++j) {
                                GameData.money += this.selectedItem.price;
                                GameData.itemBag.removeItem(this.selectedItem);
                            }
                            // The selection jumps back to the first bag entry and its info text is
                            // rebuilt; an empty list shows a short placeholder text instead.
                            if (this.bagItems.size() > 0) {
                                this.cursor = 0;
                                this.page = 0;
                                this.pageCount = this.bagItems.size() / 20 + 1;
                                if (this.bagItems.size() % 20 == 0) {
                                    --this.pageCount;
                                }
                                this.selectedItem = ((PendingMessage) this.bagItems.elementAt(this.cursor)).item;
                                this.selectedCount = ((PendingMessage) this.bagItems.elementAt(this.cursor)).count;
                                this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                            }
                            else {
                                this.setMessage('\u65e0' + "\u0020\u0020", 112);
                            }
                            // Selling always closes the dialog; no balance check applies.
                            this.confirming = false;
                        }
                        if (GameData.isBackKey()) {
                            this.confirming = false;
                            break;
                        }
                        break;
                    }
                    else {
                        // Same movement rules as the buy grid, but each move also refreshes
                        // selectedCount from the entry under the cursor.
                        if (this.bagItems.size() > 0) {
                            if (GameData.isUpKey()) {
                                if (this.cursor > 3) {
                                    this.cursor -= 4;
                                }
                                this.selectedItem = ((PendingMessage) this.bagItems.elementAt(this.cursor)).item;
                                this.selectedCount = ((PendingMessage) this.bagItems.elementAt(this.cursor)).count;
                                this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                                if (this.cursor < this.page * 20 && this.page > 0) {
                                    --this.page;
                                }
                            }
                            if (GameData.isDownKey()) {
                                if (this.cursor < this.bagItems.size() - 4) {
                                    this.cursor += 4;
                                }
                                this.selectedItem = ((PendingMessage) this.bagItems.elementAt(this.cursor)).item;
                                this.selectedCount = ((PendingMessage) this.bagItems.elementAt(this.cursor)).count;
                                this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                                if (this.cursor >= this.page * 20 + 20 && this.page < this.pageCount - 1) {
                                    ++this.page;
                                }
                            }
                            if (GameData.isLeftKey()) {
                                if (this.cursor > 0) {
                                    --this.cursor;
                                }
                                this.selectedItem = ((PendingMessage) this.bagItems.elementAt(this.cursor)).item;
                                this.selectedCount = ((PendingMessage) this.bagItems.elementAt(this.cursor)).count;
                                this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                                if (this.cursor < this.page * 20 && this.page > 0) {
                                    --this.page;
                                }
                            }
                            if (GameData.isRightKey()) {
                                if (this.cursor < this.bagItems.size() - 1) {
                                    ++this.cursor;
                                }
                                this.selectedItem = ((PendingMessage) this.bagItems.elementAt(this.cursor)).item;
                                this.selectedCount = ((PendingMessage) this.bagItems.elementAt(this.cursor)).count;
                                this.setMessage(new StringBuffer().append(this.selectedItem.name).append("|").append(this.selectedItem.description).append("\u3002  ").toString(), 112);
                                if (this.cursor >= this.page * 20 + 20 && this.page < this.pageCount - 1) {
                                    ++this.page;
                                }
                            }
                            if (GameData.isFireKey() || GameData.isConfirmKey()) {
                                this.confirming = true;
                                this.quantity = 0;
                                this.totalPrice = 0;
                            }
                        }
                        if (GameData.isBackKey()) {
                            this.mode = 0;
                            break;
                        }
                        break;
                    }
                }
            }
        }
        // Requests a repaint after every update, whether or not anything changed.
        GameCanvas.refresh();
    }
    
    @Override
    public final void render(final Graphics graphics) {
        // Frame, banner pieces, title and outer panel are drawn in every mode; the banner sheet is
        // cut into three fixed regions placed around menuRect.
        UiRenderer.drawFilledGridPanel(graphics, this.menuRect[0], this.menuRect[1], this.menuRect[2], this.menuRect[3]);
        GameUtils.drawImageClipped(graphics, this.bannerImage, 16, 51, 119, 38, this.menuRect[0] + 94, this.menuRect[1] - 29, 0);
        GameUtils.drawImageClipped(graphics, this.bannerImage, 0, 0, 135, 43, this.menuRect[0] - 12, this.menuRect[1] - 43, 0);
        GameUtils.drawImageClipped(graphics, this.bannerImage, 0, 43, 16, 46, this.menuRect[0] - 12, this.menuRect[1], 0);
        TextRenderer.drawDalvzi(graphics, '\u5546' + "\u5e97", this.titleTextPos[0], this.titleTextPos[1], 0, 0);
        UiRenderer.drawSmallGridPanelClipped(graphics, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
        // Menu mode draws the three entries with the pointer on the selected one, then the bottom
        // buttons, and returns early.
        if (this.mode == 0) {
            for (int i = 0; i < this.tabRects.length; ++i) {
                UiRenderer.drawCornerFrame(graphics, this.tabRects[i][0], this.tabRects[i][1], this.tabRects[i][2], this.tabRects[i][3]);
                // Label is centred on the tab: its left edge plus half its width.
                TextRenderer.drawHuangzi(graphics, this.labels[i], this.tabRects[i][0] + this.tabRects[i][2] / 2, this.tabRects[i][1] + 6, 1, 0);
                if (this.tab == i) {
                    graphics.drawImage(this.pointerImage, this.tabRects[i][0] + 20, this.tabRects[i][1] + 10, 0);
                }
            }
            this.drawPageArrows(graphics);
            return;
        }
        switch (this.tab) {
            case 0: {
                // Buy layout: panel, rounded frame, money bar, then a 4-column by 5-row grid of
                // empty cells for the icons to sit on.
                UiRenderer.drawSmallGridPanelClipped(graphics, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
                UiRenderer.drawRoundedFrame(graphics, this.panelRect[0] + 14, this.panelRect[1] + 7, this.panelRect[2] - 28, this.panelRect[3] - 35);
                UiRenderer.drawCornerFrame(graphics, this.panelRect[0] + this.moneyBarRect[0], this.panelRect[1] + this.moneyBarRect[1], this.moneyBarRect[2], this.moneyBarRect[3]);
                // j counts columns and k rows; each step moves 28 px, a 24 px cell plus the 4 px
                // gap.
                for (int j = 0; j < 4; ++j) {
                    for (int k = 0; k < 5; ++k) {
                        UiRenderer.drawSmallFrame(graphics, this.panelRect[0] + this.cellRect[0] + j * (this.cellRect[2] + this.cellGap), this.panelRect[1] + this.cellRect[1] + k * (this.cellRect[3] + this.cellGap), this.cellRect[2], this.cellRect[3]);
                    }
                }
                if (this.items.size() > 0) {
                    // Only the current page's 20 slots are drawn: page 1 covers indices 20..39 and
                    // stops early at the end of the list.
                    for (int l = this.page * 20; l < this.page * 20 + 20 && l < this.items.size(); ++l) {
                        final GameObject selectedItem = (GameObject) this.items.elementAt(l);
                        // Slot to cell: index 6 on page 0 gives column 2, row 1, so x = 46 + 21 +
                        // 56 = 123 and y = 66 + 15 + 28 = 109.
                        final int column = (l - this.page * 20) % 4;
                        final int row = (l - this.page * 20) / 4;
                        // Icons lie side by side as 23 px squares and iconIndex counts from 1, so
                        // index 3 is cut from x 46.
                        UiRenderer.drawImageRegion(graphics, this.itemIcons, (selectedItem.iconIndex - 1) * 23, 0, 23, 23, 0, this.panelRect[0] + this.cellRect[0] + column * (this.cellRect[2] + this.cellGap), this.panelRect[1] + this.cellRect[1] + row * (this.cellRect[3] + this.cellGap), 0);
                        if (this.cursor == l) {
                            // The pointer's right edge ends 12 px into the cell, near its middle,
                            // and its top is 12 px below the cell's top.
                            graphics.drawImage(this.pointerImage, this.panelRect[0] + this.cellRect[0] + column * (this.cellRect[2] + this.cellGap) + 12 - this.pointerImage.getWidth(), this.panelRect[1] + this.cellRect[1] + row * (this.cellRect[3] + this.cellGap) + 12, 0);
                        }
                    }
                    // Page indicator shows page + 1 against pageCount, near the bottom of the
                    // rounded frame; it is skipped when the list is empty.
                    UiRenderer.drawNumber(graphics, this.panelRect[0] + 14 + (this.panelRect[2] - 28) / 2 - 10, this.panelRect[1] + 7 + this.panelRect[3] - 39 - 10, this.page + 1, this.pageCount);
                }
                // The 112x64 info panel sits one row below the cursor's row: cursor row 1 puts it
                // at y = 66 + 15 + 2 * 28 = 137, over the rows beneath the selection.
                UiRenderer.drawScrollPanel(graphics, this.panelRect[0] + this.cellRect[0], this.panelRect[1] + this.cellRect[1] + ((this.cursor - this.page * 20) / 4 + 1) * (this.cellRect[3] + this.cellGap), 112, 64);
                // Clipping to the panel keeps shifted text inside it; the clip returns to the full
                // view once the text is drawn.
                graphics.setClip(this.panelRect[0] + this.cellRect[0], this.panelRect[1] + this.cellRect[1] + ((this.cursor - this.page * 20) / 4 + 1) * (this.cellRect[3] + this.cellGap), 112, 64);
                // Only text taller than the 64 px panel scrolls; setMessage never lets
                // messageHeight drop below 64, so shorter text stays still.
                if (this.messageHeight > 64) {
                    for (int line = 0; line < this.messageLines.size(); ++line) {
                        final String s = (String) this.messageLines.elementAt(line);
                        graphics.setFont(GameData.smallFont);
                        graphics.setColor(16505766);
                        graphics.drawString(s, this.panelRect[0] + this.cellRect[0] + 4, this.panelRect[1] + this.cellRect[1] + ((this.cursor - this.page * 20) / 4 + 1) * (this.cellRect[3] + this.cellGap) + 3 + line * GameData.smallFontHeight + this.scrollOffset, 0);
                    }
                    // Scrolling advances inside render, one pixel per painted frame, so its speed
                    // follows the repaint rate; once the text has risen past its own height it
                    // restarts 64 px down, at the panel's bottom edge.
                    --this.scrollOffset;
                    if (this.scrollOffset < -this.messageHeight) {
                        this.scrollOffset = 64;
                    }
                }
                else {
                    for (int line = 0; line < this.messageLines.size(); ++line) {
                        final String s2 = (String) this.messageLines.elementAt(line);
                        graphics.setFont(GameData.smallFont);
                        graphics.setColor(16505766);
                        graphics.drawString(s2, this.panelRect[0] + this.cellRect[0] + 4, this.panelRect[1] + this.cellRect[1] + ((this.cursor - this.page * 20) / 4 + 1) * (this.cellRect[3] + this.cellGap) + 3 + line * GameData.smallFontHeight, 0);
                    }
                }
                // Restores the full-view clip before the money bar and the dialog are drawn.
                graphics.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
                // The coin icon is the first 19x15 region of the coin sheet; the balance is drawn
                // in the money box beside it.
                UiRenderer.drawImageClip(graphics, this.coinIcon, 0, 0, 19, 15, this.panelRect[0] + this.moneyBarRect[0] + this.iconOffset[0], this.panelRect[1] + this.moneyBarRect[1] + this.iconOffset[1], 0);
                UiRenderer.drawSimpleFrame(graphics, this.panelRect[0] + this.moneyBarRect[0] + this.coinRect[0], this.panelRect[1] + this.moneyBarRect[1] + this.coinRect[1], this.coinRect[2], this.coinRect[3]);
                UiRenderer.drawNumber(graphics, this.panelRect[0] + this.moneyBarRect[0] + this.coinRect[0] + 5, this.panelRect[1] + this.moneyBarRect[1] + this.coinRect[1] + 3, GameData.money, -1);
                this.drawPageArrows(graphics);
                // The dialog is painted last so it lies over the grid; its return skips the
                // trailing break to the same effect.
                if (this.confirming) {
                    UiRenderer.drawThinDarkFrame(graphics, this.dialogRect[0], this.dialogRect[1], this.dialogRect[2], this.dialogRect[3]);
                    UiRenderer.drawSmallGridPanelClipped(graphics, this.dialogPanelRect[0], this.dialogPanelRect[1], this.dialogPanelRect[2], this.dialogPanelRect[3]);
                    UiRenderer.drawCornerFrame(graphics, this.nameRect[0], this.nameRect[1], this.nameRect[2], this.nameRect[3]);
                    graphics.setFont(GameData.smallFont);
                    graphics.setColor(16777215);
                    // The title is centred in nameRect both ways, using the small font's measured
                    // width and its line height.
                    graphics.drawString(new StringBuffer().append('\u4e70').append(this.selectedItem.name).toString(), this.nameRect[0] + (this.nameRect[2] - GameData.smallFont.stringWidth(String.valueOf(new StringBuffer().append('\u4e70').append(this.selectedItem.name)))) / 2, this.nameRect[1] + (this.nameRect[3] - GameData.smallFontHeight) / 2, 0);
                    UiRenderer.drawSimpleFrame(graphics, this.quantityRect[0], this.quantityRect[1], this.quantityRect[2], this.quantityRect[3]);
                    // The same 13x9 region is drawn on both sides of the quantity box, the right
                    // copy with transform argument 1 instead of 0.
                    UiRenderer.drawImageRegion(graphics, this.coinIcon, 19, 0, 13, 9, 0, this.quantityRect[0] - 8 - 13, this.quantityRect[1], 0);
                    UiRenderer.drawImageRegion(graphics, this.coinIcon, 19, 0, 13, 9, 1, this.quantityRect[0] + this.quantityRect[2] + 8, this.quantityRect[1], 0);
                    // Centres the "quantity/99" text at 5 px per character: quantity 7 gives
                    // "7/99", 20 px, so x = 99 + (50 - 20) / 2 = 114.
                    UiRenderer.drawSmallNumber(graphics, this.quantityRect[0] + (this.quantityRect[2] - String.valueOf(new StringBuffer().append(this.quantity).append('/').append(99)).toCharArray().length * 5) / 2, this.quantityRect[1] + 1, this.quantity, 99);
                    UiRenderer.drawSimpleFrame(graphics, this.totalPriceRect[0], this.totalPriceRect[1], this.totalPriceRect[2], this.totalPriceRect[3]);
                    UiRenderer.drawImageClip(graphics, this.coinIcon, 0, 0, 19, 15, this.totalPriceRect[0] - 9 - 19, this.totalPriceRect[1] - 2, 0);
                    // Centres the total at 7 px per digit: 150 has 3 digits, 21 px, so x = 94 +
                    // (64 - 21) / 2 = 115.
                    UiRenderer.drawNumber(graphics, this.totalPriceRect[0] + (this.totalPriceRect[2] - String.valueOf(this.totalPrice).toCharArray().length * 7) / 2, this.totalPriceRect[1] + 2, this.totalPrice, -1);
                    this.drawConfirmArrows(graphics);
                    return;
                }
                break;
            }
            case 1: {
                // The sell tab has its own painter, which also shows a stack count in each cell.
                this.paintBag(graphics);
                break;
            }
        }
    }
    
    /**
     * Draws the two 44x25 halves of the arrow sheet at the lower corners of menuRect: x 27 and
     * 173, y 48 + 254 - 27 = 275; buttonRects covers these areas for taps.
     */
    private void drawPageArrows(final Graphics graphics) {
        GameUtils.drawImageClipped(graphics, this.arrowImage, 0, 0, 44, 25, this.menuRect[0] + 5, this.menuRect[1] + this.menuRect[3] - 27, 0);
        GameUtils.drawImageClipped(graphics, this.arrowImage, 44, 0, 44, 25, this.menuRect[0] + this.menuRect[2] - 44 - 5, this.menuRect[1] + this.menuRect[3] - 27, 0);
    }
    
    /**
     * Matches the buy tab's drawing but reads bagItems entries and adds each stack's count; it
     * shares messageLines, scrollOffset and the dialog layout with render, so a layout change
     * usually belongs in both.
     */
    private void paintBag(final Graphics graphics) {
        UiRenderer.drawSmallGridPanelClipped(graphics, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
        UiRenderer.drawRoundedFrame(graphics, this.panelRect[0] + 14, this.panelRect[1] + 7, this.panelRect[2] - 28, this.panelRect[3] - 35);
        UiRenderer.drawCornerFrame(graphics, this.panelRect[0] + this.moneyBarRect[0], this.panelRect[1] + this.moneyBarRect[1], this.moneyBarRect[2], this.moneyBarRect[3]);
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 5; ++j) {
                UiRenderer.drawSmallFrame(graphics, this.panelRect[0] + this.cellRect[0] + i * (this.cellRect[2] + this.cellGap), this.panelRect[1] + this.cellRect[1] + j * (this.cellRect[3] + this.cellGap), this.cellRect[2], this.cellRect[3]);
            }
        }
        if (this.bagItems.size() > 0) {
            for (int k = this.page * 20; k < this.page * 20 + 20 && k < this.bagItems.size(); ++k) {
                final GameObject item = ((PendingMessage) this.bagItems.elementAt(k)).item;
                final int count = ((PendingMessage) this.bagItems.elementAt(k)).count;
                final int column = (k - this.page * 20) % 4;
                final int row = (k - this.page * 20) / 4;
                UiRenderer.drawImageRegion(graphics, this.itemIcons, (item.iconIndex - 1) * 23, 0, 23, 23, 0, this.panelRect[0] + this.cellRect[0] + column * (this.cellRect[2] + this.cellGap), this.panelRect[1] + this.cellRect[1] + row * (this.cellRect[3] + this.cellGap), 0);
                // The count is right-aligned at 5 px per digit and drawn 17 px below the cell top
                // (cellRect[2] - 7, equal to the height for these square cells): 12 is 10 px wide,
                // so it starts 14 px into the cell.
                UiRenderer.drawSmallNumber(graphics, this.panelRect[0] + this.cellRect[0] + column * (this.cellRect[2] + this.cellGap) + this.cellRect[2] - String.valueOf(count).toCharArray().length * 5, this.panelRect[1] + this.cellRect[1] + row * (this.cellRect[3] + this.cellGap) + this.cellRect[2] - 7, count, -1);
                if (this.cursor == k) {
                    graphics.drawImage(this.pointerImage, this.panelRect[0] + this.cellRect[0] + column * (this.cellRect[2] + this.cellGap) + 12 - this.pointerImage.getWidth(), this.panelRect[1] + this.cellRect[1] + row * (this.cellRect[3] + this.cellGap) + 12, 0);
                }
            }
            UiRenderer.drawNumber(graphics, this.panelRect[0] + 14 + (this.panelRect[2] - 28) / 2 - 10, this.panelRect[1] + 7 + this.panelRect[3] - 39 - 10, this.page + 1, this.pageCount);
        }
        UiRenderer.drawScrollPanel(graphics, this.panelRect[0] + this.cellRect[0], this.panelRect[1] + this.cellRect[1] + ((this.cursor - this.page * 20) / 4 + 1) * (this.cellRect[3] + this.cellGap), 112, 64);
        graphics.setClip(this.panelRect[0] + this.cellRect[0], this.panelRect[1] + this.cellRect[1] + ((this.cursor - this.page * 20) / 4 + 1) * (this.cellRect[3] + this.cellGap), 112, 64);
        if (this.messageHeight > 64) {
            for (int l = 0; l < this.messageLines.size(); ++l) {
                final String s = (String) this.messageLines.elementAt(l);
                graphics.setFont(GameData.smallFont);
                graphics.setColor(16505766);
                graphics.drawString(s, this.panelRect[0] + this.cellRect[0] + 4, this.panelRect[1] + this.cellRect[1] + ((this.cursor - this.page * 20) / 4 + 1) * (this.cellRect[3] + this.cellGap) + 3 + l * GameData.smallFontHeight + this.scrollOffset, 0);
            }
            --this.scrollOffset;
            if (this.scrollOffset < -this.messageHeight) {
                this.scrollOffset = 64;
            }
        }
        else {
            for (int line = 0; line < this.messageLines.size(); ++line) {
                final String s2 = (String) this.messageLines.elementAt(line);
                graphics.setFont(GameData.smallFont);
                graphics.setColor(16505766);
                graphics.drawString(s2, this.panelRect[0] + this.cellRect[0] + 4, this.panelRect[1] + this.cellRect[1] + ((this.cursor - this.page * 20) / 4 + 1) * (this.cellRect[3] + this.cellGap) + 3 + line * GameData.smallFontHeight, 0);
            }
        }
        graphics.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        UiRenderer.drawImageClip(graphics, this.coinIcon, 0, 0, 19, 15, this.panelRect[0] + this.moneyBarRect[0] + this.iconOffset[0], this.panelRect[1] + this.moneyBarRect[1] + this.iconOffset[1], 0);
        UiRenderer.drawSimpleFrame(graphics, this.panelRect[0] + this.moneyBarRect[0] + this.coinRect[0], this.panelRect[1] + this.moneyBarRect[1] + this.coinRect[1], this.coinRect[2], this.coinRect[3]);
        UiRenderer.drawNumber(graphics, this.panelRect[0] + this.moneyBarRect[0] + this.coinRect[0] + 5, this.panelRect[1] + this.moneyBarRect[1] + this.coinRect[1] + 3, GameData.money, -1);
        this.drawPageArrows(graphics);
        if (this.confirming) {
            UiRenderer.drawThinDarkFrame(graphics, this.dialogRect[0], this.dialogRect[1], this.dialogRect[2], this.dialogRect[3]);
            UiRenderer.drawSmallGridPanelClipped(graphics, this.dialogPanelRect[0], this.dialogPanelRect[1], this.dialogPanelRect[2], this.dialogPanelRect[3]);
            UiRenderer.drawCornerFrame(graphics, this.nameRect[0], this.nameRect[1], this.nameRect[2], this.nameRect[3]);
            graphics.setFont(GameData.smallFont);
            graphics.setColor(16777215);
            graphics.drawString(new StringBuffer().append('\u5356').append(this.selectedItem.name).toString(), this.nameRect[0] + (this.nameRect[2] - GameData.smallFont.stringWidth(String.valueOf(new StringBuffer().append('\u4e70').append(this.selectedItem.name)))) / 2, this.nameRect[1] + (this.nameRect[3] - GameData.smallFontHeight) / 2, 0);
            UiRenderer.drawSimpleFrame(graphics, this.quantityRect[0], this.quantityRect[1], this.quantityRect[2], this.quantityRect[3]);
            UiRenderer.drawImageRegion(graphics, this.coinIcon, 19, 0, 13, 9, 0, this.quantityRect[0] - 8 - 13, this.quantityRect[1], 0);
            UiRenderer.drawImageRegion(graphics, this.coinIcon, 19, 0, 13, 9, 1, this.quantityRect[0] + this.quantityRect[2] + 8, this.quantityRect[1], 0);
            UiRenderer.drawSmallNumber(graphics, this.quantityRect[0] + (this.quantityRect[2] - String.valueOf(new StringBuffer().append(this.quantity).append('/').append(99)).toCharArray().length * 5) / 2, this.quantityRect[1] + 1, this.quantity, 99);
            UiRenderer.drawSimpleFrame(graphics, this.totalPriceRect[0], this.totalPriceRect[1], this.totalPriceRect[2], this.totalPriceRect[3]);
            UiRenderer.drawImageClip(graphics, this.coinIcon, 0, 0, 19, 15, this.totalPriceRect[0] - 9 - 19, this.totalPriceRect[1] - 2, 0);
            UiRenderer.drawNumber(graphics, this.totalPriceRect[0] + (this.totalPriceRect[2] - String.valueOf(this.totalPrice).toCharArray().length * 7) / 2, this.totalPriceRect[1] + 2, this.totalPrice, -1);
            this.drawConfirmArrows(graphics);
        }
    }
    
    /**
     * Draws two 10x11 regions of the arrow sheet 5 px in from the dialog's lower corners and 13 px
     * above its bottom: x 42 and 193, y 189.
     */
    private void drawConfirmArrows(final Graphics graphics) {
        UiRenderer.drawImageClip(graphics, this.arrowImage, 0, 0, 10, 11, this.dialogRect[0] + 5, this.dialogRect[1] + this.dialogRect[3] - 13, 0);
        UiRenderer.drawImageClip(graphics, this.arrowImage, 10, 0, 10, 11, this.dialogRect[0] + this.dialogRect[2] - 10 - 5, this.dialogRect[1] + this.dialogRect[3] - 13, 0);
    }
    
    // Wraps the text into lines of at most 87 pixels; '|' forces a line break.
    private void setMessage(final String s, final int width) {
        // Rebuilds the lines from scratch on each call; the width test measures the buffer before
        // the next character is added, and a '|' ends the line without being kept.
        this.messageLines.removeAllElements();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            if (GameData.smallFont.stringWidth(sb.toString()) <= 87 && s.charAt(i) != '|') {
                sb.append(s.charAt(i));
            }
            else {
                // The line is closed when the buffer is already over 87 px or a '|' arrives; a
                // character that caused an overflow opens the next line.
                this.messageLines.addElement(sb.toString());
                sb.delete(0, sb.toString().length());
                if (s.charAt(i) != '|') {
                    sb.append(s.charAt(i));
                }
            }
        }
        // The remainder is always added, so even empty input yields one empty line.
        this.messageLines.addElement(sb.toString());
        // New text starts unscrolled. The height is at least 64: with a 12 px font, 6 lines need
        // 78 px, which is over 64 and makes render scroll.
        this.scrollOffset = 0;
        this.messageHeight = 64;
        if (this.messageLines.size() * GameData.smallFontHeight + 6 > this.messageHeight) {
            this.messageHeight = this.messageLines.size() * GameData.smallFontHeight + 6;
        }
    }
    
    @Override
    public final void writeState(final RecordWriter recordWriter) {
    }
    
    @Override
    public final void handlePointer(final int x, final int y) {
        if (this.mode == 0) {
            // In the menu both bottom buttons always respond.
            if (GameUtils.isInside(new Point2(x, y), this.buttonRects[0])) {
                GameData.setCurrentKey(-6);
            }
            if (GameUtils.isInside(new Point2(x, y), this.buttonRects[1])) {
                GameData.setCurrentKey(-7);
            }
        }
        else {
            switch (this.tab) {
                case 0: {
                    if (this.confirming) {
                        // With the dialog open, the dialog's own tap areas replace the bottom
                        // buttons.
                        if (GameUtils.isInside(new Point2(x, y), this.detailButtonRects[0])) {
                            GameData.setCurrentKey(-6);
                        }
                        if (GameUtils.isInside(new Point2(x, y), this.detailButtonRects[1])) {
                            GameData.setCurrentKey(-7);
                            return;
                        }
                        break;
                    }
                    else {
                        // The -6 button responds only when the list has entries, as in update,
                        // where confirm acts only inside the non-empty branch.
                        if (this.items.size() > 0 && GameUtils.isInside(new Point2(x, y), this.buttonRects[0])) {
                            GameData.setCurrentKey(-6);
                        }
                        if (GameUtils.isInside(new Point2(x, y), this.buttonRects[1])) {
                            GameData.setCurrentKey(-7);
                            return;
                        }
                        break;
                    }
                }
                case 1: {
                    if (this.confirming) {
                        if (GameUtils.isInside(new Point2(x, y), this.detailButtonRects[0])) {
                            GameData.setCurrentKey(-6);
                        }
                        if (GameUtils.isInside(new Point2(x, y), this.detailButtonRects[1])) {
                            GameData.setCurrentKey(-7);
                            return;
                        }
                        break;
                    }
                    else {
                        if (this.bagItems.size() > 0 && GameUtils.isInside(new Point2(x, y), this.buttonRects[0])) {
                            GameData.setCurrentKey(-6);
                        }
                        if (GameUtils.isInside(new Point2(x, y), this.buttonRects[1])) {
                            GameData.setCurrentKey(-7);
                            return;
                        }
                        break;
                    }
                }
            }
        }
    }
}
