// Stand-in for the Google IAB helper's IabResult (not the real helper): a response code (0 = OK) and a message.
package google.billing.util;

public class IabResult {
	int mResponse;
	String mMessage;
	public IabResult(int response, String message) { mResponse = response; mMessage = message; }
	public int getResponse() { return mResponse; }
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + mMessage + " (response: " + mResponse + ")"; }
}
