// Stand-in for Google+ (play-services-plus) in this build.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Only getCurrentPerson declared here.
 */
public interface People {
    Person getCurrentPerson(GoogleApiClient googleApiClient);
}
