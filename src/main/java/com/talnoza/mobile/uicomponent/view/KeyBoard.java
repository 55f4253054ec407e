/*
 * A numeric keypad view with ten digits, a decimal point and delete that turns each click into a
 * key-down KeyEvent for one listener. OnKeyListenerMoneyFormatImpl is such a listener: it replays
 * the events into a hidden EditText, trims that text to an amount with at most one point and two
 * decimals, then passes the parsed value and its formatted string to subclass code. Its preCheck
 * hook can veto each key before any text changes.
 */
package com.talnoza.mobile.uicomponent.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talnoza.mobile.util.ResUtil;
import com.talrovik.shiyi.R;

public class KeyBoard extends LinearLayout implements View.OnClickListener {

	private OnKeyClickListener mOnKeyClickListener;
	private View mKeyboardView;
	private View mZeroV;
	private View mOneV;
	private View mTwoV;
	private View mThreeV;
	private View mFourV;
	private View mFiveV;
	private View mSixV;
	private View mSevenV;
	private View mEightV;
	private View mNineV;
	private View mDotV;
	private View mDelV;

	public KeyBoard(Context context) {
		super(context);
		init();
	}

	public KeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		int layout = R.layout.popup_keyboard;
		// Inflated with no parent, so the root's layout params in the XML are not applied; the
		// keypad becomes this layout's only child.
		mKeyboardView = LayoutInflater.from(getContext()).inflate(layout, null, false);
		this.addView(mKeyboardView);
		// Every id looked up here must exist in the layout, or the listener setup below fails with
		// a null view.
		mZeroV = mKeyboardView.findViewById(R.id.tvZero);
		mOneV = mKeyboardView.findViewById(R.id.tvOne);
		mTwoV = mKeyboardView.findViewById(R.id.tvTwo);
		mThreeV = mKeyboardView.findViewById(R.id.tvThree);
		mFourV = mKeyboardView.findViewById(R.id.tvFour);
		mFiveV = mKeyboardView.findViewById(R.id.tvFive);
		mSixV = mKeyboardView.findViewById(R.id.tvSix);
		mSevenV = mKeyboardView.findViewById(R.id.tvSeven);
		mEightV = mKeyboardView.findViewById(R.id.tvEight);
		mNineV = mKeyboardView.findViewById(R.id.tvNine);
		mDotV = mKeyboardView.findViewById(R.id.tvDot);
		mDelV = mKeyboardView.findViewById(R.id.btnDelete);

		mZeroV.setOnClickListener(this);
		mOneV.setOnClickListener(this);
		mTwoV.setOnClickListener(this);
		mThreeV.setOnClickListener(this);
		mFourV.setOnClickListener(this);
		mFiveV.setOnClickListener(this);
		mSixV.setOnClickListener(this);
		mSevenV.setOnClickListener(this);
		mEightV.setOnClickListener(this);
		mNineV.setOnClickListener(this);
		mDotV.setOnClickListener(this);
		mDelV.setOnClickListener(this);
	}

	public void setOnKeyClickListener(OnKeyClickListener listener) {
		this.mOnKeyClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// A click from an unlisted id leaves the code at 0, which is KEYCODE_UNKNOWN, and the
		// event is still sent.
		int keyCode = 0;
		switch (v.getId()) {
		case R.id.tvZero:
			keyCode = KeyEvent.KEYCODE_0;
			break;

		case R.id.tvOne:
			keyCode = KeyEvent.KEYCODE_1;
			break;

		case R.id.tvTwo:
			keyCode = KeyEvent.KEYCODE_2;
			break;

		case R.id.tvThree:
			keyCode = KeyEvent.KEYCODE_3;
			break;

		case R.id.tvFour:
			keyCode = KeyEvent.KEYCODE_4;
			break;

		case R.id.tvFive:
			keyCode = KeyEvent.KEYCODE_5;
			break;

		case R.id.tvSix:
			keyCode = KeyEvent.KEYCODE_6;
			break;

		case R.id.tvSeven:
			keyCode = KeyEvent.KEYCODE_7;
			break;

		case R.id.tvEight:
			keyCode = KeyEvent.KEYCODE_8;
			break;

		case R.id.tvNine:
			keyCode = KeyEvent.KEYCODE_9;
			break;
		case R.id.tvDot:
			keyCode = KeyEvent.KEYCODE_PERIOD;
			break;

		case R.id.btnDelete:
			keyCode = KeyEvent.KEYCODE_DEL;
			break;

		default:
			break;
		}

		// With no listener set, clicks are dropped.
		if (mOnKeyClickListener != null) {
			// Only a down event is created; no matching up event is sent.
			mOnKeyClickListener.onKeyClick(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
	}

	public interface OnKeyClickListener {
		public void onKeyClick(KeyEvent key);
	}

	/**
	 * 键盘点击的实现抽象方法，格式化金额的方式
	 */
	public static abstract class OnKeyListenerMoneyFormatImpl implements OnKeyClickListener {

		/**
		 * 隐藏的缓存键盘输入内容的EditText
		 */
		private EditText mHideEdit;

		public OnKeyListenerMoneyFormatImpl(Context context) {
			mHideEdit = new EditText(context);
			// The length filter caps the cached text at 8 characters, so keys typed beyond that
			// are dropped by the filter.
			mHideEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		}

		/**
		 * Clears the cached text so the next key starts a new amount.
		 */
		public void reset() {
			mHideEdit.setText("");
		}

		@Override
		public final void onKeyClick(KeyEvent key) {
			// When preCheck returns false the key is ignored and the cached text stays as it was.
			if (preCheck()) {
				String tmpStr = inputHelper(mHideEdit, key);
				// The helper below only returns digits with at most one point, "0" or "0.", all of
				// which parse; "0." gives 0.0.
				double money = Double.parseDouble(tmpStr);
				onMoneyFormat(money, ResUtil.getFormatMoney(money));
			}
		}

		/**
		 * 在输入之前进行判断，如可不可以输入
		 */
		protected abstract boolean preCheck();

		/**
		 * 当点击都合理输入的按键时后的处理
		 * 
		 * @param money
		 * @param formatMoney
		 *            用标准格式化字符串,用于UI展示
		 */
		protected abstract void onMoneyFormat(double money, String formatMoney);

		private static String inputHelper(EditText tmpInput, KeyEvent key) {
			// The key is applied as if typed, so delete removes a character and digits and the
			// point are inserted.
			tmpInput.onKeyDown(key.getKeyCode(), key);
			String tmpStr = tmpInput.getText().toString();
			// An emptied field, e.g. after deleting the last digit, is shown and reported as zero.
			if ("".equals(tmpStr)) {
				tmpStr = "0";
				tmpInput.setText("");
				tmpInput.append(tmpStr);
			} else if (".".equals(tmpStr)) {
				tmpStr = "0.";
				tmpInput.setText("");
				tmpInput.append(tmpStr);
			} else {
				int count = 0;
				char[] cs = tmpStr.toCharArray();
				for (char c : cs) {
					if (c == '.')
						count++;
				}

				// A second point is removed by dropping the last character, which assumes the new
				// point was typed at the end; e.g. "1.5." becomes "1.5".
				if (count > 1) {
					tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
					tmpInput.setText("");
					tmpInput.append(tmpStr);
				} else {
					int pos = tmpStr.lastIndexOf('.');
					if (-1 != pos) {
						// Counts digits after the point: "12.345" has length 6 and the point at 2,
						// so 6 - 2 - 1 = 3 > 2 and the text is cut to "12.34".
						if (tmpStr.length() - pos - 1 > 2) {
							tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
							tmpInput.setText("");
							tmpInput.append(tmpStr);
						}
					}
				}
			}
			return tmpStr;
		}
	}
}
