/*
 * Keeps a stack-based state machine for controls. callState pushes the current state and
 * returnState pops it back. OnNextFrame, run once per frame, resets scene and tick counters
 * whenever the state or scene changes. A ROOT_RETURN entry hands control back to the parent held
 * in root. focusedCtrl names the control that receives input.
 */
package velnerel.game.td_r_google;

import java.util.Stack;

import velnerel.lib.GameView;

public class MainBase extends Ctrl
{
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 프로세스
	protected	int nGameState,nLastState;

	protected	int nScene,nLastScene,nAniTicker;
	Stack<Integer> stkState=new Stack<Integer>();
	static int ROOT_RETURN=-1;
	
	
	protected void callState(int nNewGameState)
	{
		stkState.push(new Integer(nGameState));
		nGameState=nNewGameState;
	}
	
	protected void returnState()
	{
		// Each call must pair with an earlier callState; an empty stack makes pop throw.
		nGameState=stkState.pop().intValue();
		// A ROOT_RETURN marker makes the parent return too, and the next entry is then popped for
		// this object.
		if(nGameState==ROOT_RETURN && root!=null)
		{
			root.returnState();
			root=null;
			nGameState=stkState.pop().intValue();
		}
		nLastState=-1;
	}
	
	protected void resetState(int nState)
	{
		nLastState=-1;
		nGameState=nState;
		stkState.removeAllElements();
	}
	
	protected void jumpState(int nState,int nScene)
	{
		// Equal nLastState skips the state-change reset, so the given nScene survives.
		// nLastScene=-1 still takes the scene branch and zeroes nAniTicker.
		nLastState=nState;
		nGameState=nState;
		this.nScene=nScene;
		nLastScene=-1;
	}

	protected void OnNextFrame(boolean bUseWaitCursor)
	{
		nAniTicker++;
	
		if(nGameState!=nLastState)
		{
			nScene=nLastScene=0;
			nAniTicker=0;
			nLastState=nGameState;
			
			if(bUseWaitCursor)
			{
				GameView.showWait(true);
			}
		}
		else if(nScene!=nLastScene)
		{
			if(bUseWaitCursor)
			{
				GameView.showWait(false);
			}
			
			nAniTicker=0;
			nLastScene=nScene;
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 사용자 입력
	Ctrl focusedCtrl=null;
	MainBase root=null;
	
	void focusingCtrl(CtrlScene ctrl)
	{
		ctrl.prepare();
		focusedCtrl=ctrl;
	}
	
	void unfocusingCtrl()
	{
		focusedCtrl.removeAllChild();
		focusedCtrl.release();
		focusedCtrl=null;
	}
}
