/*
 * Turns a link string into a DeepLinkBean and routes it to a screen. parseLink cuts off the query
 * and splits the rest on "://" or "/". It picks a positional parser by scheme: esc links scoped to
 * the app's short package name, escapex links, or plain http/https. It then maps the ui segment,
 * and which optional segments are present, to a Constants.UI_PAGE. dispatchPage2 reads that page
 * and the numeric ids, then calls Navigator, posts a CountEvent on EventBus, or opens a browser.
 */
package mobi.quarador.music.standard.util.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evtelin.Property;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.CountEvent;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.TextStyler;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Deep Linking tool class, to generate params and handles routing.
 */
public final class DeepLinkUtil {

    private static boolean isEscLink(String link){
        return !(TextUtils.isEmpty(link) || !link.startsWith("esc://" + SysApplication.shortPackageName + "/"));
    }

    private static boolean isEscapexLink(String link){
        return !(TextUtils.isEmpty(link) || !link.startsWith("escapex://"));
    }

    /**
     * Accepts both http and https; any other scheme gives false.
     */
    private static boolean isHttpLink(String link){
        return !(TextUtils.isEmpty(link) || !(link.startsWith("http://") || link.startsWith("https://")));
    }

    private static DeepLinkBean parseEscData2(String[] data) {
        if (data == null) return null;
        new StringBuilder("parseEscData(): ").append(Arrays.toString(data));

        DeepLinkBean deepLinkBean = new DeepLinkBean();
        // Capping at 7 means segments past index 7 are ignored rather than read out of bounds.
        switch (data.length - 1 > 7 ? 7 : data.length - 1) {
            case 7:
                deepLinkBean.threadElementId = data[7];
            case 6:
                deepLinkBean.threadPage = data[6];
            case 5:
                deepLinkBean.subElementId = data[5];
            case 4:
                deepLinkBean.subPage = data[4];
            case 3:
                deepLinkBean.elementId = data[3];
            case 2:
                deepLinkBean.ui = data[2];
            case 1:
                deepLinkBean.artistId = data[1];
            case 0:
                deepLinkBean.prefix = data[0];
            default:
                break;
        }
        return deepLinkBean;
    }

    private static DeepLinkBean parseEscapexData2(String[] data) {
        if (data == null) return null;
        new StringBuilder("parseEscapexData(): ").append(Arrays.toString(data));

        DeepLinkBean deepLinkBean = new DeepLinkBean();
        switch (data.length - 1 > 9 ? 9 : data.length - 1) {
            case 9:
                deepLinkBean.threadElementId = data[9];
            case 8:
                deepLinkBean.threadPage = data[8];
            case 7:
                deepLinkBean.subElementId = data[7];
            case 6:
                deepLinkBean.subPage = data[6];
            case 5:
                deepLinkBean.elementId = data[5];
            case 4:
                deepLinkBean.elementPage = data[4];
            case 3:
                deepLinkBean.artistId = data[3];
            case 2:
                deepLinkBean.forum = data[2];
            case 1:
                deepLinkBean.ui = data[1];
            case 0:
                deepLinkBean.prefix = data[0];
            default:
                break;
        }
        return deepLinkBean;
    }

    /**
     * Returns a new empty bean, never null, both for empty input and for an unrecognised scheme.
     */
    public static DeepLinkBean parseLink(String linkUrl) {
        if (TextUtils.isEmpty(linkUrl)) {
            return new DeepLinkBean();
        }
        Map<String, String> parm = new HashMap<>();
        String[] splits;
        // check queryParm
        if (linkUrl.contains("?")) {
            splits = linkUrl.split("\\?", -1)[0].split("://|/");

            // The -1 limit keeps index 1 present even when nothing follows the "?"; without it,
            // "abc?" would yield a single element.
            String queryString = linkUrl.split("\\?", -1)[1];
            parm = parseQuery(queryString.split("&"));
        } else {
            splits = linkUrl.split("://|/");
        }
        DeepLinkBean d = null;
        // The scheme checks look at the whole link, and the esc check runs first.
        if (isEscLink(linkUrl)) {
            d = parseEscData2(splits);
        } else if (isEscapexLink(linkUrl)) {
            d = parseEscapexData2(splits);
        } else if (isHttpLink(linkUrl)) {
            // http and https links fill no segment fields; they are only marked for the browser.
            d = new DeepLinkBean();
            d.page = Constants.UI_PAGE.BROWSER;
        }
        if(d == null) return new DeepLinkBean();

        // url keeps the full link, query included, and the BROWSER route opens it.
        d.url = linkUrl;
        //check queryParm
        for (Map.Entry<String, String> entry : parm.entrySet()) {
            new StringBuilder("key = ").append(entry.getKey()).append(", value = ").append(entry.getValue());
            // Only the exact pair input=true turns the keyboard flag on; all other keys are
            // ignored.
            if (entry.getKey().equals("input") && "true".equals(entry.getValue())) {
                d.keyboardInput = true;
            }
        }

        // A non-null ui replaces the page; any value other than star, feed or fanfeed resets it to
        // NONE. http links have no ui, so BROWSER is kept.
        if (d.ui != null) {
            Constants.UI_PAGE page = Constants.UI_PAGE.NONE;
            switch (d.ui) {
                case "star":
                    page = Constants.UI_PAGE.STAR_PAGE;
                    break;
                case "fanfeed":
                case "feed":
                    if (d.subElementId != null) {
                        page = "fanfeed".equals(d.ui) ? Constants.UI_PAGE.FANFEED_REPLY_PAGE : Constants.UI_PAGE.REPLY_PAGE;
                    } else if (d.subPage != null) {
                        page = "fanfeed".equals(d.ui) ? Constants.UI_PAGE.FANFEED_COMMENT_PAGE : Constants.UI_PAGE.COMMENT_PAGE;
                    } else if (d.elementId != null) {
                        page = "fanfeed".equals(d.ui) ? Constants.UI_PAGE.FANFEED_SINGLE_PAGE : Constants.UI_PAGE.SINGLE_PAGE;
                    } else {
                        page = "fanfeed".equals(d.ui) ? Constants.UI_PAGE.FANFEED_LIST_PAGE : Constants.UI_PAGE.FEED_LIST_PAGE;
                    }
                    break;

            }
            new StringBuilder("page: ").append(page);
            d.page = page;
        }
        return d;
    }

    /**
     * Splits each "key=value" item on "=". A bare key, "a=" or "a=b=c" maps to null, and for
     * duplicate keys the last value wins.
     */
    private static Map<String, String> parseQuery(String[] input) {
        Map<String, String> map = new HashMap<>();
        int i = 0;
        while (i < input.length) {
            String[] keyValue = input[i].split("=");
            if (keyValue.length == 2) {
                map.put(keyValue[0], keyValue[1]);
            } else {
                map.put(keyValue[0], null);
            }
            i++;
        }
        return map;
    }

    /**
     * A null source gives an empty ExtraMap; otherwise the source is stored under "source".
     */
    public static void dispatchPageWithSource(Context context,DeepLinkBean deepLinkBean, Property.PVSource source) {
        dispatchPage2(context,deepLinkBean, source == null ? new ExtraMap() : new ExtraMap().add("source", source));
    }

    public static void dispatchPage2(Context context,DeepLinkBean deepLinkBean,ExtraMap extraMap) {
        new StringBuilder("dispatchPage(): ").append(deepLinkBean).append(", extraMap: ").append(extraMap);

        // parse
        boolean keyboard=deepLinkBean.keyboardInput;
        // Routes that need an id run only when the parsed value is above zero; otherwise they do
        // nothing.
        long id= TextStyler.parseLongSafe(deepLinkBean.elementId);
        // Reply routes take the thread id from subElementId, not from the threadElementId field.
        long threadElementId= TextStyler.parseLongSafe(deepLinkBean.subElementId);
        Constants.UI_PAGE page = deepLinkBean.page;
        // A null extraMap is replaced, so the later add calls have a map to write into.
        if(extraMap == null) extraMap = new ExtraMap();
        //route
        switch (page) {
            case SINGLE_PAGE:
                if (id > 0) Navigator.openNotzzPage(context,id, extraMap);
                break;
            case FEED_LIST_PAGE:
                // List pages switch tabs by posting a CountEvent with a tab position from
                // MainActivity instead of opening a screen.
                EventBus.getDefault().post(new CountEvent(MainActivity.notzzPosition));
                break;
            case COMMENT_PAGE:
                if (id > 0){
                    // The post is selected in the shared feed view model before the comment screen
                    // opens.
                    SysApplication.getInstance().feedPostsViewModel.selectPost(id);
                    Navigator.openFeedComments(context, id, extraMap.add("isPopupKeyboard",keyboard));
                }
                break;
            case REPLY_PAGE:
                if (id > 0 && threadElementId > 0) {
                    Navigator.openFeedReply(context,id, threadElementId, extraMap.add("isPopupKeyboard", Boolean.valueOf(keyboard)));
                }
                break;
            case STAR_PAGE:
                Navigator.openHistory(context, ApiCenter.EntryType.TYPE_DEEPLINK);
                break;

            case FANFEED_SINGLE_PAGE:
                if (id > 0) Navigator.openFanFeed(context, id, extraMap);
                break;
            case FANFEED_COMMENT_PAGE:
                if (id > 0) Navigator.openFanFeedComment(context, id, extraMap);
                break;
            case FANFEED_REPLY_PAGE:
                if (id > 0 && threadElementId > 0){
                    Navigator.openFanFeedReply(context, id, threadElementId, extraMap);
                }

                break;
            case FANFEED_LIST_PAGE:
                EventBus.getDefault().post(new CountEvent(MainActivity.socialPosition));
                break;
            case BROWSER:
                // Opens the stored url with whatever app handles ACTION_VIEW, so the context must
                // be able to start activities.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkBean.url)));
                break;
            default:
                // Every other page, NONE included, only sets NotzzFragment.needsReload.
                NotzzFragment.needsReload=true;
                break;
        }
    }
}
