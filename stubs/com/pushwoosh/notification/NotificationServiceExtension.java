/*
 * Stand-in for Pushwoosh's NotificationServiceExtension (5.x API): the app's hook into push handling.
 * Why: push is a service that cannot be had here, and the served Pushwoosh (4.12.2) lacks this API.
 *
 * Entry points (there is no push server; a test or a developer hands pushes in):
 *  - deliver(context, message): a push has arrived. The extension named by the application's manifest
 *    meta-data "com.pushwoosh.notification_service_extension" (a class name; a leading '.' means the app's
 *    package; none = this default class) gets onMessageReceived(message). If that returns false, a push
 *    with a body is shown as a notification (NotificationManager) and a silent one goes on to
 *    startActivityForPushMessage(message).
 *  - open(context, message): the user tapped that notification -> startActivityForPushMessage(message).
 * Both run on the main thread (posted there if called from another thread). One extension object serves
 * the application, as with the real library, so fields it keeps carry over from push to push.
 */
package com.pushwoosh.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class NotificationServiceExtension {
    static final String META_DATA = "com.pushwoosh.notification_service_extension";
    private static final String CHANNEL = "pushwoosh";

    private static NotificationServiceExtension current;
    private static int nextNotificationId = 1;

    private Context applicationContext;

    public NotificationServiceExtension() {
    }

    public final Context getApplicationContext() {
        return applicationContext;
    }

    /** Called for every push; true = handled here, nothing more is done with it. */
    public boolean onMessageReceived(PushMessage message) {
        return false;
    }

    /** Called when a push is opened (or a silent one arrives): by default opens the app's launcher screen. */
    protected void startActivityForPushMessage(PushMessage message) {
        Context app = getApplicationContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launch.putExtra("PUSH_RECEIVE_EVENT", message.toJson().toString());
        app.startActivity(launch);
    }

    /** A push has arrived (see the class comment). */
    public static void deliver(final Context context, final PushMessage message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                NotificationServiceExtension extension = extensionFor(context);
                if (extension.onMessageReceived(message)) {
                    return;
                }
                if (message.getMessage().length() == 0) {
                    extension.startActivityForPushMessage(message);
                } else {
                    show(extension.getApplicationContext(), message);
                }
            }
        });
    }

    /** The user opened the notification of this push (see the class comment). */
    public static void open(final Context context, final PushMessage message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                extensionFor(context).startActivityForPushMessage(message);
            }
        });
    }

    private static void onMain(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            new Handler(Looper.getMainLooper()).post(work);
        }
    }

    private static synchronized NotificationServiceExtension extensionFor(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = null;
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            name = meta == null ? null : meta.getString(META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // no manifest entry for the package: the default extension
        }
        Class<?> type = NotificationServiceExtension.class;
        if (name != null && name.trim().length() > 0) {
            name = name.trim();
            if (name.startsWith(".")) {
                name = app.getPackageName() + name;
            }
            try {
                type = Class.forName(name, true, app.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("manifest names push extension " + name + ", which does not exist", e);
            }
        }
        if (current == null || current.getClass() != type || current.applicationContext != app) {
            try {
                current = (NotificationServiceExtension) type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make push extension " + type.getName(), e);
            }
            current.applicationContext = app;
        }
        return current;
    }

    private static void show(Context app, PushMessage message) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Push notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL);
        } else {
            builder = new Notification.Builder(app);
        }
        String header = message.getHeader();
        if (header.length() == 0) {
            header = String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
        }
        int icon = app.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(header)
                .setContentText(message.getMessage())
                .setAutoCancel(true);
        manager.notify(nextNotificationId++, builder.build());
    }
}
