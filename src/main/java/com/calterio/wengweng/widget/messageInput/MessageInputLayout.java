/*
 * A chat input row: an EditText with send, picture and keyboard/emoticon toggle buttons, plus an
 * emoticon pager panel that is created once and then added as a second child or removed on demand.
 * The toggle button switches between the soft keyboard and that panel, and mIsFaceInput together
 * with the button icon records which one is active. Picking an emoticon inserts its "(#name)" code
 * at the cursor and re-renders the text through TextSpannableHelper. Send passes the plain text to
 * the registered SendClickListener and clears the box; focus changes and picture clicks go to
 * optional listeners.
 */
package com.calterio.wengweng.widget.messageInput;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.expression.FaceGridViewAdapter;
import com.calterio.wengweng.expression.TextSpannableHelper;

/**
 * 文字输入控件
 */
public class MessageInputLayout extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private EditText mInputEditText;
    private ImageButton mInputPicBtn;
    private ImageButton mInputMethodBtn;
    private TextView mSendBtn;
    private View mFaceGridLayout;
    /**
     * Fetched lazily by hideInputMethod or showInputMethod, whichever runs first, then reused.
     */
    private InputMethodManager mInput;
    private LayoutInflater mInflater;
    private ViewPager mFaceGallery;
    private LinearLayout mIndicatorLayout;

    private SendClickListener mSendClickListener;
    private SendPictureListener mPictureListener;
    /**
     * Optional; the focus-change handler on the EditText checks it for null before each call.
     */
    private OnEditFocusListener mFocusListener;
    
    private FaceGridViewAdapter mFaceGridViewAdapter;

    // 表情图标数组
    private String[] mFaceStrings;

    /**
     * True while the emoticon panel is attached; showFaceInput, hideFaceInput and isHideFace keep
     * it in step with the toggle button's icon.
     */
    private boolean mIsFaceInput;

    /**
     * Builds the whole view tree in the constructor, so the layout is ready as soon as it is
     * inflated from XML.
     */
    public MessageInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the layout params are set by hand before addView; otherwise
        // the root would get default LinearLayout params.
        View v = mInflater.inflate(R.layout.input_layout, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mSendBtn = (TextView) v.findViewById(R.id.input_send_tv);
        mSendBtn.setOnClickListener(this);

        mInputPicBtn = (ImageButton) v.findViewById(R.id.input_pic_btn);
        mInputPicBtn.setOnClickListener(this);

        mInputMethodBtn = (ImageButton) v.findViewById(R.id.input_method_btn);
        mInputMethodBtn.setOnClickListener(this);

        mInputEditText = (EditText) v.findViewById(R.id.input_edit);
        mInputEditText.addTextChangedListener(mTextWatcher);
        mInputEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key for the EditText's normal handling, including
                // the KEYCODE_DEL events sent by the emoticon panel's delete button.
                return false;
            }
        });
        mInputEditText.setOnClickListener(this);
        mInputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(null != mFocusListener){
                    mFocusListener.onFocus(hasFocus);
                }
            }
        });

        // 是否正在输入表情
        mIsFaceInput = false;

        // Names indexed by the adapter position that onFaceClick receives, so position n inserts
        // "(#" + mFaceStrings[n] + ")".
        mFaceStrings = mContext.getResources().getStringArray(
                R.array.face_name_array);

        // The input row is always the first child; the emoticon panel is added after it, so it
        // appears below the row.
        addView(v);

        // 初始化表情面板网格控件
        initFaceGridView();
    }

    /**
     * 初始化表情界面
     */
    private void initFaceGridView() {
        // Inflated once and kept detached; showFaceInput attaches it and hideFaceInput detaches
        // it, so the pager and adapter survive between openings.
        mFaceGridLayout = mInflater.inflate(R.layout.face_viewpager, null);
        // 表情面板ViewPage
        mFaceGallery = (ViewPager) mFaceGridLayout
                .findViewById(R.id.face_gallery);
        // 表情面板ViewPage点指示层
        mIndicatorLayout = (LinearLayout) mFaceGridLayout
                .findViewById(R.id.indicator_layout);
        // 表情ViewPage 页卡滚动监听器(创建小黄点)
        mFaceGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Redraws the page indicator dots so the highlighted one matches the newly
                // selected page.
                mFaceGridViewAdapter.createIndicator(
                        mIndicatorLayout, position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 表情面板Adapter
        mFaceGridViewAdapter = new FaceViewAdapter(mContext,
                mListener);
        // The adapter reports clicks through mListener, which must already be set; field
        // initializers run before the constructor body, so it is.
        mFaceGallery.setAdapter(mFaceGridViewAdapter);
        mFaceGallery.setVisibility(View.VISIBLE);
        mIndicatorLayout.setVisibility(View.VISIBLE);
        // 初始化点指示
        mFaceGridViewAdapter.createIndicator(mIndicatorLayout, 0);
    }

    /**
     * 发送按钮
     * @param listener
     */
    public void setSendClickListener(SendClickListener listener) {
        mSendClickListener = listener;
    }

    /**
     * 发送图片监听
     * @param listener
     */
    public void setSendPictureListener(SendPictureListener listener) {
        mPictureListener = listener;
    }

    /**
     * 焦点监听
     * @param listener
     */
    public void setFocusListener(OnEditFocusListener listener) {
        mFocusListener = listener;
    }

    /**
     * 清除焦点
     */
    public void clearInputFocus() {
        // Failures while clearing focus are only logged and do not reach the caller.
        try {
			if (mInputEditText.hasFocus()) {
				mInputEditText.clearFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 设置输入内容
     * @param msg
     */
    public void setMsg(String msg) {
        // The message is converted into a spannable before display so any "(#name)" codes in it
        // show as images rather than raw text.
        mInputEditText.setText(new TextSpannableHelper(mContext, msg,
                1).getSpannable());
        // Puts the cursor after the text, using the length of the plain msg string.
        mInputEditText.setSelection(msg.length());

        // Closes the emoticon panel before the keyboard opens so the two never show at once.
        hideFaceInput();
        showInputMethod();
    }

    /**
     * 隐藏输入法面板
     */
    public void hideInput() {
        hideInputMethod();

        hideFaceInput();
    }

    /**
     * 隐藏输入法
     */
    private void hideInputMethod() {
        if (mInput == null) {
            mInput = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInput != null) {
            mInput.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        }
    }
    
    /**
     * 显示输入法
     */
    private void showInputMethod() {
        // Focus goes to the EditText first so the keyboard shown next types into it.
        mInputEditText.requestFocus();
        if (mInput == null) {
            mInput = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInput != null) {
            mInput.showSoftInput(mInputEditText, 0);
        }
    }

    /**
     * 打开表情面板
     */
    private void showFaceInput() {
        // addView fails if the panel is already attached, so callers reach this only when
        // mIsFaceInput is false.
        addView(mFaceGridLayout);

        // Moves focus off the EditText, so the panel is on screen while the EditText no longer
        // holds focus.
        mInputMethodBtn.requestFocus();

        mIsFaceInput = true;

        mInputMethodBtn
                .setBackgroundResource(R.drawable.btn_comment_keyboard);
    }

    /**
     * 关闭表情面板
     */
    private void hideFaceInput() {
        // The index check lets this run safely when the panel was never shown or is already
        // removed.
        if (indexOfChild(mFaceGridLayout) >= 0) {
            removeView(mFaceGridLayout);
        }

        mIsFaceInput = false;
        mInputMethodBtn.setBackgroundResource(R.drawable.icon_input_face);
    }

    @Override
    public void onClick(View v) {
        if (v == mSendBtn) {
            if (mSendClickListener != null) {
                // The text goes out as a plain String, with "(#name)" codes left as text, and the
                // box is cleared only when a listener is registered.
                mSendClickListener.onSend(mInputEditText.getText().toString());
                mInputEditText.setText("");
            }

        } else if (v == mInputMethodBtn) {
            // Each press swaps modes: keyboard to panel hides the keyboard first, panel to
            // keyboard removes the panel first.
            if (!mIsFaceInput) {
                hideInputMethod();
                showFaceInput();
            } else {
                hideFaceInput();
                showInputMethod();
            }

        } else if (v == mInputPicBtn) {
            // The panel is closed before the picture listener runs, even if no listener is set.
            hideFaceInput();
            if (mPictureListener != null) {
                mPictureListener.onSendPicture();
            }
        }
    }

    public interface SendClickListener {
        public void onSend(String msg);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public interface SendPictureListener {
        public void onSendPicture();
    }

    /**
     * 表情面板网格控件监听
     */
    public interface FaceKeyboardClickListener {
        public void onFaceClick(int position);

        public void onDelClick();
    }

    private class FaceViewAdapter extends FaceGridViewAdapter {
        private Context mContext;

        FaceViewAdapter(Context context, FaceKeyboardClickListener listener) {
            super(context, 0, listener);

            mContext = context;
        }
    }

    /**
     * 表情面板网格项点击监听
     */
    private FaceKeyboardClickListener mListener = new FaceKeyboardClickListener() {
    	
        
        /**
         * 表情点击事件
         */
        @Override
        public void onFaceClick(int position) {
            // The 3 covers "(#" and ")"; for example the name 微笑 gives 2 + 3 = 5 inserted
            // characters.
            int extLenght = mFaceStrings[position].length() + 3;

            String msg = mInputEditText.getText().toString();
            // 当前光标位置
            int selectionIndex = mInputEditText.getSelectionStart();
            // 在光标处插入表情字符串，如 (#微笑)
            StringBuffer msgBuffer = new StringBuffer();
            // The plain text is split at the cursor and the code is placed between the halves;
            // with the cursor at 4 in "abcdefg", the result is "abcd(#微笑)efg".
            msgBuffer.append(msg.substring(0, selectionIndex));
            msgBuffer.append("(#");
            msgBuffer.append(mFaceStrings[position]);
            msgBuffer.append(")");
            msgBuffer.append(msg.substring(selectionIndex));

            // setText replaces the whole content, which resets the cursor, so it is restored on
            // the next line.
            mInputEditText.setText(new TextSpannableHelper(mContext, msgBuffer
                    .toString(), 1)
                    .getSpannable());
            // Moves the cursor past the inserted code; for cursor 4 and a 5-character code it
            // lands at 9.
            mInputEditText.setSelection(selectionIndex + extLenght);
        }

        /**
         * 按下表情面板删除按钮事件
         */
        @Override
        public void onDelClick() {
            // Sends only a key-down DEL, which the EditText handles as one backspace at the
            // cursor.
            mInputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL));
        }
    };

    /**
     * 输入焦点监听
     */
    public interface OnEditFocusListener{
        public void onFocus(boolean hasFocus);
    }
    /************************添加聊天中所使用的表情，输入法面板的相关操作****************************************************************/
    public boolean isHideFace() {
        // Closes the panel only when it is both marked open and attached; returns false when it
        // just closed it, true when there was nothing to close.
        if (mIsFaceInput && indexOfChild(mFaceGridLayout) >= 0) { // 表情界面在显示，那么隐藏
            removeView(mFaceGridLayout);

            mIsFaceInput = false;
            mInputMethodBtn.setBackgroundResource(R.drawable.icon_input_face);
            return false;
        }

        return true;
    }
}
