/*
 * Stand-in for Zopim's Chat: the visitor's chat session.
 * Why: the Zopim chat SDK is not served, and live chat is a chat service with agents that cannot be had
 * here. The stand-in is a plain chat screen that keeps and shows the visitor's own messages.
 * A session is active from the visitor's first message until endChat(); it keeps the visitor's messages.
 */
package com.zopim.android.sdk.api;

import java.util.ArrayList;
import java.util.List;

public class Chat {
    private final List<String> messages = new ArrayList<String>();
    private boolean ended = true;

    Chat() {
    }

    /** True when there is no active session (none started yet, or the last one was ended). */
    public synchronized boolean hasEnded() {
        return ended;
    }

    /** Sends a message from the visitor; the first one starts the session. Blank messages are ignored. */
    public synchronized boolean send(String message) {
        if (message == null || message.trim().length() == 0) {
            return false;
        }
        ended = false;
        messages.add(message.trim());
        return true;
    }

    public synchronized void endChat() {
        ended = true;
        messages.clear();
    }

    /** The visitor's messages in this session, oldest first. */
    public synchronized List<String> getMessages() {
        return new ArrayList<String>(messages);
    }
}
