/*
 * Hosts the game screen and forwards each activity lifecycle callback to the static GameView. It
 * also turns messages posted to its handler into UI actions: toasts, dialogs, the progress bar,
 * the soft keyboard, store pages, interstitial ads and the quit dialog. The message code chooses
 * the action, and msg.obj carries that action's text, id or purchase proxy. For the question and
 * free-trial dialogs, the handler stores the text in QMsg or FtMsg before calling showDialog, and
 * onCreateDialog reads that field. Purchase messages are passed to the inherited billing flow.
 */
package velnerel.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

import velnerel.game.closing.QuitDialogWithIcons;
import velnerel.game.td_r_google.Ctrl;
import velnerel.game.td_r_google.R;
import velnerel.game.td_r_google.def;

/**
 * Every lifecycle override here calls methods on the static mGameView, so it must be assigned
 * before onStart, onResume or a focus change reaches this class.
 */
public class ArmActivity extends BillingActivity {
	// 다이얼로그 
	public static final int SHOW_SIMPLEDIALOG = 0;
	/**
	 * Values 0 and 1 are also used as dialog ids in onCreateDialog and onPrepareDialog. For the
	 * handler, SHOW_PURCHASEDIALOG expects msg.obj to be a StoreProxy.
	 */
	public static final int SHOW_PURCHASEDIALOG = 1;
	/**
	 * msg.obj holds the question text, which is shown in dialog 998.
	 */
	public static final int QDIALOG = 101;
	public static final int CALL = 100;
	public static final int EXIT = 103;
	
	public static final int ADD_WIDGET = 200;
	public static final int REMOVE_WIDGET = 201;

	public static final int SHOW_PROGRESS = 150;
	public static final int HIDE_PROGRESS = 151;

	public static final int SHOW_EDIT=300;  //INPUT TEXT
	public static final int HIDE_EDIT=301;
	
	public static final int SHOW_DIRECTTAP=400; //AD Direct TAP
	public static final int HIDE_DIRECTTAP=401;
	
	public static final int SHOW_GOOGLE_ADS=402;
	public static final int NEXT_GOOGLE_ADS=403;	
	
	/**
	 * Store codes: msg.obj carries a product or package id only for the DOWNLOAD variants.
	 */
	public static final int GO_SKAFSEARCH = 2;		//TStore 검색실행
	public static final int GO_OZSEARCH = 3;		//OZ 검색실행
	public static final int GO_OLLESEARCH = 4;		//OLLE 검색실행
	public static final int GO_SKAFDOWNLOAD = 5;		//TStore 상품 페이지
	public static final int GO_OZDOWNLOAD = 6;		//OZ 상품 페이지
	public static final int GO_OLLEDOWNLOAD = 7;		//OLLE 상품 페이지
	public static final int GO_GOOGLESEARCH = 8;
	public static final int GO_GOOGLEDOWNLOAD = 9;
	
	/**
	 * msg.obj holds the notice text, which is shown in dialog 900.
	 */
	public static final int FT_DIALOG=102;
	
	public static final int DESTROY_GAME=1000;
	/**
	 * These static fields hide BillingActivity's AID and PID of the same names, so the value read
	 * depends on which class a reference is made through.
	 */
	public static String AID="YOUR_TSTORE_AID";
	public static String PID="YOUR_TSTORE_PID";
	protected static GameView mGameView;
	PopupWindow window;
	WindowManager windowManager;
	private InterstitialAd interstitial;
	boolean bReward=false;
	/**
	 * onCreateDialog reads this field for dialog 900. The confirm button removes that dialog, so
	 * each later showDialog rebuilds it with the current text.
	 */
	String FtMsg="";
	/**
	 * Dialog 998 is only removed on the negative answer. A kept dialog would not be rebuilt, so
	 * new text would not appear.
	 */
	String QMsg = "";
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, which
	 * is the main thread, so every case here runs on the UI thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QDIALOG:
				// The text has to be stored before showDialog, because showDialog calls
				// onCreateDialog synchronously when the dialog is not cached.
				QMsg = ((String)msg.obj);
				showDialog(998);
				return;
			case DESTROY_GAME:
				// onDestroy ends in System.exit, so this message terminates the process.
				onDestroy();
				break;
				
			case FT_DIALOG:
				FtMsg = (String)msg.obj;
				showDialog(900);
				break;
				
			case SHOW_SIMPLEDIALOG:{
				Toast toast = Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				}
				break;
			case SHOW_PURCHASEDIALOG:
				// runBillService casts msg.obj to StoreProxy, so any other object type fails here.
				runBillService(msg.obj);
				break;
			case SHOW_PROGRESS:
				// The progressBar view has to exist in the current content layout, or findViewById
				// returns null.
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);	
			break;
			case HIDE_PROGRESS:
				findViewById(R.id.progressBar).setVisibility(View.GONE);	
				break;
				
			case SHOW_EDIT:{
				 // A null obj leaves the field's current text and only raises the keyboard.
				 if (msg.obj!=null)
					 GameView.editText.setText((String)msg.obj);
				 InputMethodManager imm = (InputMethodManager)GameView.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.showSoftInput(GameView.editText,0);
			}
				break;
				
			// The explicit component points at an app that may not be installed. startActivity
			// then throws, and the catch shows a toast instead.
			case GO_SKAFSEARCH:   //Store 검색결과 출력
			try {
				Intent skaf = new Intent();
				skaf.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				skaf.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
				skaf.setAction("COLLAB_ACTION");
				skaf.putExtra("com.skt.skaf.COL.URI", "SEARCH_ACTION/0/ExampleStudio".getBytes());
				skaf.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				startActivity(skaf);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "TStore용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			return;
			
			case GO_SKAFDOWNLOAD:   //Store 상품 페이지 출력
			try {
				Intent skaf = new Intent();
				skaf.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				skaf.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
				skaf.setAction("COLLAB_ACTION");
				// The product id from msg.obj is appended to the path, for example obj "P100"
				// gives "PRODUCT_VIEW/P100", and is sent as bytes.
				skaf.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/"+msg.obj).getBytes());
				skaf.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				startActivity(skaf);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "TStore용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			return;
			case GO_GOOGLEDOWNLOAD:   //Store 상품 페이지 출력
				try {
					Intent market = new Intent(Intent.ACTION_VIEW);
					market.setData(Uri.parse("market://details?id="+msg.obj));
					startActivity(market);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),def.getString(7), Toast.LENGTH_LONG).show();
				}
				return;
				case GO_GOOGLESEARCH:   //Store 검색결과 출력
					try {
						Intent market = new Intent(Intent.ACTION_VIEW);
						// Opens a market search filtered by publisher name instead of a single
						// item.
						market.setData(Uri.parse("market://search?q=pub:ExampleStudio"));
						startActivity(market);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),def.getString(7), Toast.LENGTH_LONG).show();
					}
					return;
			case SHOW_GOOGLE_ADS:
				displayInterstitial();
				break;
			case NEXT_GOOGLE_ADS:
				nextInterstitial();
				break;
			case EXIT:
				// Since the handler already runs on the UI thread, runOnUiThread executes this
				// Runnable immediately.
				runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	QuitDialogWithIcons dlg=new QuitDialogWithIcons(ArmActivity.this);
						dlg.show();
                    }
                });
				
				break;
			default:
				break;
			}
		}
	};
	int nAD_Seq = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GameView.bRunLock = false;
		
		
		// The first interstitial is requested here so that SHOW_GOOGLE_ADS can display it.
		// NEXT_GOOGLE_ADS requests the next one after a show.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().setRequestAgent("InMobi").build();
		interstitial.loadAd(adRequest);
		
		UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {

			@Override
			public void onUnityAdsReady(String placementId) {
			}
			@Override
			public void onUnityAdsStart(String placementId) {
			}
			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
			}
			@Override
			public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
				// Only a completed view is reported to the game. Skipped or errored ads give no
				// reward call.
				if (result == UnityAds.FinishState.COMPLETED)
					Ctrl.theCommon.unityAdsCompleted(false);
			}
		});

	}
	public void onWindowFocusChanged(boolean hasFocus) {
		// Regaining focus also calls OnResume, so a normal resume can reach mGameView.OnResume
		// twice, once from onResume and once from here.
		if (hasFocus == true) {
			mGameView.OnResume();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	protected void onDestroy() {
		// super runs first so the billing helper is disposed before the game view. System.exit
		// then ends the process, so no code after this call runs.
		super.onDestroy();
		mGameView.OnDestroy();
		System.exit(1);
	}

	protected void onRestart() {
		super.onRestart();
		mGameView.OnRestart();
	}

	protected void onStart() {
		super.onStart();
		mGameView.OnStart();
	}

	protected void onResume() {
		super.onResume();
		mGameView.OnResume();
	}

	protected void onPause() {
		super.onPause();
		mGameView.OnPause();
	}

	protected void onStop() {
		super.onStop();
		mGameView.OnStop();
	}

	public static boolean isIntentAvailable(Context context, Intent intent)
	{
	final PackageManager packageManager = context.getPackageManager();
	List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	// Returns true when at least one activity resolves the intent with the default category, and
	// false for an empty list.
	return list.size() > 0;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// A dialog cached by showDialog keeps the message it was built with. This method
		// re-applies the current resMsg each time the dialog is shown again.
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case SHOW_SIMPLEDIALOG:
			((AlertDialog)dialog).setTitle(getString(android.R.string.dialog_alert_title)) ;
			((AlertDialog)dialog).setMessage(resMsg) ;
			((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setText (android.R.string.ok); 
			break ;
		case SHOW_PURCHASEDIALOG:
			((AlertDialog)dialog).setTitle(getString(android.R.string.dialog_alert_title)) ;
			((AlertDialog)dialog).setMessage(resMsg) ;
			((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setText (android.R.string.ok); 
			break ;
		}
		return ;
	}


	
	public void displayInterstitial() {
		  // If no ad has finished loading, the call does nothing, so a show request made too early
		  // is lost.
		  if (interstitial != null && interstitial.isLoaded()) {
		    interstitial.show();
		  }
		}
	public void nextInterstitial() {
		// A new request is made only when no ad is loaded, so a loaded but unshown ad is kept.
		if (interstitial != null && !interstitial.isLoaded() ) {
			AdRequest adRequest1 = new AdRequest.Builder().setRequestAgent("InMobi").build();
			interstitial.loadAd(adRequest1);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id not matched below returns an empty AlertDialog from this builder.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
			
		case 900:
			   // FtMsg starts as "", so this default text appears only when the message's obj was
			   // null.
			   builder.setTitle("무료 체험판  알림") 
		                .setMessage(FtMsg==null?"무료 체험판에서는 지원되지  않습니다.":FtMsg)
		                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
		                           public void onClick(DialogInterface dialog, int whichButton) {
		                        	   removeDialog(900);
		                           }
		     });
			
			break;
			
		case ArmActivity.SHOW_PURCHASEDIALOG:
		case ArmActivity.SHOW_SIMPLEDIALOG:
			builder.setTitle(getString(android.R.string.dialog_alert_title))
					.setMessage(resMsg).setCancelable(false).setPositiveButton(
							android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// OK on the simple dialog ends the process. OK on the purchase
									// dialog removes it, so the next show rebuilds it with the
									// latest resMsg.
									if (id == ArmActivity.SHOW_SIMPLEDIALOG)
										System.exit(1);
									else
										removeDialog(SHOW_PURCHASEDIALOG);

								}
							});
			break;
			
	case 999:
		// Yes ends the process through onDestroy. No only cancels, which leaves the dialog cached
		// for the next showDialog(999).
		builder.setTitle(def.getString(1))
        .setMessage(def.getString(6) )
        .setCancelable(false)
        .setPositiveButton(this.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                ArmActivity.this.onDestroy();
           }
        })
        .setNegativeButton(this.getString(android.R.string.no), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
           }
        });

		break;	
	case 998:
		   builder.setTitle("물음표") 
           .setMessage(QMsg)
           .setCancelable(false)
           .setPositiveButton("예", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                	ArmActivity.this.onDestroy();
           }})
        .setNegativeButton("아니오", new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int id) {
           	removeDialog(998);
              }
           });
		break;

		default:
			break;
		}
		// Each id gets its own builder, so settings never carry over between dialogs.
		return builder.create();
	}
}
