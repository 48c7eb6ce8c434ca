/*
 * A toolbar for a publishing screen that works on an EditText owned by the caller, with buttons
 * for mentions, topics, an emoticon panel and hiding the keyboard. The constructors only store the
 * context, and initView must run next to receive the EditText, inflate the toolbar and emoticon
 * pager, and attach them. The pager sits inside the same inflated view and is shown or hidden
 * through visibility. The face button's tag holds 0 or 1 to record whether the panel or the
 * keyboard is active. Each button click is passed to its optional listener.
 */
package com.calterio.wengweng.widget.messageInput;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calterio.wengweng.R;
import com.calterio.wengweng.expression.FaceGridViewAdapter;
import com.calterio.wengweng.expression.TextSpannableHelper;

/**
 * 发布界面@，#，表情
 * 
 */
public class PublishInputLayout extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	private LayoutInflater mInflater;
	public ImageView mSelectAt;
	public ImageView mSelectFace;
	public ImageView mSelectSharp;
	public ImageView mHidekeyboard;
	private View view;
	private EditText mInputEditText;//输入框
	private FaceGridViewAdapter mFaceGridViewAdapter;
	private InputMethodManager mInputManager; // 软键盘管理类
	
	private ViewPager mFaceGallery;
	private LinearLayout mIndicatorLayout;
	// 表情图标数组
    private String[] mFaceStrings;
	
	/**
	 * Set through initView; the other listeners are set through the init*Listener methods, and any
	 * of them may stay null.
	 */
	private SelectAtFriendListener listener;
	private SelectFaceListener faceListener;
	private SelectInputMethodListener inputMethodListener;
	private SelectTopicListener topicListener;
	private SelectHideListener hideListener;
	
	public PublishInputLayout(Context context) {
		super(context);
		mContext = context;
	}
	public PublishInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
	/**
	 * Everything that uses mInputEditText, mFaceGallery or the toolbar views depends on this call
	 * having been made.
	 */
	public void initView(EditText editText, SelectAtFriendListener listener){
		this.mInputEditText = editText;
		this.listener = listener;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.publish_input_layout, null);
        mSelectAt = (ImageView)view.findViewById(R.id.publish_select_at);
        mSelectFace = (ImageView)view.findViewById(R.id.publish_select_face);
        mHidekeyboard = (ImageView)view.findViewById(R.id.publish_hide_keyboard);
        mSelectSharp = (ImageView)view.findViewById(R.id.publish_select_sharp);
        
        mSelectAt.setOnClickListener(this);
        mSelectFace.setOnClickListener(this);
        mHidekeyboard.setOnClickListener(this);
        mSelectSharp.setOnClickListener(this);
        // Tag 0 means keyboard mode with the panel hidden, 1 means panel mode; onClick reads it
        // and flips it each time.
        mSelectFace.setTag(0);
        
        mFaceGallery = (ViewPager)view.findViewById(R.id.face_gallery);
        mIndicatorLayout = (LinearLayout)view.findViewById(R.id.indicator_layout);
        mFaceStrings = mContext.getResources().getStringArray(
                R.array.face_name_array);
        // The adapter is attached before the view is added. The publish_input_line lookups in the
        // show, hide and hideFace methods need addView to have run, because they search this
        // layout's children.
        initFaceGridView();
        addView(view);
	}
	public void initFaceListener(SelectFaceListener listener){
		this.faceListener = listener;
	}
	public void initInputMethodListener(SelectInputMethodListener listener){
		this.inputMethodListener = listener;
	}
	public void initTopicListener(SelectTopicListener listener){
		this.topicListener = listener;
	}
	public void initHideListener(SelectHideListener listener){
		this.hideListener = listener;
	}
	/**
     * 初始化表情界面 网格控件
     */
    private void initFaceGridView() {
        // 表情ViewPage 页卡滚动监听器(创建小黄点)
        mFaceGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Highlights the indicator dot for the page just selected.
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
        mFaceGallery.setAdapter(mFaceGridViewAdapter);
        // Draws the first set of dots with page 0 highlighted, matching the pager's first page.
        mFaceGridViewAdapter.createIndicator(mIndicatorLayout, 0);
    }
	@Override
	public void onClick(View v) {
		if(v == mSelectAt){
			if(null != listener){
				listener.clickAt();
			}
		}else if(v == mSelectFace){
			// Unboxes the Integer stored by setTag; it is never null because initView sets it to
			// 0.
			int tag = (Integer) mSelectFace.getTag();
			if(tag == 0){
				// Opening the panel: the keyboard is hidden first, then the listener runs, then
				// the icon switches to a keyboard and the pager and dots become visible.
				hideInputMethod();
				if(null != faceListener){
					faceListener.clickFace();
				}
				mSelectFace.setImageResource(R.drawable.input_keyboard);
				mFaceGallery.setVisibility(View.VISIBLE);
				mIndicatorLayout.setVisibility(View.VISIBLE);
				mSelectFace.setTag(1);
			}else{
				// Closing the panel: the keyboard is shown and the pager and dots are set to GONE
				// so they take no space.
				showInputMethod();
				if(null != inputMethodListener){
					inputMethodListener.clickInputMethod();
				}
				mSelectFace.setImageResource(R.drawable.icon_input_face);
				mFaceGallery.setVisibility(View.GONE);
				mIndicatorLayout.setVisibility(View.GONE);
				mSelectFace.setTag(0);
			}
		}else if(v == mHidekeyboard){
			// Resets to tag 0 with the panel closed and then hides the whole toolbar, so a later
			// face click starts again in keyboard-to-panel order.
			hideInputMethod();
			mSelectFace.setImageResource(R.drawable.icon_input_face);
			mFaceGallery.setVisibility(View.GONE);
			mIndicatorLayout.setVisibility(View.GONE);
			mSelectFace.setTag(0);
			this.setVisibility(View.GONE);
			if(null != hideListener){
				hideListener.clickHide();
			}
		}else if(v == mSelectSharp){
			if(null != topicListener){
				topicListener.clickTopic();
			}
		}
	}
	private class FaceViewAdapter extends FaceGridViewAdapter {
        FaceViewAdapter(Context context, MessageInputLayout.FaceKeyboardClickListener listener) {
            super(context, 0, listener);
        }
    }

    /**
     * 表情面板网格项点击监听
     */
	private MessageInputLayout.FaceKeyboardClickListener mListener = new MessageInputLayout.FaceKeyboardClickListener() {
        /**
         * 表情点击事件
         */
        @Override
        public void onFaceClick(int position) {
            // Before each insertion the EditText is made focusable and fixed at exactly three
            // lines of height.
            mInputEditText.setFocusable(true);
            mInputEditText.setMinLines(3);
            mInputEditText.setMaxLines(3);
            // Adds 3 for "(#" and ")"; a 2-character name inserts 5 characters, so a cursor at 4
            // moves to 9.
            int extLenght = mFaceStrings[position].length() + 3;

            String msg = mInputEditText.getText().toString();
            // 当前光标位置
            int selectionIndex = mInputEditText.getSelectionStart();
            // 在光标处插入表情字符串，如 (#微笑)
            StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append(msg.substring(0, selectionIndex));
            msgBuffer.append("(#");
            msgBuffer.append(mFaceStrings[position]);
            msgBuffer.append(")");
            msgBuffer.append(msg.substring(selectionIndex));

            mInputEditText.setText(new TextSpannableHelper(mContext, msgBuffer
                    .toString(), 1)
                    .getSpannable());
            mInputEditText.setSelection(selectionIndex + extLenght);
        }

        /**
         * 按下表情面板删除按钮事件
         */
        @Override
        public void onDelClick() {
            // A single key-down DEL, which the EditText handles as one backspace.
            mInputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL));
        }
    };
    
    /**
     * 隐藏输入法
     */
    public void hideInputMethod() {
        // Gets the manager on first use and keeps it for later calls.
        if (mInputManager == null) {
            mInputManager = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInputManager != null) {
            mInputManager.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        }
        // The divider line is made INVISIBLE here, which keeps its space, while showInputMethod
        // and hideFace set it to GONE, which removes it.
        findViewById(R.id.publish_input_line).setVisibility(View.INVISIBLE);
    }
    
    /**
     * 显示输入法
     */
    public void showInputMethod() {
        mInputEditText.requestFocus();
        if (mInputManager == null) {
            mInputManager = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInputManager != null) {
            mInputManager.showSoftInput(mInputEditText, 0);
        }
        findViewById(R.id.publish_input_line).setVisibility(View.GONE);
    }
	/**
	 * Hides only the panel views and divider; it does not change the face button's tag or icon.
	 */
	public void hideFace(){
		mFaceGallery.setVisibility(View.GONE);
		mIndicatorLayout.setVisibility(View.GONE);
		findViewById(R.id.publish_input_line).setVisibility(View.GONE);
	}
	/**
	 * Reports panel visibility from the pager alone, not from the face button's tag.
	 */
	public boolean faceIsVisible(){
		return mFaceGallery.getVisibility() == View.VISIBLE;
	}
	public interface SelectAtFriendListener{
		public void clickAt();
	}
	public interface SelectHideListener{
		public void clickHide();
	}
	public interface SelectFaceListener{
		public void clickFace();
	}
	public interface SelectInputMethodListener{
		public void clickInputMethod();
	}
	public interface SelectTopicListener{
		public void clickTopic();
	}
}
