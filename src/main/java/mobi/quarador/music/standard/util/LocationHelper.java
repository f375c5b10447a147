package mobi.quarador.music.standard.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The helper to fetch location information.
 */
public final class LocationHelper {

    public static LocationHelper instance;
    private boolean geocodingEnabled = true;

    /**
     * Get the country code of the last known location.
     *
     * @param context context to be referred
     * @return country code based on the location of the physical users, or null.
     */
    public final String getCountryCode(Context context) {
        // With geocoding disabled, no location is read.
        if (!geocodingEnabled) {
            return null;
        }
        Location location = getLastKnownLocation(context);
        if (location != null) {
            // Geocoder failures, such as an IOException from the lookup, yield null instead of
            // propagating.
            try {
                if (Geocoder.isPresent()) {
                    Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
                    // Only retrieve one address.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null) {
                        for (Address address : addresses) {
                            if (address != null) {
                                // The country code of the address may itself be null.
                                return address.getCountryCode();
                            }
                        }
                    }
                }
            } catch (IOException | NullPointerException | NoSuchMethodError | IllegalArgumentException | IllegalStateException ignored) {
            }
        }
        return null;
    }

    /**
     * Get the network country code; not used on CDMA phones.
     *
     * @param context the context to use.
     * @return A region code or null.
     */
    public static String getSimCountryCode(Context context) {
        try {
            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Null for CDMA phones, for a missing service and on any exception.
            if (teleMgr != null && teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String iso = teleMgr.getNetworkCountryIso();
                if (iso != null) {
                    // Locale.US makes the uppercasing independent of the device locale. Example:
                    // "us" becomes "US".
                    return iso.toUpperCase(Locale.US);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Get the most recent location fix.
     *
     * @param context Android app's context.
     * @return Location or null.
     */
    private Location getLastKnownLocation(Context context) {
        if (geocodingEnabled) {
            // Get the location manager
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager == null) {
                return null;
            }

            List<String> providers;
            try {
                // Only enabled providers are listed. Without permission the result is null and no
                // exception is thrown.
                providers = mLocationManager.getProviders(true);
            } catch (SecurityException e) {
                providers = null;
            }
            if (providers == null) {
                return null;
            }

            List<Location> locations = new ArrayList<>();
            for (String provider : providers) {
                Location location = null;
                try {
                    // A provider that rejects the query or needs a missing permission is skipped.
                    location = mLocationManager.getLastKnownLocation(provider);
                } catch (IllegalArgumentException | SecurityException ignored) {

                }
                if (location != null) {
                    locations.add(location);
                }
            }
            // Keeps the fix with the latest timestamp across providers; -1 lets any fix with time
            // 0 or later win. The result is null if no provider has a fix.
            long bestDate = -1;
            Location bestLocation = null;
            for (Location loc : locations) {
                long newDate = loc.getTime();
                if (newDate > bestDate) {
                    bestDate = newDate;
                    bestLocation = loc;
                }
            }
            return bestLocation;
        } else {
            return null;
        }
    }
}
