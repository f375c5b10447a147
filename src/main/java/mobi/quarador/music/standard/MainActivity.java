/*
 * Hosts the app's main screen: a pager of content pages under a header, a footer player with a
 * sliding playlist drawer, floating buttons and a camera layer that slides in over the content.
 * initActivity runs from onCreate, or from onNewIntent when it has not yet finished, and starts
 * the shared player, video, Spotify, billing and ad helpers before setupViews builds the views and
 * pages. The first focused onWindowFocusChanged after each init then picks the start page, handles
 * the launch intent and starts the music service. Static page positions and the fragments list are
 * filled by updateFragmentPositions and read by the back key, deep link, notification and
 * event-bus handlers, which move pages through scrollToPage. onDestroy unregisters events and
 * receivers and clears static view references.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amplitude.api.Amplitude;
import com.facebook.AccessToken;
import com.flurgle.camerakit.CameraView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdListener;
import com.torrobex.sdk.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.Spotify;
import com.evtelin.Property;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import io.swagger.client.membership.model.MemberAppProfilePreference;
import java.util.List;
import java.util.Map;

import quarador.android.a878.R;
import me.leolin.shortcutbadger.ShortcutBadger;

import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PlaylistCallback;
import mobi.quarador.music.aggregate.ServerContentManager;
import mobi.quarador.music.aggregate.a.PlaylistAdapter;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.AuthUtility;
import mobi.quarador.music.api.CentralizeLoginActivity;
import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ActionEvent;
import mobi.quarador.music.standard.event.BooleanEvent;
import mobi.quarador.music.standard.event.CountEvent;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.FanFeedEvent;
import mobi.quarador.music.standard.event.LoadingEvent;
import mobi.quarador.music.standard.event.PlaceholderEvent;
import mobi.quarador.music.standard.event.ResetEvent;
import mobi.quarador.music.standard.event.ResultFlagEvent;
import mobi.quarador.music.standard.event.SpotifyEvent;
import mobi.quarador.music.standard.event.StringMapEvent;
import mobi.quarador.music.standard.event.TypedEvent;
import mobi.quarador.music.standard.event.VisibleEvent;
import mobi.quarador.music.standard.eventQueue.EventFlushTimer;
import mobi.quarador.music.standard.eventQueue.EventQueue;
import mobi.quarador.music.standard.mainView.ActionFragment;
import mobi.quarador.music.standard.mainView.ImageFragment;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.mainView.PlayPanelLayout;
import mobi.quarador.music.standard.mainView.SeekBarLayout;
import mobi.quarador.music.standard.mainView.SocialMediaFragment;
import mobi.quarador.music.standard.mainView.WebPageFragment;
import mobi.quarador.music.standard.prefs.MyMusicPrefs;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import mobi.quarador.music.standard.util.BillingCallback;
import mobi.quarador.music.standard.util.BillingManager;
import mobi.quarador.music.standard.model.ProductItem;
import mobi.quarador.music.standard.util.ColorTintUtil;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.MainPageContentUtil;
import mobi.quarador.music.standard.util.MultiDirectionSlidingDrawer;
import mobi.quarador.music.standard.util.MusicExoPlayer;
import mobi.quarador.music.standard.util.MusicNotificationManager;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.ads.AdConfigUtil;
import mobi.quarador.music.standard.util.ads.AdManager;
import mobi.quarador.music.standard.util.amplitude.events.BroadcastEvent;
import mobi.quarador.music.standard.util.amplitude.events.EmojiWidgetEvent;
import mobi.quarador.music.standard.util.amplitude.events.SpotifyBoxShownEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.audio.AudioReceiver;
import mobi.quarador.music.standard.util.audio.AudioUtils;
import mobi.quarador.music.standard.util.deeplink.DeepLinkBean;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import mobi.quarador.music.standard.util.extendobject.QuickViewPager;
import mobi.quarador.music.standard.util.extendobject.ScrollAwareFABBehavior;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.frequency.FreqUtil;
import mobi.quarador.music.standard.util.livestream.LiveStreamUtil;
import mobi.quarador.music.standard.util.sticker.StickerManager;
import mobi.quarador.music.standard.util.reminder.LaterClickListener;
import mobi.quarador.music.standard.util.reminder.ReminderUtil;
import mobi.quarador.music.standard.util.reminder.UpdateClickListener;
import mobi.quarador.music.standard.util.spotify.BoostCancelListener;
import mobi.quarador.music.standard.util.spotify.BoostDropClickListener;
import mobi.quarador.music.standard.util.spotify.BoostLaterClickListener;
import mobi.quarador.music.standard.util.spotify.BoostSignInClickListener;
import mobi.quarador.music.standard.util.spotify.LoginDialogHolder;
import mobi.quarador.music.standard.util.utility.AppBarLayoutUtil;
import mobi.quarador.music.standard.video.EMVideoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The two PlaylistCallback methods receive a request code and a list of permission names from
 * PermissionHelper; for codes 501 to 503 both pass them on to the camera page.
 */
public class MainActivity
        extends DrawerBaseActivity
        implements PlaylistCallback
{
    protected static final String logTag = "MainActivity";

    /**
     * Header bar. Its measured height becomes the playlist drawer's top offset in
     * updatePlaylistOffset, and updatePromotion rewrites its constraints for the promotion image.
     */
    @BindView(R.id.header_layout)
    ConstraintLayout vHeader;

    /**
     * Shows the star count delivered by the credit LiveData observed in onCreate; setupViews sizes
     * its text from the screen width.
     */
    @BindView(R.id.tvHeaderStars)
    TextView tvHeaderStars;

    /**
     * Spacer sized to the status bar height at the end of initActivity, because onCreate lets the
     * layout draw fullscreen behind the status bar.
     */
    @BindView(R.id.main_status_view)
    View viewStatus;

    /**
     * Shifted sideways together with the app bar and cover background when the camera layer is
     * shown.
     */
    @BindView(R.id.tabs)
    View tabs;

    /**
     * Menu button; it shares the navigation drawer toggle with the header's left area in onClick.
     */
    @BindView(R.id.backpress_image_btn)
    Button btMenu;

    @BindView(R.id.emoji)
    ImageView ivEmoji;

    /**
     * Subscription badge. setBadgeVisibility gives it priority over ivEmoji, hiding the emoji
     * whenever this badge is visible.
     */
    @BindView(R.id.superfan)
    ImageView ivSuperFanBadge;

    /**
     * Emoji visibility last asked for through setBadgeVisibility, kept so the emoji can come back
     * once the badge is hidden again.
     */
    private boolean emojiVisible;

    /**
     * Shown only while a promotion is active; tapping it opens the star history with the campaign
     * id logged.
     */
    @BindView(R.id.ivPromotion)
    ImageView ivPromotion;

    /**
     * Footer player panel; setupFooter binds its buttons and routes its playlist button to
     * onPlaylistButtonClick.
     */
    @BindView(R.id.footer_layout_first)
    PlayPanelLayout vFooterPlayer;

    /**
     * Sliding playlist drawer. Its opened flag is checked before toggle wherever the code means
     * only to open it, since toggle would close an open drawer.
     */
    @BindView(R.id.slidingdraw)
    MultiDirectionSlidingDrawer playlistDrawer;

    /**
     * Drawer handle. Code clicks it to open or close the drawer exactly as a user tap would.
     */
    @BindView(R.id.handle)
    ImageView ivPlaylistHandle;

    /**
     * Expandable playlist list; scrollToMyMusic inspects the first child of group 1.
     */
    @BindView(R.id.content)
    ExpandableListView lvPlaylist;

    /**
     * Pager index of each page kind, or -1 when there is no such page. updateFragmentPositions
     * sets them from each fragment's position argument, and every page move checks them before
     * using them.
     */
    public static int socialPosition;
    public static int actionPosition;
    public static int notzzPosition;
    public static int imagePosition;
    public static int fanFeedPosition;
    /**
     * Set to true when a native ad finishes loading.
     */
    public static boolean sharedFlag = false;
    /**
     * Last loaded native ad; onDestroy destroys it.
     */
    public static NativeAd nativeAd;

    /**
     * Main pager, null until loadSharedPreferences builds it; getCurrentPosition and scrollToPage
     * check for that.
     */
    QuickViewPager viewPager;
    /**
     * Tabs linked to the pager; hidden when there is only one page.
     */
    TabLayout tabLayout;
    /**
     * Page fragments in pager order, built by MainPageContentUtil.createFragments and replaced by
     * rebuildPagesIfRoleChanged when the artist state changes.
     */
    public static List<Fragment> fragments;

    /**
     * Matched case-insensitively against each fragment's "name" argument to find namedPosition.
     * The ResultFlagEvent handler compares it to "SocialMedia" case-sensitively.
     */
    public static String currentPageName = "";

    /**
     * When this is 0, rebuilding the pages for an artist shows the status bar and posts a camera
     * stop event.
     */
    public static int pendingState = 0;

    public static int lastPosition = -1;

    /**
     * False until initActivity reaches its end. onDestroy, onPause, onResume, onStart, onStop and
     * releaseServices return early while it is false, so they never touch views or helpers that
     * were not set up.
     */
    private boolean initialized;

    /**
     * Main-thread handler for fab image updates and the delayed camera stop; onDestroy nulls it,
     * after which resetFabImage does nothing.
     */
    private Handler handler;

    /**
     * Floating buttons: the feed button toggles playback or opens upload, the live button opens
     * live streaming, the store button opens the configured store URL.
     */
    FloatingActionButton feedFab;
    FloatingActionButton liveFab;
    FloatingActionButton storeFab;
    AppBarLayout appBarLayout;

    /**
     * Non-null only while shown: showLoadingDialog creates it once and hideLoadingDialog dismisses
     * and clears it.
     */
    private ProgressDialog loadingDialog;

    /**
     * Current screen, set in initActivity and cleared in onDestroy, returned by getInstance.
     */
    private static MainActivity instance;
    /**
     * Default page: the notzz page when present, otherwise the image page, or -1 when neither
     * exists.
     */
    private static int mainShowPosition;

    /**
     * Artist state the current pages were built for; rebuildPagesIfRoleChanged compares the live
     * state against it.
     */
    private boolean lastNotzzState;

    /**
     * Set by releaseServices so that it runs at most once; onNewIntent sets the views up again and
     * clears it.
     */
    private boolean destroyed;

    /**
     * Set by initActivity and cleared by the first focused onWindowFocusChanged, so the first-run
     * work there happens once per init.
     */
    private boolean createInited;

    /**
     * Only set to false in this class, so preparePlaying is called on every focus pass and new
     * intent that has no assigned song.
     */
    private boolean playlistReady;

    /**
     * Copy of the application's assigned song taken on focus and new intent; when non-null that
     * song starts playing.
     */
    private String assignedSongName;

    /**
     * Created and registered in the first focused onWindowFocusChanged; onDestroy unregisters it
     * only when it exists.
     */
    private AudioReceiver headsetReceiver;

    /**
     * cameraShown guards showCamera and hideCamera. suppressPageChange is set after programmatic
     * pager moves at build and rebuild time. pendingSocialPage makes the back key and the next
     * focus return to the social page. tutorialPending is true while the tutorial preference is
     * being fetched.
     */
    boolean cameraShown, suppressPageChange, pendingSocialPage, tutorialPending;
    /**
     * Position of the page named by currentPageName, 0 when no page matches;
     * rebuildPagesIfRoleChanged moves the new pager to it.
     */
    private int namedPosition;
    /**
     * Camera layer views: showCamera slides the main cover right by one screen width and reveals
     * cameraLayout, and the camera page receives cameraView and cameraLayout in
     * setupCameraFragment.
     */
    private View mainCoverBackground;
    RelativeLayout mainCoverLayout;
    View cameraLayout;
    private CameraView cameraView;

    /**
     * Exists only from loadItems until a purchase or a billing error, both of which call
     * releaseBilling.
     */
    BillingManager billingManager;

    /**
     * Activity to start once both storage permissions are held; checkWriteExternalStorageContain
     * starts it.
     */
    private Intent pendingIntent;

    private MainPagerAdapter pagerAdapter;

    /**
     * Last header height handed to the drawer, so the layout listener only writes when the height
     * really changes.
     */
    private int headerHeight;

    /**
     * Tracks the drawer through its open and close callbacks; onPause closes the drawer when this
     * is true.
     */
    boolean playlistOpen = false;

    /**
     * Guards the window flag swaps in showStatusBar and hideStatusBar so repeated calls do
     * nothing.
     */
    boolean statusBarVisible = true;

    /**
     * Drops the billing manager once it reports finished; releaseBilling also nulls the field.
     * Only entitlement results and errors change state. The other events only build a message
     * string.
     */
    private BillingCallback billingListener = new BillingCallback()
    {
        @Override
        public void onPurchasesLoaded(List<ProductItem> list)
        {
            new StringBuilder("[MainActivity] billingUpdatesListener - onGetListFinished - list: ").append(list);
        }

        @Override
        public void onReady()
        {
        }

        @Override
        public void onDisconnected()
        {
        }

        @Override
        public void onPurchased(ProductItem productItem)
        {
            new StringBuilder("[MainActivity] billingUpdatesListener - onSubscriptionGetListFinished - sku: ").append(productItem.sku);
            // The entitlement product is stored on the application before the billing manager is
            // dropped, so later screens can see it.
            SysApplication.getInstance().mediaItem = productItem;
            releaseBilling();
        }

        @Override
        public void onResult(boolean b, String s)
        {
            new StringBuilder("[MainActivity] billingUpdatesListener - onPurchaseFinished - isTest: ").append(b).append(", sku: ").append(s);
        }

        @Override
        public void onPurchaseConsumed(ProductItem productItem)
        {
        }

        @Override
        public void onError(BillingManager.Reason reason, String s)
        {
            // Every reason, including the two subscription failures, ends the billing manager, so
            // the activity continues the same way after any billing error.
            releaseBilling();
        }
    };

    /**
     * Handles two broadcasts registered in setupViews. A close request carries the sending
     * package; a screen whose package differs finishes, so among the screens listening for this
     * action only those in the sender's package stay. A lyrics change redraws the image page with
     * the playing song's photo and lyrics.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            if ("mobi.quarador.music.standard.CLOSEACTIVE".equals(intent.getAction())
                    && intent.hasExtra("mobi.quarador.music.standard.CLOSEACTIVE"))
            {
                String triggerPackageName = intent.getStringExtra("mobi.quarador.music.standard.CLOSEACTIVE");
                // setupViews sends this broadcast with this app's own package, so that broadcast
                // leaves this screen open.
                if (!triggerPackageName.equals(getPackageName()))
                {
                    finish();
                }
            }
            else if ((getPackageName() + ".LYRICSCHANGE").equals(intent.getAction()))
            {
                // The status bar is shown again before lyrics are drawn; nothing else happens
                // unless the image page exists and has lyrics text.
                showStatusBar();
                Fragment fragment = getFragment(imagePosition);
                if (fragment instanceof ImageFragment)
                {
                    ImageFragment imageFragment = (ImageFragment) fragment;
                    if (imageFragment.lyricsText != null)
                    {
                        String playingSongPhoto = Playlist.peekInstance().getPlayImage();
                        if (!TextUtils.isEmpty(playingSongPhoto))
                        {
                            imageFragment.imageView.setImageURI(Uri.parse(playingSongPhoto));
                        }
                        imageFragment.showLyrics();
                        // Once the scroll has passed 78% of index it snaps to index. With index
                        // 1000, a scrollY of 800 is past 780 and jumps to 1000, while 700 stays
                        // where it is.
                        if (imageFragment.scrollView.getScrollY() > (int) (0.78 * imageFragment.index))
                        {
                            imageFragment.scrollView.scrollTo(0, imageFragment.index);
                        }
                    }
                }
            }
        }
    };

    /**
     * Local broadcast registered in onResume and unregistered in onPause. It clears playDisabled
     * and lets updateFeedFab show the feed button again.
     */
    private BroadcastReceiver notifyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (SysApplication.getInstance().playDisabled)
            {
                SysApplication.getInstance().playDisabled = false;
                updateFeedFab(true, true);
            }
        }
    };

    /**
     * Kept as a single instance so removeCallbacks can cancel a pending stop when the camera is
     * switched back on.
     */
    final Runnable cameraStopTask = this::stopCamera;

    /**
     * On a low memory warning the application is asked to force a garbage collection.
     */
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        SysApplication.getInstance();
        SysApplication.forceGc();
    }

    /**
     * Registers for bus events and observes the stars and playing LiveData before initActivity.
     * LiveData only delivers once the screen is started, so setHeaderStars and setPlayImage first
     * run after initActivity has bound the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance();

        initialized = false;

        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        SysApplication.getInstance().creditViewModel.starsLiveData.observe(this, this::setHeaderStars);
        SysApplication.getInstance().playMusicViewModel.playingLiveData.observe(this, this::setPlayImage);

        initActivity();

        SysApplication.getInstance();
        // Lets the layout extend under the status bar; viewStatus reserves that height at the top.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Returns the current Firebase instance token, which can be null before one has been issued.
     */
    public static String getInstanceToken()
    {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * The footer play button shows pause while playing and play otherwise; the feed button image
     * is refreshed for the current artist state at the same time.
     */
    private void setPlayImage(Boolean isPlaying)
    {
        PlayPanelLayout.playButton.setImageResource(isPlaying ? R.drawable.cover_pause : R.drawable.cover_play);
        resetFabImage(SysApplication.getInstance().isArtist());
    }

    /**
     * Loads local music when both storage permissions are held, otherwise requests them with code
     * 102; the annotation ties this method to that code for PermissionHelper.
     */
    @PermissionRequest(requestCode = 102)
    public void askWriteExternalStorage()
    {
        String[] permissions =
                {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
        if (PermissionHelper.hasPermissions(this, permissions))
        {
            Playlist.getInstance().loadLocalMusic();
        }
        else
        {
            PermissionHelper.requestPermissions(this, 102, permissions);
        }
    }

    /**
     * PermissionHelper receives the results together with this screen, which also serves as the
     * PlaylistCallback for grants and denials.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The order is required: the layout is inflated before any view lookup, shared helpers are
     * started before setupViews builds the pages, and initialized is set only near the end so
     * lifecycle callbacks arriving earlier stay no-ops.
     */
    private void initActivity()
    {
        SysApplication.getInstance();
        instance = this;
        handler = new Handler();

        SysApplication.getInstance();
        getLayoutInflater().inflate(R.layout.fragmentactivity_main_new, contentFrame);

        SysApplication.getInstance();
        destroyed = false;

        ServerContentManager.getInstance().initialize();

        // The player is created and attached only on first use; a later init reuses the existing
        // instance and only reinitializes its controls.
        if (MusicExoPlayer.instance == null)
        {
            MusicExoPlayer.getInstance().attach(getApplicationContext());
        }
        MusicExoPlayer.instance.initControls();

        EventQueue.instance.applyConfig();

        EMVideoManager.getInstance().setContext(getApplicationContext());
        EMVideoManager.getInstance().startTimer();

        EventFlushTimer.getInstance().startTimer();

        if (SpotifyMusic.getInstance() == null)
        {
            SpotifyMusic.getInstance();
        }
        SpotifyMusic.getInstance().initialize(this);

        // Only a logged-in user gets a billing manager at start; the listener releases it after a
        // purchase or an error.
        if (SysApplication.loggedIn)
        {
            billingManager = new BillingManager(this, billingListener);
            billingManager.loadItems(false);
        }

        cameraView = findViewById(R.id.cameraView);
        mainCoverBackground = findViewById(R.id.main_cover_layout_bg);
        mainCoverLayout = findViewById(R.id.main_cover_layout);
        cameraLayout = findViewById(R.id.cameraLayout);
        setupViews();

        playlistReady = false;
        createInited = true;

        ChannelSync.syncChannels(SysApplication.userId);

        // Registers the device with the server when ApiCenter holds no registration yet.
        if (!ApiCenter.getInstance().isRegistered())
        {
            SysApplication.getInstance().registerDevice();
        }

        ((SysApplication) getApplication()).startPreLaunchService();

        // A launch with the ARTICON action opens that screen straight away and forwards its
        // directShare extra; the requesting app's package and activity are kept in the prefs that
        // ArticonActivity reads.
        if (getIntent().getAction() != null && getIntent().getAction()
                .equals("mobi.quarador.music.standard.STARTARTICONPAGE"))
        {
            ArticonActivity.directSharePending = true;
            sharedPreferencesEditor.putString("directShare", getIntent().getStringExtra("directShare"))
                    .putString("directShareActiveName", getIntent().getStringExtra("directShareActiveName")).apply();

            startActivity(
                    new Intent(MainActivity.this, ArticonActivity.class).putExtra("directShare",
                            getIntent().getStringExtra("directShare")));
        }

        // Ad configuration is loaded before the feed placement is preloaded.
        AdConfigUtil.getInstance().load();

        AdManager.getInstance().preload(this, "feed");

        initialized = true;
        SysApplication.getInstance();
        // Sizes the spacer to the status bar height so the header sits just below the status bar
        // in the fullscreen layout.
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        params.height = getStatusBarHeight();
        viewStatus.setLayoutParams(params);
    }

    /**
     * Acts only on the notification action. gcmFunction playlist moves to the image page and opens
     * the drawer; notzz marks the feed for reload and moves to that page when it exists. A missing
     * extra or another value does nothing beyond logging the Notification event.
     */
    private void handleGcmIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        if (intent.getAction() == null)
        {
            return;
        }
        if (intent.getAction().equals("mobi.quarador.music.standard.GCMFORNOTIFICATION"))
        {
            SysApplication.getInstance().analyticsClient.logEvent("Notification");

            if (intent.hasExtra("gcmFunction"))
            {
                String gcmFunction = intent.getStringExtra("gcmFunction");
                new StringBuilder("doGCMAction - gcmFunction ").append(String.valueOf(gcmFunction));
                switch (gcmFunction)
                {
                    case "playlist":
                    {
                        scrollToPage(imagePosition);
                        // Posted so the drawer opens after the page move queued just before it has
                        // run.
                        playlistDrawer.post(this::openPlaylistDrawer);
                        break;
                    }
                    case "notzz":
                    {
                        AmplitudeTracker.getInstance();
                        AmplitudeTracker.logEvent("Feed_Post", "Open_App");
                        if (notzzPosition != -1)
                        {
                            NotzzFragment.needsReload = true;
                            scrollToPage(notzzPosition);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Toggles only a closed drawer, so this can only open it.
     */
    private void openPlaylistDrawer()
    {
        if (!playlistDrawer.opened)
        {
            playlistDrawer.toggle();
        }
    }

    /**
     * Besides restoring prefs, this builds the whole pager. It first replaces the
     * ImageTextSharingPref preferences with a map stored in a file in the app files folder; a
     * missing or unreadable file is only logged and the old values stay. Then it creates pages,
     * tabs and fabs, attaches the drawer offset listener, finds page positions and selects the
     * start page.
     */
    private void loadSharedPreferences()
    {
        SysApplication.getInstance();
        String fileName = SysApplication.getInstance().getFilesDirPath() + File.separator + ".escapex" + File.separator + "ImageTextSharingPref";
        File file = new File(fileName);
        ObjectInputStream ois = null;
        try
        {
            ois = new ObjectInputStream(new FileInputStream(file));
            SharedPreferences.Editor editor = getSharedPreferences("ImageTextSharingPref", Context.MODE_PRIVATE)
                    .edit();
            // Cleared before copying, so keys absent from the file are dropped; commit runs only
            // after the whole map was read, so a failed read leaves the stored values untouched.
            editor.clear();
            Map<?, ?> entries = (Map<?, ?>) ois.readObject();
            for (Map.Entry<?, ?> entry : entries.entrySet())
            {
                Object v = entry.getValue();
                String key = (String) entry.getKey();

                // Only Boolean, Float, Integer, Long and String values are copied; values of any
                // other type, such as string sets, are skipped.
                if (v instanceof Boolean)
                    editor.putBoolean(key, ((Boolean) v).booleanValue());
                else if (v instanceof Float)
                    editor.putFloat(key, ((Float) v).floatValue());
                else if (v instanceof Integer)
                    editor.putInt(key, ((Integer) v).intValue());
                else if (v instanceof Long)
                    editor.putLong(key, ((Long) v).longValue());
                else if (v instanceof String)
                    editor.putString(key, ((String) v));
            }
            editor.commit();
        }
        catch (FileNotFoundException e)
        {
            Log.e(logTag, "loadSharedPreferencesFromFile - FileNotFoundException");
        }
        catch (IOException e)
        {
            Log.e(logTag, "loadSharedPreferencesFromFile - IOException");
        }
        catch (ClassNotFoundException e)
        {
            Log.e(logTag, "loadSharedPreferencesFromFile - ClassNotFoundException");
        }
        finally
        {
            if (ois != null)
            {
                try
                {
                    ois.close();
                }
                catch (IOException e)
                {
                    Log.e(logTag, "loadSharedPreferencesFromFile - IOException");
                }
            }
        }

        // lastNotzzState records the artist state these pages were built for, so a later role
        // change can be detected.
        fragments = MainPageContentUtil.createFragments(this);
        lastNotzzState = SysApplication.getInstance().isArtist();
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new MainPageChangeListener(this));
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // A single page needs no tabs; with more, the custom tab icons are applied after
        // setupWithViewPager has created the tabs.
        if (fragments.size() == 1)
        {
            tabLayout.setVisibility(View.GONE);
        }
        else
        {
            pagerAdapter.refreshTabIcons();
        }

        feedFab = findViewById(R.id.feed_fab);
        ColorTintUtil.tintFloatingButton(feedFab);
        if (SysApplication.getInstance().isArtist())
        {
            feedFab.setImageResource(R.drawable.notzz_nav_upload);
            ColorTintUtil.tintFloatingButton(feedFab);
        }
        // Visible only if a notzz page exists, and updateFeedFab also hides it unless that page is
        // the current one.
        updateFeedFab(notzzPosition >= 0, true);

        liveFab = findViewById(R.id.fab_live);
        ColorTintUtil.tintFloatingButton(liveFab);

        updateLiveFab(true);

        updateStoreFab();

        // Recomputes the drawer's top offset on every layout pass; updatePlaylistOffset only
        // writes when the header height changed.
        playlistDrawer.getViewTreeObserver().addOnGlobalLayoutListener(this::updatePlaylistOffset);

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        SysApplication.getInstance();
        updateFragmentPositions();

        appBarLayout = findViewById(R.id.appBarLayout);

        // With a camera page present, the pager starts on the notzz page and page changes are
        // suppressed from then on.
        for (Fragment fragment : fragments)
        {
            if (fragment instanceof FanFeedCameraFragment)
            {
                viewPager.setCurrentItem(notzzPosition);
                suppressPageChange = true;
                break;
            }
        }

        new StringBuilder("........MAINSHOWPOSITION = ").append(mainShowPosition).append(", POSITION_NOTZZ = ")
                .append(notzzPosition).append(", POSITION_IMAGE = ").append(imagePosition);
        // When the default page is the notzz page the footer player is hidden and the feed and
        // live buttons may show; on any other default page the footer shows and both buttons hide.
        if (mainShowPosition == notzzPosition)
        {
            findViewById(R.id.footer_layout).setVisibility(View.GONE);
            updateFeedFab(true, true);
            updateLiveFab(true);
        }
        else
        {
            findViewById(R.id.footer_layout).setVisibility(View.VISIBLE);
            updateFeedFab(false, true);
            updateLiveFab(false);
        }
    }

    /**
     * Resets every position to -1 and namedPosition to 0, then reads each fragment's position and
     * name arguments. With an image page at 0 and a notzz page at 1, imagePosition is 0,
     * notzzPosition 1, the rest -1, and mainShowPosition becomes 1. A null list leaves the old
     * positions but still recomputes mainShowPosition.
     */
    private void updateFragmentPositions()
    {
        if (fragments != null)
        {
            imagePosition = -1;
            notzzPosition = -1;
            socialPosition = -1;
            actionPosition = -1;
            fanFeedPosition = -1;
            namedPosition = 0;
            for (Fragment f : fragments)
            {
                if (f instanceof ImageFragment)
                {
                    imagePosition = f.getArguments().getInt("position");
                }
                else if (f instanceof NotzzFragment)
                {
                    notzzPosition = f.getArguments().getInt("position");
                }
                else if (f instanceof ActionFragment)
                {
                    actionPosition = f.getArguments().getInt("position");
                }
                else if (f instanceof SocialMediaFragment)
                {
                    socialPosition = f.getArguments().getInt("position");
                }
                else if (f instanceof FanFeedCameraFragment)
                {
                    fanFeedPosition = f.getArguments().getInt("position");
                }
                if (f.getArguments().getString("name").equalsIgnoreCase(currentPageName))
                {
                    namedPosition = f.getArguments().getInt("position");
                }
            }
        }

        // Without a notzz page the default falls back to the image page; with neither it is -1,
        // which scrollToPage ignores.
        mainShowPosition = notzzPosition != -1 ? notzzPosition : imagePosition;
    }

    /**
     * Binds views with ButterKnife first, since every bound field is null until then. The close
     * broadcast is sent only after this screen has registered for it, and it carries this package,
     * so only screens of other packages finish. Also called from onNewIntent after
     * releaseServices.
     */
    private void setupViews()
    {
        SysApplication.getInstance();
        ButterKnife.bind(this);
        btMenu.setBackgroundResource(R.drawable.cover_menu);
        // Star text size is one twenty-fifth of the screen width in pixels; a 1080 px wide screen
        // gives about 43 px.
        tvHeaderStars.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 25);
        updateEmojiSticker(ConfigManager.config.emoji.isOpen(), ConfigManager.config.emoji.widgetLink);
        updateHeaderBadge();
        updatePromotion();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mobi.quarador.music.standard.CLOSEACTIVE");
        filter.addAction(getPackageName() + ".LYRICSCHANGE");
        registerReceiver(closeReceiver, filter);
        sendBroadcast(new Intent("mobi.quarador.music.standard.CLOSEACTIVE")
                .putExtra("mobi.quarador.music.standard.CLOSEACTIVE", getPackageName()));
        // This call also builds the pager, fabs and page positions.
        loadSharedPreferences();

        SysApplication.getInstance()
                .setBackgroundBitmap(findViewById(R.id.main_cover_layout_bg));

        AppBarLayoutUtil.setAppBarLayout((AppBarLayout) findViewById(R.id.appBarLayout));

        // Footer and drawer listeners are wired last, after the pages and the drawer offset
        // listener exist.
        setupFooter();
        setupPlaylistDrawer();

        SysApplication.getInstance();
    }

    /**
     * Dispatches header taps by view id; each branch logs analytics before opening its screen or
     * drawer.
     */
    @OnClick
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.backpress_image_btn:
            case R.id.header_layout_left:
            {
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("MenuButton_withoutN");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
                // The menu button and the header's left area toggle the navigation drawer by
                // whether it is currently shown.
                if (navigationHelper.navigationView.isShown())
                {
                    navigationHelper.drawerLayout.closeDrawers();
                }
                else
                {
                    navigationHelper.drawerLayout.openDrawer(navigationHelper.navigationView);
                }
                break;
            }
            case R.id.emoji:
            {
                SysApplication.getInstance().analyticsClient.logEvent("HeaderStickerTap");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("EMOJI_WIDGET", "1");
                EmojiWidgetEvent.getInstance().send();
                startActivity(new Intent(this, ArticonActivity.class));
                break;
            }
            case R.id.header_layout_middle:
            {
                SysApplication.getInstance().analyticsClient.logEvent("HeaderCreditTap", new Property()
                        .withStars(SysApplication.getInstance().creditViewModel.getStars()));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("ClicksOnHeartLogo");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();

                Navigator.startActivityFor(this, HistoryActivity.class, ApiCenter.EntryType.TYPE_CENTER_STAR);
                break;
            }
            // The promotion tap opens the same star history screen as the credit area, adding the
            // campaign id to the event.
            case R.id.ivPromotion:
                SysApplication.getInstance().analyticsClient.logEvent("HeaderCreditTap", new Property()
                        .withStars(SysApplication.getInstance().creditViewModel.getStars())
                        .withCampaign(SysApplication.getInstance().promotionId));
                Navigator.startActivityFor(this, HistoryActivity.class, ApiCenter.EntryType.TYPE_CENTER_STAR);
                break;

            case R.id.superfan:
                SysApplication.getInstance().analyticsClient.logEvent("HeaderSubscriptionTap");
                Navigator.startActivityFor(this, SubscribeActivity.class, ApiCenter.EntryType.TYPE_FEED_CORNER_SUPERFAN);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("SUBSCRIBE_PAGE_PV", "Top_right_corner");
                break;

            default:
                break;
        }
    }

    /**
     * Actions posted from elsewhere, run on the main thread: refresh the badge, open the drawer
     * only when closed, show the music sync dot, or ask for storage so local music can load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event)
    {
        switch (event.type)
        {
            case resetHeaderBadge:
            {
                updateHeaderBadge();
                break;
            }
            case playlistDrawerOpen:
            {
                if (!playlistDrawer.opened)
                {
                    playlistDrawer.toggle();
                }
                break;
            }
            case showMusicSyncDot:
                setMusicSyncDot(true);
                break;
            case askWriteExternalStorage:
                askWriteExternalStorage();
                break;
            default:
                break;
        }
    }

    /**
     * The flag is passed to resetFabImage as the artist state, choosing between the upload image
     * and the play or pause image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VisibleEvent event)
    {
        resetFabImage(event.visible);
        updateHeaderBadge();
    }

    /**
     * With stickers on and no link the emoji shows at once; with a link it shows only after the
     * image has loaded into it, so a failed load leaves it unchanged. Stickers off hide it.
     */
    private void updateEmojiSticker(boolean isStickerEnable, final String filePath2)
    {
        if (isStickerEnable)
        {
            if (TextUtils.isEmpty(filePath2))
            {
                setBadgeVisibility(true, null);
            }
            else
            {
                ImageLoader.getInstance().displayImage(filePath2, ivEmoji, new SimpleImageLoadingListener()
                {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setBadgeVisibility(true, null);
                    }
                });
            }
        }
        else
        {
            setBadgeVisibility(false, null);
        }
    }

    /**
     * A null argument leaves that badge's requested state as it is; the final check then applies
     * the badge-over-emoji rule. For example, (true, null) while the badge is visible records
     * emojiVisible but keeps the emoji hidden.
     */
    private void setBadgeVisibility(Boolean showEmoji, Boolean showSuperFan)
    {
        if (showEmoji != null)
        {
            ivEmoji.setVisibility(showEmoji ? View.VISIBLE : View.GONE);
            emojiVisible = showEmoji;
        }

        if (showSuperFan != null)
        {
            ivSuperFanBadge.setVisibility(showSuperFan ? View.VISIBLE : View.GONE);
        }

        // The super fan badge takes the emoji's place in the header
        if (ivSuperFanBadge.getVisibility() == View.VISIBLE)
        {
            ivEmoji.setVisibility(View.GONE);
        }
        else if(emojiVisible)
        {
            ivEmoji.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The subscription badge shows only when subscriptions and their button are both enabled and
     * the user is neither an artist nor subscribed.
     */
    void updateHeaderBadge()
    {
        if (!ConfigManager.config.subscription.enable || !ConfigManager.config.subscription.enableSubscriptionButton ||
                SysApplication.getInstance().isArtist() ||
                SysApplication.getInstance().isSubscribed())
        {
            setBadgeVisibility(null, false);
        }
        else
        {
            setBadgeVisibility(null, true);
        }
    }

    /**
     * For an active promotion, clears the promotion image's start and end constraints, loads its
     * image and shows it; otherwise the image is hidden.
     */
    private void updatePromotion()
    {
        if (SysApplication.getInstance().isPromotionActive())
        {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(vHeader);
            constraintSet.clear(R.id.ivPromotion, ConstraintSet.START);
            constraintSet.clear(R.id.ivPromotion, ConstraintSet.END);
            constraintSet.applyTo(vHeader);
            ImageLoader.getInstance().displayImage(SysApplication.getInstance().promotionDetail,
                    ivPromotion,
                    SysApplication.getInstance().createImageLoadingListener());
            ivPromotion.setVisibility(View.VISIBLE);
        }
        else
        {
            ivPromotion.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the player buttons and the seek bar views; their static fields are nulled again in
     * onDestroy.
     */
    void setupFooter()
    {
        vFooterPlayer.bindButtons();
        vFooterPlayer.setBtnPlaylistClickListener(this::onPlaylistButtonClick);

        SeekBarLayout seekBarLayout = findViewById(R.id.footer_layout_pb);
        seekBarLayout.bindViews();
    }

    /**
     * Refreshes server content, logs the tap, clears the sync dot and then toggles the drawer
     * through its handle.
     */
    private void onPlaylistButtonClick()
    {
        ServerContentManager.getInstance().fetchServerContent(true);
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("Playlist_BottomRight");
        setMusicSyncDot(false);
        ivPlaylistHandle.performClick();
        AmplitudeTracker.getInstance();
        AmplitudeTracker.flush();
    }

    private void setupPlaylistDrawer()
    {
        lvPlaylist.setDivider(null);

        playlistDrawer.setOnDrawerOpenListener(this::onPlaylistOpened);

        playlistDrawer.setOnDrawerCloseListener(this::onPlaylistClosed);
    }

    /**
     * Expands the app bar so the header is fully shown above the drawer, and asks for the playlist
     * to be saved; closing saves again.
     */
    private void onPlaylistOpened()
    {
        ((AppBarLayout) findViewById(R.id.appBarLayout)).setExpanded(true);
        playlistOpen = true;
        AggregateManager.instance.requestSavePlaylist();
    }

    /**
     * Drops the header's minimum height, redraws the footer and saves the playlist when the drawer
     * closes.
     */
    private void onPlaylistClosed()
    {
        vHeader.setMinimumHeight(0);
        playlistOpen = false;
        findViewById(R.id.footer_layout).invalidate();
        AggregateManager.instance.requestSavePlaylist();
        AmplitudeTracker.getInstance();
        AmplitudeTracker.flush();
    }

    /**
     * The sync dot appears on the image page's tab and on a view with id dot. Each is changed only
     * when its state differs, so an already shown tab icon is not animated again. Nothing happens
     * without an image page.
     */
    private void setMusicSyncDot(boolean show)
    {
        if (imagePosition < 0)
        {
            return;
        }

        // Comparing first avoids replaying the tab icon's grow animation when the dot is already
        // visible.
        if (show != isTabNotifyVisible(imagePosition))
        {
            updateTabNotify(imagePosition, show);
        }
        View dot = findViewById(R.id.dot);
        if (dot == null)
        {
            return;
        }

        if (show == (dot.getVisibility() == View.VISIBLE))
        {
            return;
        }

        dot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Tears down events, services, dialogs and handler work, then clears static view references so
     * nothing outside holds this screen, then unregisters receivers. If init never finished, only
     * the superclass runs.
     */
    @Override
    public void onDestroy()
    {
        if (!initialized)
        {
            super.onDestroy();
            return;
        }

        if (nativeAd != null)
        {
            nativeAd.destroy();
        }

        AmplitudeTracker.getInstance();
        AmplitudeTracker.flush();
        Amplitude.getInstance().logEvent("AppEnd", null, false);

        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        releaseServices();

        if (ReminderUtil.dialog != null)
        {
            ReminderUtil.dialog.dismiss();
            ReminderUtil.dialog.cancel();
            ReminderUtil.dialog = null;
        }

        if (handler != null)
        {
            handler.removeCallbacksAndMessages(this);
            handler = null;
        }

        SysApplication.getInstance();
        // Static views and the instance are cleared so other classes stop reaching this destroyed
        // screen and its views.
        instance = null;
        contentFrame = null;
        PlayPanelLayout.playButton = null;
        PlayPanelLayout.nextButton = null;
        PlayPanelLayout.previousButton = null;
        SeekBarLayout.seekBar = null;
        SeekBarLayout.timeText = null;
        SeekBarLayout.totalTimeText = null;
        AppBarLayoutUtil.appBarLayout = null;

        NotzzFragment.clearFeedPosts();

        SysApplication.getInstance().currentActivity = null;

        // closeReceiver was registered by setupViews during init; headsetReceiver exists only
        // after a focused window, hence its null check.
        unregisterReceiver(closeReceiver);
        if (headsetReceiver != null)
        {
            unregisterReceiver(headsetReceiver);
        }
        super.onDestroy();
    }

    /**
     * Stops playback, clears the queue, saves playlist data, stops the flush timer, releases the
     * shared helpers and stops the music service. The initialized and destroyed checks make it run
     * at most once per setup; onNewIntent clears destroyed.
     */
    public final void releaseServices()
    {
        if (!initialized)
        {
            return;
        }
        if (destroyed)
        {
            return;
        }
        SysApplication.getInstance().playMusicViewModel.setPlaying(false);
        Playlist.getInstance().release();
        Playlist.getInstance().clearQueue();
        AggregateManager.saveNewDbData();
        ServerContentManager.getInstance().release();
        EventFlushTimer.getInstance().stopTimer();
        SpotifyMusic.getInstance().release();
        EMVideoManager.getInstance().release();
        MainPageContentUtil.clear();
        stopService(new Intent(this, MusicService.class));
        destroyed = true;
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
    }

    /**
     * Back is handled in this order: close the navigation drawer, close the playlist, go back in
     * the social page's web view, return to a pending social page, move to the notzz page, and
     * when already there send the task to the background. Other keys go to the superclass; back is
     * always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean finishActivity = false;
        int currentPos = getCurrentPosition();
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                if (navigationHelper.drawerLayout.isDrawerOpen(GravityCompat.START))
                {
                    navigationHelper.drawerLayout.closeDrawers();
                }
                else if (playlistDrawer.opened)
                {
                    ivPlaylistHandle.performClick();
                }
                else if (currentPos == socialPosition && socialPosition != -1 && webViewGoBack())
                {
                    // the social page's web view went back
                }
                else if (pendingSocialPage)
                {
                    pendingSocialPage = false;
                    scrollToPage(socialPosition);
                }
                else if (currentPos != notzzPosition)
                {
                    scrollToPage(notzzPosition);
                }
                else
                {
                    finishActivity = true;
                }
                break;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }

        if (finishActivity)
        {
            // The task moves to the background, so the activity is not finished by back.
            moveTaskToBack(true);
        }

        return true;
    }

    // Goes back in the social page's web view when that tab is shown and has history
    private boolean webViewGoBack()
    {
        Fragment f = getFragment(socialPosition);
        if (f instanceof SocialMediaFragment)
        {
            SocialMediaFragment sf = (SocialMediaFragment) f;
            // Acts only in page state 3 with a web fragment present; any other state leaves back
            // to the following rules.
            if (sf.pageState == 3 && sf.webFragment != null)
            {
                WebPageFragment webFragment = sf.webFragment;
                new StringBuilder("webViewGoBack - current url: ").append(webFragment.webView.getUrl())
                        .append(", org url:").append(webFragment.pageModel.url);
                // Stops going back once the view shows the page model's own URL, so back then
                // falls through to the next rule in onKeyDown.
                if (webFragment.webView.canGoBack() && !webFragment.webView.getUrl().equals(webFragment.pageModel.url))
                {
                    webFragment.webView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reuses the running screen for a new launch. If init never finished it runs now and the
     * intent is otherwise ignored; after releaseServices the views are set up again. It then sends
     * logged-out users to login, moves to a requested page, plays or prepares music, handles the
     * articon, notification and view actions, and may show a reminder dialog.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        new StringBuilder("onNewIntent.... getAction==").append(intent.getAction()).append("IntExtra==").append(intent.getIntExtra("menuToMain", mainShowPosition));

        if (!initialized)
        {
            initActivity();
            return;
        }
        if (destroyed)
        {
            setupViews();
        }

        redirectToLoginIfNeeded();
        notifyNotzzFragment();

        if (intent.hasExtra("menuToMain"))
        {
            int position = intent.getIntExtra("menuToMain", mainShowPosition);
            // A value of -1 means the default page with the playlist open: menuToMain -1 moves to
            // mainShowPosition and opens the drawer, while 2 just moves to page 2.
            scrollToPage(position != -1 ? position : mainShowPosition);
            if (position == -1)
            {
                // Posted after the page move, whose page change would close the drawer again.
                playlistDrawer.post(this::openPlaylistDrawer);
            }
        }
        else if (intent.hasExtra("goToMainPage"))
        {
            int position = intent.getIntExtra("goToMainPage", mainShowPosition);
            scrollToPage(position != -1 ? position : mainShowPosition);
            if (position == -1)
            {
                // Posted after the page move, whose page change would close the drawer again.
                playlistDrawer.post(this::openPlaylistDrawer);
            }
        }

        assignedSongName = SysApplication.assignedSongName;
        new StringBuilder("onNewIntent - assignedSongName: ").append(assignedSongName);
        if (assignedSongName != null)
        {
            Playlist.getInstance().startPlaySong(assignedSongName);
        }
        else if (!playlistReady)
        {
            Playlist.getInstance().preparePlaying();
        }

        destroyed = false;
        if (intent.getAction() != null)
        {
            String action = intent.getAction();
            if (action.equals("mobi.quarador.music.standard.STARTARTICONPAGE"))
            {
                sharedPreferencesEditor.putString("directShare", intent.getStringExtra("directShare"))
                        .putString("directShareActiveName", intent.getStringExtra("directShareActiveName")).apply();
                startActivity(
                        new Intent(MainActivity.this, ArticonActivity.class).putExtra("directShare",
                                intent.getStringExtra("directShare")));
            }
            else if (action.equals("mobi.quarador.music.standard.GCMFORNOTIFICATION"))
            {
                // A notification launch clears the launcher badge count before its function is
                // handled.
                ShortcutBadger.removeCount(getApplicationContext());

                handleGcmIntent(intent);
            }
            else if (Intent.ACTION_VIEW.equals(action))
            {
                handleViewIntent(intent);
            }
        }

        ReminderUtil reminderUtil = ReminderUtil.getInstance();
        try
        {
            // The reminder dialog is skipped once the screen is finishing or destroyed, since a
            // dialog cannot be shown on such a window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                if (isDestroyed())
                {
                    return;
                }
            }

            if (isFinishing())
            {
                return;
            }

            // Shown only when the extra holds exactly OPTIONAL_NOTIFICATION; the dialog is kept on
            // ReminderUtil so onDestroy can dismiss it.
            if (intent.getStringExtra("OPTIONAL_NOTIFICATION") != null && intent.getStringExtra("OPTIONAL_NOTIFICATION")
                    .equals("OPTIONAL_NOTIFICATION"))
            {
                ReminderUtil.dialog = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(getString(R.string.reminder_optional_dialog_title))
                        .setMessage(getString(R.string.reminder_optional_dialog_message))
                        .setNegativeButton(getString(R.string.reminder_optional_dialog_btn_later),
                                new LaterClickListener(reminderUtil))
                        .setPositiveButton(getString(R.string.reminder_optional_dialog_btn_ok),
                                new UpdateClickListener(reminderUtil, this))
                        .create();
                ReminderUtil.dialog.show();
            }
        }
        catch (Exception e)
        {
            new StringBuilder("Reminder(OPTIONAL_NOTIFICATION) Exception e = ").append(e);
        }
    }

    /**
     * Runs each time the screen returns. It records this as the current activity, restarts music
     * once after the splash when nothing plays, counts a feed browse, binds the playlist manager,
     * listens for the enable broadcast until onPause, clears the launcher badge and opens any
     * stored deep link.
     */
    @Override
    public void onResume()
    {
        SysApplication.getInstance();
        super.onResume();
        SysApplication.getInstance();

        if (!initialized)
        {
            return;
        }

        UiUtil.log("refactory");
        SysApplication.getInstance().currentActivity = this;
        // splashShown is cleared here, so this music restart happens once per splash: unmute
        // playback when muted, otherwise ask the service to change play.
        if (!SysApplication.getInstance().playMusicViewModel
                .isPlaying() && SysApplication.getInstance().splashShown)
        {
            SysApplication.getInstance().splashShown = false;
            new StringBuilder("isMusicPlaying ==").append(SysApplication.getInstance().playMusicViewModel
                    .isPlaying());
            AudioUtils.getInstance();
            if (AudioUtils.isMuted(this))
            {
                AudioUtils.getInstance();
                AudioUtils.resumePlayback(this);
            }
            else
            {
                Intent changePlayIntent = new Intent(getApplicationContext(), MusicService.class);
                changePlayIntent.setAction("mobi.quarador.music.standard.CHANGE_PLAY");
                startService(changePlayIntent);
            }
        }

        // Counts a browse only while the feed page is current and the counter at index 1 is still
        // 0.
        if (isNotzzPage() && FreqUtil.getInstance().browseTimes.get(1) == 0)
        {
            FreqUtil.getInstance().checkAndIncrement();
        }

        // The playlist manager is created lazily and must exist before bindView.
        if (AggregateManager.instance == null)
        {
            AggregateManager.getInstance().attachContext(getApplicationContext());
        }

        AggregateManager.instance.bindView(this);

        // Registered here and unregistered in onPause, so the enable broadcast only reaches a
        // resumed screen.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(notifyReceiver, new IntentFilter("notify_enable_wait"));

        // reset icon count when user open application
        ShortcutBadger.removeCount(getApplicationContext());

        openDeepLinkPage();

        new StringBuilder("logConfigData - videoUploadDuration: ").append(ConfigManager.config.misc.videoUploadDuration);

        SysApplication.getInstance();
    }

    /**
     * Consumes the deep link stored on the application: it is dispatched once and then cleared, so
     * a later resume or PlaceholderEvent does not open it again.
     */
    private void openDeepLinkPage()
    {
        DeepLinkBean deepLink = SysApplication.getInstance().appStateHelper;
        if (deepLink == null)
        {
            return;
        }
        DeepLinkUtil.dispatchPageWithSource(this, deepLink, Property.PVSource.deeplink);
        SysApplication.getInstance().appStateHelper = null;
    }

    /**
     * First-run work done on the first focus gain after initActivity, guarded by createInited,
     * which it clears so later focus changes skip it. It starts the music service, loads playlist
     * data, picks the start page, handles the launch intent, starts or prepares playback,
     * registers the headset receiver, checks login and starts the play service with an action
     * chosen from the launch.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        SysApplication.getInstance();
        new StringBuilder("onWindowFocusChanged - hasFocus: ").append(hasFocus).append(", createInited: ").append(createInited);
        SysApplication.getInstance();

        if (!hasFocus)
        {
            return;
        }
        if (!createInited)
        {
            return;
        }

        StickerAssets.renameOldStickerFolder(this);

        startService(new Intent(getApplicationContext(), MusicService.class)
                .setAction("mobi.quarador.music.standard.STARTMUSICSERVICE"));

        AggregateManager.instance.initData(playlistReady);
        AggregateManager.instance.bindView(this);

        // The My Music flag is loaded from prefs into the application before the list is redrawn.
        PlaylistAdapter adapter = AggregateManager.instance.adapter;
        ((SysApplication) adapter.context.getApplicationContext()).myMusicEnabled = MyMusicPrefs.load(adapter.context);
        AggregateManager.instance.adapter.notifyDataSetChanged();

        ServerContentManager.getInstance().playlistChecked = false;
        createInited = false;

        // Start page priority: a pending social page first, then the notzz page for a cross-app
        // notzz launch when that page exists, otherwise the default page.
        if (pendingSocialPage)
        {
            pendingSocialPage = false;
            scrollToPage(socialPosition);
        }
        else if ("mobi.quarador.music.standard.ACTION_START_NOTZZ_CROSS_APP".equals(getIntent().getAction())
                && notzzPosition != -1)
        {
            scrollToPage(notzzPosition);
        }
        else
        {
            scrollToPage(mainShowPosition);
        }
        handleGcmIntent(getIntent());
        handleViewIntent(getIntent());

        // Location permission is requested only when the config value is 1.
        if (ConfigManager.config.misc.enableLocationPermission == 1)
        {
            checkLocation();
        }

        assignedSongName = SysApplication.assignedSongName;
        new StringBuilder("assignedSongName: ").append(assignedSongName);
        if (assignedSongName != null)
        {
            Playlist.getInstance().startPlaySong(assignedSongName);
        }
        else if (!playlistReady)
        {
            Playlist.getInstance().preparePlaying();
        }

        headsetReceiver = new AudioReceiver();
        IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);

        SysApplication.getInstance();
        // A logged-in user without an email goes through central login when a Facebook token
        // exists; without a token the user is logged out instead.
        if (SysApplication.loggedIn && TextUtils.isEmpty(ApiCenter.getInstance().getEmail()))
        {
            if (AccessToken.getCurrentAccessToken() != null) // signed to facebook
            {
                Intent loginIntent = new Intent(this, CentralizeLoginActivity.class);
                loginIntent.putExtra("EXTRA_LOGIN_TYPE", 1);
                loginIntent.putExtra("EXTRA_ENTRY_TYPE", 0);
                startActivity(loginIntent);
            }
            else
            {
                SysApplication.getInstance().setLoggedIn(false);
            }
        }

        Intent startServiceIntent = new Intent(getApplicationContext(), MusicService.class);
        Bundle dropboxBundle = this.getIntent().getBundleExtra("dropboxBundle");

        // Without the dropbox bundle the service is told to play; launches from the articon,
        // cross-app, notzz or notification actions add articonStopMusic unless gcmFunction is
        // present and not notzz. A notification with gcmFunction playlist does not add it; one
        // with notzz or no function does. With the bundle the alerting start action is used.
        if (dropboxBundle == null)
        {
            startServiceIntent.setAction("mobi.quarador.music.standard.PLAYSERVICE");

            String action = this.getIntent().getAction();

            if (!TextUtils.isEmpty(action))
            {
                if (action.equals("mobi.quarador.music.standard.STARTARTICONPAGE") || action.equals(
                        "mobi.quarador.music.standard.STARTARTICONCROSSAPP") || action.equals(
                        "mobi.quarador.music.standard.ACTION_START_NOTZZ_CROSS_APP") || action.equals(
                        "mobi.quarador.music.standard.GCMFORNOTIFICATION"))
                {
                    if (!this.getIntent()
                            .hasExtra("gcmFunction") || "notzz".equals(getIntent().getStringExtra(
                            "gcmFunction")))
                    {
                        startServiceIntent.putExtra("articonStopMusic", true);
                    }
                }
            }
        }
        else
        {
            startServiceIntent.setAction("mobi.quarador.music.standard.PLAYSERVICEALERTINGSTART");
        }

        startService(startServiceIntent);

        // Runs after the service start, so a logged-out user still gets the service started before
        // login opens.
        redirectToLoginIfNeeded();
        notifyNotzzFragment();

        // Trimmed video files left from earlier runs are deleted, then the camera page receives
        // its views.
        removeTrimVideos();
        setupCameraFragment();

        SysApplication.getInstance();
    }

    /**
     * Deletes each file in the app files folder whose name starts with MP4_, without looking into
     * subfolders. An unreadable folder lists as null and nothing is deleted; delete results are
     * not checked.
     */
    private static void removeTrimVideos()
    {
        String path = SysApplication.getInstance().getFilesDirPath();
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            String fileName = file.getName();
            if (fileName.startsWith("MP4_"))
            {
                new StringBuilder("removeTrimVideo - ").append(file.getPath());
                file.delete();
            }
        }
    }

    /**
     * Requests coarse location with code 101 only when it is not already held.
     */
    @PermissionRequest(requestCode = 101)
    private void checkLocation()
    {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!PermissionHelper.hasPermissions(this, permissions))
        {
            PermissionHelper.requestPermissions(this, 101, permissions);
        }
    }

    /**
     * Stores the intent, then starts it right away when storage permissions are held or requests
     * them with code 200 otherwise.
     */
    public final void launchPendingIntent(Intent intent)
    {
        pendingIntent = intent;
        checkWriteExternalStorageContain();
    }

    @PermissionRequest(requestCode = 200)
    public void checkWriteExternalStorageContain()
    {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionHelper.hasPermissions(this, permissions))
        {
            if (pendingIntent != null)
            {
                startActivity(pendingIntent);
            }
        }
        else
        {
            PermissionHelper.requestPermissions(this, 200, permissions);
        }
    }

    /**
     * Cancels the music notification, closes an open playlist drawer, drops the assigned song and
     * stops listening for the enable broadcast registered in onResume.
     */
    @Override
    public void onPause()
    {
        if (!initialized)
        {
            super.onPause();
            return;
        }

        try
        {
            MusicNotificationManager.getInstance().cancel();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        UiUtil.log("refactory");

        if (playlistOpen)
        {
            playlistDrawer.toggle();
        }

        assignedSongName = null;
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(notifyReceiver);
        super.onPause();
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
    }

    /**
     * Updates the session state and points the login handler at this screen each time it starts.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (!initialized)
        {
            return;
        }
        SysApplication.getInstance()
                .appManager.updateSessionState();
        ApiCenter.getInstance().getLoginHandler().activity = this;
    }

    @Override
    public void onStop()
    {
        // Runs first, so the visible count no longer holds this screen when the state is read.
        super.onStop();
        if (!initialized)
        {
            return;
        }

        // When the app has left the foreground, the video manager's audio request flag is cleared.
        if (!ForegroundMonitor.instance.refreshForeground())
        {
            EMVideoManager.getInstance().needToRequestAudio = false;
        }
        UiUtil.log("refactory");
        SysApplication.getInstance()
                .appManager.updateSessionState();
    }

    /**
     * Handles results by request code first: 9051 Google sign-in, 103 Spotify auth, 101 opens the
     * playlist at My Music. Then by result: a boost change moves to the action page and refreshes
     * it, an OK 1002 result opens the upload screen with the trimmed video path, and Facebook
     * login gets every OK result. A cancelled 1002 shows an error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder("onActivityResult(): requestCode ==").append(requestCode).append(", resultCode ==").append(resultCode);
        switch (requestCode)
        {
            case 9051:
            {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                ApiCenter.getInstance().handleGoogleSignInResult(result);
                break;
            }
            case 103:
            {
                SpotifyMusic music = SpotifyMusic.getInstance();
                AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, data);
                new StringBuilder("Spotify response type: ").append(response.getType());
                switch (response.getType())
                {
                    case TOKEN:
                    {
                        music.accessToken = response.getAccessToken();
                        // The first token creates the player with an init observer; later tokens
                        // log the existing player in again.
                        if (music.player == null)
                        {
                            music.player = Spotify.getPlayer(new Config(music.activity, music.accessToken, music.clientId),
                                    music, new SpotifyMusic.PlayerInitObserver(music));
                            break;
                        }
                        music.player.login(response.getAccessToken());
                        break;
                    }
                    case ERROR:
                    {
                        response.getError();
                        // An auth error is posted as AUTH_NG for the Spotify listeners.
                        EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.AUTH_NG));
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 101:
                playlistDrawer.toggle();
                // Posted so the list is scrolled after the drawer toggle has been handled.
                new Handler().post(this::scrollToMyMusic);
                break;
        }

        if (resultCode == RESULT_OK)
        {
            // A boost change takes priority over a 1002 result; the Facebook callback manager,
            // when set, still sees every OK result whatever its code.
            if (data != null && data.getBooleanExtra("isBoostChange", false) && actionPosition != -1)
            {
                scrollToPage(actionPosition);
                EventBus.getDefault().post(new TypedEvent(EventType.refresh));
            }
            else if (requestCode == 1002)
            {
                new StringBuilder("video path = ").append(data.getStringExtra("TRIMMER_VIDEO_PATH"));

                String path = data.getStringExtra("TRIMMER_VIDEO_PATH");
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_PATH", path);
                bundle.putBoolean("BUNDLE_IS_PHOTO", false);
                Intent fanFeedUploadIntent = new Intent();
                fanFeedUploadIntent.setClass(this, FanFeedUploadActivity.class);
                fanFeedUploadIntent.putExtras(bundle);
                startActivity(fanFeedUploadIntent);
            }

            if (AuthUtility.callbackManager != null) // login from facebook
            {
                AuthUtility.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (requestCode == 1002 && resultCode == RESULT_CANCELED)
        {
            ToastUtil.makeToast(this, R.string.ErrorMsgSelectFileFromOtherPicker, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * False when there is no notzz page or the pager is not built, since both cases give -1.
     */
    final boolean isNotzzPage()
    {
        return notzzPosition >= 0 && getCurrentPosition() == notzzPosition;
    }

    // Refreshes the feed fab image on the main handler
    private void resetFabImage(boolean isArtist)
    {
        new StringBuilder("resetFabImage(").append(isArtist).append(")");
        // Skipped after onDestroy nulls the handler; posting runs the change on the main thread,
        // and the fab null check covers a post that runs before the fab exists.
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (feedFab == null)
                    {
                        return;
                    }
                    feedFab.setImageResource(isArtist ?
                            R.drawable.notzz_nav_upload :
                            SysApplication.getInstance().playMusicViewModel.isPlaying() ?
                                    R.drawable.notzz_nav_pause : R.drawable.notzz_nav_play);
                    ColorTintUtil.tintFloatingButton(feedFab);
                }
            });
        }
    }

    /**
     * Can be called from any thread; the dialog work itself runs on the UI thread.
     */
    final void showLoadingLater()
    {
        runOnUiThread(this::showLoadingDialog);
    }

    void hideLoadingLater()
    {
        runOnUiThread(this::hideLoadingDialog);
    }

    /**
     * Only the first call creates and shows the dialog; calls while one exists do nothing.
     */
    private void showLoadingDialog()
    {
        if (loadingDialog == null)
        {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.uv_loading));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * The field is cleared only when the dialog is showing, so the next show call reuses an
     * existing hidden dialog and does nothing.
     */
    void hideLoadingDialog()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Looks at the first child of group 1: when it is the My Music entry the group stays expanded
     * and the list jumps to the top, otherwise the group is collapsed again. Any error, such as a
     * missing group or child, is only logged.
     */
    private void scrollToMyMusic()
    {
        try
        {
            PlaylistItem item = (PlaylistItem) AggregateManager.instance.adapter.getChild(1, 0);
            if (item != null)
            {
                lvPlaylist.expandGroup(1);
                if ("MyMusic".equals(item.packageName))
                {
                    lvPlaylist.setSelection(0);
                }
                else
                {
                    lvPlaylist.collapseGroup(1);
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(logTag, "Exception - ex: " + ex);
        }
    }

    /**
     * The live screen, or null before initActivity and after onDestroy.
     */
    public static MainActivity getInstance()
    {
        return instance;
    }

    /**
     * Everything after the last "?" is split on "&". Pairs without "=" are skipped, and a later
     * duplicate key replaces the earlier value. Example: a string ending in
     * ?open=open_notzz&notzzid=42 gives {open=open_notzz, notzzid=42}. With no "?" the whole
     * string is parsed. A malformed escape stops parsing and returns the pairs read so far.
     */
    private static Map<String, String> parseQueryParams(String path)
    {
        String queryStr = path.substring(path.lastIndexOf("?") + 1);
        Map<String, String> query_pairs = new LinkedHashMap<>();
        try
        {
            for (String pair : queryStr.split("&"))
            {
                int idx = pair.indexOf("=");
                if (idx >= 0)
                {
                    String key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
                    String value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
                    new StringBuilder("openActivityFromDeepLink key==").append(key).append(" ,value==").append(value);
                    System.out.println("openActivityFromDeepLink key==" + key + " ,value==" + value);
                    query_pairs.put(key, value);
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(logTag, "UnsupportedEncodingException ==" + e);
        }
        catch (Exception e)
        {
            Log.e(logTag, "Exception - e: " + e);
        }
        return query_pairs;
    }

    /**
     * Only a view intent with data is parsed; its query then picks the page in handleDeepLink.
     */
    private void handleViewIntent(Intent intent)
    {
        String action = intent.getAction();
        String dataString = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action))
        {
            if (dataString != null)
            {
                Map<String, String> query_pairs = parseQueryParams(dataString);
                handleDeepLink(query_pairs);
            }
        }
    }

    /**
     * Dispatches on the open parameter: open_notzz opens a post after the pager has laid out,
     * open_articon opens the sticker screen for a path inside the sticker folder, open_playlist
     * adds a song to My Music and opens the drawer unless it is already open. A missing or unknown
     * value does nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private void handleDeepLink(Map<String, String> query_pairs)
    {
        String deePath = query_pairs.get("open") != null ?
                query_pairs.get("open") : "";
        switch (deePath)
        {
            case "open_notzz":
            {
                if (viewPager != null)
                {
                    viewPager.post(() -> openNotzzFromLink(query_pairs));
                }
                break;
            }
            case "open_articon":
            {
                // A missing id becomes an empty string, which resolves to the sticker folder
                // itself and so passes the folder check.
                String articonId = query_pairs.get("articonid") != null ?
                        query_pairs.get("articonid") : "";
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("open_articon&articonid", articonId);
                String stickerFilePath = resolveStickerPath(articonId);
                if (stickerFilePath != null)
                {
                    startActivity(
                            new Intent(MainActivity.this, ArticonActivity.class).putExtra("stickerFilePath",
                                    stickerFilePath));
                }
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
                break;
            }
            case "open_playlist":
            {
                if (!playlistOpen)
                {
                    playlistDrawer.post(() -> openPlaylistFromLink(query_pairs));
                }
                break;
            }
        }
    }

    // Returns the sticker path for the given id, or null when it lies outside the sticker folder
    private static String resolveStickerPath(String articonId)
    {
        String baseDir = Environment.getExternalStorageDirectory() + "/.interchan/stickers" + File.separator + SysApplication.shortPackageName;
        String path = baseDir + File.separator + articonId;
        try
        {
            // Both paths are made canonical so ".." parts and links are resolved before the prefix
            // test. An id of pack/a.png stays inside and is returned; ../x resolves outside the
            // folder and gives null.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so a sibling folder whose name merely begins with the
            // folder's name does not count as inside.
            if (target.equals(base) || target.startsWith(base + File.separator))
            {
                return path;
            }
        }
        catch (IOException e)
        {
            Log.e(logTag, "resolveStickerPath - IOException");
        }
        return null;
    }

    /**
     * Opens the post only when a notzz page exists and notzzid parses to a positive number.
     * notzzid=42 opens post 42; a missing, non-numeric or non-positive id does nothing, and a
     * non-numeric one is logged.
     */
    private void openNotzzFromLink(Map query_pairs)
    {
        if (notzzPosition != -1)
        {
            long notzzId = -1;
            if (query_pairs.get("notzzid") != null)
            {
                try
                {
                    notzzId = Long.parseLong((String) query_pairs.get("notzzid"));
                }
                catch (NumberFormatException e)
                {
                    Log.e(logTag, "openNotzzFromLink - NumberFormatException");
                }
            }
            if (notzzId > 0)
            {
                Navigator.openNotzzPage(MainActivity.this, notzzId, null);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("open_notzz&notzzid", String.valueOf(notzzId));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
            }
        }
    }

    /**
     * Matches songid against each item's createTime and marks every match as in My Music; without
     * a songid nothing matches. The handle click then toggles the drawer, which handleDeepLink
     * only posts while the drawer is closed.
     */
    private void openPlaylistFromLink(Map query_pairs)
    {
        String songId = "";
        if (query_pairs.get("songid") != null)
        {
            songId = (String) query_pairs.get("songid");
        }
        for (PlaylistItem item : Playlist.getInstance().playlistItems)
        {
            String itemSongId = item.createTime;
            if (!TextUtils.isEmpty(songId) && songId.equals(itemSongId))
            {
                item.inMyMusic = true;
                AggregateManager.instance.adapter.notifyDataSetChanged();
                Playlist.getInstance().addToMyMusic(item);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("open_playlist&songid", songId);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
            }
        }
        ivPlaylistHandle.performClick();
    }

    /**
     * Grants are forwarded only to the camera page and only for codes 501 to 503; other codes, or
     * a list with no camera page, are dropped.
     */
    @Override
    public final void onItemsInserted(int requestCode, List<String> perms)
    {
        new StringBuilder("onPermissionsGranted:").append(requestCode).append(":").append(perms.size()).append("perms = ").append(perms);
        FanFeedCameraFragment camera = null;
        for (Fragment fragment : fragments)
        {
            if (fragment instanceof FanFeedCameraFragment)
            {
                camera = (FanFeedCameraFragment) fragment;
                break;
            }
        }
        if (camera != null)
        {
            switch (requestCode)
            {
                case 501:
                case 502:
                case 503:
                {
                    camera.onItemsInserted(requestCode, perms);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * A denied storage write permission is logged to analytics first; then the same forwarding
     * rule as for grants applies.
     */
    @Override
    public final void onItemsChanged(int requestCode, List<String> perms)
    {
        new StringBuilder("onPermissionsDenied:").append(requestCode).append(":").append(perms.size()).append("perms = ").append(perms);

        for (String permission : perms)
        {
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("PC_Permission", permission);
            }
        }

        AmplitudeTracker.getInstance();
        AmplitudeTracker.flush();

        FanFeedCameraFragment camera = null;
        for (Fragment fragment : fragments)
        {
            if (fragment instanceof FanFeedCameraFragment)
            {
                camera = (FanFeedCameraFragment) fragment;
                break;
            }
        }
        if (camera != null)
        {
            switch (requestCode)
            {
                case 501:
                case 502:
                case 503:
                {
                    camera.onItemsChanged(requestCode, perms);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Replaces any open Spotify dialog with a new one after logging the retry count. Outside
     * touches do not close it, so it ends through its three buttons or a cancel, each handled by
     * its own listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driveSpotifyReminder(LoginDialogHolder holder)
    {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("SPOTIFY_SOURCE", String.valueOf(holder.retryCount));

        LoginDialogHolder.dismiss();

        LoginDialogHolder.dialog = new Dialog(this);
        LoginDialogHolder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LoginDialogHolder.dialog.setContentView(R.layout.spotify_reminder_dialog);
        LoginDialogHolder.dialog.setCanceledOnTouchOutside(false);
        LoginDialogHolder.dialog.setOnCancelListener(new BoostCancelListener());
        TextView tvSpotifyContent = LoginDialogHolder.dialog.findViewById(R.id.tv_spotify_content);
        tvSpotifyContent.setText(getString(R.string.spotify_content, getString(R.string.app_name)));
        ((Button) LoginDialogHolder.dialog.findViewById(R.id.btn_sign_in_to_spotify)).setOnClickListener(new BoostSignInClickListener());
        ((Button) LoginDialogHolder.dialog.findViewById(R.id.btn_i_dont_have_a_premium_account)).setOnClickListener(new BoostDropClickListener());
        ((Button) LoginDialogHolder.dialog.findViewById(R.id.btn_later_spotify)).setOnClickListener(new BoostLaterClickListener());
        LoginDialogHolder.dialog.show();
        SpotifyBoxShownEvent.getInstance().send();
    }

    /**
     * Query maps posted on the bus take the same path as view intent deep links.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringMapEvent event)
    {
        new StringBuilder("onEventMainThread - DeepLinkSwitchEvent, query_pairs =  ").append(event.values);
        handleDeepLink(event.values);
    }

    /**
     * Opens any deep link stored on the application, just as onResume does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaceholderEvent event)
    {
        openDeepLinkPage();
    }

    /**
     * After a post is created, moves to the social page and refreshes its fan feed when loaded;
     * nothing happens when the social page is already current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FanFeedEvent event)
    {
        if (event.type == EventType.createPostSuccess && getCurrentPosition() != socialPosition)
        {
            scrollToPage(socialPosition);
            if (fragments != null)
            {
                for (Fragment f : fragments)
                {
                    if (f instanceof SocialMediaFragment)
                    {
                        SocialMediaFragment socialMediaFragment = (SocialMediaFragment) f;
                        if (socialMediaFragment.fanFeedFragment != null)
                        {
                            socialMediaFragment.fanFeedFragment.onRefresh();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The count is a pager index; the pager moves only when it differs from the current page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final CountEvent event)
    {
        new StringBuilder("[Receive] SetCurrentItemEvent, event.position = ").append(event.count);
        if (getCurrentPosition() != event.count)
        {
            scrollToPage(event.count);
        }
    }

    /**
     * Turns the camera on for true and off for false, but only while both camera and audio
     * permissions are granted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BooleanEvent event)
    {
        new StringBuilder("[Receive] CameraPowerEvent, event.power = ").append(event.flag);
        int permissionCamera = ContextCompat.checkSelfPermission(cameraView.getContext(), Manifest.permission.CAMERA);
        int permissionAudio = ContextCompat.checkSelfPermission(cameraView.getContext(), Manifest.permission.RECORD_AUDIO);
        boolean hasPermission = permissionCamera == PackageManager.PERMISSION_GRANTED && permissionAudio == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission)
        {
            return;
        }

        // Any pending stop is cancelled first, so an off followed by an on within a second leaves
        // the camera running.
        handler.removeCallbacks(cameraStopTask);
        if (event.flag)
        {
            cameraView.start();
        }
        else
        {
            // The stop runs 1000 ms later through the shared task instance.
            handler.postDelayed(cameraStopTask, 1000);
        }
    }

    private void stopCamera()
    {
        cameraView.stop();
    }

    /**
     * Marks a pending login on the application and opens the login screen when the user is not
     * logged in.
     */
    private void redirectToLoginIfNeeded()
    {
        if (!SysApplication.loggedIn)
        {
            SysApplication.loginPending = true;
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Refreshes only the first notzz page, and only for a logged-out user.
     */
    private static void notifyNotzzFragment()
    {
        if (!SysApplication.loggedIn && fragments != null)
        {
            for (Fragment f : fragments)
            {
                if (f instanceof NotzzFragment)
                {
                    ((NotzzFragment) f).onRefresh();
                    break;
                }
            }
        }
    }

    /**
     * Returns null for a missing list or an index outside it, which includes the -1 of a missing
     * page.
     */
    public static Fragment getFragment(int position)
    {
        Fragment f = null;
        if (fragments != null && position >= 0 && position < fragments.size())
        {
            f = fragments.get(position);
        }
        return f;
    }

    public final int getCurrentPosition()
    {
        if (viewPager == null)
        {
            return -1;
        }
        return viewPager.getCurrentItem();
    }

    /**
     * Posted so the move runs after the current layout and handler work; negative positions,
     * meaning missing pages, are ignored, as is an unbuilt pager.
     */
    private void scrollToPage(final int pos)
    {
        if (viewPager != null && pos >= 0)
        {
            viewPager.post(() -> setCurrentPage(pos));
        }
    }

    private void setCurrentPage(int position)
    {
        viewPager.setCurrentItem(position);
    }

    /**
     * Keeps the drawer's top edge under the header; the stored height limits writes to real
     * changes.
     */
    private void updatePlaylistOffset()
    {
        int h = vHeader.getHeight();
        if (h != headerHeight)
        {
            playlistDrawer.setTopOffset(h);
            headerHeight = h;
        }
    }

    public final void setFeedFabVisible(boolean visible)
    {
        updateFeedFab(visible, true);
    }

    /**
     * Shows the feed button only when asked, on the current notzz page, and unless play is
     * disabled for a non-artist. A fan with playDisabled gets it hidden, while an artist still
     * sees the upload image. The anim flag only swaps the order of the state and visibility
     * changes.
     */
    public final void updateFeedFab(boolean visible, boolean anim)
    {
        if (feedFab == null)
        {
            return;
        }
        // && binds before ||, so the last test reads as play disabled and not an artist.
        if (!visible || !isNotzzPage() || SysApplication.getInstance().playDisabled && !SysApplication.getInstance()
                .isArtist())
        {
            if (anim)
            {
                updateFeedFabState(false);
                feedFab.setVisibility(View.GONE);
            }
            else
            {
                feedFab.setVisibility(View.GONE);
                updateFeedFabState(false);
            }
            return;
        }

        int image;
        boolean artist = SysApplication.getInstance()
                .isArtist();
        if (artist)
        {
            image = R.drawable.notzz_nav_upload;
        }
        else if (SysApplication.getInstance()
                .playMusicViewModel.isPlaying())
        {
            image = R.drawable.notzz_nav_pause;
        }
        else
        {
            image = R.drawable.notzz_nav_play;
        }
        feedFab.setImageResource(image);
        ColorTintUtil.tintFloatingButton(feedFab);

        setFeedFabClick();
        if (anim)
        {
            updateFeedFabState(true);
            feedFab.setVisibility(View.VISIBLE);
        }
        else
        {
            feedFab.setVisibility(View.VISIBLE);
            updateFeedFabState(true);
        }
    }

    /**
     * Shows the given button with the scroll-aware behavior only on the notzz page; otherwise
     * removes any behavior and hides it. Used for the store button.
     */
    void updateFabBehavior(FloatingActionButton fab, boolean visible)
    {
        if (fab == null)
        {
            return;
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        if (visible && isNotzzPage())
        {
            fab.setTranslationY(0);
            fab.show();
            if (lp != null)
            {
                lp.setBehavior(new ScrollAwareFABBehavior(this, null));
            }
            fab.setVisibility(View.VISIBLE);
        }
        else
        {
            if (lp != null && lp.getBehavior() != null)
            {
                lp.setBehavior(null);
            }
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Showing sets the behavior, image and click; hiding only removes the behavior and leaves
     * visibility to the caller.
     */
    private void updateFeedFabState(boolean show)
    {
        if (feedFab == null)
        {
            return;
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) feedFab.getLayoutParams();
        if (show)
        {
            feedFab.setTranslationY(0);
            feedFab.show();
            if (lp != null)
            {
                lp.setBehavior(new ScrollAwareFABBehavior(this, null));
            }

            feedFab.setImageResource(SysApplication.getInstance().isArtist() ?
                    R.drawable.notzz_nav_upload :
                    SysApplication.getInstance().playMusicViewModel.isPlaying() ?
                            R.drawable.notzz_nav_pause : R.drawable.notzz_nav_play);
            ColorTintUtil.tintFloatingButton(feedFab);

            setFeedFabClick();
        }
        else
        {
            if (lp != null && lp.getBehavior() != null)
            {
                lp.setBehavior(null);
            }
        }
    }

    /**
     * Turns the feed button into the add-post button for fans on the social feed. For artists, or
     * when hidden, it hides the button and restores the normal feed click.
     */
    private void updateFanFeedFab(boolean show)
    {
        if (feedFab == null)
        {
            return;
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) feedFab.getLayoutParams();
        if (show && !SysApplication.getInstance().isArtist())
        {
            feedFab.setTranslationY(0);
            feedFab.show();
            if (lp != null)
            {
                lp.setBehavior(new ScrollAwareFABBehavior(this, null));
            }

            feedFab.setImageResource(R.drawable.notzz_nav_add);
            ColorTintUtil.tintFloatingButton(feedFab);

            feedFab.setOnClickListener(this::onFanFeedFabClick);
            feedFab.setVisibility(View.VISIBLE);
        }
        else
        {
            feedFab.hide();
            if (lp != null && lp.getBehavior() != null)
            {
                lp.setBehavior(null);
            }
            setFeedFabClick();
        }
    }

    /**
     * The store button is looked up only while the switch is on; when it turns off the button is
     * hidden and dropped, so a later enable finds it again.
     */
    void updateStoreFab()
    {
        if(SysApplication.isSwitchEnabled())
        {
            storeFab =
                    findViewById(R.id.fabStore);
            ColorTintUtil.tintFloatingButton(storeFab);
            storeFab.setOnClickListener(this::onStoreClick);
            updateFabBehavior(storeFab, true);
        }
        else
        {
            if(storeFab != null)
            {
                updateFabBehavior(storeFab, false);
                storeFab = null;
            }
        }
    }

    private void onStoreClick(View v)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.config.store.url)));
    }

    private void setFeedFabClick()
    {
        if (feedFab == null)
        {
            return;
        }
        feedFab.setOnClickListener(this::onFeedFabClick);
    }

    /**
     * Artists go to upload through the storage permission check; fans toggle playback from the
     * notzz page unless play is disabled.
     */
    private void onFeedFabClick(View v)
    {
        if (SysApplication.getInstance().isArtist())
        {
            launchPendingIntent(new Intent(MainActivity.this, NotzzUploadActivity.class));
        }
        else if (!SysApplication.getInstance().playDisabled)
        {
            PlayPanelLayout.setCurrentPage(PlayPanelLayout.ButtonClickEnum.NotzzPage);
            SysApplication.getInstance()
                    .playMusicViewModel.setPlaying(!SysApplication.getInstance().playMusicViewModel
                    .isPlaying());
        }
    }

    private void setLiveFabClick()
    {
        liveFab.setOnClickListener(MainActivity::onLiveFabClick);
    }

    /**
     * Static, so it reaches the screen through LiveStreamUtil's stored activity. Offline shows a
     * no-internet dialog; online without the live app installed shows an install dialog; otherwise
     * it opens the app's deep link when that link is not empty.
     */
    private static void onLiveFabClick(View v)
    {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("BROADCAST", "1");
        BroadcastEvent.getInstance()
                .send();
        // Network state is checked first, so the install check only runs when online.
        if (SysApplication.getInstance().isNetworkConnected())
        {
            LiveStreamUtil liveStream = LiveStreamUtil.getInstance();
            if (!liveStream.isAppInstalled("com.esc.android.golive"))
            {
                liveStream.message = liveStream.activity.getResources().getString(R.string.golive_install_message);
                liveStream.buttonText = liveStream.activity.getString(R.string.golive_install_button);
                new AlertDialog.Builder(new ContextThemeWrapper(liveStream.activity, R.style.liveStreamDialog))
                        .setCancelable(true)
                        .setMessage(liveStream.message)
                        .setPositiveButton(liveStream.buttonText, new LiveStreamUtil.InstallClickListener(liveStream, "com.esc.android.golive"))
                        .show();
                return;
            }
            String liveUrl = liveStream.getGoLiveDeeplink();
            if (!TextUtils.isEmpty(liveUrl))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(liveUrl));
                liveStream.activity.startActivity(intent);
            }
            return;
        }
        LiveStreamUtil liveStream = LiveStreamUtil.getInstance();
        liveStream.message = liveStream.activity.getResources().getString(R.string.err_no_internet);
        liveStream.buttonText = liveStream.activity.getString(R.string.ok);
        new AlertDialog.Builder(new ContextThemeWrapper(liveStream.activity, R.style.liveStreamDialog))
                .setCancelable(true)
                .setMessage(liveStream.message)
                .setPositiveButton(liveStream.buttonText, new LiveStreamUtil.DismissClickListener(liveStream))
                .show();
    }

    /**
     * Shown only on the notzz page, for artists, when goLiveEnable is 1; otherwise hidden with its
     * behavior removed.
     */
    public final void updateLiveFab(boolean visible)
    {
        if (liveFab == null)
        {
            return;
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) liveFab.getLayoutParams();
        if (visible && isNotzzPage() && ConfigManager.config.misc
                .goLiveEnable == 1 && SysApplication.getInstance()
                .isArtist())
        {
            liveFab.setTranslationY(0);
            liveFab.show();
            if (lp != null)
            {
                lp.setBehavior(new ScrollAwareFABBehavior(this, null));
            }
            setLiveFabClick();
        }
        else
        {
            liveFab.hide();
            if (lp != null && lp.getBehavior() != null)
            {
                lp.setBehavior(null);
            }
        }
    }

    /**
     * The action page's dot state is also stored on the application. Showing animates the tab's
     * icon in, hiding sets it gone; a tab without a custom view is left alone.
     */
    public final void updateTabNotify(int position, boolean show)
    {
        if (position == actionPosition && position >= 0)
        {
            SysApplication.getInstance().setShowActionDot(show);
        }

        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null)
        {
            View tabCustomView = tab.getCustomView();
            if (tabCustomView != null)
            {
                View notifyIcon = tabCustomView.findViewById(R.id.notify_icon);
                if (show)
                {
                    animateNotifyIcon(notifyIcon);
                }
                else
                {
                    notifyIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * True only when the tab, its custom view and its notify icon exist and the icon is visible.
     */
    public final boolean isTabNotifyVisible(int position)
    {
        boolean show = false;
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null)
        {
            View tabCustomView = tab.getCustomView();
            if (tabCustomView != null)
            {
                View notifyIcon = tabCustomView.findViewById(R.id.notify_icon);
                show = notifyIcon != null && notifyIcon.getVisibility() == View.VISIBLE;
            }
        }
        return show;
    }

    /**
     * Grows the icon about its center from 0 to 120% over 500 ms, then settles it back to 100%
     * over 200 ms.
     */
    void animateNotifyIcon(View notifyIcon)
    {
        if (notifyIcon == null)
        {
            return;
        }

        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation2.setDuration(200);
                notifyIcon.startAnimation(scaleAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        notifyIcon.setVisibility(View.VISIBLE);
        notifyIcon.startAnimation(scaleAnimation);
    }

    /**
     * Login is required first; openFanFeedPost runs once the user is logged in.
     */
    private void onFanFeedFabClick(View v)
    {
        Navigator.requireLogin(this, ApiCenter.EntryType.TYPE_FANFEED_FAB, this::openFanFeedPost);
    }

    /**
     * For fans within the post limit, marks the social page as pending and slides to the fan feed
     * page; back or the next focus then returns to the social page. Over the limit a cool-down
     * dialog shows; artists get nothing.
     */
    private void openFanFeedPost()
    {
        if (!SysApplication.getInstance()
                .isArtist())
        {
            if (StickerManager.getInstance().canPost())
            {
                pendingSocialPage = true;
                if (viewPager != null)
                {
                    SysApplication.getInstance().analyticsClient.logEvent("FanPostWidgetTap");
                    // Scroll duration is cut to a tenth so the slide to the camera page is nearly
                    // instant.
                    viewPager.setScrollDurationFactor(0.1);
                    viewPager.setCurrentItem(fanFeedPosition, true);
                }
            }
            else
            {
                SysApplication.getInstance().analyticsClient.logEvent("FanFeedPostLimitArrive");
                DialogUtil.showConfirmDialog(this,
                        getString(R.string.cool_down_wording_post),
                        getString(R.string.ok),
                        null);
            }
        }
    }

    /**
     * On the social page the flag decides whether the add-post button shows; on the notzz page the
     * button goes back to the feed button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultFlagEvent event)
    {
        new StringBuilder("onEventTriggerFAB - event.ready: ").append(event.ready);

        if ("SocialMedia".equals(currentPageName))
        {
            updateFanFeedFab(event.ready);
        } else if (isNotzzPage())
        {
            updateFanFeedFab(false);
        }
    }

    /**
     * Syncs the add-post button with the fan feed on the social page and refreshes the store
     * button; when loading is true it also rebuilds the pages if the artist state changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadingEvent event)
    {
        new StringBuilder("[Receive] LoadingEvent, event = ").append(event.loading);
        if ("SocialMedia".equalsIgnoreCase(currentPageName))
        {
            for (Fragment f : fragments)
            {
                if (f instanceof SocialMediaFragment)
                {
                    SocialMediaFragment socialMediaFragment = (SocialMediaFragment) f;
                    updateFanFeedFab(socialMediaFragment.isFanFeedShown());
                    break;
                }
            }
        }
        updateStoreFab();
        if (event.loading)
        {
            rebuildPagesIfRoleChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResetEvent event)
    {
        // Reset shared pref
        ApiCenter.getInstance().clearPreferences();

        // Reset image loader
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
        imageLoader.getDiskCache().clear();
        ImageLoader.getInstance().clearDiskCache();

        // Reset billing
        billingManager = new BillingManager(this, billingListener);
        billingManager.loadItems(false);

        // tutorialPending and the loading dialog cover the preference fetch and are cleared in
        // both callbacks.
        tutorialPending = true;
        showLoadingLater();
        ApiCenter.getInstance().getPreference("FEED_TUTORIAL_COUNT", new ApiCallback()
        {
            /**
             * On both success and error, loading is cancelled first.
             */
            @Override
            public void onSuccess(Object o)
            {
                new StringBuilder("getPreferences - onSuccess, o = ").append(o);
                tutorialPending = false;
                hideLoadingLater();
                if (o instanceof MemberAppProfilePreference)
                {
                    MemberAppProfilePreference memberAppProfilePreference = (MemberAppProfilePreference) o;
                    // The tutorial opens only when FEED_TUTORIAL_COUNT is 0: notifications turn
                    // on, the feed refreshes and the tutorial opens at the first post, or post 0
                    // when there is none. Any other value turns notifications off; a response of
                    // another type changes nothing.
                    if (memberAppProfilePreference.getPreferenceKey() != null && memberAppProfilePreference.getPreferenceKey().equals("FEED_TUTORIAL_COUNT") && (double) memberAppProfilePreference.getPreferenceValue() == 0.0)
                    {
                        SysApplication.getInstance().setNotificationEnabled(true);
                        ((NotzzFragment) fragments.get(notzzPosition)).refreshAdapter();
                        Long postId = Long.valueOf(0);
                        if (SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().size() > 0)
                        {
                            postId = SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().get(0).getPostId().longValue();
                        }
                        SysApplication.getInstance().feedPostsViewModel.selectPost(postId.longValue());
                        Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
                        intent.putExtra("postId", postId);
                        startActivity(intent);
                        return;
                    }
                    SysApplication.getInstance().setNotificationEnabled(false);
                }
            }

            @Override
            public void onError(Object o)
            {
                tutorialPending = false;
                hideLoadingLater();
                SysApplication.getInstance().setNotificationEnabled(false);
                new StringBuilder("getPreferences - onError, o = ").append(o);
            }
        });
    }

    /**
     * Moves the app bar, tabs and cover background together by the same x offset.
     */
    void setContentTranslation(float translation)
    {
        appBarLayout.setTranslationX(translation);
        tabs.setTranslationX(translation);
        mainCoverBackground.setTranslationX(translation);
    }

    /**
     * Swaps the fullscreen flags only when the bar is currently hidden.
     */
    final void showStatusBar()
    {
        if (!statusBarVisible)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            statusBarVisible = true;
        }
    }

    /**
     * Swaps the flags only when the bar is currently visible.
     */
    void hideStatusBar()
    {
        if (statusBarVisible)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            statusBarVisible = false;
        }
    }

    // Rebuilds the main pages when the user's artist state changed since they were created
    private void rebuildPagesIfRoleChanged()
    {
        if (SysApplication.getInstance().isArtist() != lastNotzzState)
        {
            // Old pages, and the fan feed child inside the social page, are removed with state
            // loss allowed and committed at once, so the new adapter starts from an empty manager.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fragments != null)
            {
                for (Fragment fragment : fragments)
                {
                    if (fragment instanceof SocialMediaFragment)
                    {
                        SocialMediaFragment socialMediaFragment = (SocialMediaFragment) fragment;
                        if (socialMediaFragment.fanFeedFragment != null)
                        {
                            socialMediaFragment.getChildFragmentManager().beginTransaction().remove(socialMediaFragment.fanFeedFragment).commitAllowingStateLoss();
                        }
                    }
                    transaction.remove(fragment);
                }
                transaction.commitNowAllowingStateLoss();
            }
            viewPager.removeAllViews();
            viewPager.removeAllViewsInLayout();
            fragments = MainPageContentUtil.createFragments(this);
            pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            if (fragments.size() == 1)
            {
                tabLayout.setVisibility(View.GONE);
            }
            else
            {
                pagerAdapter.refreshTabIcons();
            }
            updateFragmentPositions();
            setupCameraFragment();
            // For an artist with pendingState 0, the status bar is shown and a camera stop event
            // is posted.
            if (SysApplication.getInstance().isArtist() && pendingState == 0)
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                EventBus.getDefault().post(new BooleanEvent(false));
            }
            // Page change handling is let through for this one move to namedPosition, then
            // suppressed again.
            suppressPageChange = false;
            viewPager.setCurrentItem(namedPosition);
            suppressPageChange = true;
            lastNotzzState = SysApplication.getInstance().isArtist();
            // A social page that becomes the landing page is flagged to show its default view.
            Fragment fragment = fragments.get(viewPager.getCurrentItem());
            if (fragment instanceof SocialMediaFragment)
            {
                ((SocialMediaFragment) fragment).pendingDefault = true;
            }
        }
    }

    /**
     * Gives the first camera page the camera layout and view, then sets it up; without a camera
     * page nothing happens.
     */
    private void setupCameraFragment()
    {
        for (Fragment fragment : fragments)
        {
            if (fragment instanceof FanFeedCameraFragment)
            {
                FanFeedCameraFragment camera = (FanFeedCameraFragment) fragment;
                camera.setCameraLayout(cameraLayout);
                FanFeedCameraFragment.setCameraView(cameraView);
                camera.setup();
                return;
            }
        }
    }

    private void setHeaderStars(String stars)
    {
        if (tvHeaderStars != null)
        {
            tvHeaderStars.setText(stars);
        }
    }

    /**
     * Disconnects and drops the billing manager; a second call does nothing.
     */
    void releaseBilling()
    {
        if (billingManager != null)
        {
            billingManager.disconnect();
            billingManager = null;
        }
    }

    /**
     * True only when the social page is current and is showing its fan feed.
     */
    boolean isSocialFanFeedShown()
    {
        if (getCurrentPosition() == socialPosition)
        {
            Fragment fragment = getFragment(socialPosition);
            if (fragment instanceof SocialMediaFragment
                    && ((SocialMediaFragment) fragment).isFanFeedShown())
            {
                return true;
            }
        }
        return false;
    }

    // Slides the main content aside and reveals the camera layout
    void showCamera()
    {
        if (!cameraShown)
        {
            cameraShown = true;
            // Content slides right by one screen width, for example 1080 px, while the camera
            // layer moves to 0; the footer hides and the cover loses its elevation on Lollipop and
            // later.
            setContentTranslation((float) SysApplication.getInstance().screenWidth);
            cameraLayout.setTranslationX(0f);
            cameraLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.footer_layout).setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                mainCoverLayout.setElevation(0f);
            }
            SysApplication.getInstance();
            if (SysApplication.loggedIn)
            {
                // Only a logged-in user gets the camera started.
                EventBus.getDefault().post(new BooleanEvent(true));
            }
        }
    }

    /**
     * Reverses showCamera: content returns to 0, the camera layer moves one width left and hides,
     * a camera stop is posted, 4 dp elevation is restored and the status bar shows.
     */
    void hideCamera()
    {
        if (cameraShown)
        {
            cameraShown = false;
            setContentTranslation(0f);
            cameraLayout.setTranslationX(-SysApplication.getInstance().screenWidth);
            cameraLayout.setVisibility(View.GONE);
            EventBus.getDefault().post(new BooleanEvent(false));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                mainCoverLayout.setElevation(SysApplication.getInstance().dpToPx(4));
            }
            showStatusBar();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    /**
     * Native ad callbacks. A load stores the ad in the screen's static field and sets sharedFlag.
     * Mute sets music playing when splashShown is set; unmute, while music plays, sets
     * splashShown. The other callbacks only build log text.
     */
    public static final class TorrobexAdListener implements AdListener
    {
        final MainActivity activity;
        final NativeAd nativeAd;

        public TorrobexAdListener(final MainActivity activity, final NativeAd nativeAd)
        {
            this.activity = activity;
            this.nativeAd = nativeAd;
        }

        @Override
        public void onAdLoaded(final Ad ad)
        {
            new StringBuilder("onAdLoaded ad.getAdId() = ").append(ad.getAdId());
            // The ad passed at construction, not the callback's argument, is stored; onDestroy
            // destroys it.
            MainActivity.sharedFlag = true;
            MainActivity.nativeAd = nativeAd;
        }

        @Override
        public void onError(final Ad ad, final AdError adError)
        {
            new StringBuilder("adError = ").append(adError);
        }

        @Override
        public void onAdClicked(final Ad ad)
        {
            new StringBuilder("onAdClicked ad.getAdId() = ").append(ad.getAdId());
        }

        @Override
        public void onAdImpression(final Ad ad)
        {
            new StringBuilder("onAdImpression ad.getAdId() = ").append(ad.getAdId());
        }

        @Override
        public void onVideoStart(final Ad ad)
        {
            new StringBuilder("onVideoStart ad.getAdId() = ").append(ad.getAdId());
        }

        @Override
        public void onVideoEnd(final Ad ad)
        {
            new StringBuilder("onVideoEnd ad.getAdId() = ").append(ad.getAdId());
        }

        @Override
        public void onVideoProgress(final Ad ad, final int i, final int j)
        {
            new StringBuilder("onVideoProgress ad.getAdId() = ").append(ad.getAdId()).append(", totalDuration = ").append(i).append(", currentPosition = ").append(j);
        }

        /**
         * Music is set playing and the play panel is pointed at the notzz page only while
         * splashShown is set.
         */
        @Override
        public void onAdMute(final Ad ad)
        {
            if (SysApplication.getInstance().splashShown)
            {
                SysApplication.getInstance().playMusicViewModel.setPlaying(true);
                PlayPanelLayout.setCurrentPage(PlayPanelLayout.ButtonClickEnum.NotzzPage);
            }
        }

        /**
         * While music plays, splashShown is set and the play panel is pointed at the notzz page.
         */
        @Override
        public void onAdUnmute(final Ad ad)
        {
            if (SysApplication.getInstance().playMusicViewModel.isPlaying())
            {
                SysApplication.getInstance().splashShown = true;
                PlayPanelLayout.setCurrentPage(PlayPanelLayout.ButtonClickEnum.NotzzPage);
            }
        }
    }
}
