package mobi.quarador.music.api;

import java.util.List;

import mobi.quarador.music.standard.model.FanFeedBean;

/**
 * onError carries no detail. Only success delivers the list.
 */
public interface ListCallback {
    void onError();

    void onSuccess(List<FanFeedBean> list);
}
