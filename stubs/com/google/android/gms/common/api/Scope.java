// Stand-in for Play services Scope (not the real SDK): an opaque OAuth scope token.
package com.google.android.gms.common.api;

public class Scope {
}
