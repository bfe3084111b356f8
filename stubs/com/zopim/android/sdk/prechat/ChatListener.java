/*
 * Stand-in for Zopim's ChatListener: the host activity of a chat fragment hears about the chat's life.
 * Why: the Zopim chat SDK is not served, and live chat is a chat service with agents that cannot be had
 * here. The stand-in is a plain chat screen that keeps and shows the visitor's own messages.
 */
package com.zopim.android.sdk.prechat;

import com.zopim.android.sdk.api.Chat;

public interface ChatListener {
    void onChatInitialized();

    void onChatLoaded(Chat chat);

    void onChatEnded();
}
