package mobi.quarador.music.standard.util;

/**
 * 左、右ボタン両方のclick event listener
 *
 */
public interface TwoButtonListener {
	/**
	 * 左ボタンに関するclick event
	 */
	void onLeftClick();
	
	/**
	 * 右ボタンに関するclick event
	 */
	void onRightClick();
}
