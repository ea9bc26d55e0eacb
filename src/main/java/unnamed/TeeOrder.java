package unnamed;

/**
 * Builds grid[player][hole], a running score per player across holes, from who wins each hole.
 */
public final class TeeOrder {
    private Round round;
    private int offsets[];
    private PlayerRecord winners[];
    public int grid[][];

    public TeeOrder(Round round) {
        offsets = null;
        winners = null;
        grid = null;
        this.round = round;
        offsets = new int[round.players.length];
        // Fewest received strokes, capped at 99. Offsets are each player's strokes above it: {12, 18,
        // 20} gives {0, 6, 8}.
        int i = 99;
        for(int j = 0; j < round.receivedStrokes.length; j++)
            if(round.receivedStrokes[j] < i)
                i = round.receivedStrokes[j];

        for(int k = 0; k < offsets.length; k++)
            offsets[k] = round.receivedStrokes[k] - i;

        winners = new PlayerRecord[round.course.holeCount];
        for(int l = 0; l < round.course.holeCount; l++)
            winners[l] = winnerOf(l);

        // A hole without a winner costs everyone 1 and adds n to the carry. A winner gains carry +
        // n - 1 and every other player loses 1, so once a win pays out the carry, totals sum to
        // zero. With 3 players, a tied hole followed by a win for A leaves A at 4 and the others
        // at -2.
        grid = new int[round.players.length][round.course.holeCount];
        int i1 = 0;
        for(int j1 = 0; j1 < round.course.holeCount; j1++) {
            for(int k1 = 0; k1 < round.players.length; k1++)
                if(winners[j1] == null) {
                    if(j1 == 0)
                        grid[k1][j1]--;
                    else
                        grid[k1][j1] = grid[k1][j1 - 1] - 1;
                    if(k1 == 0)
                        i1 += round.players.length;
                } else if(winners[j1] == round.players[k1]) {
                    if(j1 == 0)
                        grid[k1][j1] += i1 + round.players.length - 1;
                    else
                        grid[k1][j1] = grid[k1][j1 - 1] + i1 + round.players.length - 1;
                    i1 = 0;
                } else
                if(j1 == 0)
                    grid[k1][j1]--;
                else
                    grid[k1][j1] = grid[k1][j1 - 1] - 1;

        }

    }

    /**
     * Returns the only player whose getStablefordPoints is nonzero and whose weight is strictly
     * higher than every other player's. Ties give null, and a lone player always wins.
     */
    public final PlayerRecord winnerOf(int i) {
        for(int j = 0; j < round.players.length; j++) {
            PlayerRecord player = round.players[j];
            boolean flag = true;
            for(int k = 0; k < round.players.length; k++)
                if(player != round.players[k] && (round.getStablefordPoints(player, i) == 0 || weightOf(player, i) <= weightOf(round.players[k], i))) {
                    flag = false;
                    break;
                }

            if(flag)
                return round.players[j];
        }

        return null;
    }

    private int weightOf(PlayerRecord player, int i) {
        int base = 0;
        for(int k = 0; k < round.players.length; k++)
            if(player == round.players[k]) {
                base = 2 + round.course.holes[i].par - round.cells[k][i].strokes;
                int i1 = 0;
                for(int j1 = 0; j1 < round.players.length; j1++) {
                    if(player != round.players[j1])
                        continue;
                    i1 = offsets[j1];
                    break;
                }

                // Extra from the offset is offset / holeCount, plus 1 where the remainder reaches
                // the hole's handicap. An offset of 20 on 18 holes adds 2 on holes with handicap up to
                // 2, and 1 elsewhere.
                if(i1 >= 0)
                    i1 = i1 / round.course.holeCount + ((i1 % round.course.holeCount >= round.course.holes[i].handicap) ? 1 : 0);
                else
                    i1 = (round.course.holes[i].handicap > round.course.holeCount + i1) ? -1 : 0;
                return base + i1;
            }

        // A player not in players weighs 0.
        return base;
    }
}
