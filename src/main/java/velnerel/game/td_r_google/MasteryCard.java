/*
 * Holds one mastery entry: a UID split into category (thousands) and id, current and max level, a
 * per-level effect value and an appear state. It persists through an RMS stream or through
 * SharedPreferences keys prefixed with an index. Neither path saves nEffValue, so it must come
 * from init or setEffValue. Level getters return 0 while Map.bTutorial is set.
 */
package velnerel.game.td_r_google;

import android.content.SharedPreferences;

import velnerel.lib.RMS;

public class MasteryCard
{
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 읽기/쓰기
	private int	UID;
	private int	nCurrentLevel;
	private int	nMaxLevel;
	private int	nEffValue;
	private	int	nAppearState;

		 
	public boolean read(RMS rms)
	{
		// Field order must match write; both read and write always return false.
		UID=rms.readInt();
		nMaxLevel=rms.readInt();
		nCurrentLevel=rms.readInt();
		nAppearState=rms.readInt();
		
		return false;
	}

	public boolean write(RMS rms)
	{
		rms.writeInt(UID);
		rms.writeInt(nMaxLevel);
		rms.writeInt(nCurrentLevel);
		rms.writeInt(nAppearState);
		
		return false;
	}

	public boolean read(int i, SharedPreferences info)
	{
		// Keys are prefixed with the index, e.g. i=3 reads "3_UID".
		UID = info.getInt(i+"_UID", 0);
		nMaxLevel=info.getInt(i+"_nMaxLevel", 0);
		nCurrentLevel=info.getInt(i+"_nCurrentLevel", 0);
		nAppearState=info.getInt(i+"_nAppearState", 0);
	
		return false;
	}

	public boolean write(int i, SharedPreferences.Editor edit)
	{
		edit.putInt(i+"_UID", UID);
		edit.putInt(i+"_nMaxLevel", nMaxLevel);
		edit.putInt(i+"_nCurrentLevel", nCurrentLevel);
		edit.putInt(i+"_nAppearState", nAppearState);
	
		return false;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 마스터리 정의
	void init(int id,int lv,int maxLv,int eff)
	{
		UID=id;
		nCurrentLevel=lv;
		nMaxLevel=maxLv;
		nEffValue=eff;
	}
	
	void setUID(int uid)
	{
		this.UID=uid;
	}
	
	void setLevel(int lv)
	{
		// Clamped to 0..nMaxLevel, so the max must be set first.
		nCurrentLevel=lv;
		if(nCurrentLevel<0)
			nCurrentLevel=0;
		else if(nCurrentLevel>nMaxLevel)
			nCurrentLevel=nMaxLevel;
	}
	
	void setMaxLevel(int lv)
	{
		nMaxLevel=lv;
		if(nMaxLevel<0)
			nMaxLevel=0;
	}
	
	void setEffValue(int eff)
	{
		nEffValue=eff;
	}
	
	void setAppearState(int as)
	{
		nAppearState=as;
	}
	
	int getAppearState()
	{
		return nAppearState;
	}
	
	int getUID()
	{
		return UID;
	}
	
	int getCategory()
	{
		// UID 2015 gives category 2 and id 15.
		return UID/1000;
	}
	
	int getID()
	{
		return UID%1000;
	}
	
	int getLevel()
	{
		return Map.bTutorial ? 0 : nCurrentLevel;
	}
	
	int getMaxLevel()
	{
		return nMaxLevel;
	}
	
	int getEffValue()
	{
		return nEffValue;
	}
	
	int getAuctualEffValue()
	{
		// Effect 5 at level 3 gives 15.
		return Map.bTutorial ? 0 : (nEffValue*nCurrentLevel);
	}
	
	int getNextEffValue()
	{
		// Capped at the max level and not affected by the tutorial flag, e.g. effect 5 at level 3
		// of 3 still gives 15.
		int cLv=nCurrentLevel+1;
		if(nMaxLevel<cLv)
			cLv=nMaxLevel;
		
		return nEffValue*cLv;
	}
	
	void levelUP()
	{
		nCurrentLevel++;
		// At the max level a level-up leaves the level unchanged.
		if(nCurrentLevel>nMaxLevel)
		{
			nCurrentLevel=nMaxLevel;
		}
	}
}
