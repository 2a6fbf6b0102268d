/*
 * Extends the app-compat edit text with two mention aids. A TextWatcher added in the constructor
 * passes every single-character insertion to the mention listener. The mentions map is filled by
 * setMentionMap and read by getMentionList. getMentionList scans the current text for each stored
 * mention string and reports every occurrence with its index and uid.
 */
package com.eldara.im.chat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat input. It reports each single character typed (so "@" can open the member picker) and
 * keeps the mentions inserted into it: mention text ("@name") to the mentioned user's uid.
 */
public class ChatInputEditText extends AppCompatEditText {

    public interface MentionInputListener {
        void onMentionInput(String typed);
    }

    private final Map<String, String> mentions = new HashMap<>();
    private MentionInputListener mentionInputListener;

    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of new characters starting at start. Requiring 1 skips
                // pastes and multi-character replacements, and a deletion gives count 0. For
                // example, typing "@" after "hi " gives start 3 and count 1, and the listener
                // receives "@".
                if (count == 1 && mentionInputListener != null) {
                    mentionInputListener.onMentionInput(s.subSequence(start, start + 1).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnMentionInputListener(MentionInputListener listener) {
        mentionInputListener = listener;
    }

    /** Adds mentions: the text as inserted ("@name") to the user's uid. */
    public void setMentionMap(Map<String, String> map) {
        // putAll keeps earlier entries, and a mention text given again now maps to the newer uid.
        mentions.putAll(map);
    }

    /** The mentions still in the text, each as "start" (its index), "uid" and "name" (the text without "@" and spaces). */
    public ArrayList<HashMap<String, Object>> getMentionList() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        String text = String.valueOf(getText());
        // Results come in HashMap iteration order, not in the order the mentions appear in the
        // text.
        for (Map.Entry<String, String> mention : mentions.entrySet()) {
            // Searching again from at + 1 finds every occurrence, including overlapping ones. For
            // example, "@Bo" in "@Bo hi @Bo" yields starts 0 and 7.
            for (int at = text.indexOf(mention.getKey()); at >= 0; at = text.indexOf(mention.getKey(), at + 1)) {
                HashMap<String, Object> entry = new HashMap<>();
                entry.put("start", at);
                entry.put("uid", mention.getValue());
                // substring(1) drops the first character and trim removes surrounding spaces, so
                // the key "@Bo " gives the name "Bo".
                entry.put("name", mention.getKey().substring(1).trim());
                list.add(entry);
            }
        }
        return list;
    }
}
