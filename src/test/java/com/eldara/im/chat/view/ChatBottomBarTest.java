package com.eldara.im.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.im.chat.bean.StickersBean;
import com.eldara.im.chat.support.StandInServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.FeatureFlags;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ChatBottomBarTest extends StandInServerTest {

    /** A screen as the chat screens build it: the message list (chat_rv) over the bar. */
    public static class Host extends AppCompatActivity {
        ChatBottomBar bar;
        final List<String> events = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            RecyclerView list = new RecyclerView(this);
            list.setId(R.id.chat_rv);
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_emoji) {
                @Override
                protected void convert(BaseViewHolder holder, String item) {
                }
            });
            root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
            bar = new ChatBottomBar(this, null);
            bar.setOrientation(LinearLayout.VERTICAL);
            root.addView(bar);
            setContentView(root);
            bar.setContentView(list);
            bar.setChatListener(new Listener());
            bar.setOnChatBottomMenuClickListener(id -> events.add("menu " + id));
        }

        class Listener implements ChatBottomBar.ChatBottomListener {
            public void onSendClick(String text, ArrayList<HashMap<String, Object>> atInfo) {
                events.add("send " + text);
            }

            public void onAudioSent(String path) {
                events.add("audio " + path.endsWith(".amr"));
            }

            public void onStickerSelected(StickersBean bean) {
                events.add("sticker " + bean.name);
            }

            public void onQuoteDismissed() {
                events.add("quote dismissed");
            }

            public void onSearchRequested() {
                events.add("search");
            }

            public void onMentionTriggered() {
                events.add("mention");
            }
        }
    }

    private Host open() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        return host;
    }

    /** A page of the emoji panel, once laid out. */
    private static RecyclerView page(Host host, int position) throws InterruptedException {
        RecyclerView pages = (RecyclerView) host.bar.emojiViewPager.getChildAt(0);
        idleUntil(() -> pages.findViewHolderForAdapterPosition(position) != null);
        return (RecyclerView) pages.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void typedTextIsSent() {
        Host host = open();
        host.bar.input.requestFocus();
        host.bar.input.setText("hello");
        assertEquals(View.VISIBLE, host.bar.sendIcon.getVisibility());
        host.bar.sendIcon.performClick();
        assertEquals("send hello", host.events.get(0));
    }

    @Test
    public void emojisInsertAndDelete_thePanelSwitchesPackages_aStickerIsSelected() throws Exception {
        Host host = open();
        clickRow(host.bar.quickEmojiRecycler, 0, View.NO_ID);
        assertEquals("[joy]", host.bar.input.getText().toString());
        assertEquals(1, host.bar.input.getText().getSpans(0, 5, ImageSpan.class).length);
        host.bar.setMaxLength(8);
        clickRow(host.bar.quickEmojiRecycler, 1, View.NO_ID);
        assertEquals("over the maximum length", "[joy]", host.bar.input.getText().toString());

        host.bar.emojiIcon.performClick();
        assertEquals(View.VISIBLE, host.bar.emojiPanel.getVisibility());
        assertEquals(R.drawable.ic_chat_emoji_checked, shadowOf(host.bar.emojiIcon.getDrawable()).getCreatedFromResId());
        idleUntil(() -> host.bar.emojiPackages.size() == 2);
        clickRow(page(host, 0), 7, View.NO_ID);
        assertEquals("backspace removes the whole emoji", "", host.bar.input.getText().toString());

        clickRow(host.bar.emojiNavRecycler, 1, View.NO_ID);
        assertEquals(1, host.bar.emojiViewPager.getCurrentItem());
        clickRow(page(host, 1), 0, View.NO_ID);
        assertTrue(host.events.contains("sticker Hello cat"));

        host.bar.emojiIcon.performClick();
        assertEquals(View.GONE, host.bar.emojiPanel.getVisibility());
        assertEquals(R.drawable.ic_chat_emoji, shadowOf(host.bar.emojiIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void holdingRecordsAVoiceMessage_tooShortAndSlideUpCancel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Host host = open();
        host.bar.sendAudioIcon.performClick();
        idleUntil(() -> host.bar.recordButton != null && host.bar.audioPanel.getVisibility() == View.VISIBLE);

        touch(host.bar.recordButton, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, host.bar.voiceLayout.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(host.bar.recordButton, MotionEvent.ACTION_UP, 10);
        assertTrue(host.events.contains("audio true"));
        assertEquals(View.VISIBLE, host.bar.pressTips.getVisibility());

        touch(host.bar.recordButton, MotionEvent.ACTION_DOWN, 10);
        touch(host.bar.recordButton, MotionEvent.ACTION_UP, 10);
        assertEquals("Too short to send", ShadowToast.getTextOfLatestToast());

        touch(host.bar.recordButton, MotionEvent.ACTION_DOWN, 10);
        touch(host.bar.recordButton, MotionEvent.ACTION_MOVE, -500);
        assertEquals("Release to cancel", host.bar.tipsText.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(host.bar.recordButton, MotionEvent.ACTION_UP, -500);
        assertEquals("Recording cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.events.stream().filter(event -> event.startsWith("audio")).count());
    }

    @Test
    public void aDeniedMicrophoneToasts() throws Exception {
        Host host = open();
        host.bar.sendAudioIcon.performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        android.content.Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Activity asking = Robolectric.buildActivity(com.blankj.utilcode.util.UtilsTransActivity.class, ask).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idleUntil(() -> "Recording needs the microphone permission".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuIconsReportTheirIds_andFollowTheSwitchesAndFlags() {
        Host plain = open();
        assertEquals(View.GONE, plain.bar.fileMenuIcon.getVisibility());
        assertEquals(View.GONE, plain.bar.imageMenuIcon.getVisibility());
        assertEquals(View.GONE, plain.bar.translateMenuIcon.getVisibility());
        assertEquals(View.GONE, plain.bar.envelopeMenuIcon.getVisibility());

        setting(UserManager.KEY_FILE_SWITCH, "true");
        setting(UserManager.KEY_IMAGE_SWITCH, "true");
        FeatureFlags.translateEnabled = true;
        try {
            Host host = open();
            assertEquals(View.VISIBLE, host.bar.fileMenuIcon.getVisibility());
            assertEquals(View.VISIBLE, host.bar.translateMenuIcon.getVisibility());
            View[] icons = {host.bar.imageMenuIcon, host.bar.videoMenuIcon, host.bar.voiceCallMenuIcon, host.bar.fileMenuIcon,
                    host.bar.collectMenuIcon, host.bar.geoMenuIcon, host.bar.translateMenuIcon, host.bar.envelopeMenuIcon};
            for (View icon : icons) {
                icon.performClick();
            }
            assertEquals(List.of("menu 1000", "menu 1001", "menu 1002", "menu 1003", "menu 1004", "menu 1005", "menu 1006",
                    "menu 1007"), host.events);
        } finally {
            FeatureFlags.translateEnabled = false;
        }
    }

    @Test
    public void atAsksForThePicker_aPickedMemberIsInsertedAndReturnedInOrder() {
        Host host = open();
        host.bar.input.getText().append("@");
        assertEquals("mention", host.events.get(0));
        host.bar.input.setText("Hi ");
        host.bar.input.setSelection(3);
        host.bar.addMention("u3", "Carol");
        host.bar.input.setSelection(0);
        host.bar.insertAtUser("u2", "Bob", true);

        assertEquals("@Bob Hi @Carol ", host.bar.input.getText().toString());
        assertEquals(2, host.bar.input.getText().getSpans(0, 15, ForegroundColorSpan.class).length);
        ArrayList<HashMap<String, Object>> atInfo = host.bar.getAtInfo();
        assertEquals("u2", atInfo.get(0).get("uid"));
        assertEquals(0, atInfo.get(0).get("start"));
        assertEquals("Carol", atInfo.get(1).get("name"));
    }

    @Test
    public void aQuoteShowsAndIsDismissed_andIsRefusedWhileTheChatAreaIsHidden() {
        Host host = open();
        host.bar.showQuote("Bob", "Hello team");
        assertEquals(View.VISIBLE, host.bar.quoteLayout.getVisibility());
        assertEquals("Reply to Bob", host.bar.quoteName.getText().toString());
        assertEquals("Hello team", host.bar.quoteContent.getText().toString());
        assertTrue(host.bar.input.hasFocus());
        host.bar.quoteDeleteIcon.performClick();
        assertEquals(View.GONE, host.bar.quoteLayout.getVisibility());
        assertEquals(List.of("quote dismissed"), host.events);

        host.bar.showPrivateChat("Only admins may speak");
        host.bar.showQuote("Bob", "Hello team");
        assertEquals(View.GONE, host.bar.quoteLayout.getVisibility());
    }

    @Test
    public void privateChatHidesTheInput_untilTheChatAreaIsShownAgain() {
        Host host = open();
        host.bar.showPrivateChat("Only admins may speak");
        assertEquals(View.GONE, host.bar.chatArea.getVisibility());
        assertEquals("Only admins may speak", host.bar.privateChatTip.getText().toString());
        host.bar.setPrivateChatTip("Muted for 5 minutes");
        assertEquals("Muted for 5 minutes", host.bar.privateChatTip.getText().toString());
        host.bar.showChatArea();
        assertEquals(View.VISIBLE, host.bar.chatArea.getVisibility());
        assertEquals(View.GONE, host.bar.privateChatTip.getVisibility());
    }
}
