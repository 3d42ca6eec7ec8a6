package unnamed;

public final class Offset {
	public int offsetX;
	public int offsetY;
	public int offsetZ;
}
