/*
 * Popup for the sticker picker that opens at the bottom of an anchor view in place of the soft
 * keyboard. loadContent must run before showing: it has StickerAssets unpack packs, scans the
 * app-specific and generic sticker folders for two-digit tab folders, and builds a recent page
 * plus one ArticonGrid page per folder, each with a tab button. watchKeyboard measures the visible
 * frame on layout passes, sizes the popup to the keyboard and opens it once the keyboard is seen,
 * if showWhenReady asked for that earlier. Page swipes and tab taps keep the pager, the selected
 * tab and the tab strip scroll in step.
 */
package mobi.quarador.music.standard.articon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TabWidget;

import quarador.android.a878.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.StickerAssets;

public final class ArticonPopup extends PopupWindow implements ViewPager.OnPageChangeListener, OnArticonSelectedListener {

    private ViewPager pager;
    private TabWidget tabWidget;
    private View tabScroll;
    Context context;
    View anchor;

    /**
     * Relative to the external storage directory.
     */
    private final String stickerPath = "/.interchan/stickers";
    private int pendingTab = -1;
    /**
     * -1 means no tab is selected yet; onPageSelected uses this value to clear the previous tab's
     * selected state.
     */
    private int selectedTab = -1;
    public OnArticonClickListener clickListener;
    public OnKeyboardChangeListener keyboardListener;
    /**
     * Index 0 is the recent tab, and index i belongs to folder i-1 in the scanned order.
     */
    private ImageButton[] tabButtons;

    /**
     * Set by ArticonAdapter when it opens a preview, and closed together with this popup in
     * dismiss.
     */
    PopupWindow previewWindow;
    /**
     * Last measured keyboard height in pixels, set only when it exceeds the 200-pixel threshold.
     */
    int keyboardHeight = 0;
    /**
     * Set by showWhenReady when the keyboard is not yet open, and consumed by the layout listener
     * once it is.
     */
    Boolean pendingOpen = false;
    public Boolean keyboardOpen = false;

    public ArticonPopup(View anchor, Context articoncontext) {
        super(articoncontext);
        context = articoncontext;
        this.anchor = anchor;
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e1e1e1")));
        // Initial height from a dimension resource, used until watchKeyboard measures the real
        // keyboard.
        int height = (int)context.getResources().getDimension(R.dimen.keyboard_height); 
        this.setSize(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    public final void loadContent() {
        View rootView = null;
        Object inflaterService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the content is set to null and no pager, tabs or pages are built.
        if(!(inflaterService instanceof LayoutInflater)){
            super.setContentView(rootView);
            return;
        }
        rootView = ((LayoutInflater) inflaterService).inflate(R.layout.articons, null, false);    

        pager = (ViewPager) rootView.findViewById(R.id.articons_pager);
        pager.setOnPageChangeListener(this);
        
        tabScroll = rootView.findViewById(R.id.articon_tab_scrollview);

        tabWidget = (TabWidget) rootView.findViewById(R.id.tabWidget1);
        tabWidget.setStripEnabled(false);
        tabWidget.setDividerDrawable(null);
        
        // Directories with icons
        List<String> allDirectories = listStickerFolders(new File(Environment.getExternalStorageDirectory()+stickerPath+"/"+SysApplication.shortPackageName));
        allDirectories.addAll(listStickerFolders(new File(Environment.getExternalStorageDirectory()+stickerPath+"/generic")));
        
        // One extra slot for the recent tab at index 0.
        tabButtons = new ImageButton[allDirectories.size() + 1];
        List<ArticonGrid> gridViewPages = new ArrayList<ArticonGrid>();

        ArticonGrid recentGridView = new ArticonRecentGrid(context, this, this);
        gridViewPages.add(recentGridView);
        addTab(0, createTabIcon("recentTab"));

        // Show array in grid
        for (int i = 1, stringArraySize = allDirectories.size(); i <= stringArraySize; i++) {
            ArticonGrid page = new ArticonGrid(context, allDirectories.get(i-1), this, this);
            gridViewPages.add(page);
            addTab(i, createTabIcon(allDirectories.get(i-1)));
        }
        ArticonPagerAdapter adapter = new ArticonPagerAdapter(gridViewPages);
        pager.setAdapter(adapter);
        // Opens on the first folder page rather than the recent page.
        pager.setCurrentItem(1, false);
        super.setContentView(rootView);
    }

    public final void showAtAnchor() {
        this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Opens right away if the keyboard is known to be open; otherwise it defers the open to
     * watchKeyboard's listener.
     */
    public final void showWhenReady() {
        if(keyboardOpen){
            this.showAtAnchor();
        }
        else{
            pendingOpen = true;
        }        
    }
    
    @Override
    public final void dismiss(){
        if(previewWindow != null && previewWindow.isShowing()){
            previewWindow.dismiss();
        }
        super.dismiss();              
    }


    /**
     * The listener removes itself at the start and registers itself again at the end, so it keeps
     * running on each later layout pass.
     */
    public final void watchKeyboard() {
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                
                Rect r = new Rect();
                // API 16 renamed the removal method, and older levels only have the deprecated
                // name.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
 
                //r will be populated with the coordinates of your view that area still visible.
                anchor.getWindowVisibleDisplayFrame(r);
 
                int screenHeight;
                int keyboardHeightInAnchor;
 
                // Example: display height 1920, visible frame top 72 and bottom 1100 gives 1920 -
                // 1028 = 892; subtracting a 72-pixel status bar gives 820, which is over 200, so
                // the keyboard counts as open and the popup height becomes 820.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
                    Point size = new Point();
                    if(systemService instanceof WindowManager){
                        Display display = ((WindowManager) systemService).getDefaultDisplay();                        
                        display.getSize(size);
                    }
  
                    // If the service is not a WindowManager, size stays 0 and the difference goes
                    // negative, which reads as a hidden keyboard.
                    int difference = (size.y - (r.bottom - r.top));
                    keyboardHeightInAnchor = difference ;
                    screenHeight = size.y;
                } else {
                    screenHeight = anchor.getRootView().getHeight();
                    keyboardHeightInAnchor = screenHeight - (r.bottom - r.top);
                }
 
                String debugLine = "screenHeight: "+screenHeight+", r.bottom: "+r.bottom+",  r.top: "+r.top+", heightDifference: "+keyboardHeightInAnchor;

                // Looks up the platform status bar height by resource name; a result of 0 means it
                // was not found.
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int actualHeight = 0;
                
                if (resourceId > 0) {
                    actualHeight = keyboardHeightInAnchor - context.getResources().getDimensionPixelSize(resourceId);
                }
                else {// fallback to current by-pixel measurement
                    actualHeight = keyboardHeightInAnchor;
                }
                
                // Differences of 200 pixels or less are taken as no keyboard, so small frame
                // changes do not resize the popup.
                if(actualHeight > 200){ //Use this is the threshold
                    //Keyboard is open
                    keyboardHeight = actualHeight;
                    // Set height for eventual soft keyboards
                    setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);

                    if(!keyboardOpen){ // First detection of keyboard
                        keyboardOpen = true;
                    }
                    // Opens a popup that was requested before the keyboard appeared, and it opens
                    // only once.
                    if(pendingOpen){
                        showAtAnchor();
                        pendingOpen = false;
                    }
                    
                }
                else{
                    // Keyboard is hidden
                    keyboardOpen = false;
                    // Runs on every layout pass while the keyboard stays hidden, not only when it
                    // changes.
                    if(keyboardListener != null){
                        keyboardListener.onKeyboardHidden();
                    }
                }                
                anchor.getViewTreeObserver().addOnGlobalLayoutListener(this);
                }
            });
    }

    /**
     * PopupWindow applies a new size only the next time the popup is shown.
     */
    public final void setSize(int width, int height){
        this.setWidth(width);
        this.setHeight(height);
    }

    /**
     * Stores the button at tabNum, so tabs must be added in page order.
     */
    private void addTab(final int tabNum, StateListDrawable icon) {
        tabButtons[tabNum] = new ImageButton(context);
        tabButtons[tabNum].setImageDrawable(icon);
        tabButtons[tabNum].setFocusable(true);
        tabButtons[tabNum].setBackgroundResource(R.drawable.articon_tabs_background);
        tabButtons[tabNum].setAdjustViewBounds(true);
        tabButtons[tabNum].setPadding(9, 9, 9, 9);
        tabWidget.addView(tabButtons[tabNum]);
        final ArticonPopup popupWindow = this;
        tabButtons[tabNum].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.selectTab(tabNum, v);
            }
        });
    }

    /**
     * Moving the pager also fires onPageSelected, which updates the buttons' selected state.
     */
    private void selectTab(int tabNum, View v) {
        pager.setCurrentItem(tabNum);
        tabWidget.setCurrentTab(tabNum);
        v.setSelected(true);
    }

    /**
     * The recent tab uses bundled images. Other tabs take files containing tab_ from the folder,
     * sorted by path and read from last to first. A name whose text after the last underscore
     * contains 1 becomes the pressed, focused and selected image; one containing 0 becomes the
     * default. For example, tab_x_1.png is the active image and tab_x_0.png the default.
     */
    private StateListDrawable createTabIcon(String stickerTabFolder) {

        StateListDrawable states = new StateListDrawable();
        Bitmap tabIcon;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if(stickerTabFolder.equalsIgnoreCase("recentTab")){
            tabIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_history_red, options);
            Drawable activeImage = new BitmapDrawable(context.getResources(), tabIcon);
            states.addState(new int[] {android.R.attr.state_pressed}, activeImage);
            states.addState(new int[] {android.R.attr.state_focused}, activeImage);
            states.addState(new int[] {android.R.attr.state_selected}, activeImage);
            
            tabIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_history, options);
            Drawable disabledImage = new BitmapDrawable(context.getResources(), tabIcon);
            // The empty state set is added last because StateListDrawable uses the first matching
            // entry, and this entry matches any state.
            states.addState(new int[0], disabledImage);
            return states;
        }
        
        File[] tabicons =  new File(stickerTabFolder).listFiles(new FileFilter(){
            @Override
            public boolean accept(File file) {
                return isTabFolder(file);                               
            }
        });
        
        Arrays.sort(tabicons);
        for(int i = tabicons.length-1; i >= 0; i--) {
            File icon = tabicons[i];
            tabIcon = BitmapFactory.decodeFile(icon.getPath(), options);
            Drawable mImage = new BitmapDrawable(context.getResources(), tabIcon);
            String tabName = icon.getName(); 
            int start = icon.getName().lastIndexOf("_");                
            // With no underscore, start is -1 and the whole name is checked, so for a name such as
            // "10" the check for 1 wins.
            if(tabName.substring(start+1).contains("1")){
                states.addState(new int[] {android.R.attr.state_pressed}, mImage);
                states.addState(new int[] {android.R.attr.state_focused}, mImage);
                states.addState(new int[] {android.R.attr.state_selected}, mImage);                        
            }
            else if(tabName.substring(start+1).contains("0")){
                states.addState(new int[0], mImage);
            }                
        }               
        return states;
    }

    private static boolean isTabFolder(File tabicon){
        return (tabicon.getName().contains("tab_"));
    }

    /**
     * Forwards the selection to the first recent page in the pager, which records it.
     */
    @Override
    public final void onArticonSelected(Context c, File f) {
        ArticonRecentGrid recentPage = null;
        List<ArticonGrid> gridViewPages = ((ArticonPagerAdapter)pager.getAdapter()).pages;
        for (ArticonGrid page : gridViewPages) {        
            if (page instanceof ArticonRecentGrid) {
                recentPage = (ArticonRecentGrid) page;
                break;
            }
        }
        if(recentPage != null){
            recentPage.onArticonSelected(c, f);        
        }
    }

    /**
     * First has StickerAssets unpack the app pack or the default stickers, depending on the folder
     * name. It then collects two-digit subdirectories in reverse name order, such as 03, 02 and
     * 01. When the folder has no entries and its name is a letter, three digits and more word
     * characters, it scans the folder named by the part after the first four characters instead,
     * for example a123pack becomes pack.
     */
    private List<String> listStickerFolders(File path) {
        String debugLine = "getStickerTabFolderPath:"+path.getPath();
        String dir = path.getName();
        List<String> stickerTabFolders = new ArrayList<String>();
        if(dir.equalsIgnoreCase(SysApplication.shortPackageName)){
            StickerAssets.unpackStickerPack(context);                
        }
        else if(dir.equalsIgnoreCase("generic")){
            StickerAssets.unpackDefaultArticons(context);
        }
        File[] subfolders = path.listFiles();        
        if (subfolders != null && subfolders.length > 0) {
            Arrays.sort(subfolders, Collections.reverseOrder());
            for(File folder : subfolders){
                if(folder.isDirectory() && folder.getName().matches("\\d{2}")){
                    debugLine = "sticker tab folder:"+folder.getPath();
                    stickerTabFolders.add(folder.getPath());
                }
            }
        }
        else if(dir.matches("^[a-z]\\d{3}\\w+$")){
            String tabkey = path.getPath().replace(dir, dir.substring(4));
            File[] tabkeys = new File(tabkey).listFiles();
            if (tabkeys != null && tabkeys.length > 0) {
                Arrays.sort(tabkeys, Collections.reverseOrder());
                for(File folder : tabkeys){
                    if(folder.isDirectory() && folder.getName().matches("\\d{2}")){
                        debugLine = "sticker tab folder:"+folder.getPath();
                        stickerTabFolders.add(folder.getPath());
                    }
                }
            }
        }   
        return stickerTabFolders;
    }

    /**
     * Centres the current tab in the strip: with tab left 300, strip width 600 and tab width 100,
     * the scroll position is 300 - 250 = 50. With no tab at that position, the strip is scrolled
     * by the page's pixel offset instead.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {              

        if(tabWidget.getChildAt(position)==null){
            tabScroll.scrollBy(positionOffsetPixels, 0);
        }
        else{
            View selectedTab = tabWidget.getChildAt(position);
            int scrollViewWidth = tabScroll.getWidth();
            int selectedTabViewWidth = selectedTab.getWidth();      

            int scrollPos = (int) (selectedTab.getLeft() - (scrollViewWidth - selectedTabViewWidth) / 2);
            
            tabScroll.scrollTo(scrollPos, 0);
        }   
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public final void onPageSelected(int position) {
        // Ignores repeats, so setting the pager below does not loop back into this method.
        if(selectedTab == position){
            return;
        }
        if (selectedTab >= 0 && selectedTab < tabButtons.length){
            tabButtons[selectedTab].setSelected(false);
        }
        
        // Assumes one tab button per page, which loadContent keeps by adding them in the same
        // loop.
        tabButtons[position].setSelected(true);
        selectedTab = position;
        pager.setCurrentItem(position);
        tabWidget.setCurrentTab(position);
    }
}
