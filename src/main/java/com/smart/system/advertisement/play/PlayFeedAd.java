/*
 * For each requested ad, this class builds a PlayFeedView, starts its load at a slot position, and
 * reports the view to the listener as a one-element list. The position cycles across calls on the
 * same instance. Views are held through weak references, so onDestroy can destroy the ones still
 * alive and then empty the list.
 */
package com.smart.system.advertisement.play;

import android.content.Context;

import com.adsdk.advertises.ADView;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.playad.PlayFeedView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlayFeedAd  extends AdCallback  implements ADView.OnADInitListener {

	private static final String tag = "";


	/**
	 * The next slot passed to a feed view; it persists between loadFeedAds calls. For example,
	 * starting at 9 with loadSize 3 the call uses 9, 10 and then 1, because the value is reset
	 * only once it exceeds 10.
	 */
	private int position = 1;

	 /**
	  * Weak references let views be garbage collected while still listed; onDestroy skips the ones
	  * already collected.
	  */
	 List<WeakReference<AdBaseView>> views = Collections.synchronizedList(new LinkedList<>());
	 
	public PlayFeedAd() {
	        
	    }

	public void loadFeedAds(Context context, final String fromId, int loadSize, final AdConfig adConfig, boolean isBlack, final JJAdManager.ADUnifiedListener listener) {
		 for (int i=0 ; i<loadSize ; i++) {

			 // positions cycle through 1..10
			 if(position > 10){
				 position = 1;
			 }

			 PlayFeedView playFeedView = new PlayFeedView(context, adConfig, fromId, isBlack);
			 playFeedView.loadFeedAd(adConfig.posId , position , new ADView.OnADInitListener() {});
			 AdLog.log(tag, "on FeedAdLoaded: "+ "success。。" + "position=" + position);

			 List<AdBaseView> adBaseViews = new ArrayList<>();
			 adBaseViews.add(playFeedView);
			 views.add(new WeakReference<AdBaseView>(playFeedView));
			 if (listener != null) {
				 // The listener is called once per view, so it receives loadSize separate calls. A
				 // loadSize of zero or less produces no calls.
				 listener.loadAdSuccess(adBaseViews);
			 }

			 position++;
		 }
	 }

	@Override
	public void onDestroy() {
		// Sets position to 0. Because the reset check only fires above 10, the next load after a
		// destroy starts at slot 0 rather than 1.
		position = 0;
		AdLog.log(tag, "onDestroy");

		if (!views.isEmpty()) {

			Iterator<WeakReference<AdBaseView>> iterator = views.iterator();

			while (iterator.hasNext()) {
				WeakReference<AdBaseView> reference = iterator.next();
				if (reference != null) {
					AdLog.log(tag, "onDestroy");
					AdBaseView adBaseView = reference.get();
					if (adBaseView != null) {
						adBaseView.onDestroy();
					}
					reference.clear();
				}
			}

			views.clear();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
