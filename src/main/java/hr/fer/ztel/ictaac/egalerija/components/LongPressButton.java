/*
 * A button that reports the start, completion and cancellation of a press held for a set time. On
 * ACTION_DOWN it records its window bounds, calls onLongPressStart and posts longPressedCallback
 * after duration milliseconds. Releasing, cancelling or dragging outside the recorded bounds
 * removes the callback and calls onLongPressCancel. Every event is still passed to the superclass,
 * so ordinary clicks keep working.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import hr.fer.ztel.ictaac.egalerija.R;

public class LongPressButton extends AppCompatButton {
	private static final int DURATION_DEFAULT = 1000;
	/**
	 * Created on the constructing thread, so the delayed callback runs on that thread's looper.
	 */
	private final Handler pressHandler = new Handler();
	private OnLongPressListener onLongPressListener;
	private float left, top, width, height;
	private boolean isCalculated, isTouching;
	/**
	 * Read from the XML attribute only in the two-argument constructor; the other constructors
	 * keep 1000 ms.
	 */
	private Integer duration = DURATION_DEFAULT;

	public LongPressButton(Context context) {
		super(context);
	}
	
	public LongPressButton(Context context, AttributeSet attrs) {
		super(context,attrs);
	    TypedArray a=context.getTheme().obtainStyledAttributes(
		            attrs,
		            R.styleable.LongPressButton,
		            0, 0);
		 try {
		     duration = a.getInteger(R.styleable.LongPressButton_duration, DURATION_DEFAULT);
		 } finally {
		     a.recycle();
		 }
	}
	
	public LongPressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
		this.onLongPressListener = onLongPressListener;
	}

	/**
	 * Runs only if the press lasted the full duration without being removed.
	 */
	Runnable longPressedCallback = new Runnable() {
		@Override
		public void run() {
			if (onLongPressListener != null) { 
                onLongPressListener.onLongPressEnd();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {	
			// Position and size are measured on each press and kept until it ends.
			if (!isCalculated) {
				int[] location = new int[2];
				this.getLocationInWindow(location);

				left = location[0];
				top = location[1];

				width = this.getWidth();
				height = this.getHeight();
				isCalculated = true; 
			}
			
			isTouching = true;
			
			if (onLongPressListener != null) {
				onLongPressListener.onLongPressStart();
			}
			
			// The delay starts at the touch-down, independent of any movement afterwards.
			pressHandler.postDelayed(longPressedCallback, duration);
		} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
			// This runs on every release, so onLongPressCancel is also called after onLongPressEnd
			// has already fired.
			removeLongPressCallback();
			isCalculated = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float eventX = event.getRawX();
			float eventY = event.getRawY();
			// isTouching is cleared here, so dragging out calls onLongPressCancel only once per
			// press.
			if (isTouching && (eventX < left || eventY < top || eventX > (left + width) || eventY > (top + height))) {
				removeLongPressCallback();
				isTouching = false;
			}
		}

		return super.onTouchEvent(event);
	}

	private void removeLongPressCallback() {
		pressHandler.removeCallbacks(longPressedCallback);
		if (onLongPressListener != null) { 
            onLongPressListener.onLongPressCancel();
		}
	}

	public interface OnLongPressListener {
		public void onLongPressStart();
		public void onLongPressEnd();
		public void onLongPressCancel();
	}
}
