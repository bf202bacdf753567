/*
 * Connects UI code to RadioService through one shared instance. bind starts and binds the service,
 * and the connection callback stores it in a static field that the other methods call into.
 * Binding is asynchronous, so radioService stays null until onServiceConnected runs.
 */
package com.app.nasheedradio.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

public class RadioManager {

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            radioService = binder.getService();
            bound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
            radioService = null;
        }
    };

    public static RadioManager instance = null;
    public static RadioService radioService;

    public Context context;
    public boolean bound;
    public Intent serviceIntent ;

    public RadioManager(Context context) {


        this.context = context;
        bound = false;

    }

    public static RadioService getService() {
        return radioService;
    }

    /**
     * The first call creates the instance; later calls ignore their context and return it.
     */
    public static RadioManager with(Context context) {
        if (instance == null)
            instance = new RadioManager(context);
        return instance;
    }

    public void bind() {
        serviceIntent = new Intent(context, RadioService.class);
        // Starting the service before binding keeps it running after unbind.
        context.startService(serviceIntent);
        if (!bound) {
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // On a first bind the callback has not run yet, so this status post happens only when a
        // service is already connected.
        if (radioService != null) {
            EventBus.getDefault().post(radioService.getStatus());
        }
    }

    public int getAudioSession() {
        // Stays -1 when no service is connected, because the call then throws and the exception is
        // caught.
        int id = -1;

        try {


            id = radioService.getAudioSessionId();
        } catch (Exception ex) {
        }
        return id;
    }


     public boolean isPlaying() {
        // Likewise stays false when no service is connected.
        boolean isPlaying = false;
        try {
            isPlaying = radioService.isPlaying();
        } catch (Exception ex) {
        }
        return isPlaying;



    }

    /**
     * Needs a connected service, since no exception is caught here.
     */
    public void playOrPause(String url) {
        radioService.playOrPause(url);
    }

    public void unbind() {
        // Cleared here as well, since onServiceDisconnected is not called on unbind; the next
        // bind then binds again.
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    public void stopAudio() {
        radioService.stop();
    }
}
