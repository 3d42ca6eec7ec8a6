/*
 * A grid search node whose cost is its depth (steps from the start along parent links) plus the
 * Manhattan distance to PathFinder's static goal. parent links trace the path back to the start,
 * and next links nodes into a list.
 */
package unnamed;

public final class PathNode
{

    /**
     * The goal must be set before nodes are built, since the heuristic is computed only once. A
     * node at (2,3) with goal (5,7) and a parent of depth 1 gets heuristic 7, depth 2 and cost 9.
     */
    public PathNode(int x, int y, PathNode parent)
    {
        this.x = x;
        this.y = y;
        this.parent = parent;
        // Manhattan distance to the goal
        heuristic = Math.abs(PathFinder.goalY - y) + Math.abs(PathFinder.goalX - x);
        if(parent != null)
        {
            depth = parent.depth + 1;
        } else
        {
            depth = 0;
        }
        cost = depth + heuristic;
    }

    /**
     * This leaves every field zero or null, with no heuristic computed.
     */
    public PathNode()
    {
    }

    public int x;
    public int y;
    private int depth;
    private int heuristic;
    public int cost;
    public PathNode parent;
    public PathNode next;
}
