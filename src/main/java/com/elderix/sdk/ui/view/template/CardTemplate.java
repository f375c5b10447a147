/*
 * Builds a card-shaped ad view: a root RelativeLayout holds a card RelativeLayout, with an
 * optional OverlayView placed beneath the card and optional shadow views around it. Both
 * buildWithWidth and setupSize create a new root through buildLayout. buildLayout sizes the card
 * from baseWidth and getContentHeight, or from the explicit ad size, then calls the
 * onLayoutCreated hook so subclasses can fill the card, and ends with initLayout. resize later
 * applies the same sizing rules to the existing layouts and reports the root's width through
 * onWidthChanged. framed, borderSize, baseWidth and baseHeight are read by every sizing method, so
 * a build and a later resize must see the same values.
 */
package com.elderix.sdk.ui.view.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.ViewUtils;
import com.elderix.sdk.layout.LayoutKey;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.Asset.AllowType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.OverlayView;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;

public class CardTemplate extends AdView
{
    protected final static int grayColor = Color.parseColor("#999999");
    final String borderColorHex = "#E7E7E7";

    /**
     * Inner card container. resize reads and replaces its layout params, so a build must have
     * created it before resize runs.
     */
    protected RelativeLayout cardLayout = null;

    protected View shadowTopView = null;
    protected View shadowBottomView = null;
    protected View shadowLeftView = null;
    protected View shadowRightView = null;

    protected ImageView imageView = null;

    protected ArrayList<View> childViews = null;

    protected RelativeLayout contentLayout = null;

    protected ImageView countdownView = null;

    protected TextView titleView = null;

    protected LinearLayout bottomBar = null;
    protected TextView descriptionView = null;
    protected TextView subtitleView = null;

    protected boolean countdownEnabled = false;

    /**
     * Thickness of the shadow frame. It is counted twice in getTotalWidth and getContentHeight,
     * and the shadow views use it as their thickness.
     */
    protected int borderSize = 0;
    protected int borderColor = Color.parseColor(borderColorHex);

    protected int clickPending = 0;

    protected int extraWidth = 0;
    protected int extraHeight = 0;

    /**
     * Chooses between the framed layout (padding, border color, shadows) and the plain black card.
     * buildLayout clears it before sizing, so a build takes the unframed branches.
     */
    protected boolean framed = true;

    /**
     * Set by updateSmallScreen. While true, updateVisibility keeps the countdown hidden.
     */
    protected boolean smallScreen = false;

    protected OverlayView overlayView = null;

    /**
     * Cached so that updateVisibility can reapply the expanded state without checking adSize
     * again.
     */
    protected boolean fullSize = false;

    public CardTemplate(Context context, AdFormat format, Ad2 ad, TemplateListener listener)
    {
        super(context, format, ad, listener);

        // Default card width. getTotalWidth, getScaledHeight and the auto-size branches all
        // measure from this value.
        this.baseWidth = displayManager.getSize(LayoutKey.CARD_BD_W);
    }

    @Override
    @SuppressLint("NewApi")
    public void buildWithWidth(int layoutWidth)
    {
        super.buildWithWidth(layoutWidth);

        int width = layoutWidth;

        // Integer.MIN_VALUE means no width was given, so the card falls back to the default card
        // width. The height always starts as WRAP_CONTENT.
        if(layoutWidth == Integer.MIN_VALUE)
        {
            width = displayManager.getSize(LayoutKey.CARD_BD_W);
        }

        CEAdSize size = new CEAdSize(this.context, width, LayoutParams.WRAP_CONTENT);
        buildLayout(new RelativeLayout(this.context), size);
    }

    @Override
    public void setupSize(CEAdSize size)
    {
        super.setupSize(size);
        // Each call builds a new root layout instead of reusing the previous one, so getView
        // returns the new root afterwards.
        buildLayout(new RelativeLayout(this.context), size);
    }

    private void buildLayout(RelativeLayout layout, CEAdSize size)
    {
        // framed is cleared before borderSize is computed, so borderSize comes out 0 and the else
        // branch below runs for every build. getContentHeight then reduces to baseHeight.
        this.framed = false;
        this.borderSize = this.framed ? displayManager.getSize(LayoutKey.CARD_BORDER_SZ): 0;

        /***************************************
         *  init component size
         ***************************************/
        this.initSize(size);

        // The info views expand only when the ad size is both full width and full height;
        // resize repeats this same check.
        this.fullSize = this.adSize.isFullWidth() && this.adSize.isFullHeight();
        if(this.infoCountdown != null)
            this.infoCountdown.setExpanded(this.fullSize);
        if(this.infoOverlay != null)
            this.infoOverlay.setExpanded(this.fullSize);

        /***************************************
         *  layout builder
         ***************************************/
        this.rootLayout = layout;
        this.rootLayout.setEnabled(false);
        this.rootLayout.setOnTouchListener(this.createTouchListener());

        this.cardLayout = new RelativeLayout(this.context);

        if(this.framed)
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.getContentHeight());
            this.cardLayout.setLayoutParams(lp);
            applyPadding();
            this.cardLayout.setBackgroundColor(this.borderColor);
        }
        else
        {
            int width, height;
            // If either axis is auto, the card uses the default width and the content height; the
            // ad size applies only when both axes are explicit. For example, auto width with a
            // fixed height of 250 still yields baseWidth by getContentHeight().
            if(this.adSize.isAutoWidth() || this.adSize.isAutoHeight())
            {
                width = this.baseWidth;
                height = this.getContentHeight();
            }
            else
            {
                width = this.adSize.getWidth();
                height = this.adSize.getHeight();
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            this.cardLayout.setLayoutParams(lp);
            this.cardLayout.setBackgroundColor(Color.BLACK);

            // The root wraps its content horizontally but takes the card's exact height, which
            // resize later updates on both views together.
            lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
            this.rootLayout.setLayoutParams(lp);
        }

        this.rootLayout.addView(this.cardLayout);

        // The hook runs after the card is attached to the root, so subclasses can add content
        // views to the card before the overlay and initLayout steps.
        this.onLayoutCreated(this.cardLayout);

        /***************************************
         *  create overlay view
         ***************************************/
        if(this.overlaySource != null)
        {
            this.overlayView = new OverlayView(this.context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.baseWidth, this.getContentHeight());
            this.overlayView.setLayoutParams(lp);
            this.overlayView.setBackgroundDrawable(null);
            this.overlayView.source = this.overlaySource;
            // Index childCount - 1 places the overlay just before the last child, which is the
            // card when nothing else was added to the root. The card therefore draws on top of the
            // overlay.
            this.rootLayout.addView(this.overlayView, this.rootLayout.getChildCount() - 1);
        }

        /***************************************
         * root layout init
         ***************************************/
        this.initLayout(this.rootLayout);
    }

    @Override
    public final View getView()
    {
        // Falls back to the card only when no root exists; after buildLayout the root is returned.
        return this.rootLayout != null ? this.rootLayout : this.cardLayout;
    }

    protected int getDefaultHeight()
    {
        return 300;
    }

    protected int getContentHeight()
    {
        // Worked example for a framed card: baseHeight 200, padding 8 and border 2 give 200 + 16 +
        // 4 = 220. When unframed, the padding is 0 and only borderSize is added.
        int topBottomPadding = this.framed ? displayManager.getSize(LayoutKey.CARD_T_BTM_PD): 0;

        return this.baseHeight + topBottomPadding * 2 + this.borderSize * 2;
    }

    /***************************************
     * callback
     ***************************************/
    protected void onLayoutCreated(RelativeLayout layout)
    {

    }

    /**
     * Called from resize with the root layout's current width; empty by default.
     */
    protected void onWidthChanged(int width)
    {

    }

    /***************************************
     * internal
     ***************************************/
    private void applyPadding()
    {
        int topBottomPadding = this.framed ? displayManager.getSize(LayoutKey.CARD_T_BTM_PD): 0;
        int leftRightPadding = this.framed ? displayManager.getSize(LayoutKey.CARD_L_R_PD): 0;

        // Padding goes on the card when framed and the card exists. Otherwise it goes on the root,
        // where both values are 0 because padding is only nonzero when framed.
        if(this.framed && this.cardLayout != null)
            this.cardLayout.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
        else if(this.rootLayout != null)
            this.rootLayout.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
    }

    protected void addShadows(ViewGroup layout)
    {
        // Shadows are built only for framed cards. For unframed cards this returns before touching
        // the shadow fields.
        if(!this.framed)
            return;

        RelativeLayout.LayoutParams lp;

        // The side and bottom shadows reach down to the anchor view when the layout contains it,
        // and to the root view id otherwise.
        int target = layout.findViewById(this.anchorViewId) != null
                ? this.anchorViewId
                : this.rootViewId;

        /***************************************
         * left
         ***************************************/
        lp = new RelativeLayout.LayoutParams(this.borderSize, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.LEFT_OF, this.rootViewId);
        lp.addRule(RelativeLayout.ALIGN_TOP, this.rootViewId);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, target);

        this.shadowLeftView = new View(this.context);
        this.shadowLeftView.setId(this.leftShadowId);
        this.shadowLeftView.setLayoutParams(lp);
        this.shadowLeftView.setBackgroundDrawable(ResourceUtils.getDrawable("shadow_left.9.png"));

        /***************************************
         * top
         ***************************************/
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, this.borderSize);
        // The top and bottom shadows are placed relative to the side shadows' ids. Every id is set
        // before the four views are added together, and RelativeLayout resolves these references
        // at layout time.
        lp.addRule(RelativeLayout.ABOVE, this.leftShadowId);
        lp.addRule(RelativeLayout.ALIGN_LEFT, this.leftShadowId);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, this.rootViewId);

        this.shadowTopView = new View(this.context);
        this.shadowTopView.setId(this.topShadowId);
        this.shadowTopView.setLayoutParams(lp);
        this.shadowTopView.setBackgroundDrawable(ResourceUtils.getDrawable("shadow_top.9.png"));


        /***************************************
         * right
         ***************************************/
        lp = new RelativeLayout.LayoutParams(this.borderSize, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF, this.rootViewId);
        lp.addRule(RelativeLayout.ALIGN_TOP, this.topShadowId);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, target);

        this.shadowRightView = new View(this.context);
        this.shadowRightView.setId(this.rightShadowId);
        this.shadowRightView.setLayoutParams(lp);
        this.shadowRightView.setBackgroundDrawable(ResourceUtils.getDrawable("shadow_right.9.png"));

        /***************************************
         * bottom
         ***************************************/
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, this.borderSize);
        lp.addRule(RelativeLayout.BELOW, target);
        lp.addRule(RelativeLayout.ALIGN_LEFT, this.topShadowId);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, this.rightShadowId);

        this.shadowBottomView = new View(this.context);
        this.shadowBottomView.setId(this.bottomShadowId);
        this.shadowBottomView.setLayoutParams(lp);
        this.shadowBottomView.setBackgroundDrawable(ResourceUtils.getDrawable("shadow_bottom.9.png"));

        // All four shadows are added in one call after their rules already refer to each other's
        // ids.
        ViewUtils.addViews(layout,
                this.shadowLeftView, this.shadowTopView, this.shadowRightView,
                this.shadowBottomView);
    }

    @Override
    public final int getTotalWidth()
    {
        // For example, baseWidth 300 with borderSize 2 gives 304.
        return this.baseWidth + this.borderSize * 2;
    }

    @Override
    public final int getTotalHeight()
    {
        this.getDefaultHeight();
        return this.getContentHeight();
    }

    /**
     * Scales the asset's height to baseWidth while keeping its aspect ratio, rounding down. For
     * example, baseWidth 300 and a 640x360 asset give 300/640 = 0.46875, and floor(168.75) = 168.
     * Assets that are neither image nor video give 0.
     */
    protected final int getScaledHeight(AdParamType type)
    {
        Asset asset = this.ad.getAsset(type);
        int assetWidth = 0;
        int assetHeight = 0;

        if(asset.type == AllowType.IMAGE)
        {
            ImageAsset imgAsset = (ImageAsset) asset;
            assetWidth = imgAsset.width;
            assetHeight = imgAsset.height;
        }
        else if(asset.type == AllowType.VIDEO)
        {
            VideoAsset videoAsset = (VideoAsset) asset;
            assetWidth = videoAsset.width;
            assetHeight = videoAsset.height;
        }
        else
        {
            return 0;
        }

        // The cast to float keeps the fraction. assetWidth must be nonzero for the ratio to be
        // finite.
        float widthRatio = (float) this.baseWidth / assetWidth;

        return (int)Math.floor(assetHeight * widthRatio);
    }

    @Override
    public void resize(CEAdSize size)
    {
        super.resize(size);

        this.fullSize = this.adSize.isFullWidth() && this.adSize.isFullHeight();
        if(this.infoCountdown != null)
            this.infoCountdown.setExpanded(this.fullSize);
        if(this.infoOverlay != null)
            this.infoOverlay.setExpanded(this.fullSize);

        RelativeLayout.LayoutParams lp;
        // Framed cards get new MATCH_PARENT params. Unframed cards reuse the card's existing
        // params object and change it in place.
        if(this.framed)
        {
            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.getContentHeight());
        }
        else
        {
            lp = (RelativeLayout.LayoutParams) this.cardLayout.getLayoutParams();
            // The auto branch uses baseHeight, where buildLayout used getContentHeight. The two
            // agree while the card is unframed with borderSize 0, as buildLayout leaves it.
            if(this.adSize.isAutoWidth() || this.adSize.isAutoHeight())
            {
                lp.width = this.baseWidth;
                lp.height = this.baseHeight;
            }
            else
            {
                lp.width = this.adSize.getWidth();
                lp.height = this.adSize.getHeight();
            }
            // The root's height is changed on its existing params object, without calling
            // setLayoutParams, so that it follows the card's height.
            this.rootLayout.getLayoutParams().height = lp.height;
        }

        this.cardLayout.setLayoutParams(lp);

        // overlayView exists only when buildLayout saw a non-null overlaySource, so this step
        // depends on that same condition still holding.
        if(this.overlaySource != null)
        {
            lp = new RelativeLayout.LayoutParams(this.baseWidth, this.getContentHeight());
            this.overlayView.setLayoutParams(lp);
        }

        // getWidth returns the root's last laid-out width, which is 0 before the first layout
        // pass.
        this.onWidthChanged(this.rootLayout.getWidth());

        this.layoutDirty = false;
    }

    @Override
    public final void updateVisibility()
    {
        // After the base update, the countdown gets the cached expanded state and is shown or
        // hidden according to smallScreen. The overlay and wifi tag are left as they are.
        super.updateVisibility();
        if(this.infoCountdown != null)
            this.infoCountdown.setExpanded(this.fullSize);

        /***************************************
         * infoCountdown
         ***************************************/
        if(this.smallScreen)
            ViewUtils.setVisibility(View.GONE, this.infoCountdown);
        else
            ViewUtils.setVisibility(View.VISIBLE, this.infoCountdown);
    }

    protected void updateSmallScreen(int adWidth)
    {
        // The ad counts as small when it is narrower than half the screen. adWidth 500 on a 1080
        // screen gives 0.46, which hides the overlay, countdown and wifi tag; 540 gives exactly
        // 0.5, which shows them.
        this.smallScreen = (float)adWidth / (float)displayManager.getScreenWidth() < 0.5f;
        if(this.smallScreen)
            ViewUtils.setVisibility(View.GONE, this.infoOverlay, this.infoCountdown, this.wifiTagView);
        else
            ViewUtils.setVisibility(View.VISIBLE, this.infoOverlay, this.infoCountdown, this.wifiTagView);
    }
}
