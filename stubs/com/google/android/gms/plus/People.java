// Stand-in for Google+ People (not the real SDK): the current person is a local one while the client is connected.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {
	public Person getCurrentPerson(GoogleApiClient client) { return client.isConnected() ? new Person() : null; }
}
