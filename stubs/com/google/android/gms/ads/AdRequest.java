// Stand-in for AdMob AdRequest (not the real SDK): an empty request.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public Builder setRequestAgent(String agent) { return this; }
		public AdRequest build() { return new AdRequest(); }
	}
}
