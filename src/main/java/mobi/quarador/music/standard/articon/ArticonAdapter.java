/*
 * Backs a grid of sticker image files held in the owning grid's file list, and loads each existing
 * file into its cell through the image loader. Tapping a cell opens a preview popup sized like the
 * owning picker popup, unless the file name matches the primary-sticker pattern. Tapping the
 * preview image passes the file to this adapter's click listener and closes the preview. Tapping
 * the surrounding layout only closes it.
 */
package mobi.quarador.music.standard.articon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import quarador.android.a878.R;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.quarador.music.standard.util.StickerAssets;

public final class ArticonAdapter extends BaseAdapter {
	
    private ImageLoader imageLoader = ImageLoader.getInstance();
    Context context = null;
    OnArticonClickListener clickListener;
    final ArticonGrid grid;

    ArticonAdapter(ArticonGrid articonGrid, Context context) {
        grid = articonGrid;
        this.context = context;
    }
    
    /**
     * Replaces the grid's file list with the given one, so the grid and this adapter read the same
     * list instance.
     */
    ArticonAdapter(ArticonGrid articonGrid, Context context, List<File> files) {
        grid = articonGrid;
        this.context = context;
        grid.files = files;
    }    
    
	@Override
	public int getCount() {
	    // Reads the grid's list on every call, so changes made to that list show after
	    // notifyDataSetChanged.
	    return grid.files.size();
	}

	@Override
	public Object getItem(int position) {
        return grid.files.get(position);
	}

    @Override
    public long getItemId(int position) {
        return position;
    }
       
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ArticonViewHolder holder;
        // A fresh cell gets its holder stored as the view tag, and a recycled cell reads it back,
        // so findViewById runs once per cell.
        if (convertView == null) {
            itemView = View.inflate(grid.context, R.layout.articon_item, null);
            holder = new ArticonViewHolder(this);
            holder.icon = (ImageView) itemView.findViewById(R.id.articon_icon);
            
            itemView.setTag(holder);
        
        } else {
            holder = (ArticonViewHolder) itemView.getTag();
        }        
        File item = grid.files.get(position);
        
        // Only files that exist are loaded; for a missing file the cell keeps whatever drawable it
        // already shows.
        if(item.exists()){
            // Decoding turns percent-escapes in the file URI back into plain characters before the
            // path goes to the image loader.
            String uri = Uri.decode(Uri.fromFile(item).toString());
            imageLoader.displayImage(uri, new ImageViewAware(holder.icon), null, null);
        }
        // The listener is set again on every bind, so a recycled cell reports its current
        // position.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onItemClicked(position, v);
            }
        });
        return itemView;
    }

    private void onItemClicked(int position, final View parent) {
        
        final File fileAtPos = grid.files.get(position);
        
        // Names matching the primary-sticker pattern get no preview, and the tap is ignored.
        Matcher m = Pattern.compile(StickerAssets.getPrimaryStickerRegex()).matcher(fileAtPos.getName());
        if(m.find()){            
          return;
        }
        
        final View dialogView = View.inflate(context, R.layout.articon_current_dialog, null);

        final ImageView image = (ImageView) dialogView.findViewById(R.id.articon_imageview);
        RelativeLayout circle = (RelativeLayout) dialogView.findViewById(R.id.articon_current_layout);
        ImageView icon = (ImageView) parent;
        // The preview shows the drawable already loaded in the tapped cell, so the image is not
        // loaded a second time.
        image.setImageDrawable(icon.getDrawable());
        
        final PopupWindow previewWindow = new PopupWindow(context);

        // The preview takes the picker popup's own width and height, so it covers the same area.
        previewWindow.setHeight(grid.clickListener.getHeight());
        previewWindow.setWidth(grid.clickListener.getWidth());
        previewWindow.setTouchable(true);
        previewWindow.setFocusable(false);
        previewWindow.setOutsideTouchable(false);
        previewWindow.setContentView(dialogView);
        previewWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#bbf0f0f0")));
		previewWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);  
		previewWindow.showAtLocation(dialogView, Gravity.BOTTOM, 0, 0);             	
        
		// Stored on the picker popup so that its dismiss also closes this preview.
		grid.clickListener.previewWindow = previewWindow;

		circle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
		    	previewWindow.dismiss();
			}
		});
		
		image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onPreviewClicked(position, previewWindow, v);
				
			}
		});
        
    }

    /**
     * Relies on clickListener, which the owning grid assigns right after it constructs this
     * adapter.
     */
    private void onPreviewClicked(int position, PopupWindow previewWindow, View parent) {
        
        clickListener.onArticonClicked(grid.files.get(position));
        previewWindow.dismiss();
        
    }

}
