// Stand-in for the Amplitude Android SDK in this build: events are kept in memory and logged, nothing is uploaded.
package com.amplitude.api;

public final class Amplitude {

    private static AmplitudeClient instance;

    private Amplitude() {
    }

    public static synchronized AmplitudeClient getInstance() {
        if (instance == null) {
            instance = new AmplitudeClient();
        }
        return instance;
    }
}
