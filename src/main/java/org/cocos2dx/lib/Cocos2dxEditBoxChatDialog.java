/*
 * Builds the chat box from the H5 layout and fills it with the passed text and the emoji grid. It
 * then opens on either the keyboard or the emoji panel. Picking an emoji rewrites the whole text
 * with the tag inserted, so every picture is drawn again. Both send buttons pass the plain text,
 * tags included, to the Lua callback on the game's GL thread and dismiss the box; a touch that no
 * view takes dismisses it too.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.bean.EmojiEntity;
import com.ds.voicesprite.R;
import com.ds.widget.emojiEdit.SpanStringUtils;

import org.cocos2dx.utils.EmojiInputAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's chat input (MobileData.showChatEditDialog): the same box as
 * Cocos2dxEditBoxChatDialogH5, with the emoji panel, but it answers the Lua game: "send" hands the
 * text to the Lua function id and closes the box. The title is the box's hint, limit (when above
 * 0) caps the text's length, and isPrivate opens the box on the emoji panel, as canSendPic does in
 * the H5 box. ch_ja is taken as the game passes it; the box doesn't use it.
 */
public class Cocos2dxEditBoxChatDialog extends Dialog {
    /** The emoji names, in grid order; each has the asset res/emoji1/name.png. */
    static final String[] EMOJI_NAMES = {
            "weixiao", "piezui", "se", "fadai", "deyi", "liulei", "haixiu", "bizui", "shui", "ku", "ganga", "fanu",
            "tiaopi", "ciya", "jingya", "nanguo", "jiong", "zhuakuang", "tu", "touxiao", "yukuai", "baiyan",
            "aoman", "kun", "jingkong", "hanxiao", "youxian", "zhouma", "yiwen", "xu", "yun", "shuai", "kulou",
            "qiaoda", "zaijian", "cahan", "koubi", "guzhang", "huaixiao", "youhengheng", "bishi",
            "weiqu", "kuaikul", "yinxian", "qinqin", "kelian", "xiaolian", "shengbing", "lianhong", "potiweixiao",
            "kongju", "shiwang",
            "wuyu", "heiha", "wulian", "jianxiao", "jizhi", "zhoumei", "ye", "chigua", "jiayou", "han", "tiana",
            "Emm", "shehuishehui", "wangcai", "haod",
            "dalian", "wa", "fanbaiyan", "666", "rangwokankan", "tanqi", "kuse", "liekai", "zuichun", "aixin",
            "xinsui", "yongbao", "qiang", "ruo", "woshou", "shengli",
            "baoquan", "gouying", "quantou", "OK", "heshi", "pijiu", "kafei", "dangao", "meigui", "diaoxie",
            "caidao", "zhadan", "bianbian", "yueliang", "taiyang", "qingzhu",
            "liwu", "hongbao", "fa", "fu", "yanhua", "baozhu", "zhutou", "tiaotiao", "fadou", "zhuanquan"
    };

    /**
     * The Lua function id that send() calls with the text.
     */
    private final int scriptHandler;
    private final String title;
    private final boolean openOnEmoji;
    private final int limit;
    /**
     * Text to show at opening; null or empty leaves the box empty.
     */
    private final String content;
    private EditText mInputEditText;
    private RelativeLayout emojiParent;
    private ImageView emojiSel;
    /**
     * Which of the emoji panel and the keyboard showEmoji last chose; the emoji_sel button flips
     * it.
     */
    private boolean isShowEmoji = false;

    public Cocos2dxEditBoxChatDialog(int id, String title, boolean isPrivate, int limit, String content, int ch_ja) {
        // The game activity's context, which send() casts back to Cocos2dxActivity.
        super(Cocos2dxActivity.getContext(), R.style.upsdkDlDialog);
        this.scriptHandler = id;
        this.title = title;
        this.openOnEmoji = isPrivate;
        this.limit = limit;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_box_chath5);
        // Hides voice_sel and emoji_pic, which this box gives no action, and shows btn_fasong as
        // its send button.
        findViewById(R.id.voice_sel).setVisibility(View.GONE);
        findViewById(R.id.emoji_pic).setVisibility(View.GONE);
        TextView btnFasong = findViewById(R.id.btn_fasong);
        btnFasong.setText("发送");
        btnFasong.setVisibility(View.VISIBLE);
        emojiParent = findViewById(R.id.emoji_parent);
        emojiSel = findViewById(R.id.emoji_sel);
        // The empty listener makes layoutbg take its own taps, so a tap on the box doesn't fall
        // through to onTouchEvent and close it.
        findViewById(R.id.layoutbg).setOnClickListener(v -> {
        });

        mInputEditText = findViewById(R.id.richEditText);
        mInputEditText.setHint(title);
        // The filter is set before the prefill, so content longer than limit is cut to limit
        // characters by setText.
        if (limit > 0) {
            mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        }
        if (content != null && !content.isEmpty()) {
            mInputEditText.setText(SpanStringUtils.getEmotionContent(getContext(), mInputEditText, content));
            // The cursor goes to the end of the prefilled text.
            mInputEditText.setSelection(mInputEditText.getText().length());
        }
        mInputEditText.requestFocus();

        List<EmojiEntity> emojiEntities = new ArrayList<>();
        // One entity per name, in the same order, so a grid position indexes both EMOJI_NAMES and
        // emojiEntities.
        for (String name : EMOJI_NAMES) {
            emojiEntities.add(new EmojiEntity(name));
        }
        RecyclerView emojiLayout = findViewById(R.id.emoji_layout);
        EmojiInputAdapter adapter = new EmojiInputAdapter(getContext(), emojiEntities);
        adapter.setOnItemClickListener((a, view, position) -> addEmoji(emojiEntities.get(position)));
        emojiLayout.setLayoutManager(new GridLayoutManager(getContext(), 8));
        emojiLayout.setAdapter(adapter);

        emojiSel.setOnClickListener(v -> showEmoji(!isShowEmoji));
        // A synthetic backspace key, so deletion behaves as it would from the keyboard at the
        // cursor.
        findViewById(R.id.emoji_del).setOnClickListener(v ->
                mInputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        findViewById(R.id.emoji_send).setOnClickListener(v -> send());
        btnFasong.setOnClickListener(v -> send());
        // isPrivate picks the first state; both branches also set the emoji_sel icon.
        showEmoji(openOnEmoji);
    }

    /** Shows the emoji panel (keyboard closed) or the keyboard (panel hidden). */
    private void showEmoji(boolean show) {
        isShowEmoji = show;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            emojiSel.setImageResource(R.drawable.jianpan);
            imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
            // The panel appears 150 ms later, after the keyboard has had time to close.
            new Handler(Looper.getMainLooper()).postDelayed(() -> emojiParent.setVisibility(View.VISIBLE), 150);
        } else {
            emojiSel.setImageResource(R.drawable.xiaolianh5);
            emojiParent.setVisibility(View.GONE);
            // The keyboard is asked for 150 ms after the panel goes.
            new Handler(Looper.getMainLooper()).postDelayed(() -> imm.showSoftInput(mInputEditText, 0), 150);
        }
    }

    /** Inserts "[name]" at the cursor and draws the text's emoji tags again. */
    private void addEmoji(EmojiEntity emojiEntity) {
        String emojiName = "[" + emojiEntity.getEmojiName() + "]";
        int index = mInputEditText.getSelectionStart();
        StringBuilder sb = new StringBuilder(mInputEditText.getText().toString());
        sb.insert(index, emojiName);
        // The check runs before setText because the LengthFilter would otherwise cut the new text
        // and leave part of a tag. Example: "hi" with the cursor at 2 and "se" gives "hi[se]", 6
        // chars; with limit 5 nothing changes, and with no limit the text becomes "hi[se]" with
        // the cursor at 6.
        if (limit > 0 && sb.length() > limit) {
            return;
        }
        // Rebuilding the spannable redraws every tag in the text, not just the new one.
        mInputEditText.setText(SpanStringUtils.getEmotionContent(getContext(), mInputEditText, sb.toString()));
        mInputEditText.setSelection(index + emojiName.length());
    }

    /** Hands the text to the game and closes the box. */
    private void send() {
        String text = mInputEditText.getText().toString();
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        // Lua runs on the game's GL thread, so the call is posted there instead of being made on
        // the UI thread.
        activity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandler, text));
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The dialog only sees touches that no view in it took, such as touches outside the box,
        // and the first one closes it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
