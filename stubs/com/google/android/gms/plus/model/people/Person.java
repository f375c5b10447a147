// Stand-in for Google+ (play-services-plus) in this build.
package com.google.android.gms.plus.model.people;

public interface Person {

    interface AgeRange {
        int getMin();

        int getMax();
    }

    AgeRange getAgeRange();

    /** 0 male, 1 female, 2 other. */
    int getGender();
}
