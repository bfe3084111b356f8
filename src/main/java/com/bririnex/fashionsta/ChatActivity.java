/*
 * Hosts a live support chat using the Zopim SDK inside a fragment container. onCreate sets up the
 * toolbar and analytics and, on Android 6.0 and later, opens the overlay permission settings when
 * that permission is missing. On a fresh start it then resumes an existing chat (widget service
 * running, a resume intent, or a session not ended), or starts a new session with visitor details
 * from the login preferences and a pre-chat form where no field is required. The chat reports back
 * through the ChatListener methods, and both ending the chat and pressing up hide the keyboard and
 * close the screen.
 */
package com.bririnex.fashionsta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.helper.GoogleAnalyticsApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.chatlog.ZopimChatLogFragment;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ChatListener;
import com.zopim.android.sdk.prechat.PreChatForm;
import com.zopim.android.sdk.prechat.ZopimChatFragment;
import com.zopim.android.sdk.widget.ChatWidgetService;

import java.util.Locale;

public class ChatActivity extends AppCompatActivity implements ChatListener {

    private SharedPreferences pref_user, pref_values, pref_locale;
    /**
     * Request code passed with the overlay permission settings screen.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 100;
    private Global globalClass;
    private String strUserId = "";
    private MixpanelAPI mMixpanel;
    private Tracker mTracker;
    private Locale locale;
    private static final String SCREEN_NAME = "Live Support Screen";

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalClass = new Global(this);
        globalClass.callExceptionHandler(this);
        setContentView(com.bririnex.fashionsta.R.layout.chat_activity);
        pref_user = getSharedPreferences("login_detail", MODE_PRIVATE);
        pref_locale = getSharedPreferences("locale", MODE_PRIVATE);
        strUserId = pref_user.getString("id", "");
        mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView tvTitle = (TextView) myToolbar.findViewById(R.id.txtHead);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The SRC_ATOP filter keeps the arrow's shape and paints it black.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.chat_heading));

//      Setting event's for the mixpanel.....
        setUpMixPanel(SCREEN_NAME);

        // From Android 6.0 the user is sent to this package's overlay settings page, and setup
        // here goes on without waiting for the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }
        }

        // Nothing more to set up when the activity is being recreated.
        if (savedInstanceState != null) return;

        // Stops the widget service
        if (stopService(new Intent(this, ChatWidgetService.class))) {
            // resume the active chat
            resumeChat();
        }
        // the intent asks to resume the chat
        else if (getIntent() != null && "zopim.action.RESUME_CHAT".equals(getIntent().getAction())) {

            // resume the active chat
            resumeChat();

        }
        // if no active session
        else if (ZopimChat.resume(this).hasEnded()) {

            // Values come from the login preferences. When logged out they are empty, and the name
            // becomes a single space; e.g. FName "A" and LName "B" give "A B".
            VisitorInfo visitorInfo = new VisitorInfo.Builder()
                    .phoneNumber(pref_user.getString("mobile", ""))
                    .email(pref_user.getString("email", ""))
                    .name(pref_user.getString("FName", "") + " " + pref_user.getString("LName", ""))
                    .build();
            ZopimChat.setVisitorInfo(visitorInfo);
            // Marking every field NOT_REQUIRED leaves the pre-chat form without any mandatory
            // input.
            PreChatForm preChatForm = new PreChatForm.Builder()
                    .name(PreChatForm.Field.NOT_REQUIRED)
                    .email(PreChatForm.Field.NOT_REQUIRED)
                    .phoneNumber(PreChatForm.Field.NOT_REQUIRED)
                    .department(PreChatForm.Field.NOT_REQUIRED)
                    .message(PreChatForm.Field.NOT_REQUIRED)
                    .build();
            ZopimChatFragment fragment = ZopimChatFragment.newInstance(
                    new ZopimChat.SessionConfig().preChatForm(preChatForm)
            );
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Tagged with the class name, like the chat log fragment in resumeChat.
            transaction.replace(R.id.chat_fragment_container, fragment,
                    ZopimChatFragment.class.getName());
            transaction.commit();
        }
        // resume the active chat
        else resumeChat();

    }

    /**
     * Adds the chat log fragment only when none with its tag is present, so repeated calls never
     * stack duplicates.
     */
    private void resumeChat() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Check if is already an active instance
        if (fragmentManager.findFragmentByTag(ZopimChatLogFragment.class.getName()) == null) {
            // no active instance, add a new chat log fragment
            ZopimChatLogFragment fragment = new ZopimChatLogFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(com.bririnex.fashionsta.R.id.chat_fragment_container, fragment,
                    ZopimChatLogFragment.class.getName());

            // Commit the transaction
            transaction.commit();
        }
    }

    /* chat log listener */

    @Override
    public void onChatInitialized() {

    }

    @Override
    public void onChatLoaded(Chat chat) {

    }

    @Override
    public void onChatEnded() {
        // Ending the chat closes this screen after hiding the keyboard.
        globalClass.hideKeypad(ChatActivity.this);
        finish();
    }
    /* end chat log listener */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow acts as close, handled the same way as the end of a chat.
            case android.R.id.home:
                globalClass.hideKeypad(ChatActivity.this);
                finish();
                break;

            default:
                // Other menu items go to the default handling.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Here we send screen name to google  analytics.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

    }

    private void setUpMixPanel(String event_name){
        //  Here initlise mixpanel api......
        mMixpanel  = MixpanelAPI.getInstance(ChatActivity.this, "YOUR_MIXPANEL_TOKEN");
        //Here check user login or not.
        if(!strUserId.equals("")){
            mMixpanel.identify(strUserId);
        }
        mMixpanel.track(event_name);

    }

    @Override
    public void onDestroy() {
        // No null check here; mMixpanel is set during onCreate.
        mMixpanel.flush();
        super.onDestroy();
    }

}
