/*
 * Pairs a number with a GPS location for a round, and offers small integer helpers.
 */
package unnamed;

public class Tally {

	private Round round;
	public int number;
	public GpsLocation location;

	protected Tally(Round round) {
		this.round = round;
	}

	public Tally(Round round, int number, GpsLocation location) {
		this.round = round;
		this.number = number;
		this.location = location;
	}
	
	/**
	 * Reads "number:location" and returns a new Tally tied to this one's round, leaving this
	 * object unchanged.
	 */
	public final Tally parse(String data) {
		StringTokenizer st = new StringTokenizer(data, ':');
		int tempNumber = Integer.parseInt(st.nextToken());
		GpsLocation tempLocation = (GpsLocation)GpsLocation.parse(st.nextToken());
		Tally newTally = new Tally(this.round, tempNumber, tempLocation);
		return newTally;
	}
	
	public Tally() {

	}

	
	public static int max(int a, int b) {
		if(a>b) {
			return a;
		}
		return b;
	}

	public static int min(int a, int b) {
		if(a<b) {
			return a;
		}
		return b;
	}
	
	public static int abs(int a) {
		if(a>0) {
			return a;
		}
		// Zero and negative values take this path; for example, -5 gives 5.
		return a*-1;
	}

}
