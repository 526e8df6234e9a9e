// Stand-in for Play Games Achievements (not the real SDK): unlock records ids in memory, load reports them as unlocked.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.LinkedHashSet;

public class Achievements {
	public interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}

	final LinkedHashSet<String> setUnlocked = new LinkedHashSet<String>();

	public synchronized void unlock(GoogleApiClient client, String id) { setUnlocked.add(id); }
	/**
	 * Lists only ids unlocked in this process; the real call loads every achievement of the game,
	 * locked ones too.
	 */
	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean bForceReload) {
		final AchievementBuffer buf = new AchievementBuffer();
		for (String id : setUnlocked) buf.list.add(new Achievement(id));
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			public AchievementBuffer getAchievements() { return buf; }
		});
	}
	public Intent getAchievementsIntent(GoogleApiClient client) { return new Intent(); }
}
