package unnamed;

/**
 * Public mutable holder of a hole's par, handicap and tee lengths; the constructor does no range checks.
 */
public final class Tile {

	public byte kind;
	public byte par;
	public byte handicap;
	public int yellowYards, redYards, blueYards;
	public int whiteYards;

	public Tile (Course course, byte kind, byte par, byte handicap, int yellowYards, int redYards, int blueYards, int whiteYards) {
		this.kind = kind;
		this.par = par;
		this.handicap = handicap;
		this.yellowYards = yellowYards;
		this.redYards = redYards;
		this.blueYards = blueYards;
		this.whiteYards = whiteYards;
	}
}
