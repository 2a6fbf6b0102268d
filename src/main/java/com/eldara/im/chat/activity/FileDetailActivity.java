/*
 * Shows one file message and lets the user download, pause, resume, open or forward it. initView
 * reads chatId and msgFp from the intent, loads the message and runs bindFileInfo to fill the
 * views and restore any earlier Aria task. It then registers with Aria so task events arrive
 * through the listener proxy. Two fields carry the state: fileDownloaded picks opening over
 * downloading, and downloadId, -1 for no tracked task, picks creating a task over stopping or
 * resuming one. Each task callback drops foreign tasks and then updates progress or views, and
 * completion stores the local path, decrypting the file first when it is encrypted.
 */
package com.eldara.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;
import com.eldara.base.activity.BaseActivity;
import com.eldara.im.chat.R;
import com.eldara.im.chat.databinding.ActivityFileDetailBinding;
import com.eldara.im.chat.pop.FileDetailActionPop;
import com.eldara.imsdk.cache.file.FileUtil;
import com.eldara.imsdk.netty.model.MsgBean;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.ChatUtils;
import unnamed.DialogBuilder;
import unnamed.EncryptFileUtils;
import unnamed.FileDecryptor;
import unnamed.FileTypeUtils;
import unnamed.ImManager;
import unnamed.LogReporter;
import unnamed.StoragePermission;
import unnamed.StorageUtils;
import unnamed.ToastUtil;

public class FileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {

    /**
     * Space required beyond the file size before a new task is created: 20 × 1024 × 1024 =
     * 20,971,520 bytes, so a 5 MiB file needs 25 MiB free.
     */
    private static final long FREE_SPACE_HEADROOM = 20L * 1024 * 1024;//20M
    public String chatId, msgFp;
    public MsgBean msgBean;
    public boolean isGroup;
    public TextView headerTitleView;
    /**
     * File name and size in bytes, set by bindFileInfo; toggleDownload adds the size to the
     * headroom for its space check.
     */
    public Pair<String, Long> fileInfo;
    /**
     * True when the local file exists or a download completed; the main button then opens the
     * file.
     */
    public boolean fileDownloaded;
    /**
     * Id of the tracked Aria task, or -1 for none; complete and fail reset it, so the next tap
     * creates a fresh task.
     */
    public long downloadId = -1;

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        headerTitleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
        // Missing extras or an unknown message close the screen with a toast before the views are
        // bound or Aria registration runs.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFp)) {
            ToastUtil.showToast(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        msgBean = ImManager.getInstance().getSingleMessage(chatId, msgFp);
        if (msgBean == null) {
            ToastUtil.showToast(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        bindFileInfo();
        // Registration lets Aria deliver task events to the onTask methods below through
        // FileDetailActivity$$DownloadListenerProxy.
        Aria.download(this).register();
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onMoreClick);
        click(mBinding.btDownload, this::onDownloadClick);
    }

    private void onBackClick(View view) {
        this.getOnBackPressedDispatcher().onBackPressed();
    }

    private void onMoreClick(View view) {
        showMorePopup();
    }

    private void onDownloadClick(View view) {
        handleDownloadAction();
    }

    public final void handleDownloadAction() {
        // The main button opens a downloaded file; otherwise it starts, stops or resumes the
        // download.
        if (fileDownloaded) {
            openLocalFile();
        } else {
            toggleDownload();
        }
    }

    /**
     * 显示更多操作弹窗
     */
    public final void showMorePopup() {
        FileDetailActionPop pop = new FileDetailActionPop(this).setOnActionListener(new FileDetailActionPop.OnActionListener() {
            @Override
            public void onOpen() {
                // Open follows the same rule as the main button.
                if (fileDownloaded) {
                    openLocalFile();
                } else {
                    toggleDownload();
                }
            }

            @Override
            public void onForward() {
                openContactSelect();
            }
        });

        // Dark mode picks the dark theme and light mode the light status bar; outside touches
        // don't dismiss the popup.
        new DialogBuilder.Builder(this).lightStatusBar(!UiModeUtil.isDarkMode(this)).setDismissOnTouchOutside(false).darkTheme(UiModeUtil.isDarkMode(this))
                .create(pop).show();
    }

    public final void openContactSelect() {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgBean.getFp());
        intent.putExtra("isGroupMsg", isGroup);
        startActivity(intent);
    }

    /**
     * 打开本地文件
     */
    public final void openLocalFile() {
        // The file is shared through a content URI with read and write grants, and NEW_TASK lets
        // the viewer start in its own task. If no app handles the file, the exception is caught
        // and a toast is shown.
        File file = FileUtil.getFile(msgBean.getLocalFilePath());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        String authority = Utils.getApp().getPackageName() + ".fileprovider";
        // getUriForFile throws IllegalArgumentException when no path configured for this authority
        // covers the file.
        intent.setData(FileProvider.getUriForFile(this.getApplicationContext(), authority, file));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    public final void toggleDownload() {
        // All work happens in onGranted, once storage permission is granted.
        StoragePermission.request(new StoragePermission.Callback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                if (downloadId == -1) {
                    // Example: a 100 MiB file needs 120 MiB free; with too little space the method
                    // stops with a toast and no task is created.
                    if (!StorageUtils.hasAvailableSpace(fileInfo.second + FREE_SPACE_HEADROOM)) {
                        ToastUtil.showToast(R.string.device_storage_too_low);
                        return;
                    }
                    // The task's extend field is the message fp. isCurrentTask and bindFileInfo find
                    // this task only through that field.
                    downloadId = Aria.download(FileDetailActivity.this)
                            .load(ChatUtils.getDownloadUrl(msgBean.getFilePath())).setExtendField(msgBean.getFp())
                            .setFilePath(ImManager.getInstance().getDownloadPath(chatId, msgBean))
                            .create();
                } else {
                    // isTaskActive treats waiting and preparing tasks as active, so a tap stops
                    // those too; a stopped task is resumed.
                    if (isTaskActive()) {
                        Aria.download(FileDetailActivity.this).load(downloadId).stop();
                    } else {
                        Aria.download(FileDetailActivity.this).load(downloadId).resume();
                    }
                }

            }

        });
    }

    public void onTaskRunning(DownloadTask task) {
        // Events for other messages' downloads are ignored here and in each callback below.
        if (!isCurrentTask(task)) {
            return;
        }

        int percent = task.getPercent();
        long fileSize = task.getFileSize();

        updateProgress(percent, task.getCurrentProgress(), fileSize);
    }

    public void onTaskPaused(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }
        updateDownloadViews();
    }

    public void onTaskComplete(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }

        // downloadId goes back to -1, so isTaskActive is false and updateDownloadViews shows the
        // Open state. Progress is drawn full, as 100% with the file size over itself.
        fileDownloaded = true;
        downloadId = -1;

        // fileDownloaded is already true here; an encrypted file is decrypted afterwards, and a
        // failed decryption sets it back to false.
        saveLocalFilePath(task.getDownloadEntity().getFilePath());
        long fileSize = task.getFileSize();
        updateProgress(100, fileSize, fileSize);
        updateDownloadViews();
    }

    public void onTaskFail(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }

        // 失败后不复用旧的downloadId
        downloadId = -1;
        ToastUtil.showToast(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        updateDownloadViews();
    }

    /**
     * Aria sends events for every download to this receiver, so each callback keeps only the task
     * whose extend field equals this message's fp. A null task counts as foreign.
     */
    public final boolean isCurrentTask(DownloadTask task) {
        return task != null && task.getDownloadEntity().getStr().equals(msgBean.getFp());
    }

    /**
     * The raw download path goes on msgBean at once. An encrypted file is decrypted on an IO
     * thread, and only the decrypted path is persisted. On failure the error is reported, no
     * path is persisted and the file shows as not downloaded.
     */
    public final void saveLocalFilePath(String path) {
        msgBean.setLocalFilePath(path);
        if (EncryptFileUtils.isEncrypted(path)) {
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
                @Override
                public String doInBackground() throws IOException {
                    // Decrypts the raw path stored just above and returns the path of the
                    // decrypted copy.
                    return FileDecryptor.decrypt(msgBean.getLocalFilePath());
                }

                @Override
                public void onSuccess(String cachePath) {
                    msgBean.setLocalFilePath(cachePath);
                    ImManager.getInstance().updateLocalFilePath(chatId, msgBean.getFp(), cachePath);
                }

                @Override
                public void onFail(Throwable t) {
                    super.onFail(t);
                    LogReporter.getInstance().report("EncryptFile", String.format("文件解密失败，调用类：%s,失败原因：%s", FileDetailActivity.class.getSimpleName(), t.toString()));
                    // downloadId is already -1 after completion, so the views fall back to the
                    // Download state.
                    fileDownloaded = false;
                    ToastUtil.showToast(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
                    updateDownloadViews();
                }
            });
        } else {
            ImManager.getInstance().updateLocalFilePath(chatId, msgBean.getFp(), path);
        }
    }

    public void onTaskPre(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }

        // Views go first, then progress is zeroed, so a new task starts from 0 of 0 bytes.
        updateDownloadViews();
        updateProgress(0, 0, 0);
    }

    public final void bindFileInfo() {
        fileInfo = ChatUtils.getFileInfo(msgBean);
        String name = FileUtils.getFileNameNoExtension(fileInfo.first);
        String extension = FileUtils.getFileExtension(fileInfo.first);
        // The full name goes in first; the posted ellipsizing runs on a later pass of the main
        // loop.
        headerTitleView.setText(fileInfo.first);
        headerTitleView.post(() -> ellipsizeHeaderTitle(name, extension));

        mBinding.tvFileName.setText(fileInfo.first);
        mBinding.tvFileName.post(() -> ellipsizeFileName(name, extension));

        mBinding.tvFileSize.setText(
                StringUtils.getString(R.string.chat_file_detail_tv_file_size,
                        ConvertUtils.byte2FitMemorySize(fileInfo.second, 2))
        );
        mBinding.tvFileExtension.setText(FileTypeUtils.getExtensionLabel(fileInfo.first));
        mBinding.ivThumbFile.setBackgroundResource(FileTypeUtils.getIconRes(fileInfo.first));

        // A stored path counts only if the file is still on disk.
        fileDownloaded = !TextUtils.isEmpty(msgBean.getLocalFilePath())
                && FileUtils.isFileExists(msgBean.getLocalFilePath());
        // Earlier tasks for this message are found by the extend field; if several match, the
        // first in the list is used, and a null list means none.
        List<DownloadEntity> tasks = Aria.download(this).getTaskList();
        DownloadEntity existingDownload = tasks == null ? null
                : tasks.stream().filter(task -> msgBean.getFp().equals(task.getStr())).findFirst().orElse(null);
        // 只有“文件真实存在”才直接判定已下载。
        if (fileDownloaded) {
            // With the file on disk any leftover task is cancelled. Without it, a matching task
            // restores the state, and restoreDownloadState refreshes the views itself, hence the
            // return.
            if (existingDownload != null) {
                Aria.download(this).load(existingDownload.getId()).cancel();
            }
        } else if (existingDownload != null) {
            restoreDownloadState(existingDownload);
            return;
        }
        updateDownloadViews();
    }

    /**
     * Shows both sizes with two decimals and sets the bar to percent. The label shows the
     * percentage only while the task is active, so 42 gives the downloading text with "42%";
     * otherwise the label is left to updateDownloadViews.
     */
    public final void updateProgress(int percent, long downloaded, long total) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(downloaded, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(total, 2));
        mBinding.pbDownloadProgress.setProgress(percent);

        if (isTaskActive()) {
            mBinding.tvDownloadProgress.setText(
                    StringUtils.getString(R.string.chat_file_detail_bt_downloading, percent + "%")
            );
        }
    }

    /**
     * Picks one of four states in this order: downloaded shows Open; no task shows Download; an
     * active task shows progress and keeps the percentage label from updateProgress; any other
     * tracked task is paused and shows Continue.
     */
    public final void updateDownloadViews() {
        if (fileDownloaded) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_open));
        } else if (downloadId == -1) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
        } else if (isTaskActive()) {
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
        } else {
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_continue));
        }
        mBinding.btDownload.setEnabled(true);
    }

    public final boolean isTaskActive() {
        AbsEntity entity = null;
        // Without a tracked id Aria isn't queried, and a missing entity also counts as inactive.
        if (downloadId != -1) {
            entity = Aria.download(this).load(downloadId).getEntity();
        }
        return entity != null &&
                (entity.getState() == DownloadEntity.STATE_POST_PRE
                        || entity.getState() == DownloadEntity.STATE_PRE
                        || entity.getState() == DownloadEntity.STATE_WAIT
                        || entity.getState() == DownloadEntity.STATE_RUNNING);
    }

    /**
     * An empty extension still gives a "." suffix.
     */
    private void ellipsizeHeaderTitle(String name, String extension) {
        ChatUtils.setMiddleEllipsisText(headerTitleView, name, "." + extension, 2);
    }

    private void ellipsizeFileName(String name, String extension) {
        ChatUtils.setMiddleEllipsisText(mBinding.tvFileName, name, "." + extension, 2);
    }

    public final void restoreDownloadState(DownloadEntity entity) {
        // Example: a stopped task at 35% sets downloadId and progress, and since it isn't active
        // updateDownloadViews shows Continue. States not listed fall through to
        // updateDownloadViews alone.
        switch (entity.getState()) {
            case DownloadEntity.STATE_COMPLETE: {
                // 历史“完成”状态需要二次校验文件是否存在，不存在则取消该任务。
                String filePath = entity.getFilePath();
                if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
                    fileDownloaded = true;
                    saveLocalFilePath(entity.getFilePath());
                } else {
                    Aria.download(this).load(entity.getId()).cancel(true);
                }
            }
            break;
            case DownloadEntity.STATE_RUNNING:
            case DownloadEntity.STATE_STOP:
            case DownloadEntity.STATE_POST_PRE:
            case DownloadEntity.STATE_PRE: {
                // Tracking the id makes the next tap stop or resume this task instead of creating
                // one.
                downloadId = entity.getId();
                int percent = entity.getPercent();
                long total = entity.getFileSize();
                updateProgress(percent, entity.getCurrentProgress(), total);
            }
            break;
            case DownloadEntity.STATE_FAIL:
            case DownloadEntity.STATE_CANCEL:
            case DownloadEntity.STATE_OTHER:
            case DownloadEntity.STATE_WAIT: {
                // Failed, cancelled, waiting and other tasks are dropped, leaving downloadId at -1
                // so the Download state shows.
                Aria.download(this).load(entity.getId()).cancel(true);
            }
            break;
        }
        updateDownloadViews();
    }
}
