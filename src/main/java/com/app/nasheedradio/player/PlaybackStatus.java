/*
 * Holds string status values that callers compare with equals, such as PAUSED in startNotify, plus
 * one mutable static flag.
 */
package com.app.nasheedradio.player;

public class PlaybackStatus {

    public final static String PLAYING = "PlaybackStatus_PLAYING";
    public final static String PAUSED = "PlaybackStatus_PAUSED";
    public final static String LOADING = "PlaybackStatus_LOADING";
    public final static String STOPPED = "PlaybackStatus_STOPPED";
    public final static String IDLE = "PlaybackStatus_IDLE";
    public final static String ERROR = "PlaybackStatus_ERROR";

    public static Boolean ISAPPDESTROY = false;


}
