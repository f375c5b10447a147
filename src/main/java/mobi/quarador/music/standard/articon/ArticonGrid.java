/*
 * Builds one page of the sticker picker. It inflates a grid layout, fills the file list from a
 * sticker folder, and binds an ArticonAdapter to it. Files come from the folder's c subfolder when
 * it has entries, otherwise from its f subfolder, filtered through
 * StickerAssets.collectStickerFiles. A tap passed up from the adapter goes first to the popup's
 * public click listener, then to the selection listener, but only for names matching the
 * sticker-file pattern.
 */
package mobi.quarador.music.standard.articon;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import quarador.android.a878.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.quarador.music.standard.util.StickerAssets;

public class ArticonGrid {
	
    public View view;
    /**
     * Shared with the adapter, which reads it on each count and bind.
     */
    List<File> files = new ArrayList<File>();
    Context context;
    OnArticonSelectedListener selectionListener;
    ArticonPopup clickListener;
    
    ArticonGrid(Context context, String folderPath, OnArticonSelectedListener articonSelectionListener, ArticonPopup footer) {
    	
		Object inflaterService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflaterService instanceof LayoutInflater) {
            LayoutInflater inflater = (LayoutInflater) inflaterService;
            this.view = inflater.inflate(R.layout.articon_grid, null);
        }
        selectionListener = articonSelectionListener;
        clickListener = footer;
		this.context=context;
		File previewFolder;
		File filesFolder;
		// A null or empty path leaves the list empty, and ArticonRecentGrid relies on this when it
		// passes null.
		if(!TextUtils.isEmpty(folderPath)){
			
    		files.clear();			
			previewFolder = new File(folderPath+"/c");
			filesFolder = new File(folderPath+"/f");
			// The c folder is used only when it exists and lists at least one entry.
			if(previewFolder.exists() && previewFolder.listFiles()!=null && previewFolder.listFiles().length>0){
				StickerAssets.collectStickerFiles(previewFolder.listFiles(),files);
			}
			else if(filesFolder.exists()){
				StickerAssets.collectStickerFiles(filesFolder.listFiles(),files);
			}			
		}
		// Without an inflater there is no view, so no adapter is attached, and the pager adapter
		// skips the null page view.
		if(view==null){
			return;
		}
		ArticonAdapter adapter = new ArticonAdapter(this, context);
		adapter.clickListener = new OnArticonClickListener(){
            @Override
            public void onArticonClicked(File file) {
                handleFileClick(file);                  
            }
        };
        GridView gridView = (GridView) view.findViewById(R.id.articon_gridView);
        gridView.setAdapter(adapter);
	}
    
    /**
     * The public click listener always runs first, and the selection listener then runs only for
     * names matching the sticker-file pattern.
     */
    private void handleFileClick(File file) {
        if(clickListener.clickListener != null){
            clickListener.clickListener.onArticonClicked(file);
        }        
        if(selectionListener!=null) {
            
            //Is it a sticker?
            Matcher m = Pattern.compile(StickerAssets.getStickerFileRegex()).matcher(file.getName());
            if(m.find()){
                selectionListener.onArticonSelected(context, file);
            }
        }        
    }
    

}
