/*
 * Shows a full-screen help pager with an ad banner. onCreate wires an ad listener that tracks
 * isAdLoaded and swaps in a fallback banner when loading fails. A click on the banner opens the
 * silver_link address only while no ad is loaded. Prev and next buttons step a shared position
 * through five help images and paint the selected one as the frame's background.
 */
package com.mitetec.savethebeetle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Help extends Activity {
	private AdView adView;
	/**
	 * Written by the ad listener callbacks and read by the banner click handler; it starts false,
	 * so a click before any ad result opens the link.
	 */
	protected boolean isAdLoaded;
	private ImageButton btnNext, btnPrev;
	private FrameLayout frmHelp;
	private int[] prodImageList = { R.drawable.help1, R.drawable.help2,
			R.drawable.help3, R.drawable.help4, R.drawable.help5

	};
	/**
	 * Index into prodImageList; the frame background is changed only on a button click, not when
	 * the screen opens.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.product_help);
		adView = (AdView) this.findViewById(R.id.MyAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				isAdLoaded = false;
				Log.e("Error", "" + errorCode);
				// show the fallback banner when no ad is available
				adView.setBackgroundResource(R.drawable.sttl_banner);

			}

			@Override
			public void onAdLoaded() {
				isAdLoaded = true;
				Log.e("loaded", "loaded");
				adView.setBackgroundResource(android.R.color.transparent);
			}

			@Override
			public void onAdOpened() {
				Log.e("opened", "opened");
				super.onAdOpened();
			}

		});
		adView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The banner acts as a plain link only while no ad has loaded, so taps on a real
				// ad are left to the ad view.
				if (isAdLoaded == false) {
					Log.e("onclick_addview", "onclick_addview");
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Help.this.getResources().getString(
									R.string.silver_link)));
					Help.this.startActivity(viewIntent);
				}
			}
		});
		btnNext = (ImageButton) this.findViewById(R.id.btnNext);
		frmHelp = (FrameLayout) this.findViewById(R.id.frmHelp);
		btnPrev = (ImageButton) this.findViewById(R.id.btnPrevHelp);

		btnPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps backward: from 0 it jumps to 4, the last of the five images.
				if (position > 0)
					position = position - 1;
				else if (position <= 0) {
					position = 4;
				}
				frmHelp.setBackgroundResource(prodImageList[position]);
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps forward: from 4 it returns to 0, so position stays within 0..4 and always
				// indexes prodImageList.
				if (position < 4)
					position = position + 1;
				else if (position >= 4) {
					position = 0;
				}
				frmHelp.setBackgroundResource(prodImageList[position]);
			}
		});

	}
}
