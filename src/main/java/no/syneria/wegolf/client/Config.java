/*
 * Holds a player's client settings and turns them into, and back from, a flat pipe-separated text
 * of alternating keys and values. getDescription writes each set field as key|value|, and
 * fromString splits that text into a Hashtable and rebuilds a Config through the private
 * constructor. Picture log and golf bag text is handed to their own parse methods. Countries live
 * as one comma-joined string that is split only when read. When a key is missing, fromString puts
 * back the defaults for units, the flags and round points.
 */
package no.syneria.wegolf.client;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import unnamed.GolfBag;
import unnamed.StringTokenizer;
import unnamed.TextSource;
import unnamed.PictureLog;

public final class Config extends TextSource {
    private String playerName;
    private String surname;
    private String gpsUrl;
    private String locale;
    private PictureLog pictureLog;
    private int roundPoints;
    private String status;
    private String date;
    private String clientId;
    private GolfBag golfBag;
    private String scoreCard;
    /**
     * Written to the description only when true, and fromString sets it true whenever the CCJ key
     * is present, whatever its value.
     */
    private boolean builtInGps = false;
    private String countries;
    private String scoreClass;
    private String userEmail;
    private String viewPage;
    /**
     * Compared against "m" by isMetric; setUnits(null) would make isMetric throw
     * NullPointerException and drop CMP from the description.
     */
    private String units = "m";
    private boolean visualEffects = false;
    private boolean picked = false;

    public Config() {
    }

    /**
     * Being private, it is called only from fromString, which fills the remaining fields directly
     * afterwards.
     */
    private Config(String playerName, String gpsUrl, String locale, PictureLog pictureLog) {
        this.playerName = playerName;
        this.gpsUrl = gpsUrl;
        this.locale = locale;
        this.pictureLog = pictureLog;
    }

    public final String[] getCountries() {
        // Gives an empty array rather than null when no country has been added.
        return this.countries == null ? new String[0] : (new StringTokenizer(this.countries, ",")).tokens();
    }

    public final void clearCountries() {
        this.countries = null;
    }

    public final void addCountry(String country) {
        if (this.countries == null) {
            this.countries = country;
        } else {
            // Skips the country if it is already a whole entry of the joined list; "Niger" is still
            // added after "Nigeria".
            if (("," + this.countries + ",").indexOf("," + country + ",") == -1) {
                // Countries are kept as one comma-joined string, e.g. "A" then "B" gives "A,B".
                this.countries = new StringBuffer().append(this.countries).append(",").append(country).toString();
            }

        }
    }

    public final boolean isBuiltInGps() {
        return this.builtInGps;
    }

    public final void setBuiltInGps(boolean builtInGps) {
        this.builtInGps = builtInGps;
    }

    public final String getScoreCard() {
        return this.scoreCard;
    }

    public final void setScoreCard(String scoreCard) {
        this.scoreCard = scoreCard;
    }

    public final void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public final String getPlayerName() {
        return this.playerName;
    }

    public final String getSurname() {
        return this.surname;
    }

    public final void setSurname(String surname) {
        this.surname = surname;
    }

    public final String getGpsUrl() {
        return this.gpsUrl;
    }

    public final void setGpsUrl(String gpsUrl) {
        this.gpsUrl = gpsUrl;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final String getLocale() {
        return this.locale;
    }

    /**
     * Created on first request, so once this has been called the description always carries a CPL
     * entry even if the log stays empty.
     */
    public final PictureLog getPictureLog() {
        if (this.pictureLog == null) {
            this.pictureLog = new PictureLog();
        }

        return this.pictureLog;
    }

    public final void setGolfBag(GolfBag golfBag) {
        this.golfBag = golfBag;
    }

    public final GolfBag getGolfBag() {
        return this.golfBag;
    }

    public final String getViewPage() {
        return this.viewPage;
    }

    public final boolean hasVisualEffects() {
        return this.visualEffects;
    }

    public final void setVisualEffects(boolean visualEffects) {
        this.visualEffects = visualEffects;
    }

    public final void setViewPage(String viewPage) {
        this.viewPage = viewPage;
    }

    /**
     * Each field becomes key|value|, skipped when null; a fresh Config with only playerName "Ann"
     * set yields "CP|Ann|CRP|0|CMP|m|CVE|false|CPK|false|". The key order does not matter to
     * fromString, which looks keys up by name.
     */
    public final String getDescription() {
        StringBuffer buffer = new StringBuffer();
        if (this.playerName != null) {
            buffer.append("CP").append('|').append(this.playerName).append('|');
        }

        if (this.surname != null) {
            buffer.append("CSN").append('|').append(this.surname).append('|');
        }

        if (this.gpsUrl != null) {
            buffer.append("CG").append('|').append(this.gpsUrl).append('|');
        }

        if (this.locale != null) {
            buffer.append("CL").append('|').append(this.locale).append('|');
        }

        if (this.pictureLog != null) {
            buffer.append("CPL").append('|').append(this.pictureLog.getDescription()).append('|');
        }

        // Round points are written even when zero, so text from this method always carries CRP.
        buffer.append("CRP").append('|').append(this.roundPoints).append('|');
        if (this.status != null) {
            buffer.append("CSS").append('|').append(this.status).append('|');
        }

        if (this.date != null) {
            buffer.append("CAL").append('|').append(this.date).append('|');
        }

        if (this.clientId != null) {
            buffer.append("CLIED").append('|').append(this.clientId).append('|');
        }

        if (this.golfBag != null) {
            buffer.append("CGB").append('|').append(this.golfBag.getDescription()).append('|');
        }

        if (this.scoreCard != null) {
            buffer.append("CSC").append('|').append(this.scoreCard).append('|');
        }

        if (this.builtInGps) {
            buffer.append("CCJ").append('|').append("true").append('|');
        }

        if (this.countries != null) {
            buffer.append("CC").append('|').append(this.countries).append('|');
        }

        if (this.scoreClass != null) {
            buffer.append("CSCL").append('|').append(this.scoreClass).append('|');
        }

        if (this.userEmail != null) {
            buffer.append("CUE").append('|').append(this.userEmail).append('|');
        }

        if (this.viewPage != null) {
            buffer.append("CVP").append('|').append(this.viewPage).append('|');
        }

        if (this.units != null) {
            buffer.append("CMP").append('|').append(this.units).append('|');
        }

        // Unlike builtInGps, CVE and CPK are always written with an explicit true or false.
        if (this.visualEffects) {
            buffer.append("CVE").append('|').append("true").append('|');
        } else {
            buffer.append("CVE").append('|').append("false").append('|');
        }

        if (this.picked) {
            buffer.append("CPK").append('|').append("true").append('|');
        } else {
            buffer.append("CPK").append('|').append("false").append('|');
        }

        return new String(buffer);
    }

    /**
     * Parses the pipe-separated key/value form written by getDescription.
     */
    public static TextSource fromString(String text) {
        // Tokens are consumed in pairs, so every odd token is a key and the one after it its
        // value; a repeated key keeps the last value put.
        Hashtable values = new Hashtable();
        StringTokenizer tokenizer = new StringTokenizer(text, '|');
        String key = tokenizer.nextToken();
        String value = tokenizer.nextToken();

        // The loop stops when a key token comes back null; if a key has no value token,
        // Hashtable.put throws NullPointerException on the null value.
        while (key != null) {
            values.put(key, value);
            key = tokenizer.nextToken();
            value = tokenizer.nextToken();
        }

        PictureLog pictureLog = null;
        String pathText = (String)values.get("CPL");
        if (pathText != null) {
            pictureLog = (PictureLog)PictureLog.parse(pathText);
        }

        String roundText = (String)values.get("CRP");
        // Text without CRP counts as zero points.
        if (roundText == null) {
            roundText = "0";
        }

        Config config = new Config((String)values.get("CP"), (String)values.get("CG"), (String)values.get("CL"), pictureLog);
        // A CRP value that is not a whole number makes Integer.parseInt throw
        // NumberFormatException and the whole parse fails.
        config.roundPoints = Integer.parseInt(roundText);
        config.status = (String)values.get("CSS");
        config.date = (String)values.get("CAL");
        config.clientId = (String)values.get("CLIED");
        if (values.get("CGB") != null) {
            config.golfBag = (GolfBag)GolfBag.parse((String)values.get("CGB"));
        }

        config.surname = (String)values.get("CSN");
        config.scoreCard = (String)values.get("CSC");
        // Only the key's presence matters here, matching getDescription, which writes CCJ only
        // when the flag is true.
        config.builtInGps = values.get("CCJ") != null;
        config.countries = (String)values.get("CC");
        config.scoreClass = (String)values.get("CSCL");
        config.userEmail = (String)values.get("CUE");
        config.viewPage = (String)values.get("CVP");

        if (values.get("CMP") != null) {
            config.units = (String)values.get("CMP");
        } else {
            config.units = "m";
        }

        if (values.get("CVE") != null) {
            // Any stored value other than exactly "true", such as "TRUE", reads as false.
            config.visualEffects = values.get("CVE").equals("true");
        } else {
            config.visualEffects = false;
        }

        if (values.get("CPK") != null) {
            config.picked = values.get("CPK").equals("true");
        } else {
            config.picked = false;
        }

        return config;
    }

    public final String getUserEmail() {
        return this.userEmail;
    }

    public final void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public final String getScoreClass() {
        return this.scoreClass;
    }

    public final void setScoreClass(String scoreClass) {
        this.scoreClass = scoreClass;
    }

    public final String getTitle() {
        return "Config";
    }

    public final String getSubtitle() {
        return "no.syneria.wegolf.client.Config";
    }

    public final int getRoundPoints() {
        return this.roundPoints;
    }

    public final void incrementRoundPoints() {
        ++this.roundPoints;
    }

    public final String getStatus() {
        // "Unknown" is only what callers see; the field stays null, so no CSS entry is written and
        // a round trip keeps status unset.
        return this.status != null ? this.status : "Unknown";
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getDate() {
        return this.date;
    }

    public final void setDateToToday() {
        Calendar calendar = Calendar.getInstance();
        StringBuffer buffer = new StringBuffer();
        // Calendar field 1 is YEAR, 2 the zero-based MONTH (hence the +1) and 5 DAY_OF_MONTH.
        // Single-digit values get a leading zero, e.g. month 3 becomes "03".
        buffer.append(calendar.get(1)).append("-").append(calendar.get(2) + 1 < 10 ? "0" : "").append(calendar.get(2) + 1).append("-").append(calendar.get(5) < 10 ? "0" : "").append(calendar.get(5));
        // Calendar.getInstance uses the default time zone, so the stored day is the device's local
        // day.
        this.date = buffer.toString();
    }

    public final String getClientId() {
        return this.clientId;
    }

    /**
     * Reads clientId, not date, as year-month-day, e.g. tokens "7", "4", "9" give year 7, Calendar
     * month 3 and day 9. It returns null for a null or empty id or fewer than three tokens; a
     * non-numeric token throws NumberFormatException.
     */
    public final Date parseClientDate() {
        String text = this.clientId;
        if (text != null && text.length() != 0) {
            StringTokenizer tokenizer = new StringTokenizer(text, "-");
            Calendar calendar = Calendar.getInstance();
            String year = tokenizer.nextToken();
            String month = tokenizer.nextToken();
            String day = tokenizer.nextToken();
            if (year != null && month != null && day != null) {
                calendar.set(1, Integer.parseInt(year));
                calendar.set(2, Integer.parseInt(month) - 1);
                calendar.set(5, Integer.parseInt(day));
                // Fields 11 and 12 are HOUR_OF_DAY and MINUTE, so the result falls at noon;
                // seconds and milliseconds still hold the current time's values.
                calendar.set(11, 12);
                calendar.set(12, 0);
                return calendar.getTime();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public final void setClientId(String clientId) {
        // Null or empty ids are ignored, so once an id is set this method cannot clear it.
        if (clientId != null && clientId.length() > 0) {
            this.clientId = clientId;
        }

    }

    public final String getUnits() {
        return this.units;
    }

    public final boolean isMetric() {
        return this.units.equals("m");
    }

    public final void setUnits(String units) {
        this.units = units;
    }

    public final void setPicked(boolean picked) {
        this.picked = picked;
    }
}
