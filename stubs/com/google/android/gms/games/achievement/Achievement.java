// Stand-in for Play Games Achievement (not the real SDK): an unlocked achievement id.
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	final String id;
	public Achievement(String id) { this.id = id; }
	public int getState() { return STATE_UNLOCKED; }
	public String getAchievementId() { return id; }
}
