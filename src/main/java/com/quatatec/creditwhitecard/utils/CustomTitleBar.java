package com.quatatec.creditwhitecard.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.R;

public class CustomTitleBar extends RelativeLayout {
	private ImageView iv_left, iv_right;
	private Button rightButton;
	private TextView title;

	public CustomTitleBar(Context context) {
		super(context);
	}

	public CustomTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor, the one LayoutInflater calls for an XML tag, inflates
		// layout_merge and binds the child views. The other constructors leave every field null.
		LayoutInflater.from(context).inflate(R.layout.layout_merge, this, true);
		iv_left = findViewById(R.id.title_bar_iv1);
		iv_right = findViewById(R.id.title_bar_iv2);
		rightButton = findViewById(R.id.title_bar_right);
		title = findViewById(R.id.title_bar_title);
		TypedArray tA = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
		if (tA != null) {
			// If bar_background is not set, the bar falls back to title_bg.
			int bgID = tA.getResourceId(R.styleable.CustomTitleBar_bar_background, R.mipmap.title_bg);
			setBackgroundResource(bgID);
			// The left image is only replaced when left_image_visible is true. left_image then
			// chooses the image, defaulting to back.
			if (tA.getBoolean(R.styleable.CustomTitleBar_left_image_visible, false)) {
				int ivID = tA.getResourceId(R.styleable.CustomTitleBar_left_image, R.mipmap.back);
				iv_left.setImageResource(ivID);
			}
			if (tA.getBoolean(R.styleable.CustomTitleBar_right_image_visible, false)) {
				int ivID = tA.getResourceId(R.styleable.CustomTitleBar_right_image, R.mipmap.back);
				iv_right.setImageResource(ivID);
			}
			// -1 means no title background was given. When one is given, the title text and
			// its colour are ignored.
			int titleBgID = tA.getResourceId(R.styleable.CustomTitleBar_title_background, -1);
			if (titleBgID != -1) {
				title.setBackgroundResource(titleBgID);
			} else {
				String string = tA.getString(R.styleable.CustomTitleBar_title_text);
				if (!TextUtils.isEmpty(string)) {
					title.setText(string);
				}
				int textColor = tA.getColor(R.styleable.CustomTitleBar_title_text_color, getResources().getColor(R.color.common_white));
				title.setTextColor(textColor);
			}
			// The right button is GONE unless right_button_visible is true.
			if (tA.getBoolean(R.styleable.CustomTitleBar_right_button_visible, false)) {
				rightButton.setVisibility(View.VISIBLE);
			} else {
				rightButton.setVisibility(View.GONE);
			}
			// The right button's colour only applies together with its text. Its background
			// is only used when there is no text.
			String rightString = tA.getString(R.styleable.CustomTitleBar_right_button_text);
			if (!TextUtils.isEmpty(rightString)) {
				// 右侧按钮优先显示文字
				rightButton.setText(rightString);

				int rightColor = tA.getColor(R.styleable.CustomTitleBar_right_button_text_color, getResources().getColor(R.color.common_white));
				rightButton.setTextColor(rightColor);
			} else {
				int rightBgID = tA.getResourceId(R.styleable.CustomTitleBar_right_button_background, -1);
				if (rightBgID != -1) {
					rightButton.setBackgroundResource(rightBgID);
				}
			}
			// Recycle last, since tA cannot be read after this call.
			tA.recycle();
		}
	}

	/**
	 * methods to set title text
	 * 
	 * @param text
	 */
	public void setTitleText(String text) {
		title.setText(text);
	}

	/**
	 * set left,right button onClick event
	 * 
	 * @param listener
	 */
	public void setTitleClickListener(View.OnClickListener listener) {
		// A null listener is ignored, so listeners cannot be cleared this way. All three views
		// share one listener, so tell them apart by view id.
		if (listener != null) {
			rightButton.setOnClickListener(listener);
			iv_left.setOnClickListener(listener);
			iv_right.setOnClickListener(listener);
		}
	}

	/**
	 * @return 标题栏右侧按钮
	 */
	public Button getTitleBarRightBtn() {
		return rightButton;
	}

	/**
	 * @return 标题栏左侧图片按钮
	 */
	public ImageView getTitleBarLeftIv() {
		return iv_left;
	}

	/**
	 * @return 标题栏右侧图片按钮
	 */
	public ImageView getTitleBarRightIv() {
		return iv_right;
	}

	/**
	 * @return 标题栏标题
	 */
	public TextView getTitleBarTitle() {
		return title;
	}
}
