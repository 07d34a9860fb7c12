package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;

/**
 * Top bar of a screen: a title, a left button, a left-alt button (AR), a right button and a
 * progress indicator. A button shows only once its action is set (the left-alt one only after
 * showLeftAltBtn); its word comes from the leftLabel, leftAltLabel or rightLabel attribute.
 */
public class NavBar extends RelativeLayout {
	private TextView title;
	private Button leftBtn;
	private Button leftAltBtn;
	private Button rightBtn;
	private ProgressBar progress;

	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.navbar, this, true);
		if (getBackground() == null)
			setBackgroundResource(R.color.primary);
		title = (TextView) findViewById(R.id.navbar_title);
		leftBtn = (Button) findViewById(R.id.navbar_left);
		leftAltBtn = (Button) findViewById(R.id.navbar_leftalt);
		rightBtn = (Button) findViewById(R.id.navbar_right);
		progress = (ProgressBar) findViewById(R.id.navbar_progress);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.navbar, 0, 0);
		leftBtn.setText(array.getString(R.styleable.navbar_leftLabel));
		leftAltBtn.setText(array.getString(R.styleable.navbar_leftAltLabel));
		rightBtn.setText(array.getString(R.styleable.navbar_rightLabel));
		array.recycle();
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setLeftBtnAction(OnClickListener listener) {
		leftBtn.setOnClickListener(listener);
		leftBtn.setVisibility(VISIBLE);
	}

	public void setRightBtnAction(OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
		rightBtn.setVisibility(VISIBLE);
	}

	/**
	 * Keeps the listener; the button stays hidden until showLeftAltBtn.
	 */
	public void setLeftAltBtnAction(OnClickListener listener) {
		leftAltBtn.setOnClickListener(listener);
	}

	public void showLeftAltBtn() {
		leftAltBtn.setVisibility(VISIBLE);
	}

	public void hideLeftAltBtn() {
		leftAltBtn.setVisibility(GONE);
	}

	public void setRightBtnSelected(boolean selected) {
		rightBtn.setSelected(selected);
	}

	public void showProgress(boolean show) {
		progress.setVisibility(show ? VISIBLE : GONE);
	}
}
