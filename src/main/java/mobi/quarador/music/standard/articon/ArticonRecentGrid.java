/*
 * Shows recently chosen stickers as the first page of the picker, from a JSON array of paths kept
 * through FileUtils. The stored array runs oldest first. Loading walks it newest first and keeps a
 * file only if it exists and the name part before its first underscore appears in an installed
 * package name or contains generic; it then writes the pruned array back. A selection moves the
 * path to the end, reloads the list and refreshes the adapter, which shares recentFiles as its
 * file list.
 */
package mobi.quarador.music.standard.articon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.GridView;

import quarador.android.a878.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.util.FileUtils;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class ArticonRecentGrid extends ArticonGrid implements OnArticonSelectedListener {
	
	private List<File> recentFiles = new ArrayList<File>();	
	private ArticonAdapter adapter;
	
    private JSONParser parser;
    private static String TAG = "ArticonRecentGridView";

    ArticonRecentGrid(Context context, OnArticonSelectedListener articonSelectionListener, ArticonPopup footer) {
        // The null path leaves the inherited list empty; the view built by the super constructor
        // is replaced below by one that gets the recent-files adapter.
        super(context, null, articonSelectionListener, footer);        
		Object inflaterService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflaterService instanceof LayoutInflater) {
            LayoutInflater inflater = (LayoutInflater) inflaterService;
            this.view = inflater.inflate(R.layout.articon_grid, null);
        }
        this.clickListener = footer;
        this.context = context;

        parser = new JSONParser();
        // Fills recentFiles before the adapter is created, so the first layout already has the
        // entries.
        loadRecent();
        if(view == null){
            return;
        }
        // This constructor sets the grid's files to recentFiles, so reloads that change
        // recentFiles in place show after notifyDataSetChanged.
        adapter = new ArticonAdapter(this, context, recentFiles);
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
     * Unlike ArticonGrid, this forwards every file to the selection listener without checking the
     * sticker-file pattern.
     */
    private void handleFileClick(File file) {
        if(clickListener.clickListener != null){
            clickListener.clickListener.onArticonClicked(file);
        }
        if(selectionListener!=null){    
            selectionListener.onArticonSelected(context, file);
        }
    }

	@Override
	public void onArticonSelected(Context c, File f) {
	    addRecent(f.getPath());
	    if(adapter != null){
	        adapter.notifyDataSetChanged();
	    }
	}


    private void loadRecent() {
        
        recentFiles.clear();
        try {
            List<String> recentPaths = new ArrayList<String>();
            // The parsed value is cast to a list of strings, so the stored text must be a JSON
            // array of paths.
            recentPaths.addAll((List<String>) parser.parse(FileUtils.readRecentList()));
            
            // Walking backwards lists the newest entries first and lets remove(i) run without
            // shifting entries not yet visited.
            for(int i = recentPaths.size()-1; i>=0; i--){
                String articonPath = recentPaths.get(i);
                File recent = new File(articonPath);
                String articonName = recent.getName();
                int end = articonName.indexOf("_");
                boolean install = false;
                // Example: the name com.x_5.png gives the prefix com.x, and a name with no
                // underscore is used whole.
                String packageName = end < 0 ? articonName : articonName.substring(0, end);
                List<ApplicationInfo> installed = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                if(recent.exists()){
                    for(ApplicationInfo a : installed){
                        if(a.packageName.contains(packageName) || packageName.contains("generic")){
                            recentFiles.add(recent);
                            install = true;
                            break;
                        }
                    }
                    if(!install){
                        recentPaths.remove(i);
                    }
                }
                else{
                    recentPaths.remove(i);
                }
            }
            // Writes the pruned array back, so dropped entries stay gone.
            FileUtils.writeRecentList(JSONArray.toJSONString(recentPaths));
            
        } catch (ParseException pe) {
            Log.e(TAG, "ParseException ==" + pe);
        }
    }

    private void addRecent(String path) {
        List<String> recentPaths = new ArrayList<String>();
        try {
            recentPaths.addAll((List<String>) parser.parse(FileUtils.readRecentList()));
            // A duplicate path is moved to the end; otherwise a full list of 16 drops its oldest
            // entry at index 0.
            if(recentPaths.contains(path)){
                recentPaths.remove(path);
            }
            else if (recentPaths.size() == 16) {
                recentPaths.remove(recentPaths.get(0));
            }
            recentPaths.add(path);
            FileUtils.writeRecentList(JSONArray.toJSONString(recentPaths));
            // Reloads so that recentFiles reflects the new order and the pruning.
            loadRecent();
        } catch (ParseException pe) {
            Log.e(TAG, "ParseException ==" + pe);
        }
    }

}
