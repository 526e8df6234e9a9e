// Stand-in for Play Games Game (not the real SDK): no server-side game data, so the achievement count is 0.
package com.google.android.gms.games;

public class Game {
	public int getAchievementTotalCount() { return 0; }
}
