/*
 * Looks up, once, the views of the file-detail screen: labels for file name, size and extension, a
 * thumbnail, a download button, and a download-progress area with its bar and counters. bind does
 * every lookup in the constructor, and inflate first builds the unattached tree from the layout
 * and then calls bind. Fields typed as plain View expose only View methods unless a caller casts
 * them.
 */
package com.eldara.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;

/** Hand-written binding of activity_file_detail. */
public final class ActivityFileDetailBinding implements ViewBinding {

    private final View rootView;
    public final View btDownload;
    public final TextView tvFileName;
    public final TextView tvFileSize;
    public final TextView tvFileExtension;
    public final View ivThumbFile;
    public final TextView tvProgressSize;
    public final TextView tvProgressTotal;
    public final TextView tvDownloadProgress;
    /**
     * The generic findViewById result is cast to the field's type on assignment, so a view of
     * another class at pb_download_progress makes bind throw ClassCastException.
     */
    public final ProgressBar pbDownloadProgress;
    public final View areaTvProgress;
    public final View tvNotSupport;

    private ActivityFileDetailBinding(View rootView) {
        this.rootView = rootView;
        btDownload = rootView.findViewById(R.id.bt_download);
        tvFileName = rootView.findViewById(R.id.tv_file_name);
        tvFileSize = rootView.findViewById(R.id.tv_file_size);
        tvFileExtension = rootView.findViewById(R.id.tv_file_extension);
        ivThumbFile = rootView.findViewById(R.id.iv_thumb_file);
        tvProgressSize = rootView.findViewById(R.id.tv_progress_size);
        tvProgressTotal = rootView.findViewById(R.id.tv_progress_total);
        tvDownloadProgress = rootView.findViewById(R.id.tv_download_progress);
        pbDownloadProgress = rootView.findViewById(R.id.pb_download_progress);
        areaTvProgress = rootView.findViewById(R.id.area_tv_progress);
        tvNotSupport = rootView.findViewById(R.id.tv_not_support);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFileDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, the root element's layout_ attributes have nothing to build params
        // from, so they take effect only once the caller adds the root to a container.
        return bind(inflater.inflate(R.layout.activity_file_detail, null, false));
    }

    @NonNull
    public static ActivityFileDetailBinding bind(@NonNull View rootView) {
        return new ActivityFileDetailBinding(rootView);
    }
}
