// Stand-in for Play Games Games (not the real SDK): entry points to the local Games stand-ins; signOut has nothing to do.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final GamesMetadata GamesMetadata = new GamesMetadata();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static PendingResult<Status> signOut(GoogleApiClient client) { return new PendingResult<Status>(new Status()); }
}
