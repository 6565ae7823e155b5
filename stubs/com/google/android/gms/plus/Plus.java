// Stand-in for Google Play services (com.google.android.gms.plus.Plus): only the members this app
// calls. Nobody is signed in, so there is no current person.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Object API = new Object();
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return null;
		}
	}

	public static final class Account {
		public void clearDefaultAccount(GoogleApiClient client) {
		}

		public String getAccountName(GoogleApiClient client) {
			return null;
		}
	}

	private Plus() {
	}
}
