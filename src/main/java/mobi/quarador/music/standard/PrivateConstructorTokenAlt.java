/*
 * Final class that cannot be instantiated from outside, as its only constructor is private.
 */
package mobi.quarador.music.standard;

public final class PrivateConstructorTokenAlt {
	private PrivateConstructorTokenAlt() {
	}
}
