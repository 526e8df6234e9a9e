// Stand-in for Google+ Person (not the real SDK): the local player, id "local".
package com.google.android.gms.plus.model.people;

public class Person {
	public String getId() { return "local"; }
}
