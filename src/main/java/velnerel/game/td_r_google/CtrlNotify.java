/*
 * Pairs a control with an id and passes that id to its btnNotified when fired.
 */
package velnerel.game.td_r_google;

public class CtrlNotify
{
	Ctrl parentCtrl;
	public int btnID;

	public CtrlNotify( Ctrl ctrl, int id )
	{
		parentCtrl = ctrl;
		btnID = id;
	}

	public void ctrlNotified()
	{
		if ( parentCtrl != null ) parentCtrl.btnNotified( btnID );
	}
}
