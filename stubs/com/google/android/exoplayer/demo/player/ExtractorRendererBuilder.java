// Stand-in for the ExoPlayer 1.x demo player in this build: names the media that MediaPlayer plays.
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        player.setDataSource(context, uri, headers);
    }
}
