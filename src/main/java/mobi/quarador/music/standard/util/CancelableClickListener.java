package mobi.quarador.music.standard.util;

/**
 * Dialog cancel時のlistener
 *
 */
public interface CancelableClickListener extends ButtonClickListener{
	
	/**
	 * cancel時の処理
	 */
	void onCancel();

}
