// Stand-in for Fabric in this build: starts the given kits on this device, nothing is uploaded.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    /** Each kit class starts once per process; later calls with the same kind are ignored. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        // Later calls start new kit classes too, unlike Fabric, where only the first call starts
        // kits.
        for (Kit kit : kits) {
            if (!singleton.has(kit.getClass())) {
                singleton.kits.add(kit);
                kit.onStart(context.getApplicationContext());
            }
        }
        return singleton;
    }

    private boolean has(Class<?> kind) {
        for (Kit kit : kits) {
            if (kit.getClass() == kind) {
                return true;
            }
        }
        return false;
    }
}
