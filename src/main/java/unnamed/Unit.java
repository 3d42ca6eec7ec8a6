/*
 * Moves a map character in pixel steps and chooses its next move from a behaviour state. Movement
 * is queued in offsetX/offsetY and consumed stepSize pixels per update; only when both reach zero
 * does update pick the next step by state: following a PathFinder path, chasing or escorting a
 * target unit, roaming, trailing the target's recorded positions, or walking at random near an
 * origin. The four move methods turn the unit first and step on a later call, sliding round
 * blocked corners. setState must come before setLeader for trailing, since only setLeader starts
 * the leader's recording.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Unit extends DrawableEntity {
    /**
     * Pixels still to travel on each axis; update moves stepSize toward zero each tick, so an
     * offset reaches zero only when it is a multiple of stepSize.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Tile cell of posX/posY, refreshed by updateCell after each update and each setPosition.
     */
    public int cellX;
    public int cellY;
    public Unit next;
    public Animation sprite;
    /**
     * 0 hides the badge; any other value n paints badge frame n - 1, height pixels above the unit.
     */
    public int badgeFrame;
    public int emoteFrame;
    /**
     * Set to play emoteFrame once; paint clears it and frees the emote sprite when the animation
     * finishes.
     */
    public boolean showEmote;
    /**
     * Trail of this unit's recent positions, allocated only when a trailing unit calls setLeader
     * with it; capped at tileSize / stepSize entries.
     */
    public Vector historyX;
    public Vector historyY;
    public int pathIndex;
    /**
     * Packed tile coordinates to visit; pathIndex is the next entry to walk to.
     */
    public int[] path;
    public int speed = 2;

    private int state;
    /**
     * Unit chased, escorted or trailed in states 1, 2 and 4; it must be non-null before update
     * runs those states.
     */
    private Unit target;
    private PathFinder pathFinder;
    private Animation badgeSprite;
    private Animation emoteSprite;
    private boolean moving;
    private boolean recording;
    private boolean moved = false;
    public boolean enabled = true;
    /**
     * Pixels moved per update tick on each axis.
     */
    private int stepSize = 4;
    /**
     * State that update's path mode restores once a moveTo path is used up.
     */
    private int savedState = 0;
    /**
     * Pixels queued by one move call, set per state by setState.
     */
    private int moveDistance;
    /**
     * Odds passed to GameUtils.oneIn before wander picks a new destination.
     */
    private int waitTicks = 10;
    /**
     * Half-width of the square around the target within which state 1 keeps chasing.
     */
    private int chaseRange;
    /**
     * State 2 wanders if the target is more than this many pixels away on either axis.
     */
    private int attackRange;
    /**
     * Anchor for the roamRange limit in randomWalk, reset by setState and setPosition.
     */
    private int originX;
    private int originY;

    /**
     * True when the last updateCell put the unit in a new cell; a chaser replans its path when its
     * target is dirty.
     */
    public boolean dirty = true;

    /**
     * Random walk starts a move away from the origin only while the unit is less than this many
     * pixels from it on that axis.
     */
    private int roamRange = 32;
    // 0: down, 1: up, 2: left, 3: right
    private int facing;

    public Unit() {
    }

    public Unit(int definitionId, Unit leader, PathFinder pathFinder) {
        // setLeader runs while state is still 0, so it never starts the leader's recording here.
        setLeader(leader);
        this.pathFinder = pathFinder;
        loadKind(definitionId);
    }

    public void paint(Graphics g, int camX, int camY) {
        if (visible) {
            sprite.draw(g, posX - camX, posY - camY);

            if (badgeFrame != 0) {
                // Badge and emote sprites are loaded on first use and dropped by release, so they
                // are rebuilt here when next needed.
                if (badgeSprite == null) {
                    badgeSprite = new Animation("/" + GameConfig.roleTask);
                }
                badgeSprite.setFrame(badgeFrame - 1, -1);
                badgeSprite.draw(g, posX - camX, posY - camY - height);
            }

            if (showEmote) {
                if (emoteSprite == null) {
                    emoteSprite = new Animation("/" + GameConfig.roleEmo);
                }
                // Loop count 1 plays the emote once; once finished the sprite is freed, so the
                // next emote starts from a fresh load.
                emoteSprite.setFrame(emoteFrame, 1);
                emoteSprite.draw(g, posX - camX, posY - camY - height);
                if (emoteSprite.isFinished()) {
                    showEmote = false;
                    emoteSprite.release();
                    emoteSprite = null;
                }
            }
        }
    }

    public final int getExtent() {
        // Returns posY, the coordinate whose changes make update call map.invalidateOrder.
        return posY;
    }

    public void update(TileMap map) {
        // Both flags are recomputed every tick: moved means a step was taken now, moving means
        // offset remains after it.
        moving = false;
        moved = false;

        if (offsetX > 0) {
            posX += stepSize;
            offsetX -= stepSize;
            moved = true;
        } else if (offsetX < 0) {
            posX -= stepSize;
            offsetX += stepSize;
            moved = true;
        }

        // Only vertical motion invalidates the map's order, since only posY changes what getExtent
        // returns.
        if (offsetY > 0) {
            posY += stepSize;
            map.invalidateOrder();
            offsetY -= stepSize;
            moved = true;
        } else if (offsetY < 0) {
            posY -= stepSize;
            map.invalidateOrder();
            offsetY += stepSize;
            moved = true;
        }

        // When the focused unit moves, the map is told to recentre on it.
        if (moved && GameData.focusUnitId == id) {
            map.centerOnPlayer = true;
        }

        if (offsetX > 0) {
            moving = true;
        } else if (offsetX < 0) {
            moving = true;
        }

        if (offsetY > 0) {
            moving = true;
        } else if (offsetY < 0) {
            moving = true;
        }

        // Positions are recorded only while offset remains; with tileSize 16 and stepSize 4 the
        // trail keeps 4 entries, so a trailing unit lags about one tile behind.
        if (moving && recording) {
            historyX.addElement(new Integer(posX));
            historyY.addElement(new Integer(posY));
            if (historyX.size() > map.tileSize / stepSize) {
                historyX.removeElementAt(0);
                historyY.removeElementAt(0);
            }
        }

        // A new move is chosen only once both offsets are used up, so each queued step finishes
        // before the state acts again.
        if (isArrived()) {
            // 0: path move, 1: chase target, 2: stay beside target, 3: roam, 4: trail target, 5: random walk
            switch (state) {
                case 0:
                    // Path mode: walk to the next path entry, or when none remains return to the
                    // state saved by moveTo.
                    if (!moving && path != null && pathIndex < path.length) {
                        followPath(map);
                    } else if (!hasPath()) {
                        state = savedState;
                    }
                    break;
                case 2:
                    if (!moving) {
                        // Escort mode: beyond attackRange on either axis the unit wanders toward a
                        // random tile; within range it moves in the direction the target faces.
                        int chaseDistanceX = Math.abs(posX - target.posX);
                        int chaseDistanceY = Math.abs(posY - target.posY);
                        if (chaseDistanceX > attackRange || chaseDistanceY > attackRange) {
                            wander(map);
                        } else {
                            switch (target.facing) {
                                case 0:
                                    moveDown(map, true);
                                    break;
                                case 1:
                                    moveUp(map, true);
                                    break;
                                case 2:
                                    moveLeft(map, true);
                                    break;
                                case 3:
                                    moveRight(map, true);
                                    break;
                            }
                        }
                    }
                    break;
                case 3:
                    if (!moving) {
                        // Roam mode: finish any path set by wander, then maybe pick another random
                        // destination.
                        if (path != null && pathIndex < path.length) {
                            followPath(map);
                        } else {
                            wander(map);
                        }
                    }
                    break;
                case 1:
                    if (!moving) {
                        chase(map);
                    }
                    break;
                case 5:
                    randomWalk(map);
                    break;
                case 4:
                    // Trail mode: queue the full offset to the leader's oldest recorded position
                    // and face along x first, then y; nothing happens until the leader has
                    // recorded a position.
                    if (target.historyX != null && target.historyX.size() != 0) {
                        offsetX = ((Integer) target.historyX.firstElement()).intValue() - posX;
                        offsetY = ((Integer) target.historyY.firstElement()).intValue() - posY;
                        if (offsetX > 0) {
                            setFacing(3);
                        } else if (offsetX < 0) {
                            setFacing(2);
                        } else if (offsetY > 0) {
                            setFacing(0);
                        } else if (offsetY < 0) {
                            setFacing(1);
                        }
                    }
                    break;
            }
        }

        // Walking frames sit four after the standing ones: facing 2 shows frame 6 while stepping
        // and frame 2 while still.
        if (moved) {
            sprite.setFrame(facing + 4, -1);
        } else {
            sprite.setFrame(facing, -1);
        }

        // Refreshing the cell after moving makes dirty report a cell change made in this tick.
        updateCell();
    }

    /**
     * True when other is in this unit's cell or in the adjacent cell it faces; always false for
     * the unit itself.
     */
    public final boolean isSameCell(Unit other) {
        if (other.equals(this)) {
            return false;
        }
        if (isFacing(other.cellX, other.cellY) || (other.cellX == cellX && other.cellY == cellY)) {
            return true;
        }
        return false;
    }

    /**
     * Shifts the given cell one step back against this unit's facing and compares it with its own
     * cell, so it is true for the neighbour in front: facing up from (5,5), cell (5,4) becomes
     * (5,5) and matches. A facing outside 0–3 matches only the unit's own cell.
     */
    public final boolean isFacing(int cellX, int cellY) {
        if (facing == 1) {
            cellY++;
        } else if (facing == 0) {
            cellY--;
        } else if (facing == 2) {
            cellX++;
        } else if (facing == 3) {
            cellX--;
        }
        if (this.cellX == cellX && this.cellY == cellY) {
            return true;
        }
        return false;
    }

    public void loadKind(int definitionId) {
        id = definitionId;
        // A negative id keeps the current sprite and size; otherwise the previous sprite is freed
        // before the definition's sprite is loaded, so repeated calls do not hold two.
        if (definitionId > -1) {
            if (sprite != null) {
                sprite.release();
            }
            sprite = new Animation("/" + GameData.npcDefs[definitionId].spritePath);
            sprite.setFrame(0, -1);
            loadFrame();
        }
    }

    public final void loadFrame() {
        // Size comes from the bounds of frame 0 only; height also lifts badges and emotes above
        // the unit in paint.
        Bounds bounds = sprite.getBounds(0);
        width = bounds.width;
        height = bounds.height;
    }

    public final boolean isActive() {
        if (visible && enabled) {
            return true;
        }
        return false;
    }

    /**
     * Frees every sprite and clears the references; paint needs reload first, since sprite is then
     * null, while badge and emote sprites are reloaded lazily.
     */
    public final void release() {
        if (badgeSprite != null) {
            badgeSprite.release();
            badgeSprite = null;
        }
        if (emoteSprite != null) {
            emoteSprite.release();
            emoteSprite = null;
        }
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }

    public final void reload() {
        loadKind(id);
    }

    public final boolean isArrived() {
        if (offsetX == 0 && offsetY == 0) {
            return true;
        }
        return false;
    }

    public final void setLeader(Unit target) {
        this.target = target;
        // The leader's history is allocated and recording switched on only if this unit is already
        // in state 4; when called earlier, a later setState(4) leaves the leader unrecorded and
        // trailing does nothing.
        if (target != null && state == 4) {
            target.historyX = new Vector();
            target.historyY = new Vector();
            target.recording = true;
        }
    }

    public final void moveTo(int posX, int posY) {
        // Remembers the current state so update's path mode can return to it. The array findPath
        // returns is not kept here; update follows whatever path and pathIndex hold.
        savedState = state;
        state = 0;
        pathFinder.findPath(this, posX, posY);
    }

    /**
     * Clearing offsets and path makes the unit arrived at once, so the next update chooses afresh.
     */
    private void resetMotion() {
        offsetX = 0;
        offsetY = 0;
        path = null;
        pathIndex = 0;
    }

    public final void setState(int state) {
        resetMotion();
        this.state = state;
        // States 1, 2 and 5 queue a whole tile per move; states 0, 3 and 6 queue only stepSize.
        // chaseRange is eight tiles, 128 pixels with a 16-pixel tile. State 4 keeps the previous
        // moveDistance, since trailing sets offsets directly.
        switch (state) {
            case 0:
                moveDistance = stepSize;
                break;
            case 1:
                moveDistance = TileMap.tileSize;
                chaseRange = TileMap.tileSize << 3;
                break;
            case 2:
                moveDistance = TileMap.tileSize;
                attackRange = TileMap.tileSize;
                break;
            case 3:
                moveDistance = stepSize;
                break;
            case 5:
                moveDistance = TileMap.tileSize;
                break;
            case 6:
                moveDistance = stepSize;
                break;
        }
        setOrigin(posX, posY);
    }

    private void setOrigin(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public final void setPosition(int posX, int posY) {
        super.setPosition(posX, posY);
        updateCell();
        // Resetting the trail to the single new position keeps a trailing unit from walking the
        // old route across the jump; the origin also moves, so random walks stay near the new
        // spot.
        if (historyX != null) {
            historyX.removeAllElements();
            historyY.removeAllElements();
            historyX.addElement(new Integer(posX));
            historyY.addElement(new Integer(posY));
        }
        setOrigin(posX, posY);
    }

    protected final void updateCell() {
        // Integer division maps pixels to tiles; dirty stays true only for the update in which the
        // cell changed.
        int cellX = posX / TileMap.tileSize;
        int cellY = posY / TileMap.tileSize;
        if (this.cellX == cellX && this.cellY == cellY) {
            dirty = false;
        } else {
            dirty = true;
            this.cellX = cellX;
            this.cellY = cellY;
        }
    }

    public final void moveUp(TileMap map, boolean force) {
        // The first call in a new direction only turns the unit; the step is queued on a later
        // call.
        if (facing != 1) {
            facing = 1;
            return;
        }
        int tileX = posX / map.tileSize;
        int tileY = posY / map.tileSize;
        int remainderX = posX % map.tileSize;
        int remainderY = posY % map.tileSize;
        // Nothing is queued in the top row. A step into the tile above is blocked when that tile
        // is not walkable; then a unit left of the tile's middle slides left if the up-left tile
        // is walkable, or right in the mirrored case, and one exactly at the middle stays put.
        // With tileSize 16 and posY 35 the unit is in row 2 with remainder 3, so a 4-pixel step
        // crosses into row 1.
        if (tileY > 0) {
            if (remainderY - moveDistance < 0 && !map.isWalkable(this, tileX, tileY - 1)) {
                if (remainderX < map.tileSize >> 1 && tileX > 0 && map.isWalkable(this, tileX - 1, tileY - 1)) {
                    offsetX = offsetX - moveDistance;
                    return;
                } else if (remainderX > map.tileSize >> 1 && tileX < map.cols - 1 && map.isWalkable(this, tileX + 1, tileY - 1)) {
                    offsetX = offsetX + moveDistance;
                    return;
                }
                return;
            }
            offsetY = offsetY - moveDistance;
        }
    }

    public final void moveDown(TileMap map, boolean force) {
        if (facing != 0) {
            facing = 0;
            return;
        }
        int tileX = posX / map.tileSize;
        int tileY = posY / map.tileSize;
        int remainderX = posX % map.tileSize;
        int remainderY = posY % map.tileSize;
        if (tileY < map.getRows()) {
            // Mirror of moveUp: a crossing is found when remainderY + moveDistance reaches
            // tileSize, such as remainder 12 with a 4-pixel step.
            if (remainderY + moveDistance >= map.tileSize && !map.isWalkable(this, tileX, tileY + 1)) {
                if (remainderX < map.tileSize >> 1 && tileX > 0 && map.isWalkable(this, tileX - 1, tileY + 1)) {
                    offsetX = offsetX - moveDistance;
                    return;
                } else if (remainderX > map.tileSize >> 1 && tileX < map.cols - 1 && map.isWalkable(this, tileX + 1, tileY + 1)) {
                    offsetX = offsetX + moveDistance;
                    return;
                }
                return;
            }
            offsetY = offsetY + moveDistance;
        }
    }

    public final void moveLeft(TileMap map, boolean force) {
        if (facing != 2) {
            facing = 2;
            return;
        }
        int tileX = posX / map.tileSize;
        int tileY = posY / map.tileSize;
        int remainderX = posX % map.tileSize;
        int remainderY = posY % map.tileSize;
        // A crossing step goes ahead only if the tile to the left is walkable, or else tries the
        // same half-tile slide as moveUp, vertically. A step inside the current tile is queued
        // only when tileX > 0, so in column 0 the unit does not move left.
        if (tileX > -1) {
            if (remainderX - moveDistance < 0) {
                if (map.isWalkable(this, tileX - 1, tileY)) {
                    offsetX = offsetX - moveDistance;
                    return;
                } else if (remainderY < map.tileSize >> 1 && tileY > 0 && map.isWalkable(this, tileX - 1, tileY - 1)) {
                    offsetY = offsetY - moveDistance;
                    return;
                } else if (remainderY > map.tileSize >> 1 && tileY < map.rows - 1 && map.isWalkable(this, tileX - 1, tileY + 1)) {
                    offsetY = offsetY + moveDistance;
                    return;
                }
                return;
            } else if (tileX > 0) {
                offsetX = offsetX - moveDistance;
            }
        }
    }

    public final void moveRight(TileMap map, boolean force) {
        if (facing != 3) {
            facing = 3;
            return;
        }
        int tileX = posX / map.tileSize;
        int tileY = posY / map.tileSize;
        int remainderX = posX % map.tileSize;
        int remainderY = posY % map.tileSize;
        if (tileX < map.getCols()) {
            // Mirror of moveUp along x, testing the tile to the right and sliding vertically.
            if (remainderX + moveDistance >= map.tileSize && !map.isWalkable(this, tileX + 1, tileY)) {
                if (remainderY < map.tileSize >> 1 && tileY > 0 && map.isWalkable(this, tileX + 1, tileY - 1)) {
                    offsetY = offsetY - moveDistance;
                    return;
                } else if (remainderY > map.tileSize >> 1 && tileY < map.rows - 1 && map.isWalkable(this, tileX + 1, tileY + 1)) {
                    offsetY = offsetY + moveDistance;
                    return;
                }
                return;
            }
            offsetX = offsetX + moveDistance;
        }
    }

    private void randomWalk(TileMap map) {
        // Facing is set before the move call, so that call does not spend itself turning and steps
        // at once.
        facing = GameUtils.nextNonNegative() % 4;
        switch (facing) {
            case 0:
                // Each direction is taken only while the unit is under roamRange pixels from its
                // origin on that side: with origin y 100, a downward step is allowed at y 131 but
                // not at 132.
                if (posY - originY < roamRange) {
                    moveDown(map, true);
                }
                break;
            case 1:
                if (originY - posY < roamRange) {
                    moveUp(map, true);
                }
                break;
            case 2:
                if (originX - posX < roamRange) {
                    moveLeft(map, true);
                }
                break;
            case 3:
                if (posX - originX < roamRange) {
                    moveRight(map, true);
                }
                break;
        }
    }

    public final boolean hasPath() {
        if (path != null && pathIndex < path.length) {
            return true;
        }
        return false;
    }

    private void chase(TileMap map) {
        // Chases only while the target is within chaseRange on both axes and one of its four
        // neighbouring cells is walkable; otherwise it clears its motion and walks at random.
        if (Math.abs(posX - target.posX) < chaseRange && Math.abs(posY - target.posY) < chaseRange) {
            if (map.isWalkable(this, target.cellX - 1, target.cellY) || map.isWalkable(this, target.cellX + 1, target.cellY) || map.isWalkable(this, target.cellX, target.cellY - 1) || map.isWalkable(this, target.cellX, target.cellY + 1)) {
                // A path is planned afresh when the target changed cell in its last update or the
                // current path is used up.
                if (target.dirty || !hasPath()) {
                    int targetTileX = target.posX / map.tileSize;
                    int targetTileY = target.posY / map.tileSize;
                    // Tries a path to each walkable neighbour of the target's tile, in the order
                    // left, up, right, down, and keeps the shortest, the earlier one winning a
                    // tie. If none was found, candidatePaths[0] is still null, so path becomes
                    // null and the unit walks at random.
                    int[][] candidatePaths = new int[4][];
                    int validCount = 0;
                    int[] bestPath;
                    int[] candidate;
                    if (map.isWalkable(this, targetTileX - 1, targetTileY)) {
                        candidate = pathFinder.findPath(this, target.posX - map.tileSize, target.posY);
                        if (candidate != null) {
                            candidatePaths[validCount++] = candidate;
                        }
                    }
                    if (map.isWalkable(this, targetTileX, targetTileY - 1)) {
                        candidate = pathFinder.findPath(this, target.posX, target.posY - map.tileSize);
                        if (candidate != null) {
                            candidatePaths[validCount++] = candidate;
                        }
                    }
                    if (map.isWalkable(this, targetTileX + 1, targetTileY)) {
                        candidate = pathFinder.findPath(this, target.posX + map.tileSize, target.posY);
                        if (candidate != null) {
                            candidatePaths[validCount++] = candidate;
                        }
                    }
                    if (map.isWalkable(this, targetTileX, targetTileY + 1)) {
                        candidate = pathFinder.findPath(this, target.posX, target.posY + map.tileSize);
                        if (candidate != null) {
                            candidatePaths[validCount++] = candidate;
                        }
                    }
                    bestPath = candidatePaths[0];
                    for (int i = 1; i < validCount; i++) {
                        if (candidatePaths[i].length < bestPath.length) {
                            bestPath = candidatePaths[i];
                        }
                    }
                    path = bestPath;
                    pathIndex = 0;
                }
                if (path == null) {
                    randomWalk(map);
                } else if (pathIndex < path.length) {
                    followPath(map);
                }
            } else {
                resetMotion();
                randomWalk(map);
            }
        } else {
            resetMotion();
            randomWalk(map);
        }
    }

    private void followPath(TileMap map) {
        // each path entry packs the tile column in the low 16 bits and the row in the high 16 bits
        int nextX = (path[pathIndex] & 0xFFFF) * map.tileSize + (map.tileSize >> 1);
        // Entry 0x00030005, for example, is column 5, row 3, whose centre with a 16-pixel tile is
        // (88, 56).
        int nextY = (path[pathIndex] >>> 16) * map.tileSize + (map.tileSize >> 1);
        // Faces the next point along x first, then y.
        if (nextX > posX) {
            setFacing(3);
        } else if (nextX < posX) {
            setFacing(2);
        } else if (nextY > posY) {
            setFacing(0);
        } else if (nextY < posY) {
            setFacing(1);
        }
        // If the next tile is not walkable the path is dropped and the unit stays put, so the
        // calling state replans or, in path mode, restores savedState.
        if (!map.isWalkable(this, nextX / map.tileSize, nextY / map.tileSize)) {
            resetMotion();
            return;
        }
        moving = true;
        // The offset spans the whole way to the tile centre and pathIndex advances now, so update
        // walks it over several ticks before taking the next entry.
        offsetX = nextX - posX;
        offsetY = nextY - posY;
        pathIndex++;
    }

    private void wander(TileMap map) {
        // Returns without moving unless GameUtils.oneIn(waitTicks) is true. The destination is a
        // random tile's top-left corner, and moveTo saves the current state, so the unit resumes
        // roaming or escorting when the path is done.
        boolean shouldWander = GameUtils.oneIn(waitTicks);
        if (!shouldWander) {
            return;
        }
        int targetX = GameUtils.nextIntInRange(0, map.cols) * map.tileSize;
        int targetY = GameUtils.nextIntInRange(0, map.rows) * map.tileSize;
        moveTo(targetX, targetY);
    }

    public final void setFacing(int facing) {
        // Changes facing only while the current facing is below 4; setFacingAndFrame sets it
        // unconditionally and also shows the standing frame at once.
        if (this.facing < 4) {
            this.facing = facing;
        }
    }

    public final void setFacingAndFrame(int facing) {
        this.facing = facing;
        sprite.setFrame(this.facing, -1);
    }

    public final int getFacing() {
        return facing;
    }

    public final int getOppositeFacing() {
        // Pairs down with up and left with right; any facing outside 0–3 yields 1.
        int oppositeFacing = 1;
        switch (facing) {
            case 0:
                oppositeFacing = 1;
                break;
            case 1:
                oppositeFacing = 0;
                break;
            case 2:
                oppositeFacing = 3;
                break;
            case 3:
                oppositeFacing = 2;
                break;
        }
        return oppositeFacing;
    }
}
