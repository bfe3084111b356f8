/*
 * Stand-in for Zopim's ChatWidgetService: the floating chat bubble shown while a chat runs in the background.
 * Why: the Zopim chat SDK is not served, and live chat is a chat service with agents that cannot be had
 * here. The stand-in is a plain chat screen that keeps and shows the visitor's own messages.
 * The stand-in never shows a bubble: the service does nothing, and disable() has nothing to take down.
 */
package com.zopim.android.sdk.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ChatWidgetService extends Service {

    /** Turns the floating widget off; false = no widget was showing (the stand-in never shows one). */
    public static boolean disable() {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
