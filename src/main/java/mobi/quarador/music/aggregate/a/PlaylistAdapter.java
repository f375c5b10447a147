/*
 * Backs an expandable playlist view. setData splits a flat list of playlist items into groups of
 * consecutive items that share a package name, and the group and child view methods render those
 * groups and their rows. The adapter keeps the caller's list itself, so a deletion through the
 * confirm dialog changes that list, rebuilds the groups and redraws. Selection toggles on rows and
 * on the first group's header flip each item's inMyMusic flag, mark the shared Playlist instance
 * as changed and refresh the view. A static sync dialog starts a manual server sync that deletes
 * the current package's local song and lyric files before refetching content.
 */
package mobi.quarador.music.aggregate.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import quarador.android.a878.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.aggregate.ServerContentManager;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ActionEvent;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The adapter used by expandable list view layout.
 */
public final class PlaylistAdapter extends BaseExpandableListAdapter {

    /**
     * Needed for strings, colors, inflation, dialogs and the application-wide drawable cache.
     */
    public Context context;
    /**
     * The same list object the caller passed in, not a copy, so removals made here are visible to
     * the caller too.
     */
    private List<PlaylistItem> items;

    /**
     * Key of the empty group placed first when no item title contains the artist name; its header
     * shows the artist name and hides the expand indicator.
     */
    private final String defaultGroupKey = "no_album_default";
    /**
     * Groups in display order; an entry's position in keySet is the group position used by
     * getChild and getChildrenCount.
     */
    private Map<String, List<PlaylistItem>> childrenByGroup;
    /**
     * Copy of childrenByGroup's keys in the same order, read by getGroup and getGroupView.
     */
    private List<String> groupKeys;

    private DisplayImageOptions imageOptions;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    /**
     * Set from outside; when true, the first group's progress bar shows even if no manual sync is
     * flagged.
     */
    public boolean syncing;

    public PlaylistAdapter(Context context, List<PlaylistItem> items) {
        // Thumbnails are cached on disk only, downsampled by powers of two and decoded as RGB_565
        // to save memory.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(false);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        optionsBuilder.considerExifParams(true);
        imageOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        this.context = context;
        // setData also creates the inflater, so if the list is null the inflater stays unset and
        // no views can be built until a later setData receives a non-null list.
        setData(items);
    }

    /**
     * Rebuilds the groups from scratch. A null list is ignored and keeps the previous grouping.
     * Any exception is logged and swallowed, leaving set only the fields assigned before it
     * occurred.
     */
    public void setData(List<PlaylistItem> items) {
        //Don't set if items are null
        if (items == null) {return;}
            //Log unexpected exceptions
            try {
            this.items = items;
            inflater = LayoutInflater.from(context);

            //Group consecutive items by package name; each group is keyed by the title of its last item
            String lastPackageName = "";
            // Example: titles a and b (package p), then c (package q), give the groups b -> [a, b]
            // and c -> [c]. If two runs end with the same title, the later list replaces the
            // earlier one but keeps the earlier one's position in the map.
            String lastAlbumName = "";
            List<PlaylistItem> childrenForGroup = new ArrayList<>();
            Map<String, List<PlaylistItem>> childrenByPackage = Collections.synchronizedMap(new LinkedHashMap<String, List<PlaylistItem>>());

            boolean containsCNStr = false;
            for (PlaylistItem item : items) {
                // The empty start value takes on the first item's package, so the first item never
                // closes a group.
                if (TextUtils.isEmpty(lastPackageName))
                    lastPackageName = item.packageName;
                if (!item.packageName.equals(lastPackageName)) {
                    // A package change closes the current run under the previous item's title
                    // before this item starts a new run.
                    childrenByPackage.put(lastAlbumName, childrenForGroup);
                    childrenForGroup = new ArrayList<>();
                    lastPackageName = item.packageName;
                }

                childrenForGroup.add(item);
                lastAlbumName = item.title;
                // A single title containing the artist name is enough to suppress the default
                // group.
                if(item.title.contains(context.getString(R.string.artistName)))
                    containsCNStr = true;
            }
            //Add the last group
            if (!items.isEmpty())
                childrenByPackage.put(lastAlbumName, childrenForGroup);

            //Put an empty default group first when no title contains the artist name, then all groups in order
            childrenByGroup = Collections.synchronizedMap(new LinkedHashMap<String, List<PlaylistItem>>());

            // With an empty list the loop adds nothing, so the result is the lone empty default
            // group.
            if(!containsCNStr){
                List<PlaylistItem> TempchildrenForGroup = new ArrayList<>();
                childrenByGroup.put(defaultGroupKey, TempchildrenForGroup);
            }
            childrenByGroup.putAll(childrenByPackage);

            //Now just load the keys; this will let us query on children for each group by group id
            groupKeys = new ArrayList<>();
            groupKeys.addAll(childrenByGroup.keySet());

        } catch (Exception e) {
            Log.e("ExpandableAdapter", "setData: Exception ", e);
        }
    }

    /**
     * Asks for confirmation, with the item's song text in the message; only the positive button
     * removes the item.
     */
    public void confirmDelete(final PlaylistItem playlistItem) {
        // Show confirmation dialog to delete item
        String message = String.format(
                context.getResources().getString(R.string.playlist_item_delete_message),
                playlistItem.song);

        new AlertDialog.Builder(context)
                .setTitle(R.string.playlist_item_delete_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> removeItem(playlistItem, dialog, which) )
                .setNegativeButton(android.R.string.no, null)
                .show();

    }

    private void removeItem(PlaylistItem playlistItem, DialogInterface dialog, int which) {
        // Removal matches the item by equals, and rebuilding through setData keeps the groups and
        // keys in step with the shortened list.
        items.remove(playlistItem);
        setData(items);

        // Marks the shared playlist instance as changed, then redraws the list.
        Playlist playlist = Playlist.peekInstance();
        playlist.changed = true;
        notifyDataSetChanged();
        playlist.getLastSongIndex();

    }

    /**
     * Maps the group position to a key through the map's key order, which matches groupKeys.
     * Returns null when there are no groups or when the group is empty, as the default group is.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (childrenByGroup.isEmpty()) {
            return null;
        }
        String key = (String) childrenByGroup.keySet().toArray()[groupPosition];
        List<PlaylistItem> children = childrenByGroup.get(key);
        if (children.isEmpty()) {
            return null;
        }
        return children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses a recycled row through its ChildViewHolder tag, or inflates a new row and tags it.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.playlist_child, parent, false);

            holder = new ChildViewHolder();
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.child_select);
            holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.child_select_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.child_icon);
            holder.title = (TextView) convertView.findViewById(R.id.child_title);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();

            // Clears the previous item's image so the old thumbnail does not linger in the reused
            // row.
            holder.icon.setImageResource(0);
        }

        // The cast assumes a non-null child; the list asks only for positions below
        // getChildrenCount.
        final PlaylistItem item = (PlaylistItem) getChild(groupPosition, childPosition);

        holder.selectIcon.setVisibility(View.VISIBLE);
        // A selected item gets the playing look and no toggle. Other items show a radio button
        // that reflects inMyMusic and toggles it on tap.
        if (item.selected) {
            holder.selectIcon.setBackgroundResource(R.drawable.cover_playlist_playing);
            // A recycled row must not keep the toggle of the item it showed before.
            holder.selectLayout.setOnClickListener(null);
            holder.title.setTextColor(context.getResources()
                    .getColor(R.color.color_playlist_child_title_playing_text));
            holder.title.setTypeface(SysApplication.typeface, Typeface.BOLD);
        } else {
            holder.selectIcon.setBackgroundResource(item.inMyMusic ? R.drawable.cover_playlist_radiobutton_select : R.drawable.cover_playlist_radiobutton);
            holder.selectLayout.setOnClickListener(
                    v-> toggleItemSelected(item,  v)
            );
            holder.title.setTextColor(context.getResources()
                    .getColor(R.color.color_playlist_child_title_text));
            holder.title.setTypeface(SysApplication.typeface, Typeface.NORMAL);

            // Items of content type 3 are shown in the playing color while that player reports it
            // is not ready.
            if ("3".equals(item.contentType)
                    && !SpotifyMusic.getSharedInstance().isPlayerReady()) {

                holder.title.setTextColor(context.getResources()
                        .getColor(R.color.color_playlist_child_title_playing_text));
            }
        }

        // Rows from another package hide the select button unless they are the selected item.
        if (!context.getPackageName().equals(item.packageName) && !item.selected) {
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }

        // display only song and artist information
        String song = "";
        String artist = "";

        // The text is split on a double space into song and artist. For example, "Song  Artist"
        // shows two lines at 11sp, while text with no double space stays on one line at 18sp.
        // Tokens after the second are dropped.
        String[] tokens = item.song.split("  ");

        int length = tokens.length;
        if (length > 0) {
            song = tokens[0];
            if (length > 1) {
                artist = tokens[1];
            }
        }

        if (length > 1) {
            holder.title.setSingleLine(false);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        } else {
            holder.title.setSingleLine(true);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        String newLine = TextUtils.isEmpty(artist) ? "" : "<br>" + artist;
        // The text is parsed as HTML so the <br> can break the line; any markup inside the song
        // text is interpreted as well.
        holder.title.setText(Html.fromHtml(song + newLine));


        // icon
        String imageUrl = item.songUri;
        // Video items (type 2) and URIs matched by Constants.isSpotifyTrack each get a fixed
        // bundled drawable; every other row hides the icon.
        boolean isVideo = "2".equals(item.contentType);
        boolean isSpotify = Constants.isSpotifyTrack(imageUrl);

        if (isVideo) {
            imageLoader.displayImage("drawable://2131231169", holder.icon, imageOptions);
            holder.icon.setVisibility(View.VISIBLE);

        } else if (isSpotify) {
            imageLoader.displayImage("drawable://2131231335", holder.icon, imageOptions);
            holder.icon.setVisibility(View.VISIBLE);

        } else {
            holder.icon.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Flips the item's My Music flag in place. The redraw then swaps its radio button image and
     * may change the first group's select button state.
     */
    private void toggleItemSelected(PlaylistItem item, View view) {
        boolean inMyMusic = !item.inMyMusic;
        item.inMyMusic = inMyMusic;

        Playlist playlist = Playlist.peekInstance();
        playlist.changed = true;
        notifyDataSetChanged();
    }

    /**
     * Returns zero before any successful setData; otherwise returns the size of the list stored
     * under the key at that position.
     */
    @Override
    public int getChildrenCount(int gPosition) {
        if (childrenByGroup == null || childrenByGroup.isEmpty()) {
            return 0;
        }
        String key = (String) childrenByGroup.keySet().toArray()[gPosition];

        return childrenByGroup.get(key).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupKeys.get(groupPosition);
    }

    /**
     * groupKeys stays null until setData succeeds, so until then no groups are reported.
     */
    @Override
    public int getGroupCount() {
        if (groupKeys == null) {
            return 0;
        }
        return groupKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds a fresh header view on every call rather than reusing convertView. The label, icon,
     * progress bar, indicator and select button are all derived from the key and the group's
     * children.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String key = groupKeys.get(groupPosition);

        //Keys starting with "Type_" are shown as My Music
        if (key.startsWith("Type_")) {
            key = "My Music";
        }

        boolean isAtLeastOneSelected = false;

        // use album name if it has
        boolean syncing = false;
        // Only the first group checks the manual sync flag. It also takes the album group name
        // from resources when that string is non-empty, overriding the key derived above.
        if (groupPosition == 0) {
            ServerContentManager serverContentManager = ServerContentManager.peekInstance();
            syncing = serverContentManager.isManualSync();

            String albumGroupName = context.getString(R.string.album_group_name);
            if (!TextUtils.isEmpty(albumGroupName))
                key = albumGroupName;
        }

        // Stops at the first child that is in My Music; the result seeds the state of the first
        // group's select button.
        int childrenCount = getChildrenCount(groupPosition);
        for (int i = 0; i < childrenCount; i++) {
            final PlaylistItem item = (PlaylistItem) getChild(groupPosition, i);
            if (item.inMyMusic) {
                isAtLeastOneSelected = true;
                break;
            }
        }

        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.playlist_group, null);

        final TextView groupTV = (TextView) layout.findViewById(R.id.group_tv);
        // The default group shows the artist name as its label.
        groupTV.setText(defaultGroupKey.equals(key) ? context.getString(R.string.artistName) : key);

        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.playlist_pb);
        // The spinner appears only on the first group, and only when the syncing field or the
        // manual sync flag is set.
        progressBar.setVisibility(groupPosition == 0 && (this.syncing || syncing) ? View.VISIBLE : View.GONE);

        //Load thumbnail icon from cached drawable
        ImageView groupImage = (ImageView) layout.findViewById(R.id.group_image);

        //Get thumbnail icon from cached drawable
        Map<String, Drawable> drawablecache = ((SysApplication) context.getApplicationContext()).drawableCache;
        // "My Music" is matched after the first group's rename, so the first group keeps its own
        // icon unless the album group name is empty.
        if ("My Music".equals(key)) {
            groupTV.setText(R.string.playlist_mymusic);
            groupImage.setBackgroundResource(R.drawable.mymusic_icon);

        } else if (drawablecache != null) {
            // Icons come from the application's drawable cache, keyed by label; the default group
            // falls back to the artist name's entry.
            if (drawablecache.get(key) != null)
                groupImage.setImageDrawable(drawablecache.get(key));
            else if(defaultGroupKey.equals(key))
                groupImage.setImageDrawable(drawablecache.get(context.getString(R.string.artistName)));

            //The first group always shows the artist's drawable
            if(groupPosition == 0) {
                groupImage.setImageDrawable(drawablecache.get(context.getString(R.string.artistName)));
            }
        }


        // Assumes the adapter serves an ExpandableListView; the lambdas below capture it to expand
        // and collapse this group.
        final ExpandableListView listView = (ExpandableListView) parent;

        final ImageView indicatorButton = (ImageView) layout.findViewById(R.id.group_indicator_button);
        final LinearLayout indicatorButtonLayout = (LinearLayout) layout.findViewById(R.id.group_indicator_button_layout);

        //Hide indicator button on the default group
        if(defaultGroupKey.equals(key)) {
            indicatorButtonLayout.setVisibility(View.GONE);
        }else {
            indicatorButtonLayout.setVisibility(View.VISIBLE);

            indicatorButtonLayout.setOnClickListener(
                    v->onIndicatorClick(listView,  groupPosition, v)
            );

            // The indicator image reflects the expanded state when this header was built; the next
            // redraw updates it.
            indicatorButton.setBackgroundResource(isExpanded ? R.drawable.cover_playlist_close : R.drawable.cover_playlist_expand);
            indicatorButton.setOnClickListener(
                    v->onExpandButtonClick(listView, groupPosition,  v)
            );
        }

        final ImageButton groupButton = (ImageButton) layout.findViewById(R.id.group_select);
        final LinearLayout groupButtonLayout = (LinearLayout) layout.findViewById(R.id.group_select_layout);

        // Only the first group offers a select-all button, and tapping either the button or its
        // surrounding layout toggles the group.
        if (groupPosition == 0) {
            groupButton.setVisibility(View.VISIBLE);
            groupButton.setSelected(isAtLeastOneSelected);
            groupButton.setBackgroundResource(isAtLeastOneSelected ? R.drawable.cover_playlist_radiobutton_select : R.drawable.cover_playlist_radiobutton);
            groupButton.setOnClickListener(
                    v-> onGroupSelectClick(groupButton, groupPosition,  v)
            );
            groupButtonLayout.setOnClickListener(
                    v-> onGroupSelectLayoutClick(groupButton, groupPosition, v)
            );

        } else {
            groupButton.setVisibility(View.INVISIBLE);
        }

        // Tapping the label toggles expansion, the same as tapping the indicator.
        groupTV.setOnClickListener(
                v->onGroupHeaderClick(listView, groupPosition,  v)
        );

        return layout;
    }

    /*
     * Indicator layout click event
     */
    private void onIndicatorClick(ExpandableListView listView, int groupPosition, View v) {
        toggleGroup(listView, groupPosition);
    }

    /*
     * Indicator button click event
     */
    private void onExpandButtonClick(ExpandableListView listView, int groupPosition, View v) {
        toggleGroup(listView, groupPosition);
    }

    /*
     * Group select button click event
     */
    private void onGroupSelectClick(ImageButton groupButton, int groupPosition, View v) {
        toggleGroupSelection(groupButton, groupPosition);
    }

    private void onGroupSelectLayoutClick(ImageButton groupButton, int groupPosition, View view) {
        toggleGroupSelection(groupButton, groupPosition);
    }

    /*
     * The group header (text view) click event
     */
    private static void onGroupHeaderClick(ExpandableListView listView, int groupPosition, View v) {
        if (listView.isGroupExpanded(groupPosition)) {
            listView.collapseGroup(groupPosition);
            return;
        }

        listView.expandGroup(groupPosition);
    }

    /**
     * Expands a collapsed group and collapses an expanded one.
     */
    private static void toggleGroup(ExpandableListView listView, int groupPosition) {
        if (listView.isGroupExpanded(groupPosition)) {
            listView.collapseGroup(groupPosition);
            return;
        }

        listView.expandGroup(groupPosition);
    }

    /**
     * Flips the button, then sets every child's inMyMusic to the new state. For example, in a
     * group of three children where one is already in My Music, the button starts selected, so a
     * tap clears all three.
     */
    private void toggleGroupSelection(ImageButton groupButton, int groupPosition) {
        groupButton.setSelected(!groupButton.isSelected());

        boolean inMyMusic = groupButton.isSelected();

        int childrenCount = getChildrenCount(groupPosition);
        for (int i = 0; i < childrenCount; i++) {
            final PlaylistItem item = getChild(groupPosition, i) == null ? null : (PlaylistItem) getChild(groupPosition, i);
            if (item == null) {continue;}
            item.inMyMusic = inMyMusic;
        }

        // Marks the shared playlist as changed and redraws, which recomputes the button's state
        // from the children.
        Playlist playlist = Playlist.peekInstance();
        playlist.changed = true;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shows the sync prompt unless a manual sync is already running; tapping its sync region
     * dismisses the prompt and runs syncNow.
     */
    public static void showSyncDialog(Context context) {
        ServerContentManager serverContentManager = ServerContentManager.peekInstance();
        if (serverContentManager.isManualSync())
            return;

        //Alert Dialog
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
        LayoutInflater inflater_dialog = LayoutInflater.from(context);
        View dialogView = inflater_dialog.inflate(R.layout.playlist_sync_dialog, null);
        dialog_builder.setView(dialogView);

        ImageView syncImgv = (ImageView) dialogView.findViewById(R.id.sync_icon);
        // Tints the dialog's icon by multiplying it with the dialog button color.
        syncImgv.getDrawable().setColorFilter(context.getResources().getColor(R.color.alert_dialog_button), PorterDuff.Mode.MULTIPLY);

        final AlertDialog alertDialog = dialog_builder.create();
        alertDialog.show();
        LinearLayout syncLayout = (LinearLayout) dialogView.findViewById(R.id.sync_now_region);
        syncLayout.setOnClickListener(
                v-> syncNow(alertDialog, v));
    }

    /**
     * Opens the playlist drawer and scrolls the main list to the top, then syncs only if the
     * device is online.
     */
    private static void syncNow(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();

        //Open the playlist drawer and scroll back to the top
        EventBus.getDefault().post(new ActionEvent(EventType.playlistDrawerOpen));
        // Requires AggregateManager.instance and its listView to be set.
        AggregateManager.instance.listView.smoothScrollToPosition(0);

        ServerContentManager serverContentManager = ServerContentManager.peekInstance();
        // When offline, only an error toast is shown; nothing is deleted or fetched.
        if (!SysApplication.getInstance().isNetworkConnected()) {
            ToastUtil.makeToast(serverContentManager.context, R.string.err_no_internet, Toast.LENGTH_LONG).show();
        }else {
            ServerContentManager.showSyncDot();

            // While this flag stays set, showSyncDialog returns early and the first group shows
            // its spinner.
            serverContentManager.setManualSync(true);

            Playlist playlist = Playlist.peekInstance();
            // For items of the playlist's own package, the paths stored in updateTime and
            // description are deleted as the song file and the lyric file.
            List<PlaylistItem> playlistItems = playlist.playlistItems;
            for (PlaylistItem item : playlistItems) {
                if (playlist.packageName.equals(item.packageName)) {
                    String filePath = item.updateTime;
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        boolean delete = file.delete();
                        StringBuilder sb = new StringBuilder();
                        sb.append("removePackageRealSongs - song - deleted: ");
                        sb.append(delete);
                        sb.append(", filePath: ");
                        sb.append(filePath);
                    }

                    // If the song has a lyric file, delete it.
                    String lyricFilePath = item.description;
                    if (!TextUtils.isEmpty(lyricFilePath)) {
                        File file_lyric = new File(lyricFilePath);
                        boolean delete_lyric = file_lyric.delete();

                        StringBuilder sb = new StringBuilder();
                        sb.append("removePackageRealSongs - lyric - deleted: ");
                        sb.append(delete_lyric);
                        sb.append(", lyricPath: ");
                        sb.append(lyricFilePath);
                    }
                }
            }
            // Refetches server content after the local files have been removed.
            serverContentManager.fetchServerContent(true);

        }
        // The sync property, the event and the flush are recorded whether or not the device was
        // online.
        AmplitudeTracker.getInstance();
        AmplitudeTracker.setUserProperty("sync_now", "1");
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("MUSIC_PLAYLIST_SYNC", "1");
        AmplitudeTracker.getInstance();
        AmplitudeTracker.flush();

    }
}
