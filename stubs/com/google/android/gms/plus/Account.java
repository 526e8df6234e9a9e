// Stand-in for Google+ Account (not the real SDK): there is no default account to clear.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {
	public void clearDefaultAccount(GoogleApiClient client) {}
}
