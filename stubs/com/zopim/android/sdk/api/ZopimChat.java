/*
 * Stand-in for Zopim's ZopimChat: the chat SDK's entry point and its (one) session.
 * Why: the Zopim chat SDK is not served, and live chat is a chat service with agents that cannot be had
 * here. The stand-in is a plain chat screen that keeps and shows the visitor's own messages.
 * init records the account key, setVisitorInfo records the visitor; resume returns the session, one per
 * running application (a new Application instance, e.g. in the next test, starts with no session).
 */
package com.zopim.android.sdk.api;

import android.support.v4.app.FragmentActivity;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;

public class ZopimChat {
    private static String accountKey;
    private static VisitorInfo visitorInfo;
    private static Chat chat;
    private static Object chatOwner;

    private ZopimChat() {
    }

    public static synchronized void init(String key) {
        accountKey = key;
    }

    public static synchronized String getAccountKey() {
        return accountKey;
    }

    public static synchronized Chat resume(FragmentActivity activity) {
        Object owner = activity == null ? null : activity.getApplication();
        if (chat == null || owner != chatOwner) {
            chat = new Chat();
            chatOwner = owner;
        }
        return chat;
    }

    public static synchronized void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    public static synchronized VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    /** How a new chat is to start (its pre-chat form). */
    public static class SessionConfig {
        private PreChatForm preChatForm;

        public SessionConfig() {
        }

        public SessionConfig preChatForm(PreChatForm form) {
            this.preChatForm = form;
            return this;
        }

        public PreChatForm getPreChatForm() {
            return preChatForm;
        }
    }
}
