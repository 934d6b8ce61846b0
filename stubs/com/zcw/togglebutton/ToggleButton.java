package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the com.zcw toggle-button library, which no registry serves: a switch drawn as one
 * solid rounded bar, green while on and grey while off. A tap flips it and tells the listener.
 * It starts off.
 */
public class ToggleButton extends View {
	private boolean toggleOn;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Unlike the library's view, which reads colour attributes from XML and animates a round knob
	 * across the bar, this one ignores its attributes and redraws at once.
	 */
	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOn = !toggleOn;
				invalidate();
				if (listener != null) {
					listener.onToggle(toggleOn);
				}
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		listener = onToggleChanged;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(toggleOn ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		float radius = getHeight() / 2f;
		canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
	}

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}
}
