/*
 * Builds an instance of a class named by package and simple name, checked against an expected
 * supertype, and returns null on any failure.
 */
package com.elderix.sdk.customevent;

import com.elderix.sdk.Logger;

import java.lang.reflect.Constructor;

public final class ReflectionFactory {

    public static Object createInstance(Class clazz, String packageName, String className) {
        if (null == packageName || null == className) {
            return null;
        }

        Object instance = null;

        try {
            String cn = packageName + "." + className;
            Class cc = Class.forName(cn);
            // asSubclass throws if the class does not extend clazz, and getConstructor needs a
            // public no-argument constructor; either exception is logged and null is returned.
            Constructor cons = cc.asSubclass(clazz).getConstructor();

            cons.setAccessible(true);

            instance = cons.newInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }

        return instance;
    }
}
