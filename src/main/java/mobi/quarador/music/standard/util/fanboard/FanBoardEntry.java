/*
 * A plain data holder for one fan board row, filled field by field with no checks.
 */
package mobi.quarador.music.standard.util.fanboard;

/**
 * One row of the fan board: a fan, the fan's place and score.
 */
public class FanBoardEntry {

    public String nickName;
    public int rank;
    public String userIcon;
    public int boardScore;
    public String socialId;
    public String socialType;
}
