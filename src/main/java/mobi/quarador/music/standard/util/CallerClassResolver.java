/*
 * Uses SecurityManager's class context to name the class that called getCallerClassName.
 */
package mobi.quarador.music.standard.util;

final class CallerClassResolver extends SecurityManager {
    public CallerClassResolver() {
        super();
    }

    public String getCallerClassName() {
        return getClassContext()[1].getName();
    }
}
