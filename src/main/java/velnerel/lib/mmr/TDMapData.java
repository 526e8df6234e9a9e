package velnerel.lib.mmr;

import java.util.ArrayList;

/** Stage geometry made by TDM.load: lane paths, tower bases with their rally angles, and the goal. */
public class TDMapData
{
	/** ptList[lane] runs from the spawn point (0) to the goal (last); point 2 marks the next-wave button. */
	public ArrayList<TDPoint>[] ptList;
	/** Tower-base centres, in Map child order. */
	public ArrayList<TDPoint> twList = new ArrayList<TDPoint>();
	/** Rally angle of tower base i. */
	public int[] nRPArray;
	public int xGoalPoint, yGoalPoint;

	public void delete()
	{
		ptList = null;
		twList.clear();
		nRPArray = null;
	}
}
