package velnerel.lib;

/**
 * Answer to an asynchronous request such as a Google sign-in: true on success.
 */
public interface SimpleCallBack {
	void onResult(boolean result);
}
