/*
 * Loads a tile map from a binary resource and draws it each frame. loadMap drives readTiles and
 * the other read methods in stream order to fill the tile layers, the collision grid, the three
 * object layers, the portals and the drifting scenery images, and it advances the loading progress
 * between steps. Tiles are painted into an off-screen buffer at least one tile wider and taller
 * than the view. The buffer is used as a ring, indexed by tile column and row modulo its size, so
 * scrolling repaints only newly exposed tiles. render sorts the unit list by y and interleaves
 * units with main objects by depth, caching that order until needsSort is set again. release drops
 * images and marks the map dirty so loadTileImages can rebuild them, while isWalkable and
 * canMoveTo test cells against the collision grid and occupied unit cells.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends ImageCache {
    /**
     * Map width in tiles, read by readTiles; every tile, collision and buffer loop is bounded by
     * it.
     */
    public int cols;
    /**
     * Map height in tiles, read together with cols.
     */
    public int rows;
    /**
     * Number of tile layers; renderTileRange draws them in index order, so later layers paint over
     * earlier ones.
     */
    private int layerCount;
    private int viewWidth; // screen width
    private int viewHeight; // screen height
    /**
     * Created only while null, so release must null it before createBuffer can make a new one.
     */
    private Image buffer; // tile buffer image
    private Graphics bufferGraphics;
    /**
     * Indexed [layer][row][col]; a null cell has no tile on that layer.
     */
    private Tile[][][] tiles; // the tiles
    /**
     * Static and overwritten by every readTiles call, so all instances and static helpers see the
     * tile size of the map loaded most recently.
     */
    public static int tileSize = 16; // the size of a tile (pixels)
    public int pixelWidth; // the width of the tilemap (pixels)
    public int pixelHeight; // the height of the tilemap (pixels)
    /**
     * Holds ScriptEvent objects; runTriggers fires only those whose type is 1.
     */
    public Vector triggers; // the events
    /**
     * Indexed [row][col]; isWalkable and canMoveTo treat only the value 1 as passable.
     */
    public byte[][] collision; // the collision layer.
    public String mapName; // the name of the map
    private String introText;
    public BattleScene playState;
    /**
     * One animated marker per portal, centred on the portal's tile and drawn between ground and
     * main objects.
     */
    private DrawableEntity[] portalSprites;
    /**
     * Ground layer, drawn right after the tiles and never depth-sorted with units.
     */
    public DrawableEntity[] groundObjects;
    /**
     * Middle layer, sorted by getExtent and interleaved with units in render; any change must also
     * resize renderOrder.
     */
    public DrawableEntity[] mainObjects;
    /**
     * Top layer, drawn after units and before the animations that are not under tiles.
     */
    public DrawableEntity[] overlayObjects;
    public ObjectList objectList;
    /**
     * Emptied only when a map's optional spawn block is present.
     */
    private Vector spawnQueue;
    private Vector pendingList;
    /**
     * Animated ground and main objects whose sprite reports itself visible for its id; overlay
     * objects are never added.
     */
    private Vector visibleSprites;
    /**
     * Animated ground and main objects whose sprite reports itself collidable for its id.
     */
    private Vector collidableSprites;
    /**
     * Portal cells read from the map; tryPortal matches them by column and row.
     */
    private Label[] portals;
    /**
     * Scenery images that drift one pixel at a time and wrap around the map; each is flagged to
     * draw before or after everything else.
     */
    private SceneSprite[] animations;
    /**
     * Set to 0, 1 or 2 from the first six characters of the map name, then passed to
     * setBattleStage.
     */
    private int mapType;
    /**
     * Set by release and cleared when loading finishes; while false, loadTileImages returns at
     * once.
     */
    private boolean dirty;
    /**
     * Read as the last value of the map stream; render fills the whole screen with it before
     * drawing anything.
     */
    private int backgroundColor;
    /**
     * Allocated as one 512-byte row per load and dropped again by reset.
     */
    private byte[][] scratchBuffer;
    /**
     * Resource names of the tile sheets; kept so loadTileImages can cut the tiles again after
     * release.
     */
    private String[] tileSheetNames;
    /**
     * Pixel x of the view's top-left corner in map space; kept between 0 and pixelWidth minus
     * viewWidth by the clamping code.
     */
    public int scrollX;
    public int scrollY;
    /**
     * First tile column currently painted into the buffer; compared with the new range to find
     * newly exposed columns.
     */
    private int firstCol;
    private int firstRow;
    /**
     * When true, a scroll repaints the whole visible range through updateVisibleRange instead of
     * only the new strips.
     */
    public boolean clampView;
    /**
     * Set by setScroll; render repaints the buffer only while this is true and then clears it.
     */
    public boolean viewChanged;
    /**
     * Ring buffer size in pixels, always a multiple of tileSize as computed in createBuffer.
     */
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Last visible tile column, inclusive: (scrollX + viewWidth) / tileSize, so a view that ends
     * exactly on a tile edge counts one extra column.
     */
    private int lastCol;
    private int lastRow;
    /**
     * When true, render paints only the units and skips tiles, objects and animations.
     */
    public boolean entitiesOnly;
    /**
     * Set whenever units or main objects change; render then re-sorts and rebuilds renderOrder
     * instead of replaying it.
     */
    public boolean needsSort;
    /**
     * Cached draw order of units and main objects; its length must equal objectList.count plus
     * mainObjects.length, so it is replaced whenever either changes.
     */
    private DrawableEntity[] renderOrder;
    /**
     * Number of filled entries in renderOrder from the last sorted frame; the replay path draws
     * exactly these.
     */
    private int renderCount;
    /**
     * While true, followPlayer centres the view once and then clears it; scrollTo also clears it.
     */
    public boolean centerOnPlayer;

    /**
     * Only builds empty containers; the map arrays stay null until loadMap, so render and the cell
     * tests need a loaded map first.
     */
    public TileMap(BattleScene playState) {
        objectList = new ObjectList();
        triggers = new Vector(10, 10);
        spawnQueue = new Vector();
        pendingList = new Vector(4, 4);
        visibleSprites = new Vector(8, 8);
        collidableSprites = new Vector(8, 8);
        mapType = 0;
        needsSort = true;
        centerOnPlayer = true;
        this.playState = playState;
    }

    /**
     * Frees images but keeps the layout: tile cells keep their index, objects and units are
     * released, the image cache is emptied and the map is marked dirty so loadTileImages can
     * restore everything.
     */
    public final void release() {
        this.buffer = null;
        // The object arrays are filled by the same readTiles call as tiles, so a non-null tiles
        // array implies they exist too.
        if(this.tiles != null) {
            int i;
            int row;
            int col;
            for(i = 0; i < this.layerCount; ++i) {
                for(row = 0; row < this.tiles[i].length; ++row) {
                    for(col = 0; col < this.tiles[i][row].length; ++col) {
                        if(this.tiles[i][row][col] != null) {
                            // Only the image goes; the Tile keeps its index, which loadTileImages
                            // uses to look the image up again.
                            this.tiles[i][row][col].image = null;
                        }
                    }
                }
            }

            for(i = 0; i < this.groundObjects.length; ++i) {
                this.groundObjects[i].release();
            }

            for(i = 0; i < this.mainObjects.length; ++i) {
                this.mainObjects[i].release();
            }

            for(i = 0; i < this.overlayObjects.length; ++i) {
                this.overlayObjects[i].release();
            }

            // Units sit in a singly linked list starting at objectList.head and are walked through
            // next.
            for(Unit unit = this.objectList.head; unit != null; unit = unit.next) {
                unit.release();
            }
        }

        super.clearCache();
        // Tells loadTileImages that the images must be rebuilt.
        this.dirty = true;
    }

    /**
     * Releases images first and then drops the layout arrays themselves, leaving nothing of the
     * previous map except the unit list container.
     */
    public final void reset() {
        this.release();
        // Skipped when no map was loaded, since every array below is created together with tiles.
        if(this.tiles != null) {
            for(int i = 0; i < this.tiles.length; ++i) {
                this.tiles[i] = null;
            }

            this.tiles = null;

            for(int i = 0; i < this.collision.length; ++i) {
                this.collision[i] = null;
            }

            this.collision = null;
            this.portalSprites = null;
            this.groundObjects = null;
            this.mainObjects = null;
            this.overlayObjects = null;
            this.objectList.clear();
            this.portals = null;
            this.animations = null;

            for(int i = 0; i < this.scratchBuffer.length; ++i) {
                this.scratchBuffer[i] = null;
            }

            this.scratchBuffer = null;
        }
    }

    /**
     * Rebuilds every image freed by release: it cuts the tile sheets again, reattaches tile images
     * by index, recreates the buffer and reloads each object and unit, then repaints the visible
     * range.
     */
    public final void loadTileImages() {
        if(!this.dirty) {
            return;
        }

        Image[] sheets = new Image[this.tileSheetNames.length];
        int[] tileEnds = new int[this.tileSheetNames.length];
        int tileCount = 0;

        int i;
        for(i = 0; i < sheets.length; ++i) {
            sheets[i] = GameUtils.loadImage("/" + this.tileSheetNames[i]);
            // Whole tiles per sheet; a 64x48 sheet with 16-pixel tiles holds 4 * 3 = 12, and
            // partial tiles at the edges are ignored.
            int sheetTiles = sheets[i].getWidth() / tileSize * (sheets[i].getHeight() / tileSize);
            // Running end index per sheet, so tile indices are global across sheets; sheets of 12
            // and 20 tiles give ends 12 and 32.
            tileEnds[i] = i == 0 ? sheetTiles : tileEnds[i - 1] + sheetTiles;
            tileCount += sheetTiles;
        }

        Image[] tileImages = new Image[tileCount];

        int tile;
        int row;
        for(i = 0; i < tileEnds.length; ++i) {
            int sheetCols = sheets[i].getWidth() / tileSize;
            int first;
            if(i == 0) {
                first = 0;
            } else {
                first = tileEnds[i - 1];
            }

            for(tile = first; tile < tileEnds[i]; ++tile) {
                // Local tile number to pixel position in row-major order; with 4 columns per
                // sheet, local tile 5 sits at x 16, y 16 for 16-pixel tiles.
                int x = ((tile - first) % sheetCols) * tileSize;
                int y = ((tile - first) / sheetCols) * tileSize;
                tileImages[tile] = Image.createImage(sheets[i], x, y, tileSize, tileSize, 0);
            }
        }

        int col;
        int index;
        for(i = 0; i < this.layerCount; ++i) {
            for(col = 0; col < this.cols; ++col) {
                for(row = 0; row < this.rows; ++row) {
                    // A negative index marks an empty cell, which keeps no image.
                    if(this.tiles[i][row][col] != null && this.tiles[i][row][col].index >= 0) {
                        index = this.tiles[i][row][col].index;
                        this.tiles[i][row][col].image = tileImages[index];
                    }
                }
            }
        }

        // release nulled the buffer, so this allocates and clears a new one before the range
        // repaint below.
        this.createBuffer();

        // Only the local lookup table is cleared; each Tile keeps its own reference.
        for(i = 0; i < tileCount; ++i) {
            tileImages[i] = null;
        }

        ImageSprite sprite;
        // Plain image objects are restored by name through the inherited cache; other entities
        // reload themselves.
        for(i = 0; i < this.groundObjects.length; ++i) {
            if(this.groundObjects[i] instanceof ImageSprite) {
                (sprite = (ImageSprite)this.groundObjects[i]).image = this.loadImage(sprite.imageName);
            } else {
                this.groundObjects[i].reload();
            }
        }

        for(i = 0; i < this.mainObjects.length; ++i) {
            if(this.mainObjects[i] instanceof ImageSprite) {
                (sprite = (ImageSprite)this.mainObjects[i]).image = this.loadImage(sprite.imageName);
            } else {
                this.mainObjects[i].reload();
            }
        }

        for(i = 0; i < this.overlayObjects.length; ++i) {
            if(this.overlayObjects[i] instanceof ImageSprite) {
                (sprite = (ImageSprite)this.overlayObjects[i]).image = this.loadImage(sprite.imageName);
            } else {
                this.overlayObjects[i].reload();
            }
        }

        for(Unit unit = this.objectList.head; unit != null; unit = unit.next) {
            unit.reload();
        }

        // Clamps the scroll and paints the whole visible tile range into the fresh buffer.
        this.updateVisibleRange();
        this.dirty = false;
    }

    /**
     * Loads a map resource and places the player at tile (tileX, tileY) unless the map's own
     * entity list places them. skipEntities skips the stored units and spawn events, and
     * withEvents controls whether type-1 spawn events are kept and fired afterwards. loadTarget
     * values mark progress and waitFrame repaints in between.
     */
    public final void loadMap(String name, int tileX, int tileY, boolean skipEntities, boolean withEvents) {
        GameCanvas.loadProgress = 0;
        GameCanvas.loadTarget = 5;
        GameCanvas.instance.setHideBackground(false);
        this.playState.owner.repaintNow();
        GameCanvas.loadTarget = 6;

        // The name, after this suffix is added, needs at least six characters, or the substring
        // calls below throw.
        if(!name.endsWith(".map")) {
            name = name + ".map";
        }

        this.mapName = name;
        // Prefix "maphgw" gives type 0, "mapyew" gives type 2 and anything else gives type 1.
        if(name.substring(0, 6).equals("maphgw")) {
            this.mapType = 0;
        } else if(name.substring(0, 6).equals("mapyew")) {
            this.mapType = 2;
        } else {
            this.mapType = 1;
        }

        this.playState.setBattleStage(this.mapType);

        // load the map
        DataInputStream stream = GameUtils.openResource("/" + name);
        Cache.reset();
        this.waitFrame();
        this.pendingList.removeAllElements();
        this.visibleSprites.removeAllElements();
        this.collidableSprites.removeAllElements();
        // Discards the previous map's images and arrays before the new one is read.
        this.reset();
        this.scratchBuffer = new byte[1][512];
        GameCanvas.loadTarget = 7;
        this.waitFrame();
        this.triggers.removeAllElements();
        GameCanvas.loadTarget = 8;
        this.waitFrame();
        this.objectList.clear();

        try {
            // Reads header, tiles, collision, the optional enemy block and the three object
            // layers; the stream is then positioned at the entity records.
            this.readTiles(stream);
            GameCanvas.loadTarget = 20;
            this.waitFrame();
            boolean playerPlaced;
            if(skipEntities) {
                playerPlaced = true;
                // Each entity record is 14 bytes (three ints and two bytes, as readEntities reads
                // them). playerPlaced is forced true so the player is not moved.
                stream.skip(stream.readInt() * 14);
                // Skips the spawn-event block without creating events, which keeps the stream
                // aligned for the portal data.
                skipMarkers(stream);
            } else {
                playerPlaced = this.readEntities(stream);
                this.readSpawns(stream, withEvents);
            }

            this.waitFrame();
            // Puts this map's chests into the unit list after the stored entities.
            this.spawnMapObjects();
            GameCanvas.loadTarget = 40;
            this.waitFrame();
            // Portal records follow: one count byte, then for each portal a UTF string and four
            // ints passed to Label.
            byte portalCount = stream.readByte();
            this.portals = new Label[portalCount];
            this.portalSprites = new DrawableEntity[portalCount];

            for(int i = 0; i < portalCount; ++i) {
                this.portals[i] = new Label(stream.readUTF(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                SpriteEffect effect;
                (effect = new SpriteEffect()).posX = this.portals[i].column * tileSize + tileSize / 2;
                effect.posY = this.portals[i].row * tileSize + tileSize / 2;
                effect.setSprite(new Animation("/" + GameConfig.mapLink), 0);
                this.portalSprites[i] = effect;
            }

            this.waitFrame();
            this.readAnimations(stream);
            stream.close();
            GameCanvas.loadTarget = 80;
            // Used when the map's entity list held no record for the current unit; tile (4, 2)
            // with 16-pixel tiles places units at (72, 40).
            if(!playerPlaced) {
                this.playState.placeUnits(tileX * tileSize + tileSize / 2, tileY * tileSize + tileSize / 2);
            }

            this.waitFrame();
            this.playState.clearUnitState();
            this.waitFrame();
            // Sized for every unit plus every main object, matching the check in render.
            this.renderOrder = new DrawableEntity[this.objectList.count + this.mainObjects.length];
            this.needsSort = true;
            this.waitFrame();
            // reset nulled the buffer, so this creates it for the new map's tile size.
            if(this.buffer == null) {
                this.createBuffer();
            }

            this.waitFrame();
            if(!skipEntities) {
                this.followPlayer();
            }

            this.waitFrame();
            GameCanvas.loadTarget = 90;
            // Centres the target tile and snaps down to a tile boundary, replacing any scroll set
            // by followPlayer. With 16-pixel tiles, a 180-pixel view and tileX 10: 168 - 90 = 78,
            // snapped to 64. Negative results are clamped to 0 by updateVisibleRange.
            this.scrollX = (tileX * tileSize + tileSize / 2 - this.viewWidth / 2) / tileSize * tileSize;
            this.scrollY = (tileY * tileSize + tileSize / 2 - this.viewHeight / 2) / tileSize * tileSize;
            GameData.focusUnitId = 0;
            // Paints the whole visible range of the new map into the buffer.
            this.updateVisibleRange();
            this.waitFrame();
            if(withEvents) {
                // Fires type-1 events; readSpawns kept them only because withEvents was passed as
                // true.
                this.runTriggers();
            }
        } catch (IOException e) {
            ;
        }

        GameCanvas.loadTarget = 100;
        // The intro text from the map header is queued as a message box when it is not empty.
        if(this.introText != null && !this.introText.equals("")) {
            GameData.messageQueue.addElement(new TextBox(this.introText, true));
        }

        this.dirty = false;
    }

    /**
     * Repaints once per step from loadProgress, read on entry, up to loadTarget, pausing 10 ms
     * each time; progress 5 and target 8 give three repaints.
     */
    private void waitFrame() {
        for(int i = GameCanvas.loadProgress; i < GameCanvas.loadTarget; ++i) {
            this.playState.owner.repaintNow();

            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                ;
            }
        }

    }

    /**
     * Walks triggers by index and fires each type-1 event against the battle scene.
     */
    private void runTriggers() {
        for(int i = 0; i < this.triggers.size(); ++i) {
            ScriptEvent event;
            if((event = (ScriptEvent)this.triggers.elementAt(i)).type == 1) {
                event.trigger(this.playState);
            }
        }

    }

    /**
     * Adds every chest in GameData.chests whose map prefix starts this map's name to the unit
     * list, placed at the centre of its tile.
     */
    private void spawnMapObjects() {
        Vector found = new Vector(8, 8);

        for(int i = 0; i < GameData.chests.length; ++i) {
            if(this.mapName.startsWith(GameData.chests[i].mapPrefix)) {
                // The chest objects are reused across loads, so their list link is cleared before
                // the chest is added again.
                GameData.chests[i].next = null;
                found.addElement(GameData.chests[i]);
            }
        }

        TreasureChest chest;
        for(int i = 0; i < found.size(); ++i) {
            chest = (TreasureChest)found.elementAt(i);
            // Tile to pixel centre; tileX 2 with 16-pixel tiles gives x = 32 + 8 = 40.
            chest.setPosition((chest.tileX * tileSize + (tileSize >> 1)), (chest.tileY * tileSize + (tileSize >> 1)));
            this.objectList.add(chest);
        }

        found.removeAllElements();
    }

    /**
     * Reads the scenery images: one count byte, then per image a UTF resource name, two shorts for
     * the position, two period bytes and an under-tiles flag. The background colour int follows
     * after the last record.
     */
    private void readAnimations(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        this.animations = new SceneSprite[count];

        for(int i = 0; i < count; ++i) {
            this.animations[i] = new SceneSprite(this);
            SceneSprite sprite = this.animations[i];
            sprite.name = stream.readUTF();
            sprite.image = GameUtils.loadImage("/" + sprite.name);
            sprite.x = stream.readShort();
            sprite.y = stream.readShort();
            // Frames per one-pixel step on each axis; 0 keeps the image still on that axis.
            sprite.xPeriod = stream.readByte();
            sprite.yPeriod = stream.readByte();
            sprite.underTiles = stream.readBoolean();
        }

        this.backgroundColor = stream.readInt();
    }

    /**
     * Moves past the spawn-event block with the same layout readSpawns reads: 10 bytes (four
     * shorts, a byte and a boolean), a UTF path, then 3 bytes (a short and a boolean).
     */
    private static void skipMarkers(DataInputStream stream) throws IOException {
        int count = stream.readInt();

        for(int i = 0; i < count; ++i) {
            stream.skip(10L);
            stream.readUTF();
            stream.skip(3L);
        }

    }

    /**
     * Reads every spawn-event record and registers it through GameHelper.addEvent. Records of type
     * 1 are dropped when includeType1 is false, but they are still read fully so the stream stays
     * aligned.
     */
    private void readSpawns(DataInputStream stream, boolean includeType1) throws IOException {
        int count = stream.readInt();

        for(int i = 0; i < count; ++i) {
            short x = stream.readShort();
            short y = stream.readShort();
            short width = stream.readShort();
            short height = stream.readShort();
            byte type = stream.readByte();
            boolean flag = stream.readBoolean();
            String path = "/" + stream.readUTF();
            short param = stream.readShort();
            boolean repeat = stream.readBoolean();
            if(includeType1 || type != 1) {
                GameHelper.addEvent(this, x, y, width, height, type, flag, path, param, repeat);
            }
        }

    }

    /**
     * Reads the stored units. The record whose id matches the current unit moves the party there.
     * Any other record becomes a new Unit in objectList, enabled only for ids 12 and 23 to 30.
     * Returns whether the current unit was placed.
     */
    private boolean readEntities(DataInputStream stream) throws IOException {
        boolean playerPlaced = false;
        // Runs before any records are added.
        this.playState.relinkUnits(this.objectList);
        int count = stream.readInt();

        for(int i = 0; i < count; ++i) {
            Unit unit = null;
            int x = stream.readInt();
            int y = stream.readInt();
            int id = stream.readInt();
            byte state = stream.readByte();
            byte facing = stream.readByte();
            if(id == this.playState.currentUnit().id) {
                unit = this.playState.currentUnit();
                this.playState.placeUnits(x, y);
                playerPlaced = true;
            } else {
                unit = new Unit(id, this.playState.currentUnit(), this.playState.pathFinder);
                // For example, id 25 stays enabled while ids 22 and 31 are disabled.
                if((id < 23 || id > 30) && id != 12) {
                    unit.enabled = false;
                }

                this.objectList.add(unit);
            }

            // Applied to the current unit as well as to new ones, after placeUnits has already run
            // for the current unit.
            unit.setPosition(x, y);
            unit.setState(state);
            unit.setFacingAndFrame(facing);
        }

        return playerPlaced;
    }

    /**
     * Parses the map body in order: sheet names, intro text, tile size, grid size and layer count,
     * tile indices, transforms, collision, the optional enemy block and the ground, main and
     * overlay objects. Grid data is stored column by column, with the row as the inner loop.
     */
    private void readTiles(DataInputStream stream) throws IOException {
        this.tileSheetNames = new String[stream.readByte()];

        for(int i = 0; i < this.tileSheetNames.length; ++i) {
            this.tileSheetNames[i] = stream.readUTF();
        }

        this.introText = stream.readUTF();

        int tileWidth = stream.readInt();
        int tileHeight = stream.readInt();
        tileSize = tileWidth;
        tileSize = tileHeight;

        Image[] sheets = new Image[this.tileSheetNames.length];
        int[] tileEnds = new int[this.tileSheetNames.length];
        int tileCount = 0;

        for(int i = 0; i < sheets.length; ++i) {
            sheets[i] = GameUtils.loadImageByName("/" + this.tileSheetNames[i], 0);
            // Running total doubles as the end index of each sheet, for example 12 and then 32 for
            // sheets of 12 and 20 tiles.
            tileCount += sheets[i].getWidth() / tileWidth * (sheets[i].getHeight() / tileHeight);
            tileEnds[i] = tileCount;
        }

        GameCanvas.loadTarget = 10;
        this.waitFrame();
        this.cols = stream.readInt();
        this.rows = stream.readInt();
        this.layerCount = stream.readByte();
        this.pixelWidth = tileSize * this.cols;
        this.pixelHeight = tileSize * this.rows;
        // The view size is taken from the screen size at load time and used for the buffer and all
        // scroll limits.
        this.viewWidth = GameData.screenWidth;
        this.viewHeight = GameData.screenHeight;
        this.tiles = new Tile[this.layerCount][this.rows][this.cols];
        Image[] tileImages = new Image[tileCount];

        int first;
        int tile;
        for(int i = 0; i < tileEnds.length; ++i) {
            int sheetCols = sheets[i].getWidth() / tileSize;
            if(i == 0) {
                first = 0;
            } else {
                first = tileEnds[i - 1];
            }

            for(tile = first; tile < tileEnds[i]; ++tile) {
                int x = ((tile - first) % sheetCols) * tileSize;
                int y = ((tile - first) / sheetCols) * tileSize;
                tileImages[tile] = Image.createImage(sheets[i], x, y, tileSize, tileSize, 0);
            }
        }

        int layer;
        int col;
        int row;
        // Tile indices are stored per layer with columns as the outer loop, so the indexing here
        // is [layer][row][col] while the loops run over col and then row.
        for(layer = 0; layer < this.layerCount; ++layer) {
            for(col = 0; col < this.cols; ++col) {
                for(row = 0; row < this.rows; ++row) {
                    int index;
                    // Negative indices leave the cell null, which every drawing loop skips.
                    if((index = stream.readInt()) >= 0) {
                        this.tiles[layer][row][col] = new Tile(tileImages[index], index);
                    }
                }
            }
        }

        for(tile = 0; tile < tileCount; ++tile) {
            tileImages[tile] = null;
        }

        // One transform byte exists for every cell, including empty ones, so it is always read
        // even when no Tile exists.
        for(layer = 0; layer < this.layerCount; ++layer) {
            for(col = 0; col < this.cols; ++col) {
                for(row = 0; row < this.rows; ++row) {
                    byte transform = stream.readByte();
                    if(this.tiles[layer][row][col] != null) {
                        this.tiles[layer][row][col].setTransform(transform);
                    }
                }
            }
        }

        // Collision bytes follow in the same column-then-row order as the tiles.
        this.collision = new byte[this.rows][this.cols];

        for(col = 0; col < this.cols; ++col) {
            for(row = 0; row < this.rows; ++row) {
                this.collision[row][col] = stream.readByte();
            }
        }

        GameCanvas.loadTarget = 11;
        this.waitFrame();
        int count;
        int i;
        // A leading boolean says whether an enemy block follows; each record is three ints handed
        // to GameHelper.spawnEnemy.
        if(stream.readBoolean()) {
            this.spawnQueue.removeAllElements();
            count = stream.readInt();

            for(i = 0; i < count; ++i) {
                int npcId = stream.readInt();
                int npcX = stream.readInt();
                int npcY = stream.readInt();
                GameHelper.spawnEnemy(this.playState, npcId, npcX, npcY);
            }
        }

        count = stream.readInt();
        this.groundObjects = new DrawableEntity[count];

        // Each object record starts with an animated flag. Animated records hold a sprite id int
        // and a UTF name; other records hold a transform byte and a UTF image name. Every record
        // then has four ints for position and size plus one more int that is read and discarded.
        for(i = 0; i < count; ++i) {
            DrawableEntity entity = null;
            boolean animated = stream.readBoolean();
            if(animated) {
                int spriteId = stream.readInt();
                String spriteName = stream.readUTF();
                SpriteEffect effect;
                (effect = new SpriteEffect()).load(spriteName, spriteId);
                // The loaded sprite decides per id whether the object joins the visible and
                // collidable lists.
                if(effect.sprite.isVisible(spriteId)) {
                    this.visibleSprites.addElement(effect);
                }

                if(effect.sprite.isCollidable(spriteId)) {
                    this.collidableSprites.addElement(effect);
                }

                entity = effect;
            } else {
                ImageSprite imageSprite = new ImageSprite();
                imageSprite.transform = stream.readByte();
                imageSprite.imageName = stream.readUTF();
                imageSprite.image = this.loadImageFlagged(imageSprite.imageName, 0);
                entity = imageSprite;
            }

            // id is the object's index within its own layer, so ids repeat across the three
            // layers.
            entity.id = i;
            entity.posX = stream.readInt();
            entity.posY = stream.readInt();
            entity.width = stream.readInt();
            entity.height = stream.readInt();
            // Read only to keep the stream aligned.
            stream.readInt();
            this.groundObjects[i] = entity;
        }

        GameCanvas.loadTarget = 12;
        this.waitFrame();
        count = stream.readInt();
        this.mainObjects = new DrawableEntity[count];

        for(i = 0; i < count; ++i) {
            DrawableEntity entity = null;
            boolean animated = stream.readBoolean();
            if(animated) {
                int spriteId = stream.readInt();
                String spriteName = stream.readUTF();
                SpriteEffect effect;
                (effect = new SpriteEffect()).load(spriteName, spriteId);
                if(effect.sprite.isVisible(spriteId)) {
                    this.visibleSprites.addElement(effect);
                }

                if(effect.sprite.isCollidable(spriteId)) {
                    this.collidableSprites.addElement(effect);
                }

                entity = effect;
            } else {
                ImageSprite imageSprite = new ImageSprite();
                imageSprite.transform = stream.readByte();
                imageSprite.imageName = stream.readUTF();
                imageSprite.image = this.loadImageFlagged(imageSprite.imageName, 0);
                entity = imageSprite;
            }

            entity.id = i;
            entity.posX = stream.readInt();
            entity.posY = stream.readInt();
            entity.width = stream.readInt();
            entity.height = stream.readInt();
            stream.readInt();
            this.mainObjects[i] = entity;
        }

        GameCanvas.loadTarget = 13;
        this.waitFrame();
        count = stream.readInt();
        this.overlayObjects = new DrawableEntity[count];

        // Same record format as the other two layers, but overlay objects join neither sprite
        // list, and images load through loadImage rather than loadImageFlagged.
        for(i = 0; i < count; ++i) {
            DrawableEntity entity = null;
            boolean animated = stream.readBoolean();
            if(animated) {
                int spriteId = stream.readInt();
                String spriteName = stream.readUTF();
                SpriteEffect effect = new SpriteEffect();
                effect.load(spriteName, spriteId);
                entity = effect;
            } else {
                ImageSprite imageSprite = new ImageSprite();
                imageSprite.transform = stream.readByte();
                imageSprite.imageName = stream.readUTF();
                imageSprite.image = this.loadImage(imageSprite.imageName);
                entity = imageSprite;
            }

            entity.id = i;
            entity.posX = stream.readInt();
            entity.posY = stream.readInt();
            entity.width = stream.readInt();
            entity.height = stream.readInt();
            stream.readInt();
            this.overlayObjects[i] = entity;
        }
    }

    /**
     * In-place exchange sort, ascending by getExtent, in O(n^2) time. Extents [30, 10, 20] become
     * [10, 30, 20] on the first pass, then 30 and 20 swap to give [10, 20, 30]. Equal extents are
     * never swapped with each other.
     */
    public static void sortByDepth(DrawableEntity[] entities) {
        for(int i = 0; i < entities.length; ++i) {
            for(int j = i + 1; j < entities.length; ++j) {
                DrawableEntity first = entities[i];
                DrawableEntity second = entities[j];
                if(first.getExtent() > second.getExtent()) {
                    entities[i] = second;
                    entities[j] = first;
                }
            }
        }

    }

    /**
     * Appends objects to mainObjects by building a new array. Because sortByDepth runs on the
     * array already stored in mainObjects, the stored layer ends up sorted. renderOrder is resized
     * and a re-sort requested so the new objects take part in unit interleaving.
     */
    public final void addObjects(DrawableEntity[] objects, int layer) {
        DrawableEntity[] current = this.mainObjects;
        Vector list = new Vector(current.length + objects.length);

        int i;
        for(i = 0; i < current.length; ++i) {
            list.addElement(current[i]);
        }

        for(i = 0; i < objects.length; ++i) {
            list.addElement(objects[i]);
        }

        DrawableEntity[] merged = new DrawableEntity[list.size()];
        list.copyInto(merged);
        this.mainObjects = merged;
        this.renderOrder = new DrawableEntity[this.objectList.count + this.mainObjects.length];
        this.needsSort = true;
        sortByDepth(merged);
    }

    /**
     * Appends one object to the layer chosen by layer (0 ground, 1 main, 2 overlay) and re-sorts
     * that layer in place by depth. Only the main layer feeds renderOrder, so only case 1 resizes
     * it and requests a re-sort.
     */
    public final void addObject(DrawableEntity object, int layer) {
        DrawableEntity[] current = null;
        switch(layer) {
        case 0:
            current = this.groundObjects;
            break;
        case 1:
            current = this.mainObjects;
            break;
        case 2:
            current = this.overlayObjects;
        default:
        }

        Vector list = new Vector(current.length + 1);

        for(int i = 0; i < current.length; ++i) {
            list.addElement(current[i]);
        }

        list.addElement(object);
        DrawableEntity[] merged = new DrawableEntity[list.size()];
        list.copyInto(merged);
        switch(layer) {
        case 0:
            this.groundObjects = merged;
            break;
        case 1:
            this.mainObjects = merged;
            this.renderOrder = new DrawableEntity[this.objectList.count + this.mainObjects.length];
            this.needsSort = true;
            break;
        case 2:
            this.overlayObjects = merged;
        default:
        }

        sortByDepth(merged);
    }

    /**
     * Rebuilds mainObjects without every entry equal to one of objects, releasing each removed
     * entry, then resizes renderOrder and re-sorts. Matching uses equals, and each entry is
     * released at most once because it is kept or dropped in a single pass.
     */
    public final void removeObjects(DrawableEntity[] objects, int layer) {
        DrawableEntity[] current = this.mainObjects;
        Vector list = new Vector(current.length - 1);

        for(int i = 0; i < current.length; ++i) {
            DrawableEntity entity = current[i];
            boolean removed = false;

            for(int j = 0; j < objects.length; ++j) {
                if(entity.equals(objects[j])) {
                    removed = true;
                    break;
                }
            }

            if(removed) {
                entity.release();
            } else {
                list.addElement(entity);
            }
        }

        DrawableEntity[] remaining = new DrawableEntity[list.size()];
        list.copyInto(remaining);
        this.mainObjects = remaining;
        this.renderOrder = new DrawableEntity[this.objectList.count + this.mainObjects.length];
        this.needsSort = true;
        sortByDepth(remaining);
    }

    /**
     * Copies the visible part of the ring buffer to the screen in one, two or four pieces. With a
     * 192-pixel buffer, a 176-pixel view and scrollX 100, startX is 100 and endX is 276 % 192 =
     * 84, so buffer columns 100 to 191 go to screen x 0 and columns 0 to 83 go to screen x 92.
     */
    private void drawTiles(Graphics graphics) {
        int width = this.bufferWidth;
        int height = this.bufferHeight;
        int startX = this.scrollX % width;
        int startY = this.scrollY % height;
        int endX = (this.scrollX + this.viewWidth) % width;
        int endY = (this.scrollY + this.viewHeight) % height;
        // Start equal to end counts as no wrap; a wrap exists when the view end lands before its
        // start modulo the buffer size.
        boolean noWrapX = startX <= endX;
        boolean noWrapY = startY <= endY;
        if(noWrapX && noWrapY) {
            this.drawBufferRegion(graphics, startX, startY, this.viewWidth, this.viewHeight, 0, 0);
        } else {
            // the buffer is used as a ring, so the view may wrap around its edges
            if(noWrapY) {
                int splitX = width - startX;
                this.drawBufferRegion(graphics, startX, startY, splitX, this.viewHeight, 0, 0);
                this.drawBufferRegion(graphics, 0, startY, endX, this.viewHeight, splitX, 0);
            } else if(noWrapX) {
                int splitY = height - startY;
                this.drawBufferRegion(graphics, startX, startY, this.viewWidth, splitY, 0, 0);
                this.drawBufferRegion(graphics, startX, 0, this.viewWidth, endY, 0, splitY);
            } else {
                int splitX = width - startX;
                int splitY = height - startY;
                this.drawBufferRegion(graphics, startX, startY, splitX, splitY, 0, 0);
                this.drawBufferRegion(graphics, 0, startY, endX, splitY, splitX, 0);
                this.drawBufferRegion(graphics, startX, 0, splitX, endY, 0, splitY);
                this.drawBufferRegion(graphics, 0, 0, endX, endY, splitX, splitY);
            }

        }
    }

    /**
     * Draws the buffer region at (srcX, srcY) of the given size to (destX, destY) by clipping the
     * destination rectangle and offsetting the whole buffer, then restores the caller's clip.
     * clipRect intersects with the current clip, so pieces never draw outside it.
     */
    private final void drawBufferRegion(Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(this.buffer, destX - srcX, destY - srcY, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The only setter of viewChanged, so scrolling through scrollTo or followPlayer makes the next
     * render refresh the buffer.
     */
    private void setScroll(int x, int y) {
        this.scrollX = x;
        this.scrollY = y;
        this.viewChanged = true;
    }

    /**
     * Sizes the ring buffer to cover the view plus the partial tiles at both edges. A view of 176
     * pixels with 16-pixel tiles gets 192; a 180-pixel view gets 11 * 16 + 32 = 208. The buffer is
     * then cleared in full.
     */
    private final void createBuffer() {
        this.bufferWidth = this.viewWidth;
        this.bufferHeight = this.viewHeight;
        if(this.viewWidth % tileSize != 0) {
            this.bufferWidth = (this.viewWidth / tileSize) * tileSize + (tileSize << 1);
        } else {
            this.bufferWidth += tileSize;
        }

        if(this.viewHeight % tileSize != 0) {
            this.bufferHeight = (this.viewHeight / tileSize) * tileSize + (tileSize << 1);
        } else {
            this.bufferHeight += tileSize;
        }

        // An existing buffer is kept and only cleared, even when the computed size has changed.
        if(this.buffer == null) {
            this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.bufferGraphics = this.buffer.getGraphics();
        }

        this.bufferGraphics.setColor(-16777216);
        this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
    }

    /**
     * Clamps the scroll to the map, recomputes the visible tile range and repaints all of it. With
     * scrollX 80, a 176-pixel view and 16-pixel tiles, the range is columns 5 to 16.
     */
    private final void updateVisibleRange() {
        if(this.scrollX < 0) {
            this.scrollX = 0;
        }

        if(this.scrollY < 0) {
            this.scrollY = 0;
        }

        // For a map narrower than the view this bound is negative, and because it runs after the
        // zero check the scroll can end up below 0.
        if(this.scrollX > this.pixelWidth - this.viewWidth) {
            this.scrollX = this.pixelWidth - this.viewWidth;
        }

        if(this.scrollY > this.pixelHeight - this.viewHeight) {
            this.scrollY = this.pixelHeight - this.viewHeight;
        }

        this.firstCol = this.scrollX / tileSize;
        this.firstRow = this.scrollY / tileSize;
        this.lastCol = (this.scrollX + this.viewWidth) / tileSize;
        this.lastRow = (this.scrollY + this.viewHeight) / tileSize;
        this.renderTileRange(this.firstCol, this.firstRow, this.lastCol, this.lastRow);
    }

    /**
     * Paints every layer for the inclusive tile range into the buffer slot given by column and row
     * modulo the buffer's tile count. Column 13 with 12 buffer columns lands in slot 1, at x 16
     * for 16-pixel tiles. Cells past the map's last row or column are skipped.
     */
    private final void renderTileRange(int fromCol, int fromRow, int toCol, int toRow) {
        int bufferCols = this.bufferWidth / tileSize;
        int bufferRows = this.bufferHeight / tileSize;

        for(int layer = 0; layer < this.layerCount; ++layer) {
            for(int row = fromRow; row <= toRow && row < this.rows; ++row) {
                for(int col = fromCol; col <= toCol && col < this.cols; ++col) {
                    int x = (col % bufferCols) * tileSize;
                    int y = (row % bufferRows) * tileSize;
                    if(this.tiles[layer][row][col] != null) {
                        this.tiles[layer][row][col].draw(this.bufferGraphics, x, y);
                    }
                }
            }
        }

    }

    /**
     * Draws one frame: background fill, under-tile animations, tiles, ground objects, portal
     * markers, main objects with units, overlay objects and then the remaining animations. x and y
     * are not read; all drawing is offset by scrollX and scrollY instead.
     */
    public final void render(Graphics graphics, int x, int y, boolean interleaveUnits) {
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.translate(0, 0);
        Unit unit;
        if(this.entitiesOnly) {
            // Units are tested with isActorVisible because their y is treated as the bottom edge.
            for(unit = this.objectList.head; unit != null; unit = unit.next) {
                if(this.isActorVisible(unit.posX, unit.posY, unit.width, unit.height)) {
                    unit.paint(graphics, this.scrollX, this.scrollY);
                }
            }

            graphics.translate(0, 0);
        } else {
            // Scenery images flagged underTiles are painted first, before the tile buffer.
            this.drawAnimations(graphics, true);
            if(this.viewChanged) {
                if(this.clampView) {
                    this.updateVisibleRange();
                } else {
                    if(this.scrollX < 0) {
                        this.scrollX = 0;
                    }

                    if(this.scrollY < 0) {
                        this.scrollY = 0;
                    }

                    if(this.scrollX > this.pixelWidth - this.viewWidth) {
                        this.scrollX = this.pixelWidth - this.viewWidth;
                    }

                    if(this.scrollY > this.pixelHeight - this.viewHeight) {
                        this.scrollY = this.pixelHeight - this.viewHeight;
                    }

                    // only the newly exposed tile columns and rows are drawn into the buffer
                    int newFirstCol = this.scrollX / tileSize;
                    int newFirstRow = this.scrollY / tileSize;
                    int newLastCol = (this.scrollX + this.viewWidth) / tileSize;
                    int newLastRow = (this.scrollY + this.viewHeight) / tileSize;
                    // Only one side can be newly exposed per move: moving right by one tile raises
                    // lastCol from 16 to 17, so column 17 alone is painted for the new rows.
                    if(newFirstCol != this.firstCol || newLastCol != this.lastCol) {
                        if(newLastCol > this.lastCol) {
                            this.renderTileRange(this.lastCol + 1, newFirstRow, newLastCol, newLastRow);
                        } else if(newFirstCol < this.firstCol) {
                            this.renderTileRange(newFirstCol, newFirstRow, this.firstCol - 1, newLastRow);
                        }

                        this.firstCol = newFirstCol;
                        this.lastCol = newLastCol;
                    }

                    // Runs with the already updated columns, so a diagonal move fills the corner
                    // through the column strip and the row strip together.
                    if(newFirstRow != this.firstRow || newLastRow != this.lastRow) {
                        if(newLastRow > this.lastRow) {
                            this.renderTileRange(newFirstCol, this.lastRow + 1, newLastCol, newLastRow);
                        } else if(newFirstRow < this.firstRow) {
                            this.renderTileRange(newFirstCol, newFirstRow, newLastCol, this.firstRow - 1);
                        }

                        this.firstRow = newFirstRow;
                        this.lastRow = newLastRow;
                    }
                }

                // drawTiles also runs when the view did not change, copying the existing buffer
                // without repainting it.
                this.drawTiles(graphics);
                this.viewChanged = false;
            } else {
                this.drawTiles(graphics);
            }

            this.drawObjects(this.groundObjects, graphics, this.scrollX, this.scrollY);
            this.drawObjects(this.portalSprites, graphics, this.scrollX, this.scrollY);
            this.drawObjects(this.mainObjects, graphics, this.scrollX, this.scrollY);
            DrawableEntity entity;
            int i;
            // Re-sorting happens only when requested; otherwise the order cached in renderOrder is
            // replayed.
            if(this.needsSort) {
                // Guards against list changes that did not resize renderOrder, so the array can
                // hold every unit and main object.
                if(this.renderOrder.length != this.objectList.count + this.mainObjects.length) {
                    this.renderOrder = new DrawableEntity[this.objectList.count + this.mainObjects.length];
                }

                // selection sort of the unit list by posY
                if(this.objectList.head != null) {
                    Unit previous = null;
                    Unit beforeMin = null;
                    Unit min;
                    // Each pass finds the unit with the smallest posY in the rest of the list and
                    // moves it in front of current. The scan then continues after the moved unit,
                    // and previous keeps the node that must link to the next one moved.
                    for(Unit current = this.objectList.head; current.next != null; current = min.next) {
                        min = current;
                        for(Unit scan = current; scan.next != null; scan = scan.next) {
                            if(min.posY > scan.next.posY) {
                                beforeMin = scan;
                                min = scan.next;
                            }
                        }

                        if(current != min) {
                            if(current == this.objectList.head) {
                                this.objectList.head = min;
                            } else {
                                previous.next = min;
                            }

                            Unit afterMin = min.next;
                            // Adjacent case: A->B->C with B smallest becomes B->A->C. Otherwise
                            // A->X->B->C with B smallest becomes B->X->A->C, with A taking B's old
                            // place.
                            if(current.next == min) {
                                min.next = current;
                                current.next = afterMin;
                            } else {
                                min.next = current.next;
                                beforeMin.next = current;
                                current.next = afterMin;
                            }
                        }

                        previous = min;
                    }
                }

                this.needsSort = false;
                this.renderCount = 0;
                unit = this.objectList.head;
                // Draws units and main objects merged by depth. A unit goes first whenever the
                // current object's extent exceeds the unit's posY, and --i retries the same object
                // with the next unit. Objects with extents [50, 120] and units at y [40, 100, 200]
                // draw as unit 40, object 50, unit 100, object 120, unit 200.
                if(this.mainObjects != null && this.mainObjects.length != 0) {
                    // units are drawn between the objects in order of depth
                    for(i = 0; i < this.mainObjects.length; ++i) {
                        entity = this.mainObjects[i];
                        if(interleaveUnits) {
                            if(unit != null) {
                                if(entity.getExtent() > unit.posY) {
                                    this.renderOrder[this.renderCount] = unit;
                                    ++this.renderCount;
                                    if(this.isActorVisible(unit.posX, unit.posY, unit.width, unit.height)) {
                                        unit.paint(graphics, this.scrollX, this.scrollY);
                                    }

                                    unit = unit.next;
                                    --i;
                                } else {
                                    this.renderOrder[this.renderCount] = entity;
                                    ++this.renderCount;
                                    if(this.isObjectVisible(entity.posX, entity.posY, entity.width, entity.height)) {
                                        entity.paint(graphics, this.scrollX, this.scrollY);
                                    }
                                }
                            } else {
                                this.renderOrder[this.renderCount] = entity;
                                ++this.renderCount;
                                if(this.isObjectVisible(entity.posX, entity.posY, entity.width, entity.height)) {
                                    entity.paint(graphics, this.scrollX, this.scrollY);
                                }
                            }
                        } else {
                            // Without interleaving, units are not drawn in this pass and are left
                            // out of renderOrder.
                            this.renderOrder[this.renderCount] = entity;
                            ++this.renderCount;
                            if(this.isObjectVisible(entity.posX, entity.posY, entity.width, entity.height)) {
                                entity.paint(graphics, this.scrollX, this.scrollY);
                            }
                        }
                    }

                    // Units deeper than every object are drawn after the last object.
                    if(interleaveUnits && unit != null) {
                        this.renderOrder[this.renderCount] = unit;
                        ++this.renderCount;
                        if(this.isActorVisible(unit.posX, unit.posY, unit.width, unit.height)) {
                            unit.paint(graphics, this.scrollX, this.scrollY);
                        }

                        while(unit.next != null) {
                            unit = unit.next;
                            this.renderOrder[this.renderCount] = unit;
                            ++this.renderCount;
                            if(this.isActorVisible(unit.posX, unit.posY, unit.width, unit.height)) {
                                unit.paint(graphics, this.scrollX, this.scrollY);
                            }
                        }
                    }
                } else if(interleaveUnits) {
                    this.renderOrder[this.renderCount] = unit;
                    ++this.renderCount;
                    if(this.isActorVisible(unit.posX, unit.posY, unit.width, unit.height)) {
                        unit.paint(graphics, this.scrollX, this.scrollY);
                    }

                    while(unit.next != null) {
                        unit = unit.next;
                        this.renderOrder[this.renderCount] = unit;
                        ++this.renderCount;
                        if(this.isActorVisible(unit.posX, unit.posY, unit.width, unit.height)) {
                            unit.paint(graphics, this.scrollX, this.scrollY);
                        }
                    }
                }
            } else {
                // Replays the cached order without re-sorting, so units that moved keep their old
                // depth until invalidateOrder or another change sets needsSort. The visibility
                // test depends on the entity type.
                for(i = 0; i < this.renderCount; ++i) {
                    if((entity = this.renderOrder[i]) instanceof Unit) {
                        if(this.isActorVisible(entity.posX, entity.posY, entity.width, entity.height)) {
                            entity.paint(graphics, this.scrollX, this.scrollY);
                        }
                    } else if(this.isObjectVisible(entity.posX, entity.posY, entity.width, entity.height)) {
                        entity.paint(graphics, this.scrollX, this.scrollY);
                    }
                }
            }

            this.drawObjects(this.overlayObjects, graphics, this.scrollX, this.scrollY);
            // The remaining scenery images draw over everything else.
            this.drawAnimations(graphics, false);
            graphics.translate(0, 0);
        }
    }

    /**
     * Draws the scenery images whose underTiles flag matches, with a top-left anchor, and advances
     * each of them. A tick counter per axis moves the image one pixel when it reaches the period,
     * so xPeriod 3 moves it right one pixel every third call. Images leaving the map wrap to the
     * opposite edge.
     */
    private void drawAnimations(Graphics graphics, boolean underTiles) {
        for(int i = 0; i < this.animations.length; ++i) {
            if(this.animations[i].underTiles == underTiles) {
                SceneSprite sprite = this.animations[i];
                int drawX = sprite.x - sprite.map.scrollX;
                int drawY = sprite.y - sprite.map.scrollY;
                // Skips drawing when the image lies entirely off screen, but it still moves below.
                if(drawX + sprite.image.getWidth() >= 0 && drawX <= GameData.screenWidth && drawY + sprite.image.getHeight() >= 0 && drawY <= GameData.screenHeight) {
                    graphics.drawImage(sprite.image, drawX, drawY, 20);
                }

                // The ticks advance only for images drawn in this call, so images are animated by
                // the render pass that draws them.
                sprite.xTicks++;
                sprite.yTicks++;
                if(sprite.xPeriod != 0 && sprite.xTicks == sprite.xPeriod) {
                    sprite.xTicks = 0;
                    sprite.x++;
                }

                if(sprite.yPeriod != 0 && sprite.yTicks == sprite.yPeriod) {
                    sprite.yTicks = 0;
                    sprite.y++;
                }

                // wrap around the map edges
                if(sprite.x + sprite.image.getWidth() < 0) {
                    sprite.x = sprite.map.pixelWidth;
                } else if(sprite.x > sprite.map.pixelWidth) {
                    sprite.x = 0;
                }

                if(sprite.y + sprite.image.getHeight() < 0) {
                    sprite.y = sprite.map.pixelHeight;
                } else if(sprite.y > sprite.map.pixelHeight) {
                    sprite.y = 0;
                }
            }
        }

    }

    /**
     * Paints every entity of a layer that overlaps the view, passing the scroll offsets so each
     * entity converts map coordinates to screen coordinates itself.
     */
    private void drawObjects(DrawableEntity[] entities, Graphics graphics, int offsetX, int offsetY) {
        for(int i = 0; i < entities.length; ++i) {
            DrawableEntity entity;
            if(this.isObjectVisible((entity = entities[i]).posX, entity.posY, entity.width, entity.height)) {
                entity.paint(graphics, offsetX, offsetY);
            }
        }

    }

    /**
     * Treats y as the bottom edge, with the top at y - height. Visible when the bottom is not
     * above the view top, the top is not below the view bottom, and the horizontal spans overlap,
     * edges included.
     */
    private boolean isActorVisible(int x, int y, int width, int height) {
        if(y >= this.scrollY && y - height <= this.scrollY + this.viewHeight && x + width >= this.scrollX && x <= this.scrollX + this.viewWidth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats y as the top edge, with the bottom at y + height; the test is otherwise the same as
     * isActorVisible.
     */
    private boolean isObjectVisible(int x, int y, int width, int height) {
        if(y + height >= this.scrollY && y <= this.scrollY + this.viewHeight && x + width >= this.scrollX && x <= this.scrollX + this.viewWidth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the cell lies inside the grid, no other active unit with an id other than -1
     * stands on it, and its collision value is 1. The mover's own cell is always walkable. A unit
     * at posX 40 with 16-pixel tiles occupies column 2. collision must have at least one row,
     * since its first row gives the width.
     */
    public final boolean isWalkable(Unit mover, int col, int row) {
        if(col >= 0 && row >= 0 && col < this.collision[0].length) {
            if(row < this.collision.length) {
                if(mover != null && mover.cellX == col && mover.cellY == row) {
                    return true;
                } else {
                    Unit other = this.objectList.head;

                    do {
                        if(other == null) {
                            if(this.collision[row][col] == 1) {
                                return true;
                            }

                            return false;
                        }

                        if(other.id != -1 && other.isActive() && !other.equals(mover) && other.posX / tileSize == col && other.posY / tileSize == row) {
                            return false;
                        }

                        other = other.next;
                    } while(true);
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same test as isWalkable, except that the unit in playState.units[0] never blocks a cell, so
     * other units may path through it.
     */
    public final boolean canMoveTo(Unit mover, int col, int row) {
        if(col >= 0 && row >= 0 && col < this.collision[0].length) {
            if(row < this.collision.length) {
                if(mover != null && mover.cellX == col && mover.cellY == row) {
                    return true;
                } else {
                    Unit other = this.objectList.head;

                    do {
                        if(other == null) {
                            if(this.collision[row][col] == 1) {
                                return true;
                            }

                            return false;
                        }

                        if(!other.equals(this.playState.units[0]) && other.id != -1 && other.isActive() && !other.equals(mover) && other.posX / tileSize == col && other.posY / tileSize == row) {
                            return false;
                        }

                        other = other.next;
                    } while(true);
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Both static getters return the shared tileSize.
     */
    public static int getTileSize() {
        return tileSize;
    }

    public static int getTileSizeValue() {
        return tileSize;
    }

    public final int getRows() {
        return this.rows;
    }

    public final int getCols() {
        return this.cols;
    }

    /**
     * Centres the view on the unit with GameData.focusUnitId once and then turns the flag off. The
     * result is clamped to the map: posX 300 with a 176-pixel view gives 212, which a 320-pixel
     * map lowers to 144.
     */
    public final void followPlayer() {
        if(this.centerOnPlayer) {
            Unit player = this.objectList.findUnit(GameData.focusUnitId);
            int x = player.posX - (this.viewWidth >> 1);
            if(x <= 0) {
                x = 0;
            }

            int y = player.posY - (this.viewHeight >> 1);
            if(y <= 0) {
                y = 0;
            }

            int clampedX = x < this.pixelWidth - this.viewWidth ? x : this.pixelWidth - this.viewWidth;
            int clampedY = y < this.pixelHeight - this.viewHeight ? y : this.pixelHeight - this.viewHeight;
            // The second zero check keeps maps smaller than the view at scroll 0 after the upper
            // clamp.
            if(clampedX <= 0) {
                clampedX = 0;
            }

            if(clampedY <= 0) {
                clampedY = 0;
            }

            this.setScroll(clampedX, clampedY);
            this.centerOnPlayer = false;
        }

    }

    /**
     * Scrolls so that (x, y) becomes the view's top-left corner, clamped to the map, then marks
     * the view changed. It also stops any pending automatic centring.
     */
    public final void scrollTo(int x, int y) {
        int clampedX = x;
        int clampedY = y;
        if(x <= 0) {
            clampedX = 0;
        }

        if(y <= 0) {
            clampedY = 0;
        }

        clampedX = clampedX < this.pixelWidth - this.viewWidth ? clampedX : this.pixelWidth - this.viewWidth;
        clampedY = clampedY < this.pixelHeight - this.viewHeight ? clampedY : this.pixelHeight - this.viewHeight;
        if(clampedX <= 0) {
            clampedX = 0;
        }

        if(clampedY <= 0) {
            clampedY = 0;
        }

        this.setScroll(clampedX, clampedY);
        this.centerOnPlayer = false;
    }

    /**
     * Restores the layout written by writeState: map name, player tile x and y, then a count and
     * records of five ints for each unit. The map is loaded with entities and events, and each
     * saved unit then gets its position, facing and badge frame back by id.
     */
    public final void readState(DataInputStream stream) throws IOException {
        // Arguments are evaluated left to right, so the name is read before the two tile
        // coordinates.
        this.loadMap(stream.readUTF(), stream.readInt(), stream.readInt(), false, true);
        int count = stream.readInt();

        for(int i = 0; i < count; ++i) {
            int id = stream.readInt();
            int x = stream.readInt();
            int y = stream.readInt();
            int facing = stream.readInt();
            int badgeFrame = stream.readInt();
            Unit unit;
            (unit = this.objectList.findUnit(id)).posX = x;
            unit.posY = y;
            unit.setFacingAndFrame(facing);
            unit.badgeFrame = badgeFrame;
        }
    }

    /**
     * Writes the map name and the current unit's tile position, then every unit with a
     * non-negative id as five ints: id, x, y, facing and badge frame. The count excludes negative
     * ids, so a list of 5 with 2 negative ids writes 3, matching the records that follow.
     */
    public final void writeState(RecordWriter writer) {
        writer.writeString(this.playState.world.mapName);
        writer.writeInt(this.playState.currentUnit().posX / tileSize);
        writer.writeInt(this.playState.currentUnit().posY / tileSize);
        Unit unit = this.objectList.head;

        int skipped;
        for(skipped = 0; unit != null; unit = unit.next) {
            if(unit.id < 0) {
                ++skipped;
            }
        }

        writer.writeInt(this.objectList.count - skipped);

        for(unit = this.objectList.head; unit != null; unit = unit.next) {
            if(unit.id > -1) {
                writer.writeInt(unit.id);
                writer.writeInt(unit.posX);
                writer.writeInt(unit.posY);
                writer.writeInt(unit.getFacing());
                writer.writeInt(unit.badgeFrame);
            }
        }

    }

    /**
     * Looks for a portal on the given cell and, for the first match, asks GameHelper to load the
     * portal's target map and tile, returning true. Returns false when no portal sits there.
     */
    public final boolean tryPortal(int col, int row) {
        for(int i = 0; i < this.portals.length; ++i) {
            Label portal;
            if((portal = this.portals[i]).column == col && portal.row == row) {
                GameHelper.loadMap(this.playState.owner, portal.text, portal.targetColumn, portal.targetRow);
                return true;
            }
        }

        return false;
    }

    /**
     * Forces the next render to re-sort units by y and rebuild renderOrder, for use after units
     * move.
     */
    public final void invalidateOrder() {
        this.needsSort = true;
    }
}
