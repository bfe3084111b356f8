/*
 * Stand-in for Zopim's ZopimChatFragment: starts a new chat (pre-chat form, then the chat screen).
 * Why: the Zopim chat SDK is not served, and live chat is a chat service with agents that cannot be had
 * here. The stand-in is a plain chat screen that keeps and shows the visitor's own messages.
 * Every pre-chat field here is "not required", so it goes straight to the chat screen of
 * ZopimChatLogFragment; the session starts with the visitor's first message.
 */
package com.zopim.android.sdk.prechat;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.chatlog.ZopimChatLogFragment;

public class ZopimChatFragment extends ZopimChatLogFragment {
    private ZopimChat.SessionConfig config;

    public ZopimChatFragment() {
    }

    public static ZopimChatFragment newInstance(ZopimChat.SessionConfig config) {
        ZopimChatFragment fragment = new ZopimChatFragment();
        fragment.config = config;
        return fragment;
    }
}
