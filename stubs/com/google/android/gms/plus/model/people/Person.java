// Stand-in for Google Play services (com.google.android.gms.plus.model.people.Person): only the
// members this app (Splash) and the bundled SDK (ProfileHandler) call.
package com.google.android.gms.plus.model.people;

import java.util.List;

public interface Person {

	interface Image {
		String getUrl();
	}

	interface Name {
	}

	interface Organizations {
		int getType();
	}

	String getId();

	boolean hasId();

	Image getImage();

	Name getName();

	boolean hasDisplayName();

	String getDisplayName();

	boolean hasGender();

	int getGender();

	boolean hasBirthday();

	String getBirthday();

	boolean hasOrganizations();

	List<Organizations> getOrganizations();

	boolean hasRelationshipStatus();

	int getRelationshipStatus();
}
