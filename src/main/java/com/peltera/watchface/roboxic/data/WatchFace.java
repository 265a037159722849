package com.peltera.watchface.roboxic.data;

/**
 * A watch face featured on the settings screen: its name, its Play Store url and its animated GIF.
 */
public class WatchFace {

    private final String name;
    private final String playUrl;
    private final String animatedGif;

    public WatchFace(String name, String playUrl, String animatedGif) {
        this.name = name;
        this.playUrl = playUrl;
        this.animatedGif = animatedGif;
    }

    public String getName() {
        return name;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getAnimatedGif() {
        return animatedGif;
    }
}
