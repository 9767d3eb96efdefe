/*
 * Main menu screen, full-screen, with the same ad-banner handling as the other pages and five
 * buttons that route to the game, products, help and settings screens or close the menu. Only new
 * game and quit finish this activity. Products, help and settings are launched on top of it, so
 * backing out of them lands on the menu again.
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
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MenuPage extends Activity {
	private AdView adView;
	/**
	 * Set by the ad listener; false until an ad loads, which makes a banner click open the
	 * fallback link.
	 */
	protected boolean isAdLoaded;
	private ImageButton btnNewGame, btnOurProd, btnHelp, btnSettings, btnQuit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu);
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
				// Clears the fallback image so the loaded ad is not drawn over a banner set by an
				// earlier failed load.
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
				// Opens the silver_link address only while no ad is shown; once an ad loads, the
				// tap is left to the ad view.
				if (isAdLoaded == false) {
					Log.e("onclick_addview", "onclick_addview");
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(MenuPage.this.getResources().getString(
									R.string.silver_link)));
					startActivity(viewIntent);
				}
			}
		});

		btnNewGame = (ImageButton) this.findViewById(R.id.btnNewGame);
		btnOurProd = (ImageButton) this.findViewById(R.id.btnOurProd);
		btnHelp = (ImageButton) this.findViewById(R.id.btnHelp);
		btnSettings = (ImageButton) this.findViewById(R.id.btnSettings);
		btnQuit = (ImageButton) this.findViewById(R.id.btnQuit);

		btnNewGame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MenuPage.this, MainActivity.class);
				MenuPage.this.startActivity(mainIntent);
				// Finishing removes the menu from the back stack, so pressing back in the game
				// does not return here.
				MenuPage.this.finish();
			}
		});

		btnOurProd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuPage.this, OurProducts.class);
				// The menu is not finished here, so back from products returns to it.
				MenuPage.this.startActivity(intent);
			}
		});

		btnHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuPage.this, Help.class);
				MenuPage.this.startActivity(intent);
			}
		});

		btnQuit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes only this activity; nothing else is started, so the user leaves to
				// whatever lies below it.
				MenuPage.this.finish();
			}
		});

		btnSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuPage.this, SettingsPage.class);
				MenuPage.this.startActivity(intent);
			}
		});

	}
}
