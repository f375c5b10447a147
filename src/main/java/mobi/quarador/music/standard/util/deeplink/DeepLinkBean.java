/*
 * Holds the pieces of a parsed deep link: path segments filled in by DeepLinkUtil's parsers, the
 * page chosen from them, the full url and a keyboard flag. Except for page and keyboardInput,
 * every field starts null, and toString prints all of them for debug output.
 */
package mobi.quarador.music.standard.util.deeplink;

import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.aggregate.Constants;

/**
 * Bean type reference for Deep Linking params and routing.
 */
public final class DeepLinkBean {
    String prefix = null;
    public String ui = null;
    public String elementId = null;
    /**
     * The constructor sets page to NONE, and dispatchPage2 sends NONE to its default branch.
     */
    public Constants.UI_PAGE page;
    String elementPage = null;
    String artistId = null;
    String forum = null;
    String subPage = null;
    String subElementId = null;
    String threadPage = null;
    String threadElementId = null;
    String url = null;
    /**
     * parseLink sets this when the query holds input=true; dispatchPage2 passes it on as
     * isPopupKeyboard for comment and reply pages.
     */
    boolean keyboardInput = false;
    private Map<String, String> parameters = new HashMap<>();

    public DeepLinkBean() {
        page = Constants.UI_PAGE.NONE;
    }

    @Override
    public final String toString() {
        return "DeepLinkBean{" +
                "prefix='" + prefix + '\'' +
                ", forum='" + forum + '\'' +
                ", artistId='" + artistId + '\'' +
                ", ui='" + ui + '\'' +
                ", elementPage='" + elementPage + '\'' +
                ", elementId='" + elementId + '\'' +
                ", subPage='" + subPage + '\'' +
                ", subElementId='" + subElementId + '\'' +
                ", threadPage='" + threadPage + '\'' +
                ", threadElementId='" + threadElementId + '\'' +
                ", keyboard=" + keyboardInput +
                ", parm=" + parameters +
                ", page=" + page +
                '}';
    }
}
