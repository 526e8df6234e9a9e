// Stand-in for Play Games GamesMetadata (not the real SDK): returns an empty local Game.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class GamesMetadata {
	public Game getCurrentGame(GoogleApiClient client) { return new Game(); }
}
