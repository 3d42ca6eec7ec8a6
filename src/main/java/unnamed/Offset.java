/*
 * Plain holder of three public int fields, read and written directly by callers.
 */
package unnamed;

public final class Offset {
	public int id;
	public int type;
	public int rate;
}
