/*
 * Drives ChatBottomBar inside a real SingleChatActivity in which u1 (Alice) chats with u2 (Bob).
 * open() loads contacts and conversations first, then waits for the one seeded message, and stores
 * the screen in chat, which the helpers use afterwards. Results are checked on the server's stored
 * messages under the key u1|u2: the newest is taken as the last sent, and its content string is
 * itself parsed as JSON. Tests also check what the bar and the chat list show, and they answer
 * pickers and permission prompts through Robolectric shadows.
 */
package com.eldara.im.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldara.im.chat.R;
import com.eldara.im.chat.activity.SingleChatActivity;
import com.eldara.im.chat.pop.MessageAtPickerPopup;
import com.eldara.im.chat.support.StandInServerTest;
import com.eldara.imsdk.netty.model.MsgBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.FeatureFlags;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ChatBottomBarTest extends StandInServerTest {

    /** The bar as the one-to-one chat with Bob (a friend: no "Add friend" row) shows it. */
    private ChatBottomBar open() throws Exception {
        // Contacts must be loaded before the screen opens, so the peer is known as a friend.
        appStarted();
        Intent intent = launched(context -> SingleChatActivity.start(context, "u2", "Bob", ""));
        chat = start(SingleChatActivity.class, intent).get();
        // The one message is the seeded "Hi Alice" from Bob that the quote test later replies to.
        idleUntil(() -> chat.messageList.size() == 1);
        return chat.mBinding.chatBottomBar;
    }

    private SingleChatActivity chat;

    /** The newest message of the chat with Bob on the server. */
    private JsonObject lastSent() {
        // Assumes the server appends in send order; it throws on an empty conversation.
        JsonArray messages = server.messages("u1|u2");
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    private void idleUntilSent(int type) throws InterruptedException {
        // Polls because the send reaches the server after the tap returns. Any older message of
        // the same type must not be the newest one.
        idleUntil(() -> lastSent().get("messageType").getAsInt() == type);
    }

    private JsonObject lastContent() {
        // content is stored as a JSON string, so it is parsed a second time here.
        return JsonParser.parseString(lastSent().get("content").getAsString()).getAsJsonObject();
    }

    /** Taps the menu entry, checks the system picker it asks for, and picks a new file of these bytes in it. */
    private File pick(View entry, String type, byte[] bytes) throws Exception {
        entry.performClick();
        // getNextStartedActivityForResult() consumes the recorded request, so each pick sees only
        // its own picker.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Action and type are joined into one string so a failure shows both values.
        assertEquals(Intent.ACTION_GET_CONTENT + " " + type, picker.getAction() + " " + picker.getType());
        File file = File.createTempFile("picked", ".bin");
        Files.write(file.toPath(), bytes);
        // Answers the request as the system picker would, with a file: Uri to bytes written just
        // before.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** A page of the emoji panel, once laid out. */
    private static RecyclerView page(ChatBottomBar bar, int position) throws InterruptedException {
        // The pager's first child is the RecyclerView that holds its pages, and each page is
        // itself a RecyclerView of emoji.
        RecyclerView pages = (RecyclerView) bar.emojiViewPager.getChildAt(0);
        idleUntil(() -> pages.findViewHolderForAdapterPosition(position) != null);
        return (RecyclerView) pages.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, int action, float y) {
        // x is fixed at 10, so only y matters; a negative y lies above the button.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /**
     * The send icon shows once the input holds text. After sending, the input is cleared and the
     * list holds the seeded message plus the new one.
     */
    @Test
    public void typedTextIsSentAndShown() throws Exception {
        ChatBottomBar bar = open();
        bar.input.requestFocus();
        bar.input.setText("hello");
        assertEquals(View.VISIBLE, bar.sendIcon.getVisibility());
        bar.sendIcon.performClick();
        idleUntil(() -> lastSent().get("content").getAsString().contains("hello"));
        assertEquals("", bar.input.getText().toString());
        assertEquals(2, chat.messageList.size());
    }

    /**
     * A quick emoji inserts its 5-character code, "[joy]", drawn as one ImageSpan over all 5
     * characters. With a maximum of 8, a second code would make 10 characters, so it is refused.
     * Item 7 of the first page is backspace, which removes the whole code at once, not one
     * character. The second package holds stickers: tapping one sends it immediately as
     * TYPE_STICKER. The emoji icon toggles the panel and swaps between its checked and plain
     * drawables.
     */
    @Test
    public void emojisInsertAndDelete_thePanelSwitchesPackages_aStickerIsSelected() throws Exception {
        ChatBottomBar bar = open();
        clickRow(bar.quickEmojiRecycler, 0, View.NO_ID);
        assertEquals("[joy]", bar.input.getText().toString());
        assertEquals(1, bar.input.getText().getSpans(0, 5, ImageSpan.class).length);
        bar.setMaxLength(8);
        clickRow(bar.quickEmojiRecycler, 1, View.NO_ID);
        assertEquals("over the maximum length", "[joy]", bar.input.getText().toString());

        bar.emojiIcon.performClick();
        assertEquals(View.VISIBLE, bar.emojiPanel.getVisibility());
        assertEquals(R.drawable.ic_chat_emoji_checked, shadowOf(bar.emojiIcon.getDrawable()).getCreatedFromResId());
        // The packages arrive from the server, so the test waits for both before touching the
        // pages.
        idleUntil(() -> bar.emojiPackages.size() == 2);
        clickRow(page(bar, 0), 7, View.NO_ID);
        assertEquals("backspace removes the whole emoji", "", bar.input.getText().toString());

        clickRow(bar.emojiNavRecycler, 1, View.NO_ID);
        assertEquals(1, bar.emojiViewPager.getCurrentItem());
        clickRow(page(bar, 1), 0, View.NO_ID);
        idleUntilSent(MsgBean.TYPE_STICKER);
        assertTrue(lastSent().get("content").getAsString().contains("Hello cat"));

        bar.emojiIcon.performClick();
        assertEquals(View.GONE, bar.emojiPanel.getVisibility());
        assertEquals(R.drawable.ic_chat_emoji, shadowOf(bar.emojiIcon.getDrawable()).getCreatedFromResId());
    }

    /**
     * The permission is granted first so no prompt appears, and recordButton exists only once the
     * audio panel has been built. Holding for 2 s of looper time and releasing sends a TYPE_VOICE
     * message whose content names an .amr file. A release straight after pressing only toasts "Too
     * short to send". Moving 500 px above the button changes the tip, and releasing there cancels
     * the recording even after 2 s. So the server ends with the seeded message plus one voice
     * message.
     */
    @Test
    public void holdingRecordsAVoiceMessage_tooShortAndSlideUpCancel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatBottomBar bar = open();
        bar.sendAudioIcon.performClick();
        idleUntil(() -> bar.recordButton != null && bar.audioPanel.getVisibility() == View.VISIBLE);

        touch(bar.recordButton, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, bar.voiceLayout.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(bar.recordButton, MotionEvent.ACTION_UP, 10);
        idleUntilSent(MsgBean.TYPE_VOICE);
        assertTrue(lastSent().get("content").getAsString().contains(".amr"));
        assertEquals(View.VISIBLE, bar.pressTips.getVisibility());
        assertEquals("the quick emoji row is back", View.VISIBLE, bar.quickEmojiRecycler.getVisibility());

        touch(bar.recordButton, MotionEvent.ACTION_DOWN, 10);
        touch(bar.recordButton, MotionEvent.ACTION_UP, 10);
        assertEquals("Too short to send", ShadowToast.getTextOfLatestToast());

        touch(bar.recordButton, MotionEvent.ACTION_DOWN, 10);
        touch(bar.recordButton, MotionEvent.ACTION_MOVE, -500);
        assertEquals("Release to cancel", bar.tipsText.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(bar.recordButton, MotionEvent.ACTION_UP, -500);
        assertEquals("Recording cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing more was sent", 2, server.messages("u1|u2").size());
    }

    @Test
    public void aDeniedMicrophoneToasts() throws Exception {
        ChatBottomBar bar = open();
        bar.sendAudioIcon.performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        android.content.Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Activity asking = Robolectric.buildActivity(com.blankj.utilcode.util.UtilsTransActivity.class, ask).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idleUntil(() -> "Recording needs the microphone permission".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Native graphics make the PNG decode to its real 30 x 20 size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a device
    public void menuIconsFollowTheSwitchesAndFlags_callPictureAndFileEntriesReachTheScreen() throws Exception {
        ChatBottomBar plain = open();
        assertEquals(View.GONE, plain.fileMenuIcon.getVisibility());
        assertEquals(View.GONE, plain.imageMenuIcon.getVisibility());
        assertEquals(View.GONE, plain.translateMenuIcon.getVisibility());
        assertEquals(View.GONE, plain.envelopeMenuIcon.getVisibility());

        setting(UserManager.KEY_FILE_SWITCH, "true");
        setting(UserManager.KEY_IMAGE_SWITCH, "true");
        FeatureFlags.translateEnabled = true;
        try {
            // This second open() replaces chat, so the rest of the test works on the new screen
            // and its bar.
            ChatBottomBar bar = open();
            assertEquals(View.VISIBLE, bar.fileMenuIcon.getVisibility());
            assertEquals(View.VISIBLE, bar.imageMenuIcon.getVisibility());
            assertEquals(View.VISIBLE, bar.translateMenuIcon.getVisibility());
        } finally {
            FeatureFlags.translateEnabled = false;
        }
        chat.mBinding.chatBottomBar.videoMenuIcon.performClick();
        idleUntilSent(MsgBean.TYPE_CALL);
        // The video entry sends a TYPE_CALL message with isVideo true.
        assertTrue(lastSent().get("content").getAsString().contains("\"isVideo\":true"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        pick(chat.mBinding.chatBottomBar.imageMenuIcon, "image/*", png.toByteArray());
        ImageView shown = (ImageView) rowView(chat.chatList, 1, R.id.msg_image);
        idleUntil(() -> shown.getDrawable() != null);
        // The row shows the picked file before the upload ends; 30 is the PNG's width.
        assertEquals("the picked picture shows at once", 30, shown.getDrawable().getIntrinsicWidth());
        idleUntilSent(MsgBean.TYPE_IMAGE);
        String url = lastContent().get("url").getAsString();
        // png.toString() and served() both decode with the default charset, so equal strings mean
        // the same bytes were stored.
        assertEquals("uploaded", png.toString(), served(url));
        File file = pick(chat.mBinding.chatBottomBar.fileMenuIcon, "*/*", "notes".getBytes());
        idleUntilSent(MsgBean.TYPE_FILE);
        // fileSize is 5 because "notes" is five bytes; filePath is relative to the server's URL.
        assertEquals(file.getName() + " 5", lastSent().get("fileName").getAsString() + " " + lastSent().get("fileSize"));
        assertEquals("notes", served(server.url() + lastSent().get("filePath").getAsString()));
        // Reopening from the same intent rebuilds the list from stored messages: the seeded
        // message, the call, the picture and the file. The picture is therefore row 2, and its tag
        // holds the uploaded URL rather than the local file.
        chat = start(SingleChatActivity.class, chat.getIntent()).get();
        idleUntil(() -> chat.messageList.size() == 4);
        assertEquals("the picture row loads its URL", url, rowView(chat.chatList, 2, R.id.msg_image).getTag());
    }

    @Test
    public void atOffersTheUserAndThePeer_thePickedOneIsMentionedAndSentWithTheText() throws Exception {
        ChatBottomBar bar = open();
        bar.input.setText("Hi ");
        bar.input.setSelection(3);
        bar.input.getText().append("@");
        LinearLayout rows = (LinearLayout) inDialog(MessageAtPickerPopup.class).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertEquals("Alice", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(1).performClick();
        assertEquals("Hi @Bob ", bar.input.getText().toString());
        assertEquals(1, bar.input.getText().getSpans(0, 8, ForegroundColorSpan.class).length);

        bar.input.setSelection(0);
        bar.addMention("u3", "Carol");
        ArrayList<HashMap<String, Object>> atInfo = bar.getAtInfo();
        assertEquals("u3", atInfo.get(0).get("uid"));
        assertEquals("Bob", atInfo.get(1).get("name"));
        bar.sendIcon.performClick();
        idleUntil(() -> lastSent().get("content").getAsString().contains("\"uid\":\"u2\""));
    }

    @Test
    public void aQuoteShowsAndIsDismissed_andIsRefusedWhileTheChatAreaIsHidden() throws Exception {
        ChatBottomBar bar = open();
        rowView(chat.chatList, 0, R.id.msg_content).performLongClick();
        choose("Quote");
        assertEquals(View.VISIBLE, bar.quoteLayout.getVisibility());
        assertEquals("Reply to Bob", bar.quoteName.getText().toString());
        assertEquals("Hi Alice", bar.quoteContent.getText().toString());
        assertTrue(bar.input.hasFocus());
        bar.quoteDeleteIcon.performClick();
        assertEquals(View.GONE, bar.quoteLayout.getVisibility());
        bar.input.setText("plain");
        bar.sendIcon.performClick();
        idleUntil(() -> lastContent().get("text").getAsString().equals("plain"));
        assertFalse("dismissed", lastContent().has("quote"));

        rowView(chat.chatList, 0, R.id.msg_content).performLongClick();
        choose("Quote");
        bar.input.setText("Sure");
        bar.sendIcon.performClick();
        idleUntil(() -> lastContent().get("text").getAsString().equals("Sure"));
        JsonObject quote = lastContent().getAsJsonObject("quote");
        assertEquals("Bob: Hi Alice", quote.get("name").getAsString() + ": " + quote.get("text").getAsString());
        assertEquals(View.GONE, bar.quoteLayout.getVisibility());
        assertEquals("Bob: Hi Alice", ((TextView) rowView(chat.chatList, 2, R.id.msg_quote)).getText().toString());

        bar.showPrivateChat("Only admins may speak");
        bar.showQuote("Bob", "Hello team");
        assertEquals(View.GONE, bar.quoteLayout.getVisibility());
    }

    @Test
    public void privateChatHidesTheInput_untilTheChatAreaIsShownAgain() throws Exception {
        ChatBottomBar bar = open();
        bar.showPrivateChat("Only admins may speak");
        assertEquals(View.GONE, bar.chatArea.getVisibility());
        assertEquals("Only admins may speak", bar.privateChatTip.getText().toString());
        bar.setPrivateChatTip("Muted for 5 minutes");
        assertEquals("Muted for 5 minutes", bar.privateChatTip.getText().toString());
        bar.showChatArea();
        assertEquals(View.VISIBLE, bar.chatArea.getVisibility());
        assertEquals(View.GONE, bar.privateChatTip.getVisibility());
    }
}
