// Stand-in for Play Games AchievementBuffer (not the real SDK): a plain list of achievements.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;

public class AchievementBuffer implements Iterable<Achievement> {
	final ArrayList<Achievement> list = new ArrayList<Achievement>();
	public Iterator<Achievement> iterator() { return list.iterator(); }
	public void close() {}
}
