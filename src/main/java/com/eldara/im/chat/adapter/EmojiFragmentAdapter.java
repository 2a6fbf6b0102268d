/*
 * Gives a paging RecyclerView one page per EmojiPackage, each page itself a fresh RecyclerView
 * built in onCreateViewHolder. onBindViewHolder picks a page's contents by package type: sticker
 * packages get a 4-column grid of names, and any other package gets the full emoji code table in a
 * 7-column grid ending with a backspace cell. Every tap becomes a call on the shared
 * EmojiListener.
 */
package com.eldara.im.chat.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eldara.im.chat.R;
import com.eldara.im.chat.bean.BigEmojiPackage;
import com.eldara.im.chat.bean.EmojiBean;
import com.eldara.im.chat.bean.EmojiPackage;
import com.eldara.im.chat.bean.StickersBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmojiFilter;

/**
 * The pages of the emoji panel, one per package: the emoji set with a backspace cell, or a
 * sticker package's stickers. Taps go to the EmojiListener.
 */
public class EmojiFragmentAdapter extends RecyclerView.Adapter<EmojiFragmentAdapter.PageHolder> {

    public interface EmojiListener {
        void onEmojiClick(android.view.View view, EmojiBean emojiBean);

        void onBackspaceClick();

        void onStickerClick(StickersBean stickersBean);
    }

    private final AppCompatActivity activity;
    private final EmojiListener listener;
    /**
     * The list is held by reference; callers change it and then call notifyPagesChanged or
     * refreshPage.
     */
    private final List<EmojiPackage> packages;

    public EmojiFragmentAdapter(AppCompatActivity activity, EmojiListener listener, List<EmojiPackage> packages) {
        this.activity = activity;
        this.listener = listener;
        this.packages = packages;
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(RecyclerView page) {
            super(page);
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView page = new RecyclerView(activity);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        RecyclerView page = (RecyclerView) holder.itemView;
        EmojiPackage emojiPackage = packages.get(position);
        // Only BigEmojiPackage is treated as stickers; every other package, whatever its contents,
        // shows the emoji table.
        if (emojiPackage instanceof BigEmojiPackage) {
            page.setLayoutManager(new GridLayoutManager(activity, 4));
            // A new adapter is made on every bind, so a recycled page never keeps the previous
            // package's items.
            BaseQuickAdapter<StickersBean, BaseViewHolder> stickers = new BaseQuickAdapter<StickersBean, BaseViewHolder>(
                    R.layout.item_emoji_package, ((BigEmojiPackage) emojiPackage).stickers) {
                @Override
                protected void convert(@NonNull BaseViewHolder cell, StickersBean item) {
                    cell.setText(R.id.package_name_tv, item.name);
                }
            };
            // The sticker is read through the adapter at tap time, so the one at the tapped index
            // i is the one passed on.
            stickers.setOnItemClickListener((adapter, view, i) -> listener.onStickerClick(stickers.getItem(i)));
            page.setAdapter(stickers);
            return;
        }
        List<EmojiBean> cells = new ArrayList<>();
        for (int i = 0; i < EmojiFilter.codes.length; i++) {
            // Each cell holds a code, item type 1 and its index in EmojiFilter.codes; with n
            // codes, the cells fill indices 0 to n-1.
            cells.add(new EmojiBean(EmojiFilter.codes[i], 1, i));
        }
        // The backspace cell is always last, at index n, with type 2 and index -1 because it is
        // not in the table.
        cells.add(new EmojiBean(R.drawable.ic_backspace, 2, -1));
        page.setLayoutManager(new GridLayoutManager(activity, 7));
        QuickEmojiAdapter emojis = new QuickEmojiAdapter(cells);
        emojis.setOnItemClickListener((adapter, view, i) -> {
            // Type 2 marks the backspace cell; for example, with 20 codes a tap at index 20
            // deletes instead of inserting.
            if (cells.get(i).getItemType() == 2) {
                listener.onBackspaceClick();
            } else {
                listener.onEmojiClick(view, cells.get(i));
            }
        });
        page.setAdapter(emojis);
    }

    /** Redraws one page. */
    public void refreshPage(int position) {
        // Rebinding rebuilds that page's grid and adapter from packages.
        notifyItemChanged(position);
    }

    /** Redraws every page after the package list changed. */
    public void notifyPagesChanged() {
        // This rebinds positions 0 to size-1; it reports no pages as inserted or removed.
        notifyItemRangeChanged(0, getItemCount());
    }
}
