// Stand-in for the ads SDK, written by the project; it loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * Loads nothing, unlike the SDK's AdView.
	 */
	public void loadAd(AdRequest request) {
	}
}
