// Stand-in for Google+ Plus (not the real SDK): entry points to the local Plus stand-ins.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope();
	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();
}
