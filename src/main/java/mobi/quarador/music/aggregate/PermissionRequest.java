/*
 * Runtime retention lets PermissionHelper find this annotation on methods by reflection.
 */
package mobi.quarador.music.aggregate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-argument method that PermissionHelper runs again once every permission asked for
 * under its request code is granted. The code is given as value or as requestCode.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionRequest {
    /**
     * Both codes default to -1; PermissionHelper accepts a match on either one.
     */
    int value() default -1;

    int requestCode() default -1;
}
