/*
 * Stops a given Android service once the connection has stayed down for thirty minutes. As a
 * connection observer, a disconnect posts this Runnable on a Handler with that delay, and a
 * connect removes the pending post. If the delay runs out first, run stops the service with an
 * explicit Intent.
 */
package com.sonyericsson.j2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sonyericsson.j2.connection.ConnectionController;

public class ServiceTerminator implements Runnable, ConnectionController.AhaConnectionObserver {
    private final Context context;
    private final Handler handler;
    private final Class<? extends Service> serviceToTerminate;

    // The service will be terminated if it stays disconnected for this amount of time
    private final int MAX_MILLISECONDS_DISCONNECTED_BEFORE_SERVICE_TERMINATION = 30 * 60 * 1000;

    public ServiceTerminator(Context context, Class<? extends Service> serviceToTerminate) {
        this.context = context;
        // A Handler built with no arguments uses the Looper of the constructing thread, so the
        // timeout runs on that thread.
        handler = new Handler();
        this.serviceToTerminate = serviceToTerminate;
    }

    @Override
    public void run() {
        terminateService();
    }

    @Override
    public void onConnected() {
        stopTerminationTimer();
    }

    @Override
    public void onDisconnected() {
        startTerminationTimer();
    }

    private void startTerminationTimer() {
        // A second disconnect with no connect in between queues a second delayed run.
        handler.postDelayed(this, MAX_MILLISECONDS_DISCONNECTED_BEFORE_SERVICE_TERMINATION);
    }

    public void stopTerminationTimer() {
        // This removes every pending post of this Runnable, so one connect cancels all queued
        // timeouts.
        handler.removeCallbacks(this);
    }

    public void terminateService() {
        // 30 * 60 * 1000 ms divided by 60 * 1000 gives the logged value of 30 minutes.
        AhaLog.d("AhaService has been disconnected for %d minutes, stopping service.",
                MAX_MILLISECONDS_DISCONNECTED_BEFORE_SERVICE_TERMINATION / (60 * 1000));

        Intent intent = new Intent(context, serviceToTerminate);
        context.stopService(intent);
    }
}
