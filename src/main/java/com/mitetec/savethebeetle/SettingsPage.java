/*
 * Settings screen that loads the sound and difficulty choices from a private preferences file,
 * shows them as check boxes, and writes each change straight back with commit. Difficulty also
 * sets the shared CommonFunctions.timerValue: 50 seconds for beginner ("1") and 30 seconds for
 * anything else. The beginner and expert listeners call into each other, so after any user change
 * exactly one of the two stays checked. Navigation buttons start a screen and finish this one.
 */
package com.mitetec.savethebeetle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsPage extends Activity {
	private AdView adView;
	/**
	 * Name of the preferences file that holds the "sound" and "difficulty" keys.
	 */
	public static final String PREFS_NAME = "LuvBug_HighScore";
	protected boolean isAdLoaded;
	private CheckBox chkSound, chkBeginner, chkExpert;
	private Button btnNewGame, btnOurProd, btnHelp;
	private ImageButton btnQuit;
	private SharedPreferences shPreferences;
	/**
	 * Initial values that stand if the preferences read below throws; they match the fallbacks
	 * passed to getString.
	 */
	private String sound = "On";
	private String difficulty = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings);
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
				if (isAdLoaded == false) {
					Log.e("onclick_addview", "onclick_addview");
					Intent viewIntent = new Intent(
							Intent.ACTION_VIEW, Uri
									.parse(SettingsPage.this.getResources()
											.getString(R.string.silver_link)));
					SettingsPage.this.startActivity(viewIntent);
				}
			}
		});
		
		try {
			shPreferences = getSharedPreferences(PREFS_NAME,
					MODE_PRIVATE);
			// Missing keys fall back to "On" and "1", so a first run shows sound on and beginner.
			sound = shPreferences.getString("sound", "On");
			difficulty = shPreferences.getString("difficulty", "1");
		} catch (Exception e) {
		}
		btnNewGame = (Button) this.findViewById(R.id.btnNewGame);
		btnOurProd = (Button) this.findViewById(R.id.btnOurProds);
		btnHelp = (Button) this.findViewById(R.id.btnHelp);
		btnQuit = (ImageButton) this.findViewById(R.id.btnQuit);
		chkSound = (CheckBox) this.findViewById(R.id.checkBox1);
		chkBeginner = (CheckBox) this.findViewById(R.id.chkBeginner);
		chkExpert = (CheckBox) this.findViewById(R.id.chkExpert);

		// The boxes are set before any listener is attached, so loading state here writes nothing
		// back to preferences.
		if (sound.equalsIgnoreCase("On")) {
			chkSound.setChecked(true);
		} else {
			chkSound.setChecked(false);
		}

		// difficulty "1" is beginner (longer timer), anything else is expert
		if (difficulty.equalsIgnoreCase("1")) {
			// 50 * 1000 milliseconds is 50 seconds; the expert branch below gives 30 seconds.
			CommonFunctions.timerValue = 50 * 1000;
			chkBeginner.setChecked(true);
		} else {
			CommonFunctions.timerValue = 30 * 1000;
			chkExpert.setChecked(true);
		}

		btnNewGame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(SettingsPage.this, MainActivity.class);
				SettingsPage.this.startActivity(mainIntent);
				// Finishing here means back from the game skips settings; choices are already
				// stored, because each box change commits at once.
				SettingsPage.this.finish();
			}
		});

		btnOurProd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsPage.this, OurProducts.class);
				SettingsPage.this.startActivity(intent);
				SettingsPage.this.finish();
			}
		});

		btnHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsPage.this, Help.class);
				SettingsPage.this.startActivity(intent);
				SettingsPage.this.finish();
			}
		});

		btnQuit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingsPage.this.finish();
			}
		});

		chkSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// commit writes synchronously, so the stored value is in place before the user
					// can leave the screen.
					Editor editor = shPreferences.edit();
					editor.putString("sound", "On");
					editor.commit();
				} else {
					Editor editor = shPreferences.edit();
					editor.putString("sound", "Off");
					editor.commit();
				}
			}
		});

		// beginner and expert act as a pair: checking one unchecks the other
		chkBeginner.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Trace when beginner is checked while expert was checked:
				// chkExpert.setChecked(false) runs the expert listener's false branch, which calls
				// chkBeginner.setChecked(true). Beginner is already checked, so no further event
				// fires, and both listeners store "1" and 50000 ms.
				if (isChecked) {
					chkExpert.setChecked(false);
					Editor editor = shPreferences.edit();
					editor.putString("difficulty", "1");
					editor.commit();
					CommonFunctions.timerValue = 50 * 1000;
				} else {
					// Unchecking beginner forces expert on. The expert listener then unchecks
					// beginner, which is already unchecked, so the chain stops with "2" and 30000
					// ms stored.
					chkExpert.setChecked(true);
					Editor editor = shPreferences.edit();
					editor.putString("difficulty", "2");
					editor.commit();
					CommonFunctions.timerValue = 30 * 1000;
				}
			}
		});
		chkExpert.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mirror of the beginner listener with the values swapped; the two must stay in
				// step, or the pair could end with both boxes checked or neither.
				if (isChecked) {
					chkBeginner.setChecked(false);
					Editor editor = shPreferences.edit();
					editor.putString("difficulty", "2");
					editor.commit();
					CommonFunctions.timerValue = 30 * 1000;
				} else {
					chkBeginner.setChecked(true);
					Editor editor = shPreferences.edit();
					editor.putString("difficulty", "1");
					editor.commit();
					CommonFunctions.timerValue = 50 * 1000;
				}
			}
		});

	}
}
