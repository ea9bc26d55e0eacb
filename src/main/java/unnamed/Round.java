/*
 * Models one golf round: the course, the players with their tees, received handicap strokes and
 * per-hole score cells, plus shots, photos, a golf bag and per-hole notes. getDescription writes
 * the round as a flat '|'-separated list of key and value tokens, and parse reads that text back
 * into a new Round. The scoring methods find a player in players by reference and sum over holes 0
 * to count - 1. They share receivedStrokesOnHole, which spreads a player's received strokes over
 * the holes by hole handicap. addPlayer, initDefaults and resetCells keep players, tees,
 * receivedStrokes and cells the same length.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class Round extends TextSource
{
  /**
   * Holds the photo count as an Integer under "RNP" and each photo path under "RPI" plus its
   * index; getDescription writes these keys and parse restores them.
   */
  private Hashtable properties = new Hashtable();
  public Course course;
  /**
   * Parallel to tees, receivedStrokes and the first index of cells: cells[p][h] is player p's
   * record on hole h.
   */
  public PlayerRecord[] players;
  public int[] tees;
  public int[] receivedStrokes;
  public HoleRecord[][] cells;
  /**
   * Written as RTE and restored by parse; no other code here sets it.
   */
  private long endTime;
  /**
   * Milliseconds since the epoch, as used by getTitle through Date; written as RTS.
   */
  public long date;
  /**
   * One Vector of Tally per hole, created lazily by addShot; null means no shot was ever added.
   */
  private Vector[] shots;
  public ResponseParser[] holeNotes;
  /**
   * Club constants are indexes into CLUB_NAMES, for example IDX_PW 13 picks "PW".
   */
  public static int IDX_DRIVER = 0;
  public static int IDX_5_WOOD = 2;
  public static int IDX_4_IRON = 7;
  public static int IDX_5_IRON = 8;
  public static int IDX_6_IRON = 9;
  public static int IDX_7_IRON = 10;
  public static int IDX_8_IRON = 11;
  public static int IDX_9_IRON = 12;
  public static int IDX_PW = 13;
  public static String[] CLUB_NAMES = { "Driver", "3 Wood", "5 Wood", "7 Wood", "1 Iron", "2 Iron", "3 Iron", "4 Iron", "5 Iron", "6 Iron", "7 Iron", "8 Iron", "9 Iron", "PW", "SW", "LW", "End" };
  public GolfBag golfBag;

  public final int getPhotoCount()
  {
    // An absent count means no photo was added or parsed, so 0 is returned.
    Integer cnt = (Integer)this.properties.get("RNP");
    if (cnt != null) return cnt.intValue();
    return 0;
  }

  public final String getPhoto(int idx) {
    // Returns null for an index that has no stored path.
    return (String)this.properties.get(new StringBuffer().append("RPI").append(idx).toString());
  }

  public final void addPhoto(String path)
  {
    // The new path goes at index cnt and the count becomes cnt + 1, so with two photos the path is
    // stored as RPI2 and RNP becomes 3.
    int cnt = getPhotoCount();
    this.properties.put(new StringBuffer().append("RPI").append(cnt).toString(), path);
    this.properties.put("RNP", new Integer(cnt + 1));
  }

  /**
   * Needs course, players, tees, receivedStrokes, cells and holeNotes set, as after parse or
   * initDefaults. The shots section is written only if at least one shot was added.
   */
  public final String getDescription()
  {
    StringBuffer out = new StringBuffer();
    // Every field is written as key, '|', value, '|'. parse pairs tokens in order, so a '|' inside
    // a value would shift every later key and value.
    out.append("RTS").append('|').append(Long.toString(this.date)).append('|');
    out.append("RTE").append('|').append(Long.toString(this.endTime)).append('|');
    out.append("RC").append('|').append(this.course.getDescription()).append('|');
    out.append("RPN").append('|').append(Integer.toString(this.players.length)).append('|');

    for (int p = 0; p < this.players.length; p++)
    {
      String pfx = Integer.toString(p);
      out.append(new StringBuffer().append("RP").append(pfx).toString()).append('|').append(this.players[p].getDescription()).append('|');
      out.append(new StringBuffer().append("RT").append(pfx).toString()).append('|').append(Integer.toString(this.tees[p])).append('|');
      out.append(new StringBuffer().append("RS").append(pfx).toString()).append('|').append(Integer.toString(this.receivedStrokes[p])).append('|');

      for (int h = 0; h < this.course.holeCount; h++)
      {
        String hfx = Integer.toString(h);
        HoleRecord gh = this.cells[p][h];
        // The key joins player and hole index with no separator, for example player 0 on hole 3
        // gives "RR03".
        out.append(new StringBuffer().append("RR").append(pfx).append(hfx).toString()).append('|');

        StringBuffer row = new StringBuffer();
        // Each cell is written as "holeNumber:strokes:putts:handicap:", for example "3:5:2:0:",
        // and parse reads it back through HoleRecord.parse.
        row.append(new Byte(gh.holeNumber).toString()).append(':');
        row.append(new Byte(gh.strokes).toString()).append(':');
        row.append(new Byte(gh.putts).toString()).append(':');
        row.append(new Byte(gh.handicap).toString()).append(':');
        out.append(new String(row)).append('|');
      }
    }

    // Shots are written hole by hole in insertion order; parse reads at most 15 per hole.
    if (this.shots != null)
    {
      for (int i = 0; i < this.shots.length; i++)
      {
        String ifx = Integer.toString(i);
        Tally[] exs = getShots(i);
        for (int j = 0; j < exs.length; j++)
        {
          String jfx = Integer.toString(j);
          out.append(new StringBuffer().append("RSP_").append(ifx).append("_").append(jfx).toString()).append('|');

          Tally tal = exs[j];
          StringBuffer pbs = new StringBuffer();
          // Each extra is written as "number:location:" under the key RSP_<hole>_<entry>.
          pbs.append(Integer.toString(tal.number)).append(":").append(tal.location.getDescription()).append(":");
          out.append(new String(pbs)).append('|');
        }
      }

    }

    int cnt = getPhotoCount();
    // Photos are written as the count under RNP followed by each path under RPI0, RPI1 and so on,
    // matching what parse reads.
    if (cnt > 0)
    {
      out.append("RNP").append('|').append(cnt).append('|');
      for (int i = 0; i < cnt; i++)
        out.append(new StringBuffer().append("RPI").append(i).toString()).append('|').append(getPhoto(i)).append('|');
    }

    if (this.golfBag != null) out.append("RG").append('|').append(this.golfBag.getDescription()).append('|');

    // Only the hsfkCode of each non-null note is written, as "HSFK:code:" under RHS plus the hole
    // index.
    for (int i = 0; i < this.holeNotes.length; i++) {
      if (this.holeNotes[i] != null)
      {
        out.append(new StringBuffer().append("RHS").append(i).toString()).append('|');
        ResponseParser rp = this.holeNotes[i];
        StringBuffer hsfks = new StringBuffer();
        hsfks.append("HSFK").append(":").append(rp.hsfkCode).append(":");
        out.append(hsfks.toString()).append('|');
      }
    }
    return new String(out);
  }

  public static TextSource parse(String txt)
  {
    Hashtable fields = new Hashtable();

    StringTokenizer tok = new StringTokenizer(txt, '|');
    String key = tok.nextToken();
    String val = tok.nextToken();
    // Tokens are taken in key and value pairs until the key is null; a repeated key keeps its last
    // value.
    while (key != null) {
      fields.put(key, val);
      key = tok.nextToken();
      val = tok.nextToken();
    }

    Round r = new Round();

    // A missing RTS or RTE leaves the time at 0.
    if ((String)fields.get("RTS") == null) { r.date = 0L; } else { r.date = Long.parseLong((String)fields.get("RTS")); }
    if ((String)fields.get("RTE") == null) { r.endTime = 0L; } else { r.endTime = Long.parseLong((String)fields.get("RTE")); }
    // The course is parsed first because its holeCount sizes cells, shots and holeNotes.
    r.course = ((HoleLayout)HoleLayout.parse((String)fields.get("RC")));
    // RPN is required: Integer.parseInt throws NumberFormatException when the key is missing.
    r.players = new PlayerRecord[Integer.parseInt((String)fields.get("RPN"))];
    r.cells = new HoleRecord[r.players.length][r.course.holeCount];
    // This record only serves as the parser for every cell; the loop below replaces cells[0][0]
    // itself. With no players or holes this line throws ArrayIndexOutOfBoundsException.
    r.cells[0][0] = new HoleRecord(r, (byte)0);

    HoleRecord proto = r.cells[0][0];
    r.tees = new int[r.players.length];
    r.receivedStrokes = new int[r.players.length];

    for (int p = 0; p < r.players.length; p++) {
      String pfx = Integer.toString(p);
      // Each player needs RP, RT and RS keys with its index; a missing RT or RS throws
      // NumberFormatException.
      r.players[p] = ((PlayerRecord)PlayerRecord.parse((String)fields.get(new StringBuffer().append("RP").append(pfx).toString())));
      r.tees[p] = Integer.parseInt((String)fields.get(new StringBuffer().append("RT").append(pfx).toString()));
      r.receivedStrokes[p] = Integer.parseInt((String)fields.get(new StringBuffer().append("RS").append(pfx).toString()));

      for (int h = 0; h < r.course.holeCount; h++) {
        String hfx = Integer.toString(h);
        r.cells[p][h] = proto.parse((String)fields.get(new StringBuffer().append("RR").append(pfx).append(hfx).toString()));
      }
    }
    // The shots array is always allocated here, so getDescription writes this section for every
    // parsed round, even when it is empty.
    r.shots = new Vector[r.course.holeCount];

    // A throwaway Tally used only to parse the entries.
    Tally proto_tal = new Tally(r);

    for (int i = 0; i < r.shots.length; i++) {
      String ifx = Integer.toString(i);
      // At most 15 shots per hole are read back. Reading a hole stops at the first missing index.
      for (int j = 0; j < 15; j++) {
        String jfx = Integer.toString(j);
        String num = (String)fields.get(new StringBuffer().append("RSP_").append(ifx).append("_").append(jfx).toString());
        if (num == null) {
          break;
        }
        Tally tal = proto_tal.parse(num);
        // Shots go through addShot, so each stored Tally is created with this round.
        r.addShot(i, tal.number, tal.location);
      }
    }
    String pics = (String)fields.get("RNP");
    if (pics != null) {
      int cnt = Integer.parseInt(pics);
      Integer cntInt = new Integer(cnt);
      // The count is stored as an Integer, as getPhotoCount casts it.
      r.properties.put("RNP", cntInt);
      for (int i = 0; i < cnt; i++) {
        r.properties.put(new StringBuffer().append("RPI").append(i).toString(), fields.get(new StringBuffer().append("RPI").append(i).toString()));
      }
    }

    String bag = (String)fields.get("RG");
    if (bag != null) {
      r.golfBag = (GolfBag)GolfBag.parse(bag);
    }

    ResponseParser mq = r.newHoleNote();
    r.holeNotes = new ResponseParser[r.course.holeCount];
    // Each hole with no RHS key gets a fresh empty note, so after parse every entry of holeNotes
    // is non-null.
    for (int i = 0; i < r.holeNotes.length; i++) {
      String hn = (String)fields.get(new StringBuffer().append("RHS").append(i).toString());
      if (hn != null)
        r.holeNotes[i] = mq.parseResponse(hn);
      else {
        r.holeNotes[i] = r.newHoleNote();
      }
    }
    return r;
  }

  public final void addPlayer(PlayerRecord person)
  {
    // The new player takes the last index, and tees, receivedStrokes and cells are each grown to
    // the same length below.
    PlayerRecord[] cs = new PlayerRecord[this.players.length + 1];
    int newIdx = cs.length - 1;
    System.arraycopy(this.players, 0, cs, 0, this.players.length);
    cs[newIdx] = person;
    this.players = cs;

    int[] cts = new int[this.players.length];
    System.arraycopy(this.tees, 0, cts, 0, this.tees.length);
    this.tees = cts;
    // The tee must be set before computeReceivedStrokes below, which uses it as the tee index:
    // 0 for 'm', otherwise 1.
    this.tees[newIdx] = (this.players[newIdx].getGender() == 'm' ? 0 : 1);

    int[] dst = new int[this.players.length];
    System.arraycopy(this.receivedStrokes, 0, dst, 0, this.receivedStrokes.length);
    this.receivedStrokes = dst;
    this.receivedStrokes[newIdx] = computeReceivedStrokes(this.players[newIdx], this.tees[newIdx]);

    HoleRecord[][] scs = new HoleRecord[this.players.length][this.course.holes.length];
    // Existing rows are copied by reference, so earlier players keep their own HoleRecord objects
    // and only the new row holds fresh records.
    System.arraycopy(this.cells, 0, scs, 0, this.cells.length);

    for (int h = 0; h < this.course.holes.length; h++)
      scs[newIdx][h] = new HoleRecord(this, (byte)h);
    this.cells = scs;
  }

  /**
   * Derives tees and received strokes for every player and gives each hole an empty note. It
   * expects players and course to be set already.
   */
  public final void initDefaults()
  {
    this.tees = new int[this.players.length];
    this.receivedStrokes = new int[this.players.length];
    for (int i = 0; i < this.tees.length; i++) {
      // Same tee rule as addPlayer: 0 for 'm', otherwise 1.
      this.tees[i] = (this.players[i].getGender() == 'm' ? 0 : 1);
      this.receivedStrokes[i] = computeReceivedStrokes(this.players[i], this.tees[i]);
    }
    this.holeNotes = new ResponseParser[this.course.holeCount];
    for (int i = 0; i < this.holeNotes.length; i++) {
      this.holeNotes[i] = new ResponseParser(this);
    }
  }

  public final void setDate(long d)
  {
    this.date = d;
  }

  // slope / 113 * handicap + rating - par, rounded half up (floor of value + 0.5, also below 0)
  public final int computeReceivedStrokes(PlayerRecord pl, int teeIndex) {
    boolean isMale = pl.getGender() == 'm';
    // Used for rounding to the nearest whole stroke.
    Decimal rel = Decimal.parse("0.5", 10);

    // A tee whose slope text is empty falls through to return 0.
    if ((isMale) && (this.course.menSlopes[teeIndex].length() > 0)) {
      Decimal ms = Decimal.parse(this.course.menSlopes[teeIndex], 10);
      Decimal mr = Decimal.parse(this.course.menRatings[teeIndex], 10);
      Decimal hcs = Decimal.parse(pl.getHandicapText(), 10);
      Decimal cp = new Decimal(this.course.sumPar(this.course.holeCount));
      Decimal diff = ms.divideDecimal(new Decimal(113L)).multiplyDecimal(hcs).add(mr).subtract(cp);
      // For example, slope 120, handicap 18.0, rating 70.5 and par 72 give 120 / 113 * 18 + 70.5 -
      // 72 = 17.615; adding 0.5 gives 18.115, which truncates to 18, so 18 strokes are returned.
      int roundVal = (int)Decimal.truncate(diff.add(rel)).toLong();
      return diff.add(rel).lessThan(new Decimal(roundVal)) ? roundVal - 1 : roundVal;
    }if ((!isMale) && (this.course.womenSlopes[teeIndex].length() > 0)) {
      Decimal ms = Decimal.parse(this.course.womenSlopes[teeIndex], 10);
      Decimal mr = Decimal.parse(this.course.womenRatings[teeIndex], 10);
      Decimal hcs = Decimal.parse(pl.getHandicapText(), 10);
      Decimal cp = new Decimal(this.course.sumPar(this.course.holeCount));
      Decimal diff = ms.divideDecimal(new Decimal(113L)).multiplyDecimal(hcs).add(mr).subtract(cp);
      int roundVal = (int)Decimal.truncate(diff.add(rel)).toLong();
      return diff.add(rel).lessThan(new Decimal(roundVal)) ? roundVal - 1 : roundVal;
    }
    return 0;
  }

  /**
   * Averages strokes over holes of the given par, skipping zero entries. The result is
   * truncated to two decimals, not rounded. For example, 4, 5 and 5 give "4.66", and 4.05 keeps
   * its zero as "4.05". With no entries the result is "0.00".
   */
  public final String formatAverage(PlayerRecord pl, int par) {
    int scores = 0;
    int sum = 0;
    for (byte h = 0; h < this.course.holeCount; h = (byte)(h + 1)) {
      Tile hole = this.course.holes[h];
      // Holes with strokes 0 are empty and left out of the average.
      if ((hole.par == (byte)par) && (getCell(pl, h).strokes > 0))
      {
        scores++;
        sum += getCell(pl, h).strokes;
      }
    }
    String scoreDsp = "0.00";
    if (scores > 0) {
      Decimal fmt = new Decimal(sum).divide(scores);
      long hundredths = Decimal.truncate(Decimal.fractionPart(fmt).multiply(100L)).toLong();
      // always two decimals
      String fract = new StringBuffer().append(hundredths < 10 ? ".0" : ".").append(hundredths).toString();
      // The whole part comes from truncating the average, followed by the two-digit fraction.
      scoreDsp = new StringBuffer().append(Decimal.truncate(fmt)).append(fract).toString();
    }
    return scoreDsp;
  }

  /**
   * Returns the first hole at which any player still has strokes 0, or -1 when every cell is
   * filled.
   */
  public final int findNextHole()
  {
    int b = -1;
    int m = 0;
    // m becomes the number of leading holes on which the first player has no score yet.
    while ((m < this.course.holeCount) && (getCell(this.players[0], (byte)m).strokes == 0)) {
      m++;
    }
    int rawLimit = this.course.holeCount - 1;
    HoleRecord last = getCell(this.players[0], (byte)rawLimit);

    // The search starts at the first player's first scored hole only when the first player's last
    // hole is still empty. For example, on 18 holes with the first player scored only on holes 9
    // to 12, the search starts at 9, and returns 13 if every player has holes 9 to 12 filled. It
    // does not wrap back to holes before m.
    if ((m == this.course.holeCount) || (last.strokes != 0)) {
      m = 0;
    }
    for (int i = m; i < this.course.holeCount; i++) {
      for (int j = 0; j < this.players.length; j++) {
        if (getCell(this.players[j], (byte)i).strokes == 0) {
          b = i;
          break;
        }
      }
      if (b >= 0) {
        break;
      }
    }
    return b;
  }

  public final void resetCells() {
    // Discards every existing cell and builds one empty record per player and hole.
    this.cells = new HoleRecord[this.players.length][this.course.holes.length];
    for (int p = 0; p < this.players.length; p++)
      for (int h = 0; h < this.course.holes.length; h++) {
        this.cells[p][h] = new HoleRecord(this, (byte)h);
        this.cells[p][h].strokes = 0;
        this.cells[p][h].putts = 0;
        this.cells[p][h].handicap = 0;
      }
  }

  // strokes the player receives on the given hole
  private int receivedStrokesOnHole(PlayerRecord gp, int hole)
  {
    int bd = 0;
    // The player is matched by reference; if none matches, bd stays 0.
    for (int p = 0; p < this.players.length; p++)
    {
      if (gp != this.players[p])
        continue;
      // A stored 0, whether computed or default, falls back to handicapIndex * holeCount / 180
      // rounded half up. For example, handicapIndex 125 on 18 holes gives 2250 / 180 = 12 with
      // remainder 90, so 13.
      if (this.receivedStrokes[p] == 0) {
        int maxDis = gp.handicapIndex * this.course.holeCount;
        bd = maxDis / 180 + (maxDis % 180 >= 90 ? 1 : 0);
      } else {
        bd = this.receivedStrokes[p];
      }break;
    }

    int r = 0;
    if (bd >= 0) {
      Tile q = this.course.holes[hole];
      // Strokes are spread over the holes by handicap. For example, with bd = 20 on 18 holes, every
      // hole gets 1 and holes with handicap up to 2 get one more.
      r = bd / this.course.holeCount + (bd % this.course.holeCount >= q.handicap ? 1 : 0);
    } else {
      Tile e = this.course.holes[hole];
      // For a negative bd the result is -1 only on the highest handicaps. For example, bd = -2 on 18
      // holes gives -1 on handicaps 17 and 18.
      if (e.handicap > this.course.holeCount + bd) r = -1;
    }
    return r;
  }

  /**
   * Computes par + 2 + strokes received - strokes, floored at 0. For example, 4 + 2 + 1 - 5 =
   * 2. An empty cell counts 0.
   */
  public final int getStablefordPoints(PlayerRecord gh, int m) {
    int adj = 0;
    // Here and in the sums below, the player is found by reference, and a player who is not in
    // players yields 0.
    for (int p = 0; p < this.players.length; p++)
    {
      if (gh != this.players[p])
        continue;
      // Only scored holes earn points; the cell is read by player index, not by name.
      if (this.cells[p][m].strokes > 0) {
        Tile h = this.course.holes[m];
        int rawAdj = h.par + 2 + receivedStrokesOnHole(this.players[p], m) - this.cells[p][m].strokes;
        adj = rawAdj < 0 ? 0 : rawAdj;
      }break;
    }

    return adj;
  }

  public final int getStableford(PlayerRecord gc, int count) {
    int pts = 0;
    for (int p = 0; p < this.players.length; p++)
    {
      if (gc != this.players[p])
        continue;
      // count must not exceed the number of holes, or the cell lookup throws
      // ArrayIndexOutOfBoundsException.
      for (int h = 0; h < count; h++) {
        pts += getStablefordPoints(this.players[p], (byte)h);
      }break;
    }

    return pts;
  }

  public final int getPlusMinus(PlayerRecord gp, int count)
  {
    int posSum = 0;
    for (int p = 0; p < this.players.length; p++)
    {
      if (gp != this.players[p])
        continue;
      for (int h = 0; h < count; h++) {
        // getCell matches by first and last name ignoring case, so with two players sharing a name
        // the later one's cell is used.
        HoleRecord gh = getCell(this.players[p], (byte)h);
        Tile tile = this.course.holes[h];
        // Empty cells add nothing. Filled cells add strokes minus the hole's par, which may
        // be negative.
        posSum += (gh.strokes == 0 ? 0 : gh.strokes - tile.par);
      }

      break;
    }

    return posSum;
  }

  public final int getGrossScore(PlayerRecord gp, int count)
  {
    int total = 0;
    for (int p = 0; p < this.players.length; p++)
    {
      if (gp != this.players[p])
        continue;
      for (int h = 0; h < count; h++) {
        HoleRecord sc = this.cells[p][h];
        // Empty cells hold 0 strokes and so add nothing.
        total += sc.strokes;
      }
      break;
    }

    return total;
  }

  public final int getNetScore(PlayerRecord gp, int count) {
    int d = 0;
    for (int p = 0; p < this.players.length; p++)
    {
      if (gp != this.players[p])
        continue;
      for (int h = 0; h < count; h++) {
        // Empty cells are skipped; a scored hole adds strokes minus received strokes, for example
        // 5 strokes with 1 received adds 4.
        if (this.cells[p][h].strokes != 0)
          d += this.cells[p][h].strokes - receivedStrokesOnHole(gp, h);
      }
      break;
    }

    return d;
  }

  public final int getPutts(PlayerRecord gp, int count) {
    int e = 0;
    for (int p = 0; p < this.players.length; p++)
    {
      if (gp != this.players[p])
        continue;
      for (int h = 0; h < count; h++) {
        HoleRecord sc = this.cells[p][h];
        e += sc.putts;
      }
      break;
    }

    return e;
  }

  public final int getGir(PlayerRecord gp, int count) {
    int hs = 0;
    for (int p = 0; p < this.players.length; p++)
    {
      if (gp != this.players[p])
        continue;
      for (byte h = 0; h < count; h = (byte)(h + 1)) {
        // Each hole counts once when its cell reports a green in regulation.
        if (this.cells[p][h].isGreenInRegulation(h))
          hs++;
      }
      break;
    }

    return hs;
  }

  public final int countHolesAtPar(byte overPar, PlayerRecord gp, int count) {
    int hits = 0;
    for (int p = 0; p < this.players.length; p++)
    {
      if (gp != this.players[p])
        continue;
      for (byte h = 0; h < count; h = (byte)(h + 1)) {
        // overPar 3 sums the matches over every value from 3 to 14, so one cell can count more than
        // once.
        if (overPar == 3) {
          for (byte i = 3; i < 15; i = (byte)(i + 1))
            if (this.cells[p][h].isParPlus(i, h))
              hits++;
        }
        else if (this.cells[p][h].isParPlus(overPar, h)) {
          hits++;
        }
      }

      break;
    }

    return hits;
  }

  public final void setCell(PlayerRecord pl, byte n, byte strokes, byte par, byte hcap)
  {
    String title = pl.getTitle();
    for (int p = 0; p < this.players.length; p++) {
      // Players are matched by getTitle, and every matching row is updated.
      if (title.equals(this.players[p].getTitle())) {
        this.cells[p][n].strokes = strokes;
        this.cells[p][n].putts = par;
        this.cells[p][n].handicap = 0;
      }
    }
  }

  public final HoleRecord getCell(PlayerRecord c, byte hole) {
    HoleRecord hr = null;
    for (int r = 0; r < this.players.length; r++) {
      // The match is by first and last name ignoring case; the last matching player wins, and null
      // is returned when none matches.
      if ((c.getFirstName().equalsIgnoreCase(this.players[r].getFirstName())) && (c.getLastName().equalsIgnoreCase(this.players[r].getLastName())))
      {
        hr = this.cells[r][hole];
      }
    }
    return hr;
  }

  public final String getTitle() {
    Calendar cld = Calendar.getInstance();
    Date localDate = new Date(this.date);
    cld.setTime(localDate);
    // Builds "day/month hour.minute" in the default time zone, with the month shifted from 0-based
    // and the minute zero-padded; for example, 5 March at 14:07 gives "5/3 14.07".
    String dateStr = new StringBuffer().append(cld.get(5)).append("/").append(cld.get(2) + 1).append(" ").append(cld.get(11)).append(".").append(cld.get(12) < 10 ? "0" : "").append(cld.get(12)).toString();

    return new StringBuffer().append(dateStr).append(" ").append(this.course.getTitle()).toString();
  }

  public final void addShot(int hole, int club, GpsLocation location)
  {
    // Both the per-hole array and each hole's Vector are created on first use; hole must be below
    // holeCount.
    if (this.shots == null) {
      this.shots = new Vector[this.course.holeCount];
    }
    Vector<Tally> his = this.shots[hole];
    if (his == null) {
      his = new Vector<Tally>();
      this.shots[hole] = his;
    }
    his.addElement(new Tally(this, club, location));
  }

  public final Tally[] getShots(int hole) {
    if (this.shots == null)
      return new Tally[0];
    Vector hv = this.shots[hole];
    if (hv == null) return new Tally[0];
    // Returns a new array each call, empty when the hole has no shots.
    Tally[] ret = new Tally[hv.size()];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = ((Tally)hv.elementAt(i));
    }
    return ret;
  }

  private ResponseParser newHoleNote() {
    // A fresh empty note for this round.
    return new ResponseParser(this);
  }

  public final void setGolfBag(GolfBag gb) {
    this.golfBag = gb; } 
  public final String getSubtitle() { return "no.syneria.wegolf.client.common.Round";
  }
}
