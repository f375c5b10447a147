/*
 * Callback that receives the sticker file chosen from a picker page.
 */
package mobi.quarador.music.standard.articon;

import java.io.File;

public interface OnArticonClickListener{
    public void onArticonClicked(File file);
    
}
