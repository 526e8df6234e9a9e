package velnerel.lib.mmr;

/** A point of a stage map, in game coordinates (900x600). */
public class TDPoint
{
	public int x, y;

	public TDPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
