package mobi.quarador.music.standard.util;

/**
 * click event listener
 *
 */
public interface ButtonClickListener {
	
	/**
	 * click event
	 */
	void onButtonClick();
}
