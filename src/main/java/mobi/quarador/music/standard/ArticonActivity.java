/*
 * Shows sticker packs from external storage as a row of image tabs over a ViewPager of sticker
 * pages. onCreate inflates the layout, runs the storage-permission check (which looks up the
 * pager, scroll view and bottom sheet only once granted) and sends an encoded sticker request.
 * onResume rebuilds every tab from the folders collectStickerFolders finds, then setupPages builds
 * the matching pages and picks the start index. Tab 0 is always the recent tab and tab i shows
 * folder i-1. Page-change callbacks keep the tab selection and scroll in step with the pager, and
 * onPause clears the static direct-share state and its stored preferences.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.flipboard.bottomsheet.BottomSheetLayout;

import quarador.android.a878.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mobi.quarador.music.aggregate.ArticonCallback;
import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PlaylistCallback;
import mobi.quarador.music.aggregate.ServerContentManager;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.escapexAPI.StickerCallback;
import mobi.quarador.music.standard.articon.ArticonGrid;
import mobi.quarador.music.standard.articon.ArticonRecentGrid;
import mobi.quarador.music.standard.articon.OnArticonSelectedListener;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.base64.ParamCodec;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.HelperUtil;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.adapter.FanBoardPagerAdapter;
import mobi.quarador.music.standard.util.extendobject.StickerHorizontalScrollView;
import mobi.quarador.music.standard.util.sticker.StickerFragment;
import mobi.quarador.music.standard.util.frequency.FreqUtil;

public class ArticonActivity extends BaseHeaderActivity implements OnPageChangeListener, PlaylistCallback, OnArticonSelectedListener
{
	/**
	 * Relative to the external storage root; onResume appends the short package name to get the
	 * folder scanned for stickers, and its parent is where 'generic' folders are sought.
	 */
	final private String stickersPath = "/.interchan/stickers";
	/**
	 * Static direct-share state, shared by every instance; set from the stored "directShare"
	 * preferences once permissions are granted and reset in onPause.
	 */
	public static boolean directShareActive = false;
	public static boolean directSharePending = false;
	public static String directShareValue = "";
	public static String directShareActiveName = "";
	/**
	 * Static so getBottomSheet can hand it out; stays null until the granted branch of
	 * checkStorageAndAccount runs, and is cleared again in onDestroy.
	 */
	private static BottomSheetLayout bottomSheet;
	private TabWidget tabWidget;
	private ViewPager articonsPager;
	private StickerHorizontalScrollView tabScrollView;
	/**
	 * Tab views indexed like the pager; sized in onResume so the filler tabs always fit, with at
	 * least eight slots.
	 */
	private View[] tabViews;
	/**
	 * Selected tab and page index; kept across resumes, so a rebuilt tab row reopens on the last
	 * page unless updateSelectedIndex overrides it.
	 */
	private int currentIndex = 0;
	/**
	 * Set by onNewIntent before checkStorageAndAccount2 reads it.
	 */
	private Intent intent;
	/**
	 * Folder path from the "stickerFilePath" extra; updateSelectedIndex opens the matching tab,
	 * and an empty value means none was asked for.
	 */
	private String stickerFilePath = "";
	private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance());

	/**
	 * Requests both storage permissions together whenever either is missing, using code 100, the
	 * same value as the annotation. Only once they are granted are the direct-share values read
	 * and the pager, scroll view and bottom sheet looked up; until then articonsPager stays null
	 * and onResume's page setup falls into its catch. A stored "directShare" value takes
	 * precedence over the intent's stickerFilePath extra.
	 */
	@PermissionRequest(value = 100)
	private void checkStorageAndAccount() {
		String[] permissions;
		List<String> permissionList = new ArrayList<>();
		if (!PermissionHelper.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")
				|| !PermissionHelper.hasPermissions(this, "android.permission.READ_EXTERNAL_STORAGE")) {
			permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
			permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
		}
		permissions = permissionList.toArray(new String[0]);
		if (!PermissionHelper.hasPermissions(this, permissions)) {
			PermissionHelper.requestPermissions(this, 100, permissions);
		} else {
			if (!TextUtils.isEmpty(preferences.getString("directShare", ""))) {

					directShareActive = true;
					directShareValue = preferences.getString("directShare", "");
					directShareActiveName = preferences.getString("directShareActiveName", "");
				} else {
					if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("stickerFilePath"))) {
						stickerFilePath = getIntent().getStringExtra("stickerFilePath");
					}
				}

			bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
			articonsPager = (ViewPager) findViewById(R.id.articons_pager);
			articonsPager.setOnPageChangeListener(this);
			tabScrollView = (StickerHorizontalScrollView) findViewById(R.id.articon_tab_scrollview);
		}
	}

	/**
	 * Same check as checkStorageAndAccount under code 101, run for a new intent. It reads
	 * this.intent, so onNewIntent must assign that first, and it does not look up views again
	 * because onCreate already did.
	 */
	@PermissionRequest(value = 101)
	private void checkStorageAndAccount2() {
		String[] permissions;
		List<String> permissionList = new ArrayList<>();
		if (!PermissionHelper.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")
				|| !PermissionHelper.hasPermissions(this, "android.permission.READ_EXTERNAL_STORAGE")) {
			permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
			permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
		}
		permissions = permissionList.toArray(new String[0]);
		if (!PermissionHelper.hasPermissions(this, permissions)) {
			PermissionHelper.requestPermissions(this, 101, permissions);
		} else {
			if (!TextUtils.isEmpty(preferences.getString("directShare", ""))) {
				directShareActive = true;
				directShareValue = preferences.getString("directShare", "");
				directShareActiveName = preferences.getString("directShareActiveName", "");
			} else {
				if (!TextUtils.isEmpty(intent.getStringExtra("stickerFilePath"))) {
					stickerFilePath = intent.getStringExtra("stickerFilePath");
				}
			}
		}
	}

	public ArticonActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articon_main_new);
		setHeaderTitle(R.string.menu_emojis);
		checkStorageAndAccount();

		// Every key and value passes through ParamCodec.encode; if any encoding or lookup throws,
		// the error is logged and no request is sent.
		ServerContentManager contentManager = ServerContentManager.peekInstance();
		ArticonCallback articonCallback = new ArticonCallback(contentManager);
		Map<String, String> dataMap = new HashMap<>();
		try {
			dataMap.put(ParamCodec.encode("account"), ParamCodec.encode(HelperUtil.instance.getUserAccount()));
			dataMap.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
			dataMap.put(ParamCodec.encode("version"), ParamCodec.encode("1.86"));
		} catch (Exception e) {
			Log.e("EscapexAPI", "getSticker: ", e);
			return;
		}
		// Asynchronous request keyed by the app package name; the reply goes to StickerCallback,
		// which wraps the ArticonCallback built above.
		EscapexApi.getClient().getSticker(SysApplication.getInstance().getPackageName() , dataMap).enqueue(new StickerCallback(articonCallback));
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stored before the permission check because checkStorageAndAccount2 reads the extra from
		// this field.
		this.intent = intent;
		checkStorageAndAccount2();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the FreqUtil browse counter stored under key 1 to 0 on every resume.
		FreqUtil.getInstance().browseTimes.put(1, 0);
		String shortPackageName = SysApplication.shortPackageName;
		List<String> filePaths;
		List<String> filePathsBrowse;
		int size;
		try {
			tabWidget = (TabWidget)findViewById(R.id.tabWidget1);
			tabWidget.setStripEnabled(false);
			tabWidget.setDividerDrawable(null);
			// Tabs are rebuilt on each resume, so the old ones are removed first to avoid
			// duplicates.
			tabWidget.removeAllViews();

			/* collect all possible sticker folders, see details in collectStickerFolders */
			filePaths = collectStickerFolders(new File(Environment.getExternalStorageDirectory() + stickersPath + File.separator + shortPackageName));		
			filePathsBrowse = filePaths;
			size = filePaths.size();
			// Slot 0 is the recent tab and slots 1..size are folders, so size+1 slots are needed.
			// Below eight folders the array is fixed at eight so the disabled filler tabs fit.
			// Example: 3 folders give 8 slots, and 10 folders give 11.
			tabViews = size > 7 ? new View[size+1] : new View[8];
			addTab(0, setStarsText("recentTab"), true);
			int et_size = filePathsBrowse.size();
			for (int i = 1; i <= et_size; i++)
				addTab(i, setStarsText(filePathsBrowse.get(i-1)), true);
			// Pads the row to eight tabs with disabled, icon-less tabs. Example: size 3 gives diff
			// 4, which adds tabs 4 to 7. With 7 or more folders nothing is added.
			if (size < 7) {
				int diff = 7 - size;
				for (int j = 0; j < diff; j++)
					addTab(j + size + 1, setStarsText(""), false);
			}
			// The same list is passed twice: once to build the pages and once for the index
			// lookup.
			setupPages(filePathsBrowse, filePaths);
		} catch (Exception ex) {
			// Any failure while building tabs or pages is only logged; the screen keeps whatever
			// was added before the throw.
			Log.e("ArticonActivity", "onResume - Exception - ex: " + ex);
		}
	}

	@Override
	public void onPause() {
		try {
			// Clears the direct-share state in memory and in preferences so the next permission
			// check does not pick up a stale value; apply writes the preferences asynchronously.
			directShareActive = false;
			directSharePending = false;
			directShareValue = "";
			directShareActiveName= "";
			stickerFilePath = "";
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("directShare", "");
			editor.putString("directShareActiveName", "");
			editor.apply();
		} catch (Exception ex) {
			Log.e("ArticonActivity", "onPause - Exception - ex: " + ex);
		}
		super.onPause();
	}

	/**
	 * When a sticker folder was requested, the index is set to that folder's position plus one,
	 * because tab 0 is the recent tab. With duplicates the last match wins, and no match leaves
	 * the index unchanged. Otherwise, if the recent list reads exactly "[]" and the recent tab
	 * would open, the first folder tab is chosen instead.
	 */
	private void updateSelectedIndex(List<String> folders) {
		String identif_list = FileUtils.readRecentList();
		if (!TextUtils.isEmpty(stickerFilePath)) {
			int etFolders_size = folders.size();
			for (int i = 0; i < etFolders_size; i++) {
				String str = folders.get(i);
				if (str.equals(stickerFilePath)) {
					currentIndex = i + 1;
				}
			}
		} else {
			if (identif_list.equals("[]") && currentIndex == 0)
				currentIndex = 1;
		}
	}

	private void setupPages(List<String> filePaths, List<String> folders) {
		// One page for the recent tab plus one per folder, so page i lines up with tab i; the
		// disabled filler tabs get no page.
		List<Fragment> fragments = new Vector<>();
		Fragment emotionFragment = Fragment.instantiate(this, StickerFragment.class.getName());
		fragments.add(emotionFragment);
		int size = filePaths.size();
		for (int i = 0; i < size; i++) {
			emotionFragment = Fragment.instantiate(this, StickerFragment.class.getName());
			fragments.add(emotionFragment);
		}
		FanBoardPagerAdapter cPagerAdapter = new FanBoardPagerAdapter(getSupportFragmentManager(), fragments, filePaths);
		articonsPager.setAdapter(cPagerAdapter);
		// The index is chosen after the adapter is set so setCurrentItem has pages to move to; the
		// false flag jumps without animation.
		updateSelectedIndex(folders);
		articonsPager.setCurrentItem(currentIndex, false);
		tabWidget.setCurrentTab(currentIndex);
	}

    /**
     * Inflates a tab, puts the state drawable behind its image and adds it to the widget. Only
     * active tabs get a click listener; inactive ones are disabled. The index i is captured, so a
     * click selects that tab.
     */
    private void addTab(final int i, StateListDrawable stateListDrawable, boolean is_active)
    {
    	tabViews[i] = LayoutInflater.from(this).inflate(R.layout.sticker_tabs_image, null);
    	final ImageView tab_image = (ImageView)tabViews[i].findViewById(R.id.sticker_tabs_imageview);
    	tab_image.setBackgroundDrawable(stateListDrawable);
    	tabViews[i].setBackgroundResource(R.drawable.articon_layout_background);
    	tab_image.setFocusable(true);
    	tabViews[i].setFocusable(true);
    	tabWidget.addView(tabViews[i]);
    	if (is_active)
    	{
        	tabViews[i].setOnClickListener(new View.OnClickListener() {
        		public void onClick(View clickedView) {
        			ArticonActivity.this.selectTab(i, tab_image, clickedView);
        		}
            });
    	}
    	else
    		tabViews[i].setEnabled(false);
    }

	/**
	 * Moves the pager and marks both the tab view and its image selected.
	 */
	private void selectTab(int tabIndex, ImageView tab_image, View clickedView) {
		articonsPager.setCurrentItem(tabIndex);
		tabWidget.setCurrentTab(tabIndex);
		tabViews[tabIndex].setSelected(true);
		tab_image.setSelected(true);
	}

    /**
     * Builds a drawable whose pressed, focused and selected entries share one bitmap and whose
     * empty state set is the fallback. A StateListDrawable uses the first matching entry, so the
     * fallback has to be added last. For the recent tab both bitmaps come from resources;
     * otherwise the images are the folder's files whose names contain "tab_".
     */
    private StateListDrawable setStarsText(String usedString) 
    {
    	StateListDrawable starsStateDrawable = new StateListDrawable();	
    	
    	BitmapFactory.Options localOptions = new BitmapFactory.Options();
    	// Sample size 1 decodes at full resolution.
    	localOptions.inSampleSize = 1;
    	
    	if (usedString.equalsIgnoreCase("recentTab")) {
        	Bitmap localBitmap3 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.sticker_history_red, localOptions);
            BitmapDrawable localBitmapDrawable3 = new BitmapDrawable(localBitmap3);

    		starsStateDrawable.addState(new int[] { 16842919 }, localBitmapDrawable3);

    		starsStateDrawable.addState(new int[] { 16842908 }, localBitmapDrawable3);
    		
    		starsStateDrawable.addState(new int[] { 16842913 }, localBitmapDrawable3);
    		
    		Bitmap localBitmap2 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.sticker_history, localOptions);
            BitmapDrawable localBitmapDrawable2 = new BitmapDrawable(localBitmap2);

    		starsStateDrawable.addState(new int[] {  }, localBitmapDrawable2);
    		return starsStateDrawable;
    	}
    	else {
        	File foldernamesFile = new File(usedString);
        	File[] fileNames = foldernamesFile.listFiles(new FileFilter() {
    			public boolean accept(File candidate) {
    				return isTabIcon(candidate);
    			}
    		});
        	if ((fileNames != null) && (fileNames.length > 0))
        	{
        		Arrays.sort(fileNames);

            	// Files are sorted ascending and walked from the end so the highlighted image is
            	// added before the fallback. Example: of tab_0.png and tab_1.png, tab_1.png is
            	// visited first and tab_0.png second.
            	for (int i = fileNames.length - 1; i >=0; i--) {
        			File localFile = fileNames[i];
                	Bitmap bitmap = BitmapFactory.decodeFile(localFile.getPath(), localOptions);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        			// The state is read from the text after the last underscore, e.g. "1.png" for
        			// tab_1.png. "1" is tested first, so a suffix containing both digits counts as
        			// highlighted.
        			String localFileState = localFile.getName().substring(1 + localFile.getName().lastIndexOf("_"));
        			if (localFileState.contains("1")) {

        				starsStateDrawable.addState(new int[] { 16842919 }, bitmapDrawable);

        				starsStateDrawable.addState(new int[] { 16842908 }, bitmapDrawable);
        		
        				starsStateDrawable.addState(new int[] { 16842913 }, bitmapDrawable);
        			} else if (localFileState.contains("0")) {
        		
        				starsStateDrawable.addState(new int[] {  }, bitmapDrawable);
        			}
        		}
        	}
    	}
    	// An empty string, a missing folder or a folder with no tab_ files yields a drawable with
    	// no states, which is what the filler tabs show.
    	return starsStateDrawable;
	}

    private static boolean isTabIcon(File paramFile) {
		return paramFile.getName().contains("tab_");
	}
	
	/**
	 * Returns the two-digit folders in the package's own sticker folder, followed by those inside
	 * each 'generic' directory beside it, each group in reverse name order. Example: own 01 and 02
	 * plus generic 01 give .../pkg/02, .../pkg/01, .../generic/01. Asset unpacking runs before
	 * each listing so freshly unpacked folders are included. The saved share text is rewritten
	 * whenever it is empty or differs from the articonShareText string.
	 */
	private List<String> collectStickerFolders(File file) {// get the paths of NN folders inside the given folder and inside the sibling 'generic' folders
    	
    	String shortPackageName = SysApplication.shortPackageName;
		
    	List<String> collectedFolders = new ArrayList<>();
		StickerAssets.unpackStickerPack(this);
		
		//get the already stored stickers
		List<String> switchedThemePaths = new ArrayList<>();
		
		File foldernamesFile_stickers = file;
			
		File[] fileNames_stickers = foldernamesFile_stickers.listFiles();
  	        	
    	if (fileNames_stickers!=null)
        {
    		// Reverse order on the File objects, which compare by path, puts higher numbers first,
    		// e.g. 02 before 01.
    		Arrays.sort(fileNames_stickers, Collections.reverseOrder());

        	for (File localFile : fileNames_stickers) {
    			// Only directories named by exactly two digits count as sticker folders; other
    			// entries are ignored.
    			if ((localFile.isDirectory()) && ((localFile.getName().matches("\\d{2}")))) {
    				switchedThemePaths.add(localFile.getPath());

    			}
    		}
        }
    	
    	/* keep the stored share text of the current package
    	 * in line with the articonShareText string
    	 * */
    	String externText = FileUtils.readShareText(shortPackageName);
		String articonShareText = getString(R.string.articonShareText);
		if (TextUtils.isEmpty(externText)) {
			//theres no share text saved and it will be saved here
			FileUtils.saveShareText(articonShareText, shortPackageName);
		} else {
			// A differing saved text has its file deleted before the current string is saved.
			if (!externText.equals(articonShareText)) {
				//the externText is different then the one from current package string.xml 
				File sharedTextFile = new File(Environment.getExternalStorageDirectory() + stickersPath + "/" + shortPackageName, "ArticonShareTextFiles");
				if (sharedTextFile.exists()) {
					sharedTextFile.delete();
				}
				FileUtils.saveShareText(articonShareText, shortPackageName);
			}
		}
		
    	List<String> genericThemePaths = new ArrayList<>();
		
		StickerAssets.unpackDefaultArticons(this);
		
		//collect all generic directories;
		File foldernamesFile_easy = new File(file.getParent());
		// Sibling directories named exactly "generic" under the parent of the package folder.
		File[] fileNames_easy = foldernamesFile_easy.listFiles(new FileFilter() {
			public boolean accept(File candidate) {
				return isGenericFolder(candidate);
			}
		});
    	if ((fileNames_easy == null) || (fileNames_easy.length <= 0)) {
    		
		} else {
			//inside each 'generic' folder collect the folders named \d{2}
       		for (File genericFolder : fileNames_easy) {
       			File[] foldernames = genericFolder.listFiles();
       			Arrays.sort(foldernames, Collections.reverseOrder());
            	for (File localFile : foldernames) {
        			if ((localFile.isDirectory()) && ((localFile.getName().matches("\\d{2}")))) {
        				genericThemePaths.add(localFile.getPath());
        			}
        		}
			}
    	}
    	//the package's own folders come before the generic ones
    	if (switchedThemePaths.size() == 0) {
    		collectedFolders.addAll(genericThemePaths);
    	} else {
    		collectedFolders.addAll(switchedThemePaths);
    		collectedFolders.addAll(genericThemePaths);
    	}
		return collectedFolders;
	}
	
	private static boolean isGenericFolder(File paramFile) {
		return (paramFile.isDirectory()) && (paramFile.getName().equals("generic"));
	}
	
	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// Centres the tab for the current position in the scroll view. Example: a tab at left 300
		// with width 100 in a 500-wide view scrolls to 300 - (500 - 100) / 2 = 100. Without a
		// child at that position, the view scrolls by the page offset instead.
		final View tabChild = this.tabWidget.getChildAt(position);
		if (tabChild != null) {
			final int scrollViewWidth = this.tabScrollView.getWidth();
			final int offset = tabChild.getLeft() - (scrollViewWidth - tabChild.getWidth()) / 2;
			this.tabScrollView.scrollTo(offset, 0);
			return;
		}
		this.tabScrollView.scrollBy(positionOffsetPixels, 0);
	}
	
	@Override
	public final void onPageSelected(final int position) {
		// Returns early when the index is unchanged, so re-selecting the current page does
		// nothing.
		if (this.currentIndex == position) {
			return;
		}
		// Clears the highlight of the previously selected tab, checked against the array bounds,
		// before highlighting the new one and recording it as currentIndex.
		if (this.currentIndex >= 0 && this.currentIndex < this.tabViews.length) {
			this.tabViews[this.currentIndex].setSelected(false);
		}
		this.tabViews[position].setSelected(true);
		this.currentIndex = position;
		this.articonsPager.setCurrentItem(position);
		this.tabWidget.setCurrentTab(position);
	}
	
	@Override
	public final void onPageScrollStateChanged(final int state) {
	}
	
	/**
	 * Null before the storage permission is granted and after onDestroy.
	 */
	public static BottomSheetLayout getBottomSheet() {
		return ArticonActivity.bottomSheet;
	}

	@Override
	public void onDestroy() {

		bottomSheet = null;
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Forwards the result to PermissionHelper with this activity so it can report which
		// permissions were granted or denied.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public final void onItemsInserted(final int requestCode, final List<String> list) {
		new StringBuilder("onPermissionsGranted:").append(requestCode).append(":").append(list.size());
	}

	@Override
	public final void onItemsChanged(final int requestCode, final List<String> list) {
		new StringBuilder("onPermissionsDenied:").append(requestCode).append(":").append(list.size());
		// Finishes the activity, so the screen closes when this callback fires.
		this.finish();
	}

	@Override
	public final void onArticonSelected(final Context context, final File file) {
		ArticonRecentGrid articonGridRecent = null;
		// Finds the first recent grid among the pager adapter's items and forwards the selection
		// to it; does nothing when none is found.
		final Iterator<ArticonGrid> iterator = ((ViewPagerAdapter)this.articonsPager.getAdapter()).items.iterator();
		while (iterator.hasNext()) {
			final ArticonGrid next = iterator.next();
			if (next instanceof ArticonRecentGrid) {
				articonGridRecent = (ArticonRecentGrid)next;
				break;
			}
		}
		if (articonGridRecent != null) {
			articonGridRecent.onArticonSelected(context, file);
		}
	}
}
