/*
 * Draws a dial turned by an outside north angle, with a red north needle and, once both a current
 * location and a target place are set, a green needle at the bearing between them. The setters
 * only store values and do not invalidate the view, so a new value appears only after the caller
 * asks for a redraw.
 */
package com.draverio.ezanvaktiold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

public class CompassView extends View {

	private float north;
	private Location currentLocation;
	private Place currentPlace;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CompassView(Context context) {
		super(context);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNorth(float north) {
		this.north = north;
	}

	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	public void setCurrentPlace(Place currentPlace) {
		this.currentPlace = currentPlace;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is 90% of half the smaller side. Before layout the size is 0, so r is 0 and
		// nothing is drawn.
		float r = Math.min(cx, cy) * 0.9f;
		if (r <= 0)
			return;

		// save and restore bracket both rotations so they do not carry into later drawing on the
		// same canvas.
		canvas.save();
		canvas.rotate(north, cx, cy);

		// The style is set back to STROKE on every pass because the qibla dot leaves the shared
		// paint in FILL.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 40);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(cx, cy, r, paint);

		// North mark
		paint.setColor(Color.RED);
		paint.setStrokeWidth(r / 15);
		canvas.drawLine(cx, cy, cx, cy - r, paint);

		// Qibla mark, at its bearing from north
		if (currentLocation != null && currentPlace != null) {
			float bearing = currentLocation.bearingTo(currentPlace.getLocation());
			// This rotation adds to the north rotation, so the green line sits at north plus the
			// bearing. It reuses the thick stroke set for the north mark.
			canvas.rotate(bearing, cx, cy);
			paint.setColor(Color.rgb(0, 128, 0));
			canvas.drawLine(cx, cy, cx, cy - r, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy - r, r / 10, paint);
		}
		canvas.restore();
	}
}
