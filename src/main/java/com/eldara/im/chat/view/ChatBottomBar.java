package com.eldara.im.chat.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eldara.base.http.api.UserInfoApi;
import com.eldara.im.chat.R;
import com.eldara.im.chat.adapter.EmojiFragmentAdapter;
import com.eldara.im.chat.adapter.EmojiPackageAdapter;
import com.eldara.im.chat.adapter.QuickEmojiAdapter;
import com.eldara.im.chat.bean.BigEmojiPackage;
import com.eldara.im.chat.bean.EmojiBean;
import com.eldara.im.chat.bean.EmojiPackage;
import com.eldara.im.chat.bean.StickersBean;
import com.eldara.im.chat.view.audio.AudioRecorderButton;
import com.eldara.im.chat.view.audio.VoicePlayingIcon;
import com.eldara.imsdk.netty.model.TextMsgContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChatFeatureFlags;
import unnamed.EmojiFilter;
import unnamed.EmojiManager;
import unnamed.FeatureFlags;
import unnamed.KeyboardHelper;
import unnamed.PermissionHelper;
import unnamed.ToastUtil;
import unnamed.UserManager;

public class ChatBottomBar extends LinearLayout {

    public String softInputPrefsName = "softInputHeight";//保存软键盘高度的SharedPreferences文件名
    public int softInputHeight = 0;//软键盘高度
    public LinearLayout chatLayout, emojiPanel;
    public ConstraintLayout audioPanel;
    public ConstraintLayout quoteLayout;
    public TextView quoteName;
    public TextView quoteContent;
    public TextView privateChatTip;
    public ImageView quoteDeleteIcon;
    public ChatInputEditText input;
    public ImageView leftMenuIcon;
    public ImageView emojiIcon;
    public ImageView sendIcon;
    public ImageView sendAudioIcon;
    /**语音播放的icon*/
    public VoicePlayingIcon voicePlayingIcon;
    public TextView pressTips, tipsText;
    public TextView voiceLength;
    public AudioRecorderButton recordButton;
    /**录音时显示的语音提示layout*/
    public LinearLayout voiceLayout;
    public ChatMenuClickListener menuClickListener;
    public ViewPager2 emojiViewPager;
    public ImageView emojiSearchIcon;
    public RecyclerView emojiNavRecycler;
    public List<EmojiPackage> emojiPackages;//所有表情包
    public EmojiPackageAdapter packageAdapter;//表情包导航栏adapter
    public EmojiFragmentAdapter emojiFragmentAdapter;//表情列表界面adapter
    public ImageView imageMenuIcon,fileMenuIcon,videoMenuIcon,voiceCallMenuIcon;
    public ImageView envelopeMenuIcon                             ;
    public ImageView collectMenuIcon                              ;
    public ImageView geoMenuIcon                                  ;
    public ImageView translateMenuIcon                            ;
    public List<Integer> emojiCodes;//emoji的id
    public int maxLength;
    public ChatBottomListener chatListener;
    public RecyclerView quickEmojiRecycler;

    public View chatArea;
    public boolean quoteShowing = false;

    public View rootView;
    public SharedPreferences preferences;
    public KeyboardHelper keyboardHelper;
    public View contentView;
    public InputMethodManager inputMethodManager;
    public AppCompatActivity activity;
    public View popAnchorView;//弹窗的锚点view

    public void setChatListener(ChatBottomListener chatListener) {
        this.chatListener = chatListener;
    }

    public boolean showAllEmojiPackages = true;
    public RecyclerView recyclerView;

    public EmojiFragmentAdapter.EmojiListener emojiPanelListener = new EmojiFragmentAdapter.EmojiListener() {
        @Override
        public void onEmojiClick(View view, EmojiBean emojiBean) {

            if (emojiBean.itemType == 2) {
                return;
            }
            CharSequence emojiName = EmojiFilter.names[emojiBean.index];
            if (input.getText().length() + emojiName.length() > (maxLength > 0 ? maxLength : 512)) {
                return;
            }
            int index = Selection.getSelectionEnd(getInput().getText());
            if (input.getText() == null) {
                input.append(emojiName);
            } else {
                if (index == -1) {
                    input.append(emojiName);
                } else {
                    input.getText().insert(index, emojiName);
                }
            }
        }

        //模拟按下删除键
        @Override
        public void onBackspaceClick() {
            int keyCode = KeyEvent.KEYCODE_DEL;
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            input.dispatchKeyEvent(keyEventDown);
        }
        @Override
        public void onStickerClick(StickersBean stickersBean) {
            if (chatListener != null) {
                chatListener.onStickerSelected(stickersBean);
            }
        }
    };
    public boolean enableKeyboardChange = true;

    public EmojiManager.EmojiModifyListener emojiModifyListener = new EmojiManager.EmojiModifyListener() {
        @Override
        public void onPackageListChanged() {
            refreshEmojiPackages();
        }

        @Override
        public void onEmojiPageChanged() {
            updateEmojiPage();
        }
    };


    public final void initView(Context context, AttributeSet attrs) {
        bindActivity((AppCompatActivity) context);
        softInputHeight = preferences.getInt("soft_input_height", 0);//读取软键盘高度
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_chat_layout, this, true);
        chatLayout = rootView.findViewById(R.id.chat_layout);
        quoteLayout = rootView.findViewById(R.id.bottom_quote_layout);
        quoteName = rootView.findViewById(R.id.bottom_quote_name_tv);
        quoteContent = rootView.findViewById(R.id.bottom_quote_content_tv);
        quoteDeleteIcon = rootView.findViewById(R.id.bottom_quote_delete_iv);
        privateChatTip = rootView.findViewById(R.id.tv_private_chat);
        input = rootView.findViewById(R.id.bottom_input_edt);
        leftMenuIcon = rootView.findViewById(R.id.bottom_left_menu_iv);
        popAnchorView = rootView.findViewById(R.id.bottom_chat_pop_anchor_view);
        chatArea = rootView.findViewById(R.id.area_chat);
        emojiIcon = rootView.findViewById(R.id.bottom_emoji_iv);
        sendIcon = rootView.findViewById(R.id.bottom_send_iv);
        sendAudioIcon = rootView.findViewById(R.id.bottom_send_audio);
        imageMenuIcon = rootView.findViewById(R.id.bottom_menu_image_iv);
        fileMenuIcon = rootView.findViewById(R.id.bottom_menu_file_iv);
        videoMenuIcon = rootView.findViewById(R.id.bottom_menu_video_iv);
        voiceCallMenuIcon = rootView.findViewById(R.id.bottom_menu_voice_iv);
        envelopeMenuIcon = rootView.findViewById(R.id.bottom_menu_envelope_iv);
        collectMenuIcon = rootView.findViewById(R.id.bottom_menu_collect_iv);
        geoMenuIcon = rootView.findViewById(R.id.bottom_menu_geo_iv);
        translateMenuIcon = rootView.findViewById(R.id.bottom_menu_translate_iv);
        //在此处设置emoji输入过滤器
        quoteContent.setFilters(new InputFilter[]{new EmojiFilter(getContext(), 18.0F)});

        setMaxLength(512);
        //将emoji的id放入集合缓存
        emojiCodes = new ArrayList<>();
        for (int i = 0; i < EmojiFilter.codes.length; i++) {
            emojiCodes.add(EmojiFilter.codes[i]);
        }
        initClickListeners();
        initInputListeners();

        quickEmojiRecycler = rootView.findViewById(R.id.chat_quick_emoji_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 7);
        quickEmojiRecycler.setLayoutManager(gridLayoutManager);
        //快捷表情
        List<EmojiBean> data = new ArrayList<>();
        data.add(new EmojiBean(R.drawable.e_02_joy, 1, emojiCodes.indexOf(R.drawable.e_02_joy)));
        data.add(new EmojiBean(R.drawable.e_04_sweat_smile, 1, emojiCodes.indexOf(R.drawable.e_04_sweat_smile)));
        data.add(new EmojiBean(R.drawable.e_23_sob, 1, emojiCodes.indexOf(R.drawable.e_23_sob)));
        data.add(new EmojiBean(R.drawable.e_03_heart_eyes, 1, emojiCodes.indexOf(R.drawable.e_03_heart_eyes)));
        data.add(new EmojiBean(R.drawable.e_07_yum, 1, emojiCodes.indexOf(R.drawable.e_07_yum)));
        data.add(new EmojiBean(R.drawable.e_12_scream, 1, emojiCodes.indexOf(R.drawable.e_12_scream)));
        data.add(new EmojiBean(R.drawable.e_14_smirk, 1, emojiCodes.indexOf(R.drawable.e_14_smirk)));
        QuickEmojiAdapter quickEmojiAdapter = new QuickEmojiAdapter(data);
        quickEmojiRecycler.setAdapter(quickEmojiAdapter);
        quickEmojiAdapter.setOnItemClickListener((adapter, view, position) -> {
            EmojiBean emojiBean = data.get(position);
            if (emojiBean.getItemType() == 2) {
                return;
            }
            setSendMode(true);
            if (emojiPanelListener != null) {
                emojiPanelListener.onEmojiClick(view, emojiBean);
            }
        });

        EmojiManager.getInstance().addOnEmojiModifyListener(emojiModifyListener);

        updateMenuVisibility();
    }

    public boolean enableRecyclerTouch = true;

    public interface ChatBottomListener {

        void onSendClick(String text, ArrayList<HashMap<String, Object>> atInfo);

        void onAudioSent(String path);

        void onStickerSelected(StickersBean bean);

        void onQuoteDismissed();

        void onSearchRequested();

        void onMentionTriggered();
    }

    public interface ChatMenuClickListener  {
        /**
         * 底部菜单点击
         * @param id 菜单id
         */
        void onMenuClick(int id);
    }

    public final void initClickListeners() {

        quoteDeleteIcon.setOnClickListener(v -> hideQuote());

        emojiIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ensureEmojiPanel(softInputHeight);
                if (emojiPanel != null && emojiPanel.isShown()) {
                    freezeContentHeight();
                    hideEmotionPanel(true);
                    postRestoreContentWeight();
                } else {
                    if (!KeyboardUtils.isSoftInputVisible(activity)) {
                        showEmotionPanel();
                    } else {
                        freezeContentHeight();
                        showEmotionPanel();
                        postRestoreContentWeight();
                    }
                    refreshEmojiPackages();
                    updateEmojiPage();

                    hideAudioPanel();
                    setSendMode(true);
                }
            }
        });

        sendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatListener != null) {
                    String content = input.getText().toString();
                    chatListener.onSendClick(content, getAtInfo());
                }
            }
        });

        sendAudioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                hideEmotionPanel(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prepareAudioRecording();
                    }
                }, 200);
            }

        });

        ClickUtils.applySingleDebouncing(imageMenuIcon, this::onImageClick);
        ClickUtils.applySingleDebouncing(collectMenuIcon, this::onCollectClick);
        ClickUtils.applySingleDebouncing(envelopeMenuIcon, this::onEnvelopeClick);
        ClickUtils.applySingleDebouncing(fileMenuIcon, this::onFileClick);
        ClickUtils.applySingleDebouncing(videoMenuIcon, this::onVideoClick);
        ClickUtils.applySingleDebouncing(voiceCallMenuIcon, this::onVoiceCallClick);
        ClickUtils.applySingleDebouncing(geoMenuIcon, this::onGeoClick);
        ClickUtils.applySingleDebouncing(translateMenuIcon, this::onTranslateClick);

    }

    public final void prepareAudioRecording() {
        initAudioPanel();
        showAudioPanel();
        if (recordButton != null) {
            recordButton.setAudioFinishRecorderListener(new AudioRecorderButton.RecordListener() {
                @Override
                public void onRecordStart() {

                }

                @Override
                public void onRecordAborted(boolean audioTooShort) {
                    if (audioTooShort) {
                        ToastUtil.showToast(getResources().getString(R.string.audio_toast_too_short));
                    } else {
                        ToastUtil.showToast(getResources().getString(R.string.audio_toast_cancel));
                    }
                }

                @Override
                public void onRecordFinished(String audioPath) {
                    if (chatListener != null) {
                        chatListener.onAudioSent(audioPath);
                    }
                }

                @Override
                public void onRecordError() {
                    ToastUtil.showToast(getResources().getString(R.string.audio_toast_error));
                }
            });

            //录音过程的回调监听
            recordButton.setChangeStateListener(new AudioRecorderButton.StateListener() {
                @Override
                public void onStateChanged(int state) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    pressTips.setVisibility(View.GONE);
                    if (state == 2) {//开始录音
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        recordButton.setBackgroundResource(R.drawable.ic_audio_press);
                        tipsText.setText(getResources().getString(R.string.audio_slide_cancel_send));
                        chatLayout.setVisibility(View.GONE);
                        quickEmojiRecycler.setVisibility(View.GONE);
                    } else if (state == 3) {//按下上滑动
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        recordButton.setBackgroundResource(R.drawable.ic_audio_press);
                        tipsText.setText(getResources().getString(R.string.audio_slide_cancel_send));
                    } else if (state == 4) {//执行取消
                        recordButton.setBackgroundResource(R.drawable.ic_audio_cancel);
                        voiceLayout.setBackgroundResource(R.drawable.audio_tips_bg_cancel);
                        tipsText.setText(getResources().getString(R.string.audio_up_cancel_send));
                    } else if (state == 5) {//正常按下录制状态
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        recordButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        tipsText.setText(getResources().getString(R.string.audio_slide_cancel_send));
                        voiceLayout.setVisibility(View.GONE);
                        pressTips.setVisibility(View.VISIBLE);
                        chatLayout.setVisibility(View.VISIBLE);
                        quickEmojiRecycler.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void onTranslateClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1006);
        }
    }
    private void onGeoClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1005);
        }
    }

    private void onVoiceCallClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1002);
        }
    }
    private void onVideoClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1001);
        }
    }
    private void onFileClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1003);
        }
    }

    private void onImageClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1000);
        }
    }
    private void onCollectClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1004);
        }
    }
    private void onEnvelopeClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1007);
        }
    }

    public final void initInputListeners() {
        input.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && emojiPanel != null && emojiPanel.isShown()) {
                    freezeContentHeight();
                    hideEmotionPanel(true);
                    hideAudioPanel();
                    postRestoreContentWeight();
                }
                return false;
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideAudioPanel();
                    setSendMode(true);
                }
            }
        });
        input.setOnEditorActionListener((v, actionId, event) -> onInputEditorAction(v, actionId, event));
        input.setOnMentionInputListener(new ChatInputEditText.MentionInputListener() {
            @Override
            public void onMentionInput(String typed) {
                if (typed.equals("@") || typed.equals("＠")) {
                    if (ChatBottomBar.this.chatListener != null) {
                        ChatBottomBar.this.chatListener.onMentionTriggered();
                    }
                }
            }
        });
    }

    public void updateEmojiPage() {
        try {
            if (emojiViewPager != null) {
                int currentItem = emojiViewPager.getCurrentItem();
                emojiFragmentAdapter.refreshPage(currentItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshEmojiPackages() {
        EmojiManager.getInstance().loadPackages(new Utils.Consumer<Boolean>() {
            @Override
            public void accept(Boolean loaded) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            boolean select = false;
                            int selectedPosition = emojiViewPager.getCurrentItem();
                            EmojiPackage emojiPackage = emojiPackages.get(selectedPosition);
                            String selectId = emojiPackage.id;
                            List<EmojiPackage> defaultPackages = EmojiManager.getDefaultPackages();
                            List<BigEmojiPackage> bigEmojiPackages = EmojiManager.getInstance().getBigEmojiPackages();
                            emojiPackages.clear();
                            emojiPackages.addAll(defaultPackages);
                            emojiPackages.addAll(bigEmojiPackages);
                            if (selectedPosition < emojiPackages.size() && emojiPackages.get(selectedPosition).id.equals(selectId)) {
                                select = true;
                                emojiPackages.get(selectedPosition).isSelect = true;
                            }
                            emojiFragmentAdapter.notifyDataSetChanged();
                            packageAdapter.notifyDataSetChanged();
                            if (!select) {
                                if (emojiViewPager != null) {
                                    emojiViewPager.setCurrentItem(0);
                                }
                            }
                            emojiFragmentAdapter.notifyPagesChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    public static boolean onInputEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        return false;
    }

    public final void ensureEmojiPanel(int height) {
        if (emojiPanel == null) {
            View inflated = ((ViewStub) rootView.findViewById(R.id.bottom_emoji_stub)).inflate();
            emojiPanel = inflated.findViewById(R.id.emoji_panel_ll);
            emojiSearchIcon = inflated.findViewById(R.id.emoji_search_iv);
            emojiNavRecycler = inflated.findViewById(R.id.rv_emoji_nav);
            ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
            layoutParams.height = Math.max(height, dpToPx(300));
            emojiPanel.setLayoutParams(layoutParams);
            emojiViewPager = inflated.findViewById(R.id.vp);
            initEmojiPanel(activity, emojiSearchIcon, emojiNavRecycler);
        }
    }

    //固定内容区高度，避免面板切换时内容列表跳动
    public final void freezeContentHeight() {
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.height = contentView.getHeight();
        params.weight = 0;
    }

    public final void showEmotionPanel() {
        int height = softInputHeight;//若无软键盘则显示标准高度
        if (height <= 0) {
            height = dpToPx(300);
        }
        hideKeyboard();
        height = Math.max(height, dpToPx(300));
        emojiPanel.getLayoutParams().height = height;
        emojiIcon.setImageResource(R.drawable.ic_chat_emoji_checked);
        emojiPanel.setVisibility(View.VISIBLE);
        emojiPanel.requestLayout();
        getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    public ChatBottomBar setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    private RecyclerView getRecyclerView() {
        if (recyclerView != null) {
            return recyclerView;
        }
        return contentView.findViewById(R.id.chat_rv);
    }

    public void hideQuote() {
        quoteLayout.setVisibility(GONE);
        quoteName.setText("");
        quoteContent.setText("");
        if (chatListener != null) {
            chatListener.onQuoteDismissed();
        }
        quoteShowing = false;
    }


    public void clearInput() {
        input.setText("");
    }

    public TextView getQuoteContent() {
        if (rootView != null) {
            return quoteContent;
        }
        return null;
    }

    //表情面板未显示、输入框为空且无引用时，收起输入状态
    public void resetInputIfIdle() {
        if ((emojiPanel == null || !emojiPanel.isShown())
                && (getInput() == null || getInput().getText().length() <= 0) && !quoteShowing) {
            input.clearFocus();
            setSendMode(false);
        }
    }


    public final void initAudioPanel() {
        if (audioPanel == null) {
            PermissionHelper.request(new PermissionHelper.PermissionCallback() {

                @Override
                public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
                    ToastUtil.showToast(getResources().getString(R.string.audio_toast_permission_denied));
                }

                @Override
                public void onGranted(@NonNull List<String> granted) {

                }
            });
            ViewStub stub = rootView.findViewById(R.id.bottom_audio_stub);
            View inflated = stub.inflate();
            audioPanel = inflated.findViewById(R.id.audio_panel_ll);

            recordButton = inflated.findViewById(R.id.record_button);
            voiceLayout = inflated.findViewById(R.id.layout_voice);
            voiceLength = inflated.findViewById(R.id.tv_voice_length);
            recordButton.setVoiceLength(voiceLength);
            pressTips = inflated.findViewById(R.id.tv_press_tips);
            voicePlayingIcon = inflated.findViewById(R.id.image_audio_voice);
            tipsText = inflated.findViewById(R.id.tv_tips);

            recordButton.setVoiceImage(voicePlayingIcon);
            voiceLength.setText(getResources().getString(R.string.audio_length, "0"));
        }
    }

    public final void showAudioPanel() {
        audioPanel.setVisibility(VISIBLE);
        audioPanel.requestLayout();
        getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    public final void hideAudioPanel() {
        if (audioPanel != null && audioPanel.isShown()) {
            audioPanel.setVisibility(GONE);
        }
    }

    public final void hideEmotionPanel(boolean showKeyboard) {
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.setVisibility(GONE);
            emojiIcon.setImageResource(R.drawable.ic_chat_emoji);
            if (showKeyboard) {
                focusInputAndShowKeyboard();
            }
        }

    }

    public void showQuote(String fromName, String content) {
        if (chatArea.getVisibility() == GONE) {
            hideQuote();
            return;
        }
        quoteShowing = true;
        quoteLayout.setVisibility(VISIBLE);
        quoteName.setText(getResources().getString(R.string.chat_quote_name_template, fromName));
        quoteName.setTag(fromName);
        quoteContent.setText(content);
        if (emojiPanel != null && emojiPanel.isShown()) {
            freezeContentHeight();
            hideEmotionPanel(true);
            postRestoreContentWeight();
        } else {
            focusInputAndShowKeyboard();
        }
    }

    public final void setSendMode(boolean enable) {
        if (enable) {
            sendAudioIcon.setVisibility(GONE);
            sendIcon.setVisibility(VISIBLE);
        } else {
            sendAudioIcon.setVisibility(VISIBLE);
            sendIcon.setVisibility(GONE);
        }
    }


    public void updateMenuVisibility() {
        if ("true".equals(UserManager.getInstance().getFileSwitch())) {
            fileMenuIcon.setVisibility(View.VISIBLE);
        } else {
            fileMenuIcon.setVisibility(View.GONE);
        }

        if ("true".equals(UserManager.getInstance().getImageSwitch())) {
            imageMenuIcon.setVisibility(View.VISIBLE);
        } else {
            imageMenuIcon.setVisibility(View.GONE);
        }

        translateMenuIcon.setVisibility(FeatureFlags.translateEnabled ? View.VISIBLE : View.GONE);

        envelopeMenuIcon.setVisibility(ChatFeatureFlags.envelopeSupported && FeatureFlags.envelopeEnabled ? View.VISIBLE : View.GONE);


    }


    public ChatBottomBar(Context context) {
        super(context);
        initView(context, null);
    }

    public ChatBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

        UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
        String uid = userInfo == null ? "" : userInfo.getUserUid();
        EmojiManager.getInstance().init(context, uid);
    }

    public String mentionText;

    public final void buildMentionText(ArrayList<String> names, ArrayList<String> uids) {
        mentionText = "";
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < uids.size(); i++) {
            if (TextUtils.isEmpty(names.get(i))) {
                sb.append(uids.get(i)).append(" ").append("@");
            } else {
                sb.append(names.get(i)).append(" ").append("@");
            }
        }
        mentionText = sb.toString();
        if (!mentionText.isEmpty()) {
            mentionText = mentionText.substring(0, mentionText.length() - 1);
        }
    }

    public View getAnchorView() {
        return popAnchorView;
    }

    public void bindActivity(AppCompatActivity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = activity.getSharedPreferences(softInputPrefsName, Context.MODE_PRIVATE);
    }

    public void setContentView(View view) {
        this.contentView = view;
        keyboardHelper = new KeyboardHelper(activity, view);
        keyboardHelper.setListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible, int height) {
                if (!enableKeyboardChange) {
                    return;
                }
                if (visible) {//显示软键盘时，内容滚动到底部
                    getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
                }

                int softInputHeight = preferences.getInt("soft_input_height", 0);
                if (softInputHeight <= 0) {//首次记录软键盘高度
                    preferences.edit().putInt("soft_input_height", height).apply();
                    ChatBottomBar.this.softInputHeight = height;//更新高度
                }


            }

            @Override
            public int getOffset() {
                return 0;
            }
        });
        getRecyclerView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!enableRecyclerTouch) {
                    return false;
                }
                hideEmotionPanel(false);
                hideKeyboard();
                hideAudioPanel();
                if (getInput() != null)
                    if (getInput().getText().length() == 0 && !quoteShowing) {
                        setSendMode(false);
                    } else {
                        setSendMode(true);
                    }
                return false;
            }
        });
    }

    public EditText getInput() {
        if (rootView != null) {
            if (input == null) {
                input = rootView.findViewById(R.id.bottom_input_edt);
            }
            return input;
        } else {
            return null;
        }
    }

    private void restoreContentWeight() {
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.weight = 1;
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.requestLayout();
        }
    }

    public final void postRestoreContentWeight() {
        input.postDelayed(() -> ChatBottomBar.this.restoreContentWeight(), 250);
    }

    public final void focusInputAndShowKeyboard() {
        if (input == null) {
            return;
        }
        input.requestFocus();
        input.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(input, 0);
                getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
            }
        });
    }

    public final void hideKeyboard() {
        if (input == null) {
            return;
        }
        input.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public ImageView getImageMenuWidget() {
        return imageMenuIcon;
    }
    public ImageView getCollectMenuWidget() {
        return collectMenuIcon;
    }
    public ImageView getFileMenuWidget() {
        return fileMenuIcon;
    }
    public ImageView getVideoCallMenuWidget() {
        return videoMenuIcon;
    }
    public ImageView getVoiceCallMenuWidget() {
        return voiceCallMenuIcon;
    }
    public ImageView getGeoMenuWidget() {
        return geoMenuIcon;
    }
    public ImageView getTranslateMenuWidget() {
        return translateMenuIcon;
    }
    public void setMenuVisibility(int menuId, boolean visible) {
        switch (menuId) {
            case 1000:
                imageMenuIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 1004:
                collectMenuIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 1003:
                fileMenuIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 1005:
                geoMenuIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 1006:
                translateMenuIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 1001:
                videoMenuIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 1002:
                voiceCallMenuIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
        }
    }

    public void showChatArea() {
        setPrivateChatTip("");
        privateChatTip.setVisibility(GONE);
        chatArea.setVisibility(VISIBLE);
    }

    public void showPrivateChat(String tip) {
        chatArea.setVisibility(GONE);
        privateChatTip.setVisibility(VISIBLE);
        quickEmojiRecycler.setVisibility(GONE);
        hideQuote();
        clearInput();
        setPrivateChatTip(tip);
    }

    public void setPrivateChatTip(String tip) {
        if (privateChatTip.getVisibility() == View.VISIBLE) {
            privateChatTip.setText(tip);
        }
    }

    public void setMaxLength(int maxInputLength) {
        maxLength = maxInputLength;
        input.setFilters(new InputFilter[]{new EmojiFilter(getContext(), 16.0F), new InputFilter.LengthFilter(maxInputLength > 0 ? maxInputLength : 512)});
    }

    public void setmEnableKeyboardChange(boolean enableKeyboardChange) {
        this.enableKeyboardChange = enableKeyboardChange;
    }

    public void setmEnabledRecyclerViewTouch(boolean enableRecyclerTouch) {
        this.enableRecyclerTouch = enableRecyclerTouch;
    }

    public void addLeftMenuClick(OnClickListener onClickListener) {
        leftMenuIcon.setOnClickListener(onClickListener);
    }

    public void addMention(String uid, String name) {
        if (chatArea.getVisibility() == GONE) {
            return;
        }
        if (input == null) {
            return;
        }
        insertMention(uid, name, true);
    }

    public void insertAtUser(String uid, String name, boolean keepPrecedingChar) {
        if (chatArea.getVisibility() == GONE) {
            return;
        }
        if (!keepPrecedingChar) {
            int selectionEnd = input.getSelectionEnd();
            if (selectionEnd > 0) {
                input.getText().delete(selectionEnd - 1, selectionEnd);
            }
        }

        insertMention(uid, name, false);
    }

    /**
     * 插入成员@到EditText
     */
    public final void insertMention(String uid,  String name, boolean andKeyboard) {

        if (chatArea.getVisibility() == GONE) {
            return;
        }
        if (input == null) {
            return;
        }
        if (uid == null || uid.isEmpty()) {
            return;
        }
        buildMentionText(new ArrayList<String>(){
            {
                add(name);
            }
        }, new ArrayList<String>(){
            {
                add(uid);
            }
        });

        Map<String, String> mentionMap = new HashMap<>();

        mentionMap.put("@" + mentionText, uid);
        input.setMentionMap(mentionMap);
        int selectionEnd = input.getSelectionEnd();
        if (selectionEnd != -1) {
            String mention = "@" + mentionText;
            SpannableStringBuilder spBuilder = new SpannableStringBuilder(mention);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.getColor(R.color.colorPrimary));
            spBuilder.setSpan(colorSpan, 0, mention.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            input.getText().insert(selectionEnd, spBuilder);
            input.setSelection(selectionEnd + mention.length());
        }

        if (andKeyboard && !KeyboardUtils.isSoftInputVisible(activity)) {
            boolean showing = false;
            if ((emojiPanel != null && emojiPanel.isShown())
                    || (audioPanel != null && audioPanel.isShown())) {
                showing = true;
            }
            if (showing) {
                freezeContentHeight();
            }

            hideAudioPanel();
            setSendMode(true);
            hideEmotionPanel(false);

            if (showing) {
                postRestoreContentWeight();
            }

            enableRecyclerTouch = false;
            input.requestFocus();
            inputMethodManager.showSoftInput(input, 0);
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableRecyclerTouch = true;
                }
            }, 1000);
        }
    }

    /**
     * 获取输入内容的@<用户名，用户id>信息
     */
    public ArrayList<HashMap<String, Object>> getAtInfo() {
        if (input != null) {
            ArrayList<HashMap<String, Object>> mentionList = input.getMentionList();
            Collections.sort(mentionList, (map1, map2) -> compareMentionStart(map1, map2));
            return mentionList;
        } else {
            return null;
        }
    }

    public void setOnChatBottomMenuClickListener(ChatMenuClickListener listener) {
        menuClickListener = listener;
    }

    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 根据@起始位置排序
     */
    public static int compareMentionStart(HashMap map1, HashMap map2) {
        if ((int) map1.get("start") < (int) map2.get("start")) {
            return -1;
        }
        return 1;
    }

    public void setTextWithAtUsers(String text, List<TextMsgContent.AtUser> atList) {

        String[] atSplit = text.split("\\u000b");

        if (atSplit.length > 1) {
            for (int i = 0; i < atSplit.length; i++) {
                String part = atSplit[i];
                int index = atList.indexOf(new TextMsgContent.AtUser(part));
                if (index >= 0) {
                    insertAtUser(part, atList.get(index).getName(), true);
                } else {
                    if (i != 0 && part.length() > 1) {
                        part = part.substring(1);
                    }
                    input.append(part);
                }
            }
        } else {
            input.setText(text);
        }
    }

    public final void initEmojiPanel(AppCompatActivity activity, ImageView emojiSearchIcon, RecyclerView emojiNavRecycler) {
        if (showAllEmojiPackages) {
            emojiPackages = EmojiManager.getDefaultPackages();
        } else {
            emojiPackages = EmojiManager.getAllPackages();
            emojiSearchIcon.setVisibility(View.GONE);
            emojiNavRecycler.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_emoji_bottom).setVisibility(View.GONE);
        }
        List<BigEmojiPackage> bigEmojiPackages = EmojiManager.getInstance().getBigEmojiPackages();
        emojiPackages.addAll(bigEmojiPackages);
        //viewpager 初始化
        emojiFragmentAdapter = new EmojiFragmentAdapter(activity, emojiPanelListener, emojiPackages);
        emojiViewPager.setOffscreenPageLimit(20);
        emojiViewPager.setAdapter(emojiFragmentAdapter);
        emojiViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (emojiPackages != null) {
                    for (int i = 0; i < emojiPackages.size(); i++) {
                        emojiPackages.get(i).isSelect = false;
                    }
                    if (position < emojiPackages.size()) {
                        emojiPackages.get(position).isSelect = true;
                        if (emojiNavRecycler != null) {
                            emojiNavRecycler.smoothScrollToPosition(position);
                        }
                    }
                }
                if (packageAdapter != null) {
                    packageAdapter.notifyDataSetChanged();
                }
            }
        });

        emojiSearchIcon.setOnClickListener(this::onSearchClick);

        //表情包列表初始化
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        emojiNavRecycler.setLayoutManager(layoutManager);
        emojiNavRecycler.setHasFixedSize(true);

        int index = emojiViewPager.getCurrentItem();
        if (index < emojiPackages.size()) {
            emojiPackages.get(index).isSelect = true;
        }
        packageAdapter = new EmojiPackageAdapter(emojiPackages);
        packageAdapter.setOnItemClickListener(this::onPackageClick);
        emojiNavRecycler.setAdapter(packageAdapter);
    }

    private void onSearchClick(View view) {
        if (chatListener != null) {
            chatListener.onSearchRequested();
        }
    }

    private void onPackageClick(BaseQuickAdapter adapter, View view, int position) {
        if (emojiPackages != null) {
            for (int i = 0; i < emojiPackages.size(); i++) {
                emojiPackages.get(i).isSelect = false;
            }
            if (position < emojiPackages.size()) {
                emojiPackages.get(position).isSelect = true;
            }
        }
        if (emojiViewPager != null) {
            emojiViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiManager.getInstance().removeOnEmojiModifyListener(emojiModifyListener);
        if (keyboardHelper != null) {
            keyboardHelper.release();
        }
    }
}
