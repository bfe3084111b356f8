/*
 * Stand-in for Zopim's ZopimChatLogFragment: the chat screen of the current session.
 * Why: the Zopim chat SDK is not served, and live chat is a chat service with agents that cannot be had
 * here. The stand-in is a plain chat screen that keeps and shows the visitor's own messages.
 * A support Fragment: the visitor's messages ("<visitor name>: <text>", "You" without a name) in a
 * scrolling list (tag "zopim_messages"), an input (tag "zopim_input", hint "Type a message"), a "Send"
 * button (tag "zopim_send") and an "End chat" button (tag "zopim_end"). A host Activity that is a
 * ChatListener hears onChatInitialized/onChatLoaded when the screen is up and onChatEnded after End chat.
 */
package com.zopim.android.sdk.chatlog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ChatListener;

public class ZopimChatLogFragment extends Fragment {
    private LinearLayout messageList;
    private ScrollView scroller;
    private EditText input;

    public ZopimChatLogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.content.Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        scroller = new ScrollView(context);
        messageList = new LinearLayout(context);
        messageList.setOrientation(LinearLayout.VERTICAL);
        messageList.setTag("zopim_messages");
        scroller.addView(messageList);
        root.addView(scroller, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        input.setTag("zopim_input");
        input.setHint("Type a message");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setTag("zopim_send");
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTyped();
            }
        });
        bar.addView(send);
        root.addView(bar);

        Button end = new Button(context);
        end.setTag("zopim_end");
        end.setText("End chat");
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endChat();
            }
        });
        root.addView(end);

        for (String message : chat().getMessages()) {
            showMessage(message);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ChatListener) {
            ChatListener listener = (ChatListener) getActivity();
            listener.onChatInitialized();
            listener.onChatLoaded(chat());
        }
    }

    private Chat chat() {
        return ZopimChat.resume(getActivity());
    }

    private void sendTyped() {
        String text = input.getText().toString();
        if (chat().send(text)) {
            showMessage(text.trim());
            input.setText("");
        }
    }

    private void showMessage(String text) {
        VisitorInfo visitor = ZopimChat.getVisitorInfo();
        String name = visitor == null || visitor.getName() == null ? "" : visitor.getName().trim();
        TextView line = new TextView(messageList.getContext());
        line.setText((name.length() == 0 ? "You" : name) + ": " + text);
        messageList.addView(line);
        scroller.post(new Runnable() {
            @Override
            public void run() {
                scroller.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void endChat() {
        chat().endChat();
        messageList.removeAllViews();
        if (getActivity() instanceof ChatListener) {
            ((ChatListener) getActivity()).onChatEnded();
        }
    }
}
