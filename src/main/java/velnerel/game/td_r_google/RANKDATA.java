package velnerel.game.td_r_google;

/**
 * One ranking row. The numbers are kept in protected form (def.protectData).
 */
public class RANKDATA {
	public int nRank;
	public String id = "";
	public int wave, life, time, maxScore;
}
