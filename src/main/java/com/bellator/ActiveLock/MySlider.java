/*
 * A slide-to-confirm control built from three children: a thumb image, a track that trails behind
 * it and an oval end stop that marks the goal. A touch that starts within 100 px of the start edge
 * begins a drag. Each move shifts the thumb and track together by view offsets, clamped so the
 * thumb cannot pass the end stop. When the thumb touches the end stop, the listener fires and
 * dragging stops, so the thumb stays there. If the finger is lifted short of the stop, the stop is
 * hidden and a relayout returns the thumb to its start, because onLayout resets the offsets. The
 * orientation comes from the view's tag.
 */
package com.bellator.ActiveLock;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

public class MySlider extends ViewGroup {

	boolean vertical = false;
	boolean dragging = false;
	ImageView thumb;
	View track;

	private SliderListener listener;
	private View endStop;
	private Vibrator vibrator;

	public MySlider(Context context) {
		this(context, null);
	}

	public MySlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The tag is read from the layout attributes handled by the super constructor; only the
		// exact value "isVertical" gives vertical sliding, from bottom to top.
		vertical = "isVertical".equals(getTag());
		thumb = new ImageView(context);
		thumb.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		thumb.setBackgroundResource(R.drawable.ic_jog_dial_unlock1);
		thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
		thumb.setVisibility(VISIBLE);

		track = new View(context);
		track.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		track.setBackgroundColor(0xFFB5EA52);

		endStop = new View(context);

		ShapeDrawable sd = new ShapeDrawable(new OvalShape());
		sd.getPaint().setColor(0xFFB5EA52);
		endStop.setBackgroundDrawable(sd);

		endStop.setVisibility(GONE);
		addView(thumb);
		addView(track);
		addView(endStop);
	}

	/**
	 * position is the touch distance from the start edge, and delta is how far the thumb's centre
	 * must move to sit under it. For example, horizontally with a thumb spanning 0..80 and the end
	 * stop's left at 300, position 300 gives delta 260; 80+260 passes 300, so delta is clamped to
	 * 220 and the thumb's right edge lands on the stop.
	 */
	public void dragTo(float position) {
		int delta;
		if (vertical) {
			// position is relative to our bottom
			delta = (int) position
					- (getHeight() - thumb.getBottom() + thumb.getHeight() / 2);
			DebugLog.log("deltaY " + delta);
			// A move that would push the thumb past its start edge is dropped entirely rather than
			// clamped.
			if (thumb.getBottom() - delta >= getHeight()) {
				delta = 0;
			} else if (thumb.getTop() - delta <= endStop.getBottom()) {
				delta = thumb.getTop() - endStop.getBottom();
			}
			// Vertical delta is measured upward, so the offsets are negated because screen y grows
			// downward.
			thumb.offsetTopAndBottom(-delta);
			track.offsetTopAndBottom(-delta);
		} else {
			// position is relative to our left
			delta = (int) position - (thumb.getLeft() + thumb.getWidth() / 2);
			if (thumb.getLeft() + delta < 0) {
				delta = 0;
			} else if (thumb.getRight() + delta >= endStop.getLeft()) {
				delta = endStop.getLeft() - thumb.getRight();
			}
			thumb.offsetLeftAndRight(delta);
			track.offsetLeftAndRight(delta);
		}
		invalidate();
	}

	/**
	 * True once the thumb touches or overlaps the end stop on the slide axis; dragTo's clamp makes
	 * exact contact reachable.
	 */
	public boolean isAtEnd() {
		if (vertical) {
			int pos = thumb.getTop();
			if (pos <= endStop.getBottom()) {
				return true;
			}
		} else {
			if (thumb.getRight() >= endStop.getLeft()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		float thumbScale;
		int trackOutset;
		int endDiameter;

		if (vertical) {
			// The track is 20% of the cross dimension thick (10% on each side of the centre line).
			// The end stop spans twice endDiameter, so it is 40% across and sits 40 px in from the
			// far edge.
			trackOutset = (int) Math.round(getMeasuredWidth() * 0.1);
			endDiameter = trackOutset * 2;
			// The thumb is scaled to fill the cross dimension while keeping its aspect ratio. For
			// example, a thumb measured at 50x60 in a view 120 px tall is laid out 100 px wide.
			thumbScale = (float) getMeasuredWidth();
			int thumbHeight = Math.round(thumbScale
					/ thumb.getMeasuredWidth()
					* thumb.getMeasuredHeight());
			thumb.layout(0, getMeasuredHeight() - thumbHeight,
					getMeasuredWidth(), getMeasuredHeight());

			// The track is placed just outside the view, beyond the start edge. Because it shares
			// every offset with the thumb, its far edge stays glued to the thumb and it is
			// revealed behind the thumb as the thumb slides.
			track.layout(getMeasuredWidth() / 2 - trackOutset,
					getMeasuredHeight(),
					getMeasuredWidth() / 2 + trackOutset,
					getMeasuredHeight() * 2);
			endStop.layout(getMeasuredWidth() / 2 - endDiameter, 40,
					getMeasuredWidth() / 2 + endDiameter, 40 + endDiameter * 2);
		} else {
			trackOutset = (int) Math.round(getMeasuredHeight() * 0.1);
			endDiameter = trackOutset * 2;
			thumbScale = (float) getMeasuredHeight();
			int thumbWidth = Math.round(thumbScale
					/ thumb.getMeasuredHeight()
					* thumb.getMeasuredWidth());
			thumb.layout(0, 0, thumbWidth, getMeasuredHeight());
			track.layout(0 - getMeasuredWidth(), getMeasuredHeight() / 2
					- trackOutset, 0, getMeasuredHeight() / 2 + trackOutset);
			endStop.layout(getMeasuredWidth() - 40 - endDiameter * 2,
					getMeasuredHeight() / 2 - endDiameter, getMeasuredWidth()
							- 40, getMeasuredHeight() / 2 + endDiameter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int myWidth = widthSize;
		int myHeight = heightSize;

		// Measure children without constraints
		thumb.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
				0, MeasureSpec.UNSPECIFIED));
		track.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
				0, MeasureSpec.UNSPECIFIED));
		endStop.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
				0, MeasureSpec.UNSPECIFIED));

		int width = thumb.getMeasuredWidth();
		int height = thumb.getMeasuredHeight();

		// Only the slide axis grows to fit the thumb's natural length; the cross axis takes the
		// size offered.
		if (vertical) {
			myHeight = Math.max(heightSize, height);
		} else {
			myWidth = Math.max(widthSize, width);
		}

		setMeasuredDimension(myWidth, myHeight);
	}

	public void setListener(SliderListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// position is converted to a distance from the start edge so the same 100 px grab zone
		// works in both orientations.
		if (thumb == null) {
			return false;
		}
		float position;
		if (vertical) {
			position = getHeight() - event.getY();
		} else {
			position = event.getX();
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			DebugLog.log("x y " + event.getX() + " " + event.getY());
			// Returning true on ACTION_DOWN keeps the following move and up events coming to this
			// view.
			if (position < 100) {
				dragging = true;
				if (Prefs.prefs.getBoolean("vibrating_slider", true)) {
					// The vibrator is fetched lazily on the first grab while vibration is enabled.
					if (vibrator == null) {
						vibrator = (Vibrator) getContext().getSystemService(
								Context.VIBRATOR_SERVICE);
					}
					vibrator.vibrate(30);
				}

				endStop.setVisibility(VISIBLE);
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (dragging) {
				dragTo(position);
				// Clearing dragging once the end is reached ignores later moves, and makes the
				// ACTION_UP branch skip the reset, so the thumb stays at the stop.
				if (endReached()) {
					dragging = false;
				}
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && dragging) {
			// A release short of the end hides the stop and requests a layout, which snaps the
			// thumb and track back to their start positions.
			if (!endReached()) {
				endStop.setVisibility(View.GONE);
				thumb.requestLayout();
			}
			dragging = false;
			return true;
		}
		return false;
	}

	/**
	 * On contact, this vibrates for 40 ms when the preference allows it, tells the listener and
	 * returns true; otherwise it has no side effects.
	 */
	boolean endReached() {
		if (isAtEnd()) {
			// end reached
			if (Prefs.prefs.getBoolean("vibrating_slider", true)) {
				vibrator.vibrate(40);
			}
			if (listener != null) {
				listener.onSlideComplete(this);
			}
			return true;
		} else {
			return false;
		}
	}
}
