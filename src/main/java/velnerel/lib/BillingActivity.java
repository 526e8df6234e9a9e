/*
 * Runs in-app purchases through IabHelper, with an InAppVerify object (vproxy) that holds the
 * current product id and payload and receives success or error reports. runBillService copies the
 * product from a StoreProxy into vproxy and starts requestBilling. Once vproxy is ready, the
 * inventory is queried: an owned item is consumed, otherwise the purchase flow is launched. After
 * a successful purchase whose sku and payload match, the item is consumed, and the purchase JSON
 * and signature are passed to vproxy. Errors are written to the static resMsg, which ArmActivity's
 * dialogs also read, and are reported through showMessageDialog and onError.
 */
package velnerel.lib;

import android.content.Intent;
import android.os.Bundle;

import google.billing.util.IabHelper;
import google.billing.util.IabResult;
import google.billing.util.Inventory;
import google.billing.util.Purchase;

import velnerel.game.billing.InAppVerify;
import velnerel.game.billing.NetworkResponse;

public class BillingActivity extends GooglePlusActivity{
	IabHelper mHelper;
	protected static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0xwzqrP+FWzNN1qEj+VFZj7biuSDzJl58TTXLZmboSaQXCz8uQ6QHKfdClIMqcuUzr+iEK8PZVMOFPlcwt4BBXbije/D6ULgHeyIoq/Wm4UttU2zTHdEhAC+c/tP/yXesv8Kp5G2pWaUZOSqiMXV4SCfACjHPxWzCH6q2kPNPnDYOp8U1BGmMokh12PL3G7yd1efEXv9Om1QwvStkE7z/q+y3ixGdj0yuCYEELl1yTIMVp982M2JX2YN6utB6H9xHhjBLRZWw4oQbeLdSOIZ/zXcnLVE02hCaC40n0ucUD+C03DAC2+J4XN3Ii9baaN3VNql9RePiWr1C04LhNg1LwIDAQAB";
	/**
	 * Holds the last billing error text. It is static and shared with the subclass's dialog code,
	 * so the newest failure overwrites the text.
	 */
	static String resMsg ;

	
	public static String AID="";
	public static String CID="";
	public static String PID="";
	
	String base64EncodedPublicKey;
	public InAppVerify vproxy;
	protected boolean runArmService() {
		return true;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0xwzqrP+FWzNN1qEj+VFZj7biuSDzJl58TTXLZmboSaQXCz8uQ6QHKfdClIMqcuUzr+iEK8PZVMOFPlcwt4BBXbije/D6ULgHeyIoq/Wm4UttU2zTHdEhAC+c/tP/yXesv8Kp5G2pWaUZOSqiMXV4SCfACjHPxWzCH6q2kPNPnDYOp8U1BGmMokh12PL3G7yd1efEXv9Om1QwvStkE7z/q+y3ixGdj0yuCYEELl1yTIMVp982M2JX2YN6utB6H9xHhjBLRZWw4oQbeLdSOIZ/zXcnLVE02hCaC40n0ucUD+C03DAC2+J4XN3Ii9baaN3VNql9RePiWr1C04LhNg1LwIDAQAB";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup completes asynchronously. A purchase started before it finishes fails in
		// queryInventoryAsync, and the catch in runBillService handles that.
		mHelper.startSetup(
				new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess())
						{
						    
							 resMsg ="Problem setting up in-app billing: " + result;
						     InAppVerify.showMessageDialog(resMsg) ;

						}
					}
				});
		
		vproxy=new InAppVerify(NetworkResponse.GameType.ToyDefenderR,this, false);
	}

	protected void onDestroy() {
		// The helper is disposed before super, so it is released even though the subclass's
		// onDestroy exits the process afterwards.
		mHelper.dispose();
		super.onDestroy();		
	}


	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	protected boolean runBillService(final Object proxy)
	{
		 // Proceeds when no async helper operation is running. It returns true when a request was
		 // started and false when the helper is busy.
		 if (mHelper == null||!mHelper.mAsyncInProgress) 
			 {
			 	((StoreProxy)proxy).bSuccess=false;
				vproxy.setParam(((StoreProxy)proxy).strPID, ((StoreProxy)proxy).strItemName, ((StoreProxy)proxy).nPrice);
				vproxy.requestBilling(new InAppVerify.InAppProcess() {
					@Override
					public void onReady() {
						// queryInventoryAsync is started from the UI thread through runOnUiThread.
						runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
								try
								{
									mHelper.queryInventoryAsync(mGotInventoryListener);
								}
								catch(Exception e)
								{
									   resMsg = "Error purchasing: " + "IAB helper is not set up";
									   InAppVerify.showMessageDialog(resMsg) ;
									   vproxy.onError(0);
								}
	                       }
	                    });
						}
					// The game's completion callback runs only on success, while onClose always
					// receives the result.
					@Override
					public void onResult(InAppVerify verify, boolean bResult) {
						//게임에서 플레그 받아 상품 트렌젝션 처리 하자
						if(bResult) ((StoreProxy)proxy).onItemPurchaseComplete();
						((StoreProxy)proxy).onClose(bResult);
					}
				
					});
				return true;
			 } 
		return false;
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			if (result.isFailure()) {
				// -1005 is IabHelper's user-cancelled response. A cancel skips the message dialog
				// but is still reported as error 0.
				if(result.getResponse()==-1005)
					vproxy.onError(0);
				else
				 {
					resMsg ="Error purchasing: " + result;
					 InAppVerify.showMessageDialog(resMsg) ;
					 vproxy.onError(0);
				 }
				return;
			}      
			
			// A purchase is accepted only when both the sku and the developer payload match what
			// vproxy requested. Anything else is reported as error 1.
			if (purchase.getSku().equals(vproxy.strPID) && purchase.getDeveloperPayload().equals(vproxy.strPayload) ) 
			{
				// consume the purchase
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			else
			{
				vproxy.onError(1);
			}
		}
	};


	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {


			if (result.isSuccess()) 
			{
				// The raw purchase JSON and its signature go to vproxy for verification.
				vproxy.onItemPurchaseComplete(purchase.getOriginalJson(),purchase.getSignature()); 
			}
			else
			{
				   resMsg = "Error purchasing: " + result;
				   InAppVerify.showMessageDialog(resMsg) ;
				   vproxy.onError(0);
			}                                 
		}
	};
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				   resMsg = "Error purchasing: " + result;
				   InAppVerify.showMessageDialog(resMsg) ;
				   vproxy.onError(0);
				return;
			}   
			
				// An item that is already owned but not yet consumed is consumed here instead of
				// buying again, and it reaches the same completion path.
				if (inventory.hasPurchase(vproxy.strPID)) 
				{
					// 결제처리 해야함
					mHelper.consumeAsync(inventory.getPurchase(vproxy.strPID), mConsumeFinishedListener);
				}
				else
				{
					 // Request code 10001 comes back through onActivityResult, which has to pass
					 // it to mHelper.
					 mHelper.launchPurchaseFlow(BillingActivity.this, vproxy.strPID, 
									10001, mPurchaseFinishedListener, vproxy.strPayload);
				}
			}
	};
	
	
	/**
	 * Results the helper does not claim go to the default handling, which also applies when the
	 * helper is null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper, so pass it on
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
