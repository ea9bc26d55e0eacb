package unnamed;

/**
 * Public mutable holder of a tile's placement; the constructor does no range checks.
 */
public final class Tile {

	public byte kind;
	public byte rotation;
	public byte layer;
	public int x, y, z;
	public int size;

	public Tile (Course course, byte kind, byte rotation, byte layer, int x, int y, int z, int size) {
		this.kind = kind;
		this.rotation = rotation;
		this.layer = layer;
		this.x = x;
		this.y = y;
		this.z = z;
		this.size = size;
	}
}
