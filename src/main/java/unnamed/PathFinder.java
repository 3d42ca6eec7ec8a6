/*
 * Searches a tile grid for a unit's path. Open and closed node lists are static linked lists with
 * dummy heads, so every instance shares them and the goal, and only one search can run at a time.
 * Each round expands the open node with the lowest cost and adds its in-bounds, walkable
 * neighbours that are not yet listed. On success the tile path is written into the unit.
 */
package unnamed;

public final class PathFinder {
    protected static int goalX;
    protected static int goalY;
    private static final int[] DIR_X = {0, -1, 0, 1};
    private static final int[] DIR_Y = {-1, 0, 1, 0};
    private static PathNode openList = new PathNode();
    private static PathNode closedList = new PathNode();
    private BattleScene scene;

    public PathFinder(BattleScene scene) {
        this.scene = scene;
    }

    /**
     * Pixel positions are divided by tileSize, so start and target are snapped to tiles. Returns
     * the path also stored in unit.path with pathIndex reset to 0, or null when none is found.
     */
    public final int[] findPath(Unit unit, int pixelX, int pixelY) {
        int startX = unit.posX / TileMap.tileSize;
        int startY = unit.posY / TileMap.tileSize;
        int targetX = pixelX / TileMap.tileSize;
        int targetY = pixelY / TileMap.tileSize;
        goalX = targetX;
        goalY = targetY;
        openList.next = null;
        closedList.next = null;
        PathNode start = new PathNode(startX, startY, null);
        appendNode(openList, start);
        PathNode end = null;
        while (openList.next != null) {
            PathNode currentNode = openList.next;
            // Linear scan for the lowest cost; among equal costs the earlier node is kept.
            for (PathNode nextNode = currentNode.next; nextNode != null; nextNode = nextNode.next) {
                if (nextNode.cost < currentNode.cost) currentNode = nextNode;
            }
            end = currentNode;
            if (end.x == goalX && end.y == goalY) {
                break;
            }
            // appendNode leaves end.next pointing at its open-list successor, so the closed list
            // briefly runs into the open list until the unlink below clears targetNode.next.
            appendNode(closedList, end);
            PathNode searchNode = openList;
            // unlink the chosen node from the open list
            for (PathNode targetNode = searchNode.next; targetNode != null; targetNode = targetNode.next) {
                if (targetNode == end) {
                    searchNode.next = targetNode.next;
                    targetNode.next = null;
                    break;
                }
                searchNode = targetNode;
            }
            int neighborIndex = 0;
            // Neighbours are tried up, left, down, right. Tiles already in either list are
            // skipped, so each tile enters the open list at most once.
            while (neighborIndex < 4) {
                int neighborX = end.x + DIR_X[neighborIndex];
                int neighborY = end.y + DIR_Y[neighborIndex];
                if (neighborX >= 0 && neighborX < this.scene.world.cols
                        && neighborY >= 0 && neighborY < this.scene.world.rows
                        && !containsNode(neighborX, neighborY, openList)
                        && !containsNode(neighborX, neighborY, closedList)
                        && this.scene.world.isWalkable(unit, neighborX, neighborY)) {
                    PathNode newNode = new PathNode(neighborX, neighborY, end);
                    appendNode(openList, newNode);
                }
                ++neighborIndex;
            }
        }
        // Breaking at the goal leaves that node in the open list, so a non-empty open list means
        // success. An exhausted search counts as found only if its last expanded node is the start
        // tile.
        if (openList.next != null || end.x == startX && end.y == startY) {
            int length = 0;
            int[] pathCoords = new int[512];
            PathNode traversalNode = end;
            while (traversalNode != null) {
                // Packs y into the upper 16 bits and x into the lower: tile (3, 5) becomes (5 <<
                // 16) + 3 = 327683. Steps run from goal back to start in a 512-entry buffer, then
                // are reversed so path[0] is the start tile.
                pathCoords[length++] = (traversalNode.y << 16) + traversalNode.x;
                traversalNode = traversalNode.parent;
            }
            unit.path = new int[length];
            int copyIndex = 0;
            while (copyIndex < length) {
                unit.path[length - copyIndex - 1] = pathCoords[copyIndex];
                ++copyIndex;
            }
            unit.pathIndex = 0;
        } else {
            unit.path = null;
        }
        openList.next = null;
        closedList.next = null;
        return unit.path;
    }

    private static void appendNode(PathNode list, PathNode node) {
        PathNode curr = list;
        while (curr.next != null) {
            curr = curr.next;
        }
        curr.next = node;
    }

    private static boolean containsNode(int x, int y, PathNode searchNode) {
        boolean found = false;
        PathNode curr = searchNode.next;
        while (curr != null) {
            if (curr.x == x && curr.y == y) {
                found = true;
                break;
            }
            curr = curr.next;
        }
        return found;
    }
}
