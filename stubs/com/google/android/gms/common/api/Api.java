// Stand-in for Play services Api (not the real SDK): an opaque API token for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}
