/*
 * Shows one page of stickers in a four-column grid and shares the chosen sticker to another app.
 * onCreateView reads the arguments set by newInstance and fills stickerFiles from one of three
 * sources: the recent list, the default set or a sticker folder. StickerAdapter then reads that
 * list to build the grid. A tap either opens or offers another app for cross-app stickers, or
 * shares directly, opens a preview dialog, or shows a bottom-sheet menu of share targets. Every
 * share composes a white-backed, doubled and optionally tagged copy of the image, sends it with
 * ACTION_SEND to an explicit component, logs analytics and moves the sticker to the end of a
 * recent list stored as JSON through FileUtils. onCreate must run first, because it sets up the
 * preferences, the package snapshot, the parser and the image options that the other methods use.
 */
package mobi.quarador.music.standard.util.sticker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.SupportMenuInflater;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarador.android.a878.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.quarador.music.standard.ArticonActivity;
import mobi.quarador.music.standard.articon.ArticonConstants;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.share.ShareTarget;
import mobi.quarador.music.standard.share.ShareTargets;
import mobi.quarador.music.standard.util.CloseAppBroadcastReceiver;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.LayoutUtil;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class StickerFragment extends Fragment {

    /**
     * These are copied from settings in onCreate and shared by all instances. showStickerDialog
     * sizes its dialog from screenWidth.
     */
    static int screenWidth, screenHeight;
    /**
     * Holds the files shown on this page, in grid order. StickerAdapter reads it by position, so
     * each loader clears it before refilling it.
     */
    List<File> stickerFiles = new ArrayList<>();
    LayoutUtil settings;
    private static String TAG = "StickerFragmentTab";
    SharedPreferences prefs;
    /**
     * The editor is kept for the fragment's lifetime. The share paths write the last-used target
     * through it and commit synchronously.
     */
    SharedPreferences.Editor prefsEditor;
    private FragmentActivity activity;
    /**
     * Snapshot of installed packages, taken once in onCreate. Apps installed afterwards are not
     * seen until onCreate runs again.
     */
    private List<ApplicationInfo> installedApps;
    private PackageManager packageManager;
    private JSONParser jsonParser;
    private ProgressDialog progressDialog;
    private BottomSheetLayout bottomSheet;
    /**
     * Loaded lazily by whichever of logShare, showStickerDialog or showShareMenu needs it first.
     * The menu item ids in showShareMenu are indexes into this list.
     */
    private List<ShareTarget> shareTargets;
    private DisplayImageOptions imageOptions;

    /**
     * Packs the page index, the sticker folder path and the page count into arguments that
     * onCreateView reads back. val 0 selects the recent page, and val equal to total selects the
     * default page.
     */
    public static StickerFragment newInstance(int val, String key, int total) {

        StickerFragment fragmentFirst = new StickerFragment();

        Bundle args = new Bundle();
        args.putInt("val", val);
        args.putString("key", key);
        args.putInt("total", total);
        fragmentFirst.setArguments(args);
        return fragmentFirst;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = getActivity();
        settings = SysApplication.getInstance().preferenceHelper;
        prefs = settings.preferences;
        prefsEditor = prefs.edit();
        screenWidth = settings.width;
        screenHeight = settings.height;
        // Images are cached on disk only and decoded as RGB_565, which uses two bytes per pixel
        // and has no alpha. EXIF orientation is applied.
        DisplayImageOptions.Builder defaultOptionsBuilder = new DisplayImageOptions.Builder();
        defaultOptionsBuilder.cacheInMemory(false);
        defaultOptionsBuilder.cacheOnDisk(true);
        defaultOptionsBuilder.considerExifParams(true);
        imageOptions = defaultOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        packageManager = activity.getPackageManager();
        // GET_META_DATA also loads each app's meta-data bundle, but the lookups below only use
        // package names.
        installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        jsonParser = new JSONParser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The value -1 marks that neither arguments nor saved state were available. In that case
        // no grid is set up and the inflated layout is returned as is.
        int keyInt = -1, totalInt = -1;
        String key = "";
        if (getArguments() != null) {
            keyInt = getArguments().getInt("val");
            key = getArguments().getString("key");
            totalInt = getArguments().getInt("total");
        } else if (savedInstanceState != null) {
            keyInt = savedInstanceState.getInt("val");
            key = savedInstanceState.getString("key");
            totalInt = savedInstanceState.getInt("total");
        }

        new StringBuilder("keyInt ==").append(keyInt).append(" ,key==").append(key).append(" ,total==").append(totalInt);
        View view = inflater.inflate(R.layout.sticker_grid_layout, container, false);
        bottomSheet = ArticonActivity.getBottomSheet();

        if (keyInt != -1) {
            if (keyInt == 0) {
                loadRecentStickers();
            } else if (keyInt == totalInt) {
                loadDefaultStickers();
            } else if (!TextUtils.isEmpty(key)) {
                stickerFiles.clear();
                // The key is a folder path expected to hold a c and an f subfolder. c is used when
                // it lists at least one file; otherwise f is used if it exists.
                File folderC = new File(key + "/c");
                File folderF = new File(key + "/f");
                if (folderC.exists() && folderC.listFiles() != null && folderC.listFiles().length > 0) {
                    StickerAssets.collectStickerFiles(folderC.listFiles(), stickerFiles);
                } else if (folderF.exists()) {
                    StickerAssets.collectStickerFiles(folderF.listFiles(), stickerFiles);
                }
            }
            // Grid setup runs for every known page, even when the chosen source added no files, in
            // which case the adapter reports zero items.
            GridView gridview = view.findViewById(R.id.sticker_grid);
            gridview.setNumColumns(4);
            gridview.setOnItemClickListener((parent, v, position, id) -> onStickerClick(parent, v, position, id));
            // The adapter holds this fragment and reads stickerFiles on each call, so the list has
            // to be filled before this point.
            gridview.setAdapter(new StickerAdapter(this, activity));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress dialog that onStickerClick left showing, so its window does not
        // outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void onStickerClick(AdapterView parent, View v, int position, long id) {

        // Stickers from the default folder skip the name parsing below and go straight to sharing.
        File stickerFile = stickerFiles.get(position);
        if (stickerFile.getParent().equals(ArticonConstants.defaultFolder.getAbsolutePath())) {
            if (ArticonActivity.directShareActive) {
                directShare(position);
            } else {
                showStickerDialog(position);
            }
        } else {
            // Other names are expected in the form prefix_..._N_suffix. The text after the last
            // '_' is dropped, and the segment before it must be an integer. For abc_2_1_x.png,
            // fileName becomes abc_2_1 and index is 1.
            String fileName = stickerFile.getName();
            fileName = fileName.substring(0, fileName.lastIndexOf("_"));
            String scriptIndex = fileName.substring(fileName.lastIndexOf("_") + 1);
            int index = Integer.parseInt(scriptIndex);
            // Index 1 takes the cross-app path, which opens or offers another app. Any other index
            // is shared like a default sticker.
            if (index == 1) {
                progressDialog = ProgressDialog.show(activity, "", "", false);
                // The cross-app lookup runs only with a network connection. Without one, the tap
                // just shows and then dismisses the progress dialog.
                if (SysApplication.getInstance().isNetworkConnected()) {
                    String fn = stickerFiles.get(position).getName();
                    // articon is the file name without its extension and is what gets passed to
                    // the other app. asset is the text before the first '_' and is matched against
                    // installed package names.
                    String articon = fn.substring(0, fn.lastIndexOf("."));
                    String asset = fn.substring(0, fn.indexOf("_"));
                    // Assets belonging to this app or marked generic need no other app, so nothing
                    // further happens for them here.
                    if ("quarador.android.a878".contains(asset) || asset.contains("generic")) {
                    } else {
                        String pkgName = "";
                        // The first installed package whose name contains the asset wins.
                        for (ApplicationInfo appInfo : installedApps) {
                            String packageName = appInfo.packageName;
                            if (packageName.contains(asset)) {
                                pkgName = packageName;
                                break;
                            }
                        }
                        // No match means the owning app is not installed. A package name is built
                        // from the asset, and the user is asked whether to open its store page.
                        if (TextUtils.isEmpty(pkgName)) {
                            if (asset.contains("a023reykon")) {
                                pkgName = "quarador.android01." + asset;
                            } else {
                                pkgName = "quarador.android." + asset;
                            }
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setMessage("Confirm to Download App");
                            alert.setTitle("Get Exclusive Articons!");
                            String finalPkgName = pkgName;
                            alert.setPositiveButton("YES", (dialog, which) -> goToMarket(finalPkgName, dialog, which));
                            alert.setNegativeButton("NO", (dialog, which) -> dismissDialog(dialog, which));
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        } else {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher activity, and then nothing is started.
                            Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(pkgName);
                            if (launchIntentForPackage != null) {
                                // The custom action and the sticker_crossapp extra tell the other
                                // app which sticker to open.
                                launchIntentForPackage.setAction("mobi.quarador.music.standard.STARTARTICONCROSSAPP");
                                launchIntentForPackage.putExtra("sticker_crossapp", articon);
                                startActivity(launchIntentForPackage);
                            }
                        }
                    }
                }
                progressDialog.dismiss();
            } else {
                if (ArticonActivity.directShareActive) {
                    directShare(position);
                } else {
                    showStickerDialog(position);
                }
            }
        }

    }

    // Drops recent entries whose file is gone or whose app is no longer installed.
    private void loadRecentStickers() {

        // The list starts empty, so a parse error leaves the recent page empty.
        stickerFiles.clear();
        try {
            List<String> articonList = new ArrayList<>();
            // The stored list is a JSON array of file paths, oldest first.
            List<String> recentJson = (List<String>) jsonParser.parse(FileUtils.readRecentList());
            articonList.addAll(recentJson);
            // Walking backwards lets remove(i) drop entries without shifting the ones still to
            // visit. It also adds files newest first, so the latest share fills the first cell.
            for (int i = articonList.size() - 1; i >= 0; i--) {
                String filePath = articonList.get(i);
                File f = new File(filePath);
                String fileName = f.getName();
                // A name without '_' is taken whole.
                int index = fileName.indexOf("_");
                String asset = index < 0 ? fileName : fileName.substring(0, index);
                boolean appInstalled = false;
                if (f.exists()) {
                    for (ApplicationInfo appInfo : installedApps) {
                        String packageName = appInfo.packageName;
                        // A generic asset counts as present as soon as the loop sees any installed
                        // package.
                        if ((packageName.contains(asset) || asset.contains("generic"))) {
                            appInstalled = true;
                            stickerFiles.add(f);
                            break;
                        }
                    }
                    if (!appInstalled) {
                        articonList.remove(i);
                    }
                } else {
                    articonList.remove(i);
                }
            }
            // The pruned list is written back even when nothing was dropped.
            FileUtils.writeRecentList(JSONArray.toJSONString(articonList));
        } catch (ParseException e) {
            Log.e(TAG, "ParseException ==" + e);
        }
    }

    /**
     * Called by the bottom-sheet menu. The item id is the index into shareTargets that
     * showShareMenu assigned.
     */
    private boolean shareStickerTo(File articonFile, MenuItem menuItem) {

        int id = menuItem.getItemId();
        String fileName = articonFile.getName();
        logShare(fileName, shareTargets.get(id).label, "", false);
        // The composed temp copy is what gets shared, while the original path is what goes into
        // the recent list.
        File wFile = composeWatermarkedFile(articonFile.getPath());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The chosen activity starts in a new task, clearing any task it already had.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.setType("image/*");
        Uri imageUri = FileUtils.getUriForFile(wFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setComponent(new ComponentName(shareTargets.get(id).packageName, shareTargets.get(id).activityName));
        bottomSheet.dismissSheet(null);
        addRecentSticker(articonFile.getPath());
        // Remembers this target so showStickerDialog can offer it as the last-share button.
        prefsEditor.putString("sticker_lastestshare", shareTargets.get(id).packageName);
        prefsEditor.putString("sticker_lastestshare_activename", shareTargets.get(id).activityName);
        prefsEditor.commit();
        startActivity(shareIntent);
        // Returning true tells the menu sheet the click was handled.
        return true;
    }

    // Keeps at most 16 recent stickers, the newest one last.
    private void addRecentSticker(String fileName) {

        try {
            List<String> articonList = new ArrayList<>();
            List<String> recentJson = (List<String>) jsonParser.parse(FileUtils.readRecentList());
            articonList.addAll(recentJson);
            int size = articonList.size();

            // A new path is appended while there is room, and at exactly 16 entries the oldest one
            // at index 0 is dropped first. A list already longer than 16 is left unchanged.
            if (!articonList.contains(fileName)) {
                if (size < 16) {
                    articonList.add(fileName);
                    FileUtils.writeRecentList(JSONArray.toJSONString(articonList));
                }

                if (size == 16) {
                    articonList.remove(0);
                    articonList.add(fileName);
                    FileUtils.writeRecentList(JSONArray.toJSONString(articonList));
                }
            } else {
                // A path that is already present is moved to the end, which makes it the newest
                // without growing the list.
                if (articonList.contains(fileName)) {
                    articonList.remove(fileName);
                    articonList.add(fileName);
                    FileUtils.writeRecentList(JSONArray.toJSONString(articonList));
                }
            }

        } catch (ParseException e) {
            Log.e(TAG, "ParseException ==" + e);
        }
    }

    /**
     * Used both by StickerAdapter and by the preview dialog. It returns early on a missing file or
     * a null view.
     */
    void loadImage(File imagePath, ImageView iconImageView) {

        if (!imagePath.exists() || iconImageView == null) {
            return;
        }

        File imgFile = new File(imagePath.getPath());
        Uri image = Uri.fromFile(imgFile);
        // The file URI is percent-decoded before being handed to the image loader.
        String imageUri = Uri.decode(image.toString());
        ImageLoader.getInstance().displayImage(imageUri, iconImageView, imageOptions);
    }

    /**
     * Compresses the bitmap to PNG in memory, then copies the bytes to the file in 1024-byte
     * chunks. The quality argument is ignored because PNG is lossless. Errors are only logged.
     */
    private static void saveBitmap(File file, Bitmap bitmap) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] byteArray = bos.toByteArray();
        ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
        try {
            OutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            bis.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException ==" + e);
        } catch (IOException e) {
            Log.e(TAG, "IOException ==" + e);
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        new StringBuilder("file===").append(file.getAbsolutePath());
    }

    // Draws the sticker on white, adds the matching watermark tag if one exists and saves a doubled copy.
    private static File composeWatermarkedFile(String filePath) {

        File originImageFile = new File(filePath);
        // The temp copy lives in a fixed hidden folder on external storage and is named temp- plus
        // the original name, so every share of the same sticker reuses one path.
        File tFolder = new File(Environment.getExternalStorageDirectory() + "/.interchan/temp_stickers", "temp-" + originImageFile.getName());
        if (!tFolder.getParentFile().exists()) {
            tFolder.getParentFile().mkdir();
        } else {
            // A temp file left by an earlier share is deleted before it is rewritten.
            if (tFolder.exists()) {
                tFolder.delete();
            }
        }
        Bitmap bmpTag = null;
        String asset = new File(filePath).getName();
        // Watermark tags are kept one folder per key under the watermark directory, and %s is
        // filled with the key being tried.
        String format = Environment.getExternalStorageDirectory() + "/.interchan/watermark" + File.separator + "%s" + File.separator + "articon_tag_android.png";
        // Generic stickers use this app's short package name as the key. Others try the name
        // prefix before the first '_', then the regex capture, then this app's short package name.
        // If the regex does not match, no tag is used.
        if (asset.contains("generic")) {
            File tagFile = new File(String.format(format, SysApplication.shortPackageName));
            if (tagFile.exists()) {
                bmpTag = BitmapFactory.decodeFile(tagFile.getPath());
            }
        } else {
            String asset_split = asset.substring(0, asset.indexOf("_"));
            File tagFile = new File(String.format(format, asset_split));
            if (tagFile.exists()) {
                bmpTag = BitmapFactory.decodeFile(tagFile.getPath());
            } else {
                // The regex needs one lowercase letter, three digits, then word characters, and
                // captures those trailing characters. For x123abc, the key tried is abc.
                String regex = "^[a-z]\\d{3}(\\w+)$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(asset_split);
                boolean isShortCutFormat = matcher.find();
                String shortCutFormat = null;
                if (isShortCutFormat) {
                    shortCutFormat = matcher.group(1);
                    tagFile = new File(String.format(format, shortCutFormat));
                    if (tagFile.exists()) {
                        bmpTag = BitmapFactory.decodeFile(tagFile.getPath());
                    } else {
                        tagFile = new File(String.format(format, SysApplication.shortPackageName));
                        if (tagFile.exists()) {
                            bmpTag = BitmapFactory.decodeFile(tagFile.getPath());
                        }
                    }
                }
            }
        }

        Bitmap composedBitmap = null;
        if (bmpTag != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap innerBitmap = BitmapFactory.decodeFile(filePath, options);
            // The container copies the source's size and config. Painting it white first turns
            // transparent areas white.
            Bitmap containerBitmap = Bitmap.createBitmap(innerBitmap.getWidth(), innerBitmap.getHeight(), innerBitmap.getConfig());
            Canvas c = new Canvas(containerBitmap);
            c.drawColor(Color.WHITE);
            c.drawBitmap(innerBitmap, 0, 0, null);
            // The tag is drawn at the left edge, starting at 90% of the height. For a
            // 256-pixel-high sticker that is y 230, and any part of the tag past the bottom edge
            // is clipped.
            int yPosition = innerBitmap.getHeight() * 9 / 10;
            c.drawBitmap(bmpTag, 0, yPosition, null);
            // Scales to twice each dimension without filtering, so a 256x256 sticker becomes
            // 512x512 with hard pixel edges.
            composedBitmap = Bitmap.createScaledBitmap(containerBitmap, innerBitmap.getWidth() * 2, innerBitmap.getHeight() * 2, false);
            if (!innerBitmap.isRecycled()) {
                innerBitmap.recycle();
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap innerBitmap = BitmapFactory.decodeFile(filePath, options);
            Bitmap containerBitmap = Bitmap.createBitmap(innerBitmap.getWidth(), innerBitmap.getHeight(), innerBitmap.getConfig());
            Canvas c = new Canvas(containerBitmap);
            c.drawColor(Color.WHITE);
            c.drawBitmap(innerBitmap, 0, 0, null);
            composedBitmap = Bitmap.createScaledBitmap(containerBitmap, innerBitmap.getWidth() * 2, innerBitmap.getHeight() * 2, false);
            if (!innerBitmap.isRecycled()) {
                innerBitmap.recycle();
            }
        }

        // The same temp path is returned whether or not a tag was found.
        saveBitmap(tFolder, composedBitmap);
        return tFolder;
    }

    /**
     * Shares straight to the target held in ArticonActivity's static fields and records it as the
     * last share.
     */
    private void directShare(int position) {

        logShare(stickerFiles.get(position).getName(), ArticonActivity.directShareValue, ArticonActivity.directShareActiveName, true);
        File wFile = composeWatermarkedFile(stickerFiles.get(position).getPath());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.setType("image/*");
        Uri imageUri = FileUtils.getUriForFile(wFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        new StringBuilder("DIRECTSHARE ==").append(ArticonActivity.directShareValue).append(" ,DIRECTSHAREACTIVENAME ==").append(ArticonActivity.directShareActiveName);
        shareIntent.setComponent(new ComponentName(ArticonActivity.directShareValue, ArticonActivity.directShareActiveName));
        addRecentSticker(stickerFiles.get(position).getPath());
        prefsEditor.putString("sticker_lastestshare", ArticonActivity.directShareValue);
        prefsEditor.putString("sticker_lastestshare_activename", ArticonActivity.directShareActiveName);
        prefsEditor.commit();
        startActivity(shareIntent);

        // When ArticonActivity marks a direct share as pending, a broadcast carrying this
        // package's name goes to CloseAppBroadcastReceiver after the share starts.
        if (ArticonActivity.directSharePending) {
            Intent intent = new Intent(activity, CloseAppBroadcastReceiver.class);
            intent.setAction("mobi.quarador.music.standard.CLOSEAPP");
            intent.putExtra("packageName", activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * share is a label for menu shares. For direct shares it is a package name that gets replaced
     * by the matching target's label. activeName is read only when isDirect is true.
     */
    private void logShare(String articonName, String share, String activeName, boolean isDirect) {

        // Drops the extension, so abc_1_x.png is logged as abc_1_x.
        if (articonName.contains(".")) {
            articonName = articonName.substring(0, articonName.lastIndexOf("."));
        }
        if (isDirect) {
            String label = "";
            if (shareTargets == null) {
                shareTargets = ShareTargets.getShareTargets(activity);
            }
            // There is no early exit: if several targets match, the last one's label is used, and
            // with no match an empty label is logged.
            for (int i = 0, size = shareTargets.size(); i < size; i++) {
                if (shareTargets.get(i).packageName.equals(share) && shareTargets.get(i).activityName.equals(activeName)) {
                    label = shareTargets.get(i).label;
                }
            }
            share = label;
        }

        // Replaces '-', '=' and ',' with '_', so Foo-Bar,x is logged as Foo_Bar_x.
        share = share.replace("-", "_");
        share = share.replace("=", "_");
        share = share.replace(",", "_");

        // Two events are logged, the target and the sticker name, and then the tracker is flushed.
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("ShareTo", share);
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("ArticonName", articonName);
        AmplitudeTracker.getInstance();
        AmplitudeTracker.flush();
    }

    private void showStickerDialog(int position) {

        // The activity reference is taken in onCreate, and without it no dialog is built.
        if (activity == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.sticker_custom_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.detail_dialog_bg);
        }
        RelativeLayout layout = dialog.findViewById(R.id.sticker_layout);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // All sizes follow screenWidth: the frame is 65% of it, the image 75% of the frame and
        // each button 20% of the frame. For a 1080-pixel width, the frame is 702, the image 526
        // and each button 140 pixels square.
        layoutParams.width = (int) (0.65 * screenWidth);
        layoutParams.height = (int) (0.65 * screenWidth);
        layout.setLayoutParams(layoutParams);
        ImageView imageView = dialog.findViewById(R.id.sticker_imageview);
        loadImage(stickerFiles.get(position), imageView);

        LayoutUtil.setViewSize(imageView, (int) (0.65 * screenWidth * 0.75), (int) (0.65 * screenWidth * 0.75));
        ImageButton shareButton = dialog.findViewById(R.id.shareButton);
        LayoutUtil.setViewSize(shareButton, (int) (0.65 * screenWidth * 0.2), (int) (0.65 * screenWidth * 0.2));
        ImageButton lastestShareButton = dialog.findViewById(R.id.lastestshareButton);
        // The last-share button appears only after some share has stored a package name, and it
        // targets that stored package and activity.
        String lastestsharePkgName = prefs.getString("sticker_lastestshare", "");
        String lastestshareActiveName = prefs.getString("sticker_lastestshare_activename", "");
        if (!TextUtils.isEmpty(lastestsharePkgName)) {
            if (shareTargets == null) {
                shareTargets = ShareTargets.getShareTargets(activity);
            }

            lastestShareButton.setVisibility(View.VISIBLE);
            LayoutUtil.setViewSize(lastestShareButton, (int) (0.65 * screenWidth * 0.2), (int) (0.65 * screenWidth * 0.2));
            // Only a target matching both stored names gives the button its icon and click action.
            for (int i = 0, size = shareTargets.size(); i < size; i++) {
                if (shareTargets.get(i).packageName.equals(lastestsharePkgName) && shareTargets.get(i).activityName.equals(lastestshareActiveName)) {
                    lastestShareButton.setImageDrawable(shareTargets.get(i).icon);
                    lastestShareButton.setOnClickListener(v -> shareToActivity(dialog, position, lastestsharePkgName, lastestshareActiveName, v));
                }
            }
        }
        shareButton.setOnClickListener(v -> showShareMenu(dialog, position, v));
        dialog.show();
    }

    /**
     * Closes the dialog and shares to the stored last target. The stored last target is not
     * rewritten, since it is already this one.
     */
    private void shareToActivity(Dialog dialog, int position, String lastestsharePkgName, String lastestshareActiveName, View v) {

        dialog.dismiss();
        logShare(stickerFiles.get(position).getName(), lastestsharePkgName, lastestshareActiveName, true);
        File wFile = composeWatermarkedFile(stickerFiles.get(position).getPath());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.setType("image/*");
        Uri imageUri = FileUtils.getUriForFile(wFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setComponent(new ComponentName(lastestsharePkgName, lastestshareActiveName));
        addRecentSticker(stickerFiles.get(position).getPath());
        startActivity(shareIntent);
    }

    private void showShareMenu(Dialog dialog, int position, View v) {

        // The dialog closes before the bottom sheet opens, and the file is captured for the menu
        // callback.
        dialog.dismiss();
        File file = stickerFiles.get(position);

        if (shareTargets == null) {
            shareTargets = ShareTargets.getShareTargets(activity);
        }
        MenuSheetView menuSheetView = new MenuSheetView(activity, MenuSheetView.MenuType.GRID,
                SysApplication.getInstance().getString(R.string.share_via), item -> StickerFragment.this.shareStickerTo(file, item));

        // Items from R.menu.create are inflated first. Then one item per share target is added,
        // with its index as both id and order, so shareStickerTo can map the id back to
        // shareTargets.
        new SupportMenuInflater(menuSheetView.getContext()).inflate(R.menu.create, menuSheetView.getMenu());

        menuSheetView.updateMenu();
        int no = 0;
        for (ShareTarget shareTarget : shareTargets) {
            menuSheetView.getMenu().add(Menu.NONE, no, no, shareTarget.label).setIcon(shareTarget.icon);
            no++;
        }

        menuSheetView.updateMenu();
        bottomSheet.showWithSheetView(menuSheetView);
    }

    /**
     * Paths come from the default_articons string set in preferences. A missing or empty set
     * leaves the page empty.
     */
    private void loadDefaultStickers() {

        stickerFiles.clear();
        Set<String> stickerSets = prefs.getStringSet("default_articons", null);
        if (stickerSets != null && stickerSets.size() > 0) {
            List<String> stickerList = new ArrayList<>(stickerSets);
            // Sorting gives the grid a fixed alphabetical order, since a set has none.
            Collections.sort(stickerList);
            for (String filePath : stickerList) {
                File gifFile = new File(filePath);
                stickerFiles.add(gifFile);
            }
        }
    }

    /**
     * Tries the store app's market scheme first and falls back to the store's web page when no
     * activity handles it. It then dismisses the dialog.
     */
    private void goToMarket(String pkgName, DialogInterface dialog, int which) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Exception:" + e);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
        }
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
