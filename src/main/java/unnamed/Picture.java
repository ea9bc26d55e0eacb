/*
 * Holds one photo with its time, title, note, file name and optional location, and turns it to and
 * from a tagged text record. getDescription writes that record, and deserialize rebuilds a Picture
 * from it while keeping the stored timestamp string.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public final class Picture extends TextSource  {
	
	private String timeString;
	private long time;
	public String title;
	public String note;
	private String fileName;
	public byte[] imageBytes;
	private Coordinate location;
	
	private Picture(long time, String title, String note, String fileName, byte[] imageBytes) {
		// A time of 0 means now, so a caller can pass 0 for a fresh picture.
		if(time==0) {
			this.time = System.currentTimeMillis();
		} else {
			this.time = time;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(this.time));
		StringBuffer sb = new StringBuffer();
		// Builds "yyMMdd HH.mm.ss" from the year minus 2000 and the calendar fields, each padded
		// to two digits, so hour 9 gives "09" and month index 0 gives "01".
		sb.append(new StringBuffer().append((cal.get(Calendar.YEAR)-2000<10)?"0":"").append(cal.get(Calendar.YEAR)-2000).toString());
		sb.append(new StringBuffer().append((cal.get(Calendar.MONTH)+1<10)?"0":"").append(cal.get(Calendar.MONTH)+1).toString());
		sb.append(new StringBuffer().append((cal.get(Calendar.DAY_OF_MONTH)<10)?"0":"").append(cal.get(Calendar.DAY_OF_MONTH)).toString());
		sb.append(" ");
		sb.append(new StringBuffer().append((cal.get(Calendar.HOUR_OF_DAY)<10)?"0":"").append(cal.get(Calendar.HOUR_OF_DAY)).toString());
		sb.append(".");
		sb.append(new StringBuffer().append((cal.get(Calendar.MINUTE)<10)?"0":"").append(cal.get(Calendar.MINUTE)).toString());
		sb.append(".");
		sb.append(new StringBuffer().append((cal.get(Calendar.SECOND)<10)?"0":"").append(cal.get(Calendar.SECOND)).toString());
		this.timeString = new String(sb);
		this.title = title;			
		this.note = note;
		this.fileName = fileName;
		this.imageBytes = imageBytes;
	}

	public Picture(long time, String title, String note, Coordinate location, String fileName, byte[] imageBytes) {
		this(time, title, note, fileName, imageBytes);
		this.location = location;
	}

	// only for deserialization
	private Picture(String timeString, long time, String title, String note, Coordinate location, String fileName, byte[] imageBytes) {
		this(time, title, note, fileName, imageBytes);
		this.location = location;		
		// A stored timestamp string wins over the one rebuilt from time, so the key stays as it
		// was when saved.
		if(timeString!=null) {
			this.timeString = timeString;
		}
	}


	public final String getSubtitle() {
		// RecordStoreManager takes the part from the last dot on, ".Picture", as the store name,
		// and load then parses the record with deserialize.
		return "no.syneria.wegolf.common.Picture";
	}
	
	public final String getTitle() {
		// The timestamp string is the directory key, so two pictures taken in the same second
		// share a key and the later save overwrites the earlier one.
		return timeString;
	}

	public final String getDescription() {
		StringBuffer sb = new StringBuffer();
		// Each field is a tag and then a value, each followed by the separator; image, time and
		// timestamp are always written, the other fields only when not null.
		sb.append("PIB").append("\u00a3").append(Base64.encode(this.imageBytes)).append("\u00a3");
		sb.append("PIS").append("\u00a3").append(Long.toString(this.time)).append("\u00a3");
		sb.append("PIC").append("\u00a3").append(this.timeString).append("\u00a3");
		if(this.title!=null) {
			sb.append("PTI").append("\u00a3").append(this.title).append("\u00a3");
		}
		if(this.fileName!=null) {
			sb.append("PIT").append("\u00a3").append(this.fileName).append("\u00a3");
		}
		if(this.note!=null) {
			sb.append("PID").append("\u00a3").append(this.note).append("\u00a3");
		}
		if(this.location!=null) {
			sb.append("PIL").append("\u00a3").append(this.location.getDescription()).append("\u00a3");
		}
		return new String(sb);
	}
	
	public static TextSource deserialize(String record) {
		Hashtable list = new Hashtable();
		StringTokenizer st = new StringTokenizer(record, "\u00a3");
		String field = st.nextToken();
		String details = st.nextToken();
		// Tokens are read as tag and value pairs until nextToken gives null; a tag absent from the
		// record comes back null, and an absent PIL gives no location.
		while(field!=null) {
			list.put(field, details);
			field = st.nextToken();
			details = st.nextToken();
		}
		byte[] imageBytes = Base64.decode((String)list.get("PIB"));
        Picture p = new Picture((String)list.get("PIC"),Long.parseLong((String)list.get("PIS")), (String)list.get("PTI"),(String)list.get("PID"), (list.get("PIL")!=null?(Coordinate)Coordinate.parse((String)list.get("PIL")):null), (String)list.get("PIT"), imageBytes);
        return p;
	}
}
