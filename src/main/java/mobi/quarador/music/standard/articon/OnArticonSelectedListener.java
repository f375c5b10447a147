/*
 * Callback told which sticker file was selected, used to record recent stickers.
 */
package mobi.quarador.music.standard.articon;

import android.content.Context;

import java.io.File;

public interface OnArticonSelectedListener {	
	public void onArticonSelected(Context c, File f);
}
