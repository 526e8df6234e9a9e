package velnerel.lib.mmr;

import java.util.ArrayList;

import velnerel.lib.TextFile;

/**
 * Parses a stage map written in the TextFile format:
 *   #0 <xGoal> <yGoal>                 the goal point
 *   #100 <x0> <y0> <x1> <y1> ...       path of lane 0 (at least 3 points); #101 lane 1, ... (consecutive)
 *   #200 <x> <y> <rallyAngle>          tower base 0; #201 base 1, ... (consecutive)
 */
public class TDM
{
	@SuppressWarnings("unchecked")
	public TDMapData load(byte[] data)
	{
		TextFile t = new TextFile();
		t.setText(data);
		TDMapData m = new TDMapData();
		t.readScene(0);
		m.xGoalPoint = t.getIntArg(0);
		m.yGoalPoint = t.getIntArg(1);
		int n = 0;
		while (t.readScene(100 + n)) n++;
		m.ptList = new ArrayList[n];
		for (int i = 0; i < n; i++) {
			t.readScene(100 + i);
			m.ptList[i] = new ArrayList<TDPoint>();
			for (int j = 0; j + 1 < t.getArgCount(); j += 2) m.ptList[i].add(new TDPoint(t.getIntArg(j), t.getIntArg(j + 1)));
		}
		for (n = 0; t.readScene(200 + n); n++) m.twList.add(new TDPoint(t.getIntArg(0), t.getIntArg(1)));
		m.nRPArray = new int[n];
		for (int i = 0; i < n; i++) {
			t.readScene(200 + i);
			m.nRPArray[i] = t.getIntArg(2);
		}
		return m;
	}
}
