/*
 * Shows a chat input dialog whose text field, emoji grid and buttons report each state change to
 * an H5 page as small JSON maps keyed by "tid", sent through WebViewCocos. init must store the
 * activity before any instance is built, because the constructor hands that static activity to
 * Dialog. onCreate wires views in a fixed order (initEdit, initView, initListener, then
 * setKeyBordListener) and stores the instance in a static field so the static close() can dismiss
 * it. Panel state is shared through isShowEmoji and isOpenstate, which the click handlers and the
 * layout listener both read and change.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.bean.EmojiEntity;
import com.ds.cocos.WebViewCocos;
import com.ds.view.adapter.EmojiInputAdapter;
import com.ds.voicesprite.R;
import com.ds.widget.emojiEdit.SpanStringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxEditBoxChatDialogH5 extends Dialog {


    /**
     * Draft text shown when the dialog opens; initEdit calls isEmpty on it, so it must not be
     * null.
     */
    private final String mMessage;
    /**
     * When true the dialog opens with the emoji grid showing instead of the soft keyboard.
     */
    private final boolean canSendPic;
    /**
     * Only compared with 1, which hides the voice button.
     */
    private final int type;
    private RelativeLayout emojiParent;
    private ImageView emojiSel;
    private ImageView emojiDel;
    private ImageView emojiSend;
    private ImageView btn_voice;
    /**
     * Set once the layout listener sees the keyboard open; it gates the close message so layout
     * changes before any opening send nothing, and only myDismiss clears it.
     */
    private boolean isOpenstate = false;
    /**
     * True while the emoji grid is the active panel; the emoji button flips it, and a keyboard
     * opening forces it false.
     */
    private boolean isShowEmoji = false;
    /**
     * Field height in pixels, captured once before the first edit or on the first openKeyboard;
     * zero means not yet measured, and later heights are reported relative to it.
     */
    private int mInputEditTextheight = 0;
    private EditText mInputEditText;
    private String selectDanMu = "-1";
    /**
     * Set by init and shared by every instance, used as the Dialog's context and by toCocos.
     */
    private static Cocos2dxActivity mActivity;

    public Cocos2dxEditBoxChatDialogH5(String message, boolean _canSendPic, int _type) {
        // Reads the static activity, so init must have run first.
        super(mActivity, R.style.upsdkDlDialog);
        this.mMessage = message;
        this.canSendPic = _canSendPic;
        this.type = _type;
    }

    public static void init(Cocos2dxActivity activity) {
        mActivity = activity;
    }

    private LinearLayout parentLayout;
    /**
     * Last dialog whose onCreate ran; close() acts on it, so it needs at least one created dialog.
     */
    private static Cocos2dxEditBoxChatDialogH5 mcontext;
    private LinearLayout layoutbg;
    private ImageView emojiAdd;
    private TextView btnFasong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_box_chath5);

        emojiAdd = (ImageView) findViewById(R.id.emoji_pic);
        btnFasong = (TextView) findViewById(R.id.btn_fasong);

        // initEdit runs first because it finds the text field that the other steps' handlers use;
        // btnFasong and emojiAdd are looked up before it since it toggles them for a non-empty
        // draft, and setKeyBordListener needs parentLayout from initView.
        initEdit();
        initView();
        initListener();
        setKeyBordListener();

        // Saved last so close() reaches this dialog.
        mcontext = this;
    }

    private void initView() {
        parentLayout = (LinearLayout) findViewById(R.id.edit_parent_view);
        emojiParent = (RelativeLayout) findViewById(R.id.emoji_parent);
        btn_voice = (ImageView) findViewById(R.id.voice_sel);
        emojiSel = (ImageView) findViewById(R.id.emoji_sel);
        emojiDel = (ImageView) findViewById(R.id.emoji_del);
        emojiSend = (ImageView) findViewById(R.id.emoji_send);
        btnFasong.setText("发送");
        if (type == 1) {
            btn_voice.setVisibility(View.GONE);
        } else {
            btn_voice.setVisibility(View.VISIBLE);
        }

        layoutbg = (LinearLayout) findViewById(R.id.layoutbg);
        // An empty click listener makes the background consume taps, so they do not fall through
        // to onTouchEvent, which dismisses the dialog.
        layoutbg.setOnClickListener((and) -> {

        });
        List<EmojiEntity> emojiEntities = new ArrayList<>();
        // Each name becomes one EmojiEntity in this order, and a grid position indexes straight
        // back into that list, so reordering changes which token a cell inserts.
        String[] emojiName = {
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
        for (int i = 0; i < emojiName.length; i++) {
            EmojiEntity emojiEntity = new EmojiEntity(emojiName[i]);
            emojiEntities.add(emojiEntity);
        }
        RecyclerView emoji_layout = (RecyclerView) findViewById(R.id.emoji_layout);
        EmojiInputAdapter emojiInputAdapter = new EmojiInputAdapter(getContext(), emojiEntities);
        emojiInputAdapter.setOnItemClickListener((adapter, view, position) -> {
            addEmoji(emojiEntities.get(position));
        });

        emoji_layout.setLayoutManager(new GridLayoutManager(getContext(), 8));
        emoji_layout.setAdapter(emojiInputAdapter);

        // Opening on the emoji panel: the page is told first, the grid appears after 150 ms, and
        // the panel height is reported after 200 ms, once layoutbg has its position.
        if (canSendPic) {
            isShowEmoji = true;
            emojiSel.setImageResource(R.drawable.jianpan);
            new Handler(Looper.myLooper()).postDelayed(() -> {
                emojiParent.setVisibility(View.VISIBLE);
            }, 150);

            Map map = new HashMap();
            map.put("tid", "inputChangeEmoji");
            String json = new Gson().toJson(map);
            WebViewCocos.getInstance().sendMessageToH5(json);
            new Handler(Looper.myLooper()).postDelayed(() -> {
                float y = layoutbg.getY();
                // Distance in pixels from the top of layoutbg to the bottom of the root view; e.g.
                // a 2000 px root with layoutbg at y 1400 sends "600.0".
                float height = getWindow().getDecorView().getRootView().getHeight() - y;
                final float scale = Cocos2dxActivity.getContext().getResources().getDisplayMetrics().density;
                Log.d("devlog", height + "");
                Map m = new HashMap();
                m.put("tid", "inputEmojHeight");
                m.put("value", height + "");
                String sb = new Gson().toJson(m);
                WebViewCocos.getInstance().sendMessageToH5(sb);
            }, 200);
        }
    }

    private void initListener() {
        //表情按钮
        emojiSel.setOnClickListener((view) -> {
            // Each swap hides one panel at once and reveals the other after 150 ms, and tells the
            // page which panel is now active.
            if (isShowEmoji) {
                isShowEmoji = false;
                emojiSel.setImageResource(R.drawable.xiaolianh5);
                emojiParent.setVisibility(View.GONE);
                new Handler(Looper.myLooper()).postDelayed(() -> {
                    openKeyboard();
                }, 150);

                Map map = new HashMap();
                map.put("tid", "inputEmojiChangeInput");
                String json = new Gson().toJson(map);
                WebViewCocos.getInstance().sendMessageToH5(json);
            } else {
                isShowEmoji = true;
                emojiSel.setImageResource(R.drawable.jianpan);
                closeKeyboard();

                new Handler(Looper.myLooper()).postDelayed(() -> {
                    emojiParent.setVisibility(View.VISIBLE);
                }, 150);


                Map map = new HashMap();
                map.put("tid", "inputChangeEmoji");
                String json = new Gson().toJson(map);
                WebViewCocos.getInstance().sendMessageToH5(json);
                // Same height report as in initView, sent 200 ms after switching to the grid.
                new Handler(Looper.myLooper()).postDelayed(() -> {
                    float y = layoutbg.getY();
                    float height = getWindow().getDecorView().getRootView().getHeight() - y;
                    final float scale = Cocos2dxActivity.getContext().getResources().getDisplayMetrics().density;
                    Log.d("devlog", height + "");
                    Map m = new HashMap();
                    m.put("tid", "inputEmojHeight");
                    m.put("value", height + "");
                    String sb = new Gson().toJson(m);
                    WebViewCocos.getInstance().sendMessageToH5(sb);
                }, 200);

            }
        });
        // Both send buttons post the same type "1".
        emojiSend.setOnClickListener((view) -> {
            setEditTextDialogResult("1");
        });
        btnFasong.setOnClickListener((view) -> {
            setEditTextDialogResult("1");
        });
        // Voice and more buttons hand the current text to the page, then close the dialog, whose
        // myDismiss sends inputKeyBoardClose with that text again.
        btn_voice.setOnClickListener((view) -> {
            Map map = new HashMap();
            map.put("tid", "inputClickVoice");
            map.put("text", mInputEditText.getText().toString());
            String json = new Gson().toJson(map);
            WebViewCocos.getInstance().sendMessageToH5(json);
            close();
        });
        emojiAdd.setOnClickListener((view) -> {
            Map map = new HashMap();
            map.put("tid", "inputClickMore");
            map.put("text", mInputEditText.getText().toString());
            String json = new Gson().toJson(map);
            WebViewCocos.getInstance().sendMessageToH5(json);
            close();
        });
        emojiDel.setOnClickListener((view) -> {
            // Only a key-down is dispatched, acting as one backspace press on the field: the
            // character before the cursor, or the selected text, is removed.
            KeyEvent deleteKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            mInputEditText.dispatchKeyEvent(deleteKey);
        });
    }

    private void initEdit() {
        mInputEditText = (EditText) findViewById(R.id.richEditText);
        mInputEditText.requestFocus();

        // Without canSendPic the keyboard is requested 150 ms after creation; otherwise initView
        // shows the emoji grid instead.
        if (!canSendPic) {
            new Handler(Looper.myLooper()).postDelayed(() -> {
                openKeyboard();
            }, 150);
        }

        // A non-empty draft is rebuilt through SpanStringUtils, the cursor goes to its end, and
        // send replaces the more button; an empty draft leaves the layout's own visibility.
        if (!mMessage.isEmpty()) {
            mInputEditText.setText(SpanStringUtils.getEmotionContent(getContext(), mInputEditText, mMessage));
            mInputEditText.setSelection(mInputEditText.getText().toString().length());
            btnFasong.setVisibility(View.VISIBLE);
            emojiAdd.setVisibility(View.GONE);
        }
        mInputEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the first height before the first edit so onTextChanged can report
                // growth against it.
                if (mInputEditTextheight == 0) {
                    mInputEditTextheight = mInputEditText.getHeight();
                }
            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Send and more swap on emptiness: any text shows send, an empty field shows more.
                if (mInputEditText.getText().toString().isEmpty()) {
                    btnFasong.setVisibility(View.GONE);
                    emojiAdd.setVisibility(View.VISIBLE);
                } else {
                    btnFasong.setVisibility(View.VISIBLE);
                    emojiAdd.setVisibility(View.GONE);
                }
                float height = mInputEditText.getHeight();
                final float scale = Cocos2dxActivity.getContext().getResources().getDisplayMetrics().density;
                // Growth since the first measure, converted from pixels to dp; e.g. a field grown
                // from 120 to 186 px at density 2.2 reports (186 - 120) / 2.2 = 30.0.
                float diff = (height - mInputEditTextheight) / scale;
                Log.d("devlog", diff + "");
                Map map = new HashMap();
                map.put("tid", "inputContentHeight");
                map.put("value", diff + "");
                String json = new Gson().toJson(map);
                WebViewCocos.getInstance().sendMessageToH5(json);
            }

            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    //关闭键盘
    public static void close() {
        // Needs a dialog whose onCreate has run, since mcontext is only set there.
        mcontext.myDismiss();
    }

    /**
     * Dismisses first, then sends the final text to the page and clears isOpenstate so the layout
     * listener stops sending close messages.
     */
    private void myDismiss() {
        this.dismiss();
        Map map = new HashMap();
        map.put("tid", "inputKeyBoardClose");
        map.put("text", mInputEditText.getText().toString());
        String json = new Gson().toJson(map);
        WebViewCocos.getInstance().sendMessageToH5(json);
        isOpenstate = false;
    }

    private static void toCocos(final int scriptHandler, final String result_value) {
        // Runs the Lua callback on the GL thread, passing the handler id and the string.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandler, result_value);
            }
        });
    }

    private void setKeyBordListener() {
        final View activityRoot = getWindow().getDecorView();
        if (activityRoot == null) {
            return;
        }
        // Registered on parentLayout, so initView must have run first; it fires on every layout
        // pass but acts only when the covered height changes.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect r = new Rect();

            @Override
            public void onGlobalLayout() {

                activityRoot.getWindowVisibleDisplayFrame(r);

                // Root view height minus the visible frame: the pixels covered by the keyboard or
                // system bars.
                int heightDiff = activityRoot.getRootView().getHeight() - r.height();
                // Density is truncated to an int for the value sent to the page, e.g. 2.75 becomes
                // 2; the open threshold uses it whole.
                final int scale = (int) Cocos2dxActivity.getContext().getResources().getDisplayMetrics().density;
                boolean isOpen = false;
                // Open when the gap exceeds 100 dp; e.g. at density 2.75 the threshold is 275 px,
                // so a 900 px gap counts as open and a 120 px bar gap does not.
                if (heightDiff > 100 * Cocos2dxActivity.getContext().getResources().getDisplayMetrics().density) {
                    isOpen = true;
                }

                // oldDiff, starting at 0, keeps repeated layouts with the same gap silent, so each
                // change is reported once.
                if (heightDiff != oldDiff) {
                    oldDiff = heightDiff;
                    if (isOpen) {
                        // A keyboard opening overrides the emoji panel state.
                        emojiParent.setVisibility(View.GONE);
                        emojiSel.setImageResource(R.drawable.xiaolianh5);
                        isShowEmoji = false;
                        isOpenstate = true;

                        new Handler(Looper.myLooper()).postDelayed(() -> {
                            // Field's first height plus the gap, less 100 times the truncated
                            // density, in pixels; e.g. 120 + 900 - 100 * 2 = 820.0 at density
                            // 2.75, sent 150 ms after the change.
                            float v = (float) (mInputEditTextheight + heightDiff) - (100 * (scale));
                            Map map = new HashMap();
                            Log.d("devlog inputKeyBoardOpen", v + "");
                            map.put("tid", "inputKeyBoardOpen");
                            map.put("value", v + "");
                            String json = new Gson().toJson(map);
                            WebViewCocos.getInstance().sendMessageToH5(json);
                        }, 150);
                    } else {
                        // Close is sent only after an opening was seen; isOpenstate stays set here
                        // and is cleared only in myDismiss.
                        if (isOpenstate) {
                            Map map = new HashMap();
                            Log.d("devlog", heightDiff + "");
                            map.put("tid", "inputKeyBoardClose");
                            map.put("text", mInputEditText.getText().toString());
                            String json = new Gson().toJson(map);
                            WebViewCocos.getInstance().sendMessageToH5(json);
                        }
                    }
                }
            }
        });
    }


    /**
     * Last gap handled by the layout listener.
     */
    private int oldDiff = 0;

    private void addEmoji(EmojiEntity emojiEntity) {
        // Emoji live in the text as [name] tokens; the whole text with the token inserted is
        // rebuilt through SpanStringUtils.getEmotionContent.
        String emojiName = "[" + emojiEntity.getEmojiName() + "]";
        int index = mInputEditText.getSelectionStart(); //获取光标所在位置
        StringBuilder sb = new StringBuilder();
        sb.append(mInputEditText.getText().toString());
        // The selection start is a char index into the plain text, so inserting there puts the
        // token at the cursor; e.g. "ab" with cursor 1 and "[se]" gives "a[se]b" with the cursor
        // at 5.
        sb.insert(index, emojiName);
        mInputEditText.setText(SpanStringUtils.getEmotionContent(getContext(), mInputEditText, sb.toString()));
        mInputEditText.setSelection(index + emojiName.length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down touch reaching the dialog itself, not taken by a view such as layoutbg, dismisses
        // it when some view holds focus and is attached to a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                myDismiss();
            }
        }
        // An IllegalArgumentException from the superclass is printed and the touch reported as
        // unhandled.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setEditTextDialogResult(String type) {
        String input = mInputEditText.getText().toString();
        // Line breaks become <br> and ASCII colons become full-width colons; e.g. "a:b\nc" is sent
        // as "a：b<br>c".
        input = input.replaceAll("\\n", "<br>");
        input = input.replaceAll(":", "：");

        {
            Map map = new HashMap();
            map.put("tid", "inputClickSend");
            map.put("type", type);
            map.put("text", input);
            String json = new Gson().toJson(map);
            WebViewCocos.getInstance().sendMessageToH5(json);
            // Clearing keeps the dialog open for the next message and fires onTextChanged, which
            // brings back the more button.
            mInputEditText.setText("");
            mInputEditText.requestFocus();
        }
    }

    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard with no extra options; the first call also records the
        // field height if beforeTextChanged has not.
        imm.showSoftInput(mInputEditText, 0);
        if (mInputEditTextheight == 0) {
            mInputEditTextheight = mInputEditText.getHeight();
        }
    }

    private void closeKeyboard() {
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so it hides the keyboard attached to this dialog's
        // window.
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }
}
