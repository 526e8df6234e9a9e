// Stand-in for Play Games Leaderboards (not the real SDK): scores are dropped, the intent is empty.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Leaderboards {
	public Intent getAllLeaderboardsIntent(GoogleApiClient client) { return new Intent(); }
	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {}
}
