/*
 * Final class whose private constructor lets no outside code instantiate it.
 */
package mobi.quarador.music.standard.mainView;

public final class ConstructorAccessTag {
    private ConstructorAccessTag() {
    }
}
