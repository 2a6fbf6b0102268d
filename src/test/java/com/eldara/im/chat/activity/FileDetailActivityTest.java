/*
 * Drives FileDetailActivity under Robolectric for the file messages of group chat g1. It checks
 * the shown file details and the button's label cycle: Download, then Downloading, then Continue,
 * and finally Open. It also covers the storage check, failed and stale Aria records, opening
 * through the FileProvider, decryption of an encrypted file, and the more menu. Every test starts
 * from the same setup: permissions are granted, 1 GiB of storage is reported free, and g1's
 * history has finished loading, so fps such as f4 resolve. The helpers open an activity for an fp,
 * read the label, look for an Aria task and drive a download until the label reads Open.
 */
package com.eldara.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.arialyy.aria.core.Aria;
import com.eldara.im.chat.R;
import com.eldara.im.chat.support.StandInServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.ImManager;

@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityTest extends StandInServerTest {

    /**
     * ShadowStatFs uses 4096-byte blocks, so 262144 blocks are 262144 × 4096 = 1073741824 bytes,
     * far more than the 1,500,000-byte f4 file needs.
     */
    private static final int ONE_GIB_IN_BLOCKS = 262144;

    @Before
    public void groupChatOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application grants no permission by default, so these are granted before any
        // activity under test starts.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // All three counts (total, free and available) are set, so whichever one the activity
        // reads, it sees 1 GiB.
        ShadowStatFs.registerStats(app.getFilesDir(), ONE_GIB_IN_BLOCKS, ONE_GIB_IN_BLOCKS, ONE_GIB_IN_BLOCKS);
        // A one-element array lets the lambda set the flag, because a captured local variable must
        // stay effectively final.
        boolean[] loaded = new boolean[1];
        // The callback only flips the flag, and idleUntil runs the loopers until it is set, so
        // g1's messages are cached before any activity looks one up by fp.
        ImManager.getInstance().loadHistory("g1", true, 0, (list, hasMore, fromCache) -> loaded[0] = true);
        idleUntil(() -> loaded[0]);
    }

    /**
     * The intent carries only chatId, the fp and isGroup, so the activity must find the message
     * itself; the "nope" case shows that an fp outside the loaded history ends the activity.
     */
    private FileDetailActivity open(String fp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDetailActivity.class)
                .putExtra("chatId", "g1").putExtra("msgFp", fp).putExtra("isGroup", true);
        return start(FileDetailActivity.class, intent).get();
    }

    private static String button(FileDetailActivity activity) {
        // The download state is read from tvDownloadProgress's text, not from btDownload, which is
        // only ever clicked.
        return activity.mBinding.tvDownloadProgress.getText().toString();
    }

    /** Aria holds no task for the message fp. */
    private static boolean noRecord(FileDetailActivity activity, String fp) {
        java.util.List<com.arialyy.aria.core.download.DownloadEntity> tasks = Aria.download(activity).getTaskList();
        // A null list from Aria counts as no record; otherwise the match compares each task's
        // getStr() with the fp.
        return tasks == null || tasks.stream().noneMatch(task -> fp.equals(task.getStr()));
    }

    private static FileDetailActivity downloaded(FileDetailActivity activity) throws Exception {
        // One click starts the download, and the wait keeps the loopers running until the label
        // reads Open, so the returned activity holds a finished local file.
        activity.mBinding.btDownload.performClick();
        idleUntil(() -> "Open".equals(button(activity)));
        return activity;
    }

    @Test
    public void showsTheFile_anUnknownMessageToastsAndFinishes() throws Exception {
        FileDetailActivity activity = open("f4");
        assertEquals("manual.pdf", activity.mBinding.tvFileName.getText().toString());
        // 1,500,000 bytes / 1,048,576 ≈ 1.43, which is the same file length asserted after the
        // full download in the next test.
        assertEquals("Size: 1.43MB", activity.mBinding.tvFileSize.getText().toString());
        assertEquals("PDF", activity.mBinding.tvFileExtension.getText().toString());
        assertEquals(R.drawable.ic_file_pdf, shadowOf(activity.mBinding.ivThumbFile.getBackground()).getCreatedFromResId());
        assertEquals("Download", button(activity));

        // The second open uses an fp that is not in g1's history, so the activity is already
        // finishing when start returns, and it leaves the toast checked next.
        assertTrue(open("nope").isFinishing());
        assertEquals("This file message no longer exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadShowsProgress_stopsAndResumes_thenOffersOpen() throws Exception {
        FileDetailActivity activity = open("f4");
        activity.mBinding.btDownload.performClick();
        idleUntil(() -> button(activity).startsWith("Downloading"));
        // A click while Downloading stops the task, which turns the label into Continue.
        activity.mBinding.btDownload.performClick();
        idleUntil(() -> "Continue".equals(button(activity)));

        // A second activity on the same fp finds the stopped Aria task, so it starts at Continue
        // with a real downloadId instead of -1.
        FileDetailActivity reopened = open("f4");
        assertEquals("a stopped task is taken up again", "Continue", button(reopened));
        assertNotEquals(-1, reopened.downloadId);

        // The first activity's Continue click resumes the stopped task; the full 1,500,000-byte
        // length and progress 100 show that the whole file arrived.
        activity.mBinding.btDownload.performClick();
        idleUntil(() -> "Open".equals(button(activity)));
        File file = new File(ImManager.getInstance().getSingleMessage("g1", "f4").getLocalFilePath());
        assertEquals(1_500_000, file.length());
        assertEquals(100, activity.mBinding.pbDownloadProgress.getProgress());
    }

    @Test
    public void tooLittleSpace_aMissingFile_andStoredRecordsThatCantBeUsed() throws Exception {
        // 100 blocks × 4096 = 409,600 bytes, too little for f5, so the click ends in the storage
        // toast.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100, 100, 100);
        open("f5").mBinding.btDownload.performClick();
        assertEquals("Not enough free storage", ShadowToast.getTextOfLatestToast());
        // 1 GiB is restored so the later downloads in this test are not refused.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), ONE_GIB_IN_BLOCKS,
                ONE_GIB_IN_BLOCKS, ONE_GIB_IN_BLOCKS);

        FileDetailActivity gone = open("f7");
        gone.mBinding.btDownload.performClick();
        // f7's download fails on the server side, and after the failure toast the label falls back
        // to Download.
        idleUntil(() -> "The download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Download", button(gone));
        // Reopening after the failure finds the failed Aria record and cancels it, so downloadId
        // stays -1 and the task later leaves Aria's list.
        FileDetailActivity afterFailure = open("f7");
        assertEquals("a failed record is cancelled", -1, afterFailure.downloadId);
        idleUntil(() -> noRecord(afterFailure, "f7"));

        FileDetailActivity notes = downloaded(open("f5"));
        // The downloaded file is deleted while Aria still holds the finished task, so the reopened
        // activity must offer Download again and drop that record.
        assertTrue(new File(notes.msgBean.getLocalFilePath()).delete());
        FileDetailActivity afterDelete = open("f5");
        assertEquals("Download", button(afterDelete));
        idleUntil(() -> noRecord(afterDelete, "f5"));
    }

    @Test
    public void openViewsTheFileThroughTheFileProvider_orToastsWithoutAnApp() throws Exception {
        FileDetailActivity activity = downloaded(open("f5"));
        // On a finished download the same button views the file: ACTION_VIEW on a content URI
        // under downloads/g1, with read and write grants.
        activity.mBinding.btDownload.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.eldara.im.chat.fileprovider/downloads/g1/notes.txt", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // takes the second click down the no-app path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.mBinding.btDownload.performClick();
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEncryptedFileIsStoredDecrypted_aDecryptFailureIsReported() throws Exception {
        FileDetailActivity activity = downloaded(open("f6"));
        // Decryption runs after the download finishes, so the test waits until the saved path
        // points into a "decrypted" location.
        idleUntil(() -> activity.msgBean.getLocalFilePath().contains("decrypted"));
        String plain = new String(Files.readAllBytes(new File(activity.msgBean.getLocalFilePath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(plain.startsWith("Top secret plan. Top secret plan."));
        // The decrypted text is 1024 characters long and begins with the repeated phrase.
        assertEquals(1024, plain.length());

        new File(activity.msgBean.getLocalFilePath()).getParentFile().delete();
        // The cache's "decrypted" directory is emptied and replaced by a plain file of the same
        // name, so the next decryption has no directory to write into.
        File blocker = new File(RuntimeEnvironment.getApplication().getCacheDir(), "decrypted");
        for (File child : blocker.listFiles()) {
            child.delete();
        }
        assertTrue(blocker.delete() && blocker.createNewFile());
        // Saving the download path again starts decryption once more, and its failure must reach
        // the server as exactly one log entry tagged EncryptFile.
        activity.saveLocalFilePath(ImManager.getInstance().getDownloadPath("g1", activity.msgBean));
        idleUntil(() -> server.logs().size() == 1);
        assertEquals("EncryptFile", server.logs().get(0).getAsJsonObject().get("tag").getAsString());
    }

    @Test
    public void moreOffersOpenAndForward() throws Exception {
        FileDetailActivity activity = open("f5");
        // The header's right icon opens the more dialog; Forward hands the fp and isGroupMsg to
        // ContactsSelectActivity.
        activity.findViewById(R.id.header_right_icon_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_forward_tv).performClick();
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsSelectActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("f5", forward.getStringExtra("msgFp"));
        assertTrue(forward.getBooleanExtra("isGroupMsg", false));

        activity.findViewById(R.id.header_right_icon_iv).performClick();
        // Open from the more dialog runs the download through to Open and dismisses the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_open_tv).performClick();
        idleUntil(() -> "Open".equals(button(activity)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
