/*
 * Has no fields, so only the class of the instance tells events apart.
 */
package mobi.quarador.music.standard.event;

public final class SignalEvent {

}
