/*
 * Callback the picker popup calls on layout passes while the keyboard looks hidden.
 */
package mobi.quarador.music.standard.articon;

public interface OnKeyboardChangeListener {         
    public void onKeyboardHidden();
    
}
