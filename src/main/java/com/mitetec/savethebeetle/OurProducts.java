/*
 * Product showcase screen. A left/right carousel steps one shared position through four entries,
 * each shown as an icon from prodImageList and a text from prodStrList, and the market button
 * opens the store detail page picked by that same position. The ad banner behaves as on the other
 * pages, and the header layout opens a store search. The new game, settings and help buttons start
 * their screen and then finish this one, while quit only finishes.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class OurProducts extends Activity {
    private AdView adView;
    protected boolean isAdLoaded;
    private ImageButton btnLeft,btnRight,btnMarket,btnQuit;
    private Button btnNewGame, btnSettings, btnHelp;
    /**
     * Parallel to prodStrList: both arrays must keep the same order and length, since one position
     * indexes both and the wrap limits below assume four entries.
     */
    private int[] prodImageList = { R.drawable.mynino,
    		R.drawable.universalconverter, R.drawable.bmi,
    		R.drawable.silversudoku

    };
    private int[] prodStrList = { R.string.mynino, R.string.uc,R.string.bmi,R.string.sudoku };
    /**
     * Current carousel entry, 0..3; the icon and text are set only after a left or right click,
     * not at start.
     */
    private int position = 0;
    private ImageView imgIcons = null;
    private TextView txtDesc = null;
    /**
     * Clickable header area that opens a store search.
     */
    private LinearLayout lnrSttl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.our_products);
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
		// The banner becomes a plain link only while no ad is loaded.
		if (isAdLoaded == false) {
		    Log.e("onclick_addview", "onclick_addview");
		    Intent viewIntent = new Intent(
			    Intent.ACTION_VIEW, Uri
				    .parse(OurProducts.this.getResources()
					    .getString(R.string.silver_link)));
		    OurProducts.this.startActivity(viewIntent);
		}
	    }
	});
	
	lnrSttl = (LinearLayout)this.findViewById(R.id.lnrSttl);
	imgIcons = (ImageView)this.findViewById(R.id.imgIcons);

	btnLeft = (ImageButton)this.findViewById(R.id.btnLeft);
	btnRight =  (ImageButton)this.findViewById(R.id.btnRight);
	btnMarket =  (ImageButton)this.findViewById(R.id.btnMarket);
	

	btnNewGame = (Button) this.findViewById(R.id.btnNewGame);
	btnSettings = (Button) this.findViewById(R.id.btnSettings);
	btnHelp = (Button) this.findViewById(R.id.btnHelp);
	btnQuit = (ImageButton) this.findViewById(R.id.btnQuit);
	txtDesc = (TextView)this.findViewById(R.id.txtDesc);
	
	btnLeft.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
			// Wraps backward: from 0 it jumps to 3, the last entry.
			if (position > 0)
				position = position - 1;
			else if (position <= 0) {
				position = 3;
			}
			imgIcons.setImageResource(prodImageList[position]);
			txtDesc.setText(prodStrList[position]);
			}
			catch(Exception e)
			{}
		}
	});
	
	btnRight.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
			// Wraps forward: from 3 it returns to 0. For example, four right clicks from 0 give 1,
			// 2, 3 and then 0.
			if (position < 3)
				position = position + 1;
			else if (position >= 3) {
				position = 0;
			}
			imgIcons.setImageResource(prodImageList[position]);
			txtDesc.setText(prodStrList[position]);
			}
			catch(Exception e)
			{}
		}
	});
	
	btnMarket.setOnClickListener(new  OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
			 // Cases 0..3 follow the order of the two arrays, so the page opened matches the
			 // product on screen; any other position matches no case and launches nothing.
			 switch(position)
			 {
				 case 0 :							
						// A market: URI resolves only when a store app handles it; with none,
						// startActivity throws and the surrounding catch leaves the screen as it
						// is.
						Intent intentMarket = new Intent(Intent.ACTION_VIEW);
						intentMarket.setData(Uri.parse("market://details?id=com.semaphore.expressgallary"));
						OurProducts.this.startActivity(intentMarket);
						break;
				 case 1 :
					 Intent intentMarket1 = new Intent(Intent.ACTION_VIEW);
						intentMarket1.setData(Uri.parse("market://details?id=com.semaphore.unitconverter"));
						OurProducts.this.startActivity(intentMarket1);
						break;
				 case 2 :
					 Intent intentMarket2 = new Intent(Intent.ACTION_VIEW);
						intentMarket2.setData(Uri.parse("market://details?id=com.semaphore.bmi"));
						OurProducts.this.startActivity(intentMarket2);
						break;
				 case 3 :
					 Intent intentMarket3 = new Intent(Intent.ACTION_VIEW);
						intentMarket3.setData(Uri.parse("market://details?id=com.semaphore.sudoku"));
						OurProducts.this.startActivity(intentMarket3);
						break;
			 }
			}
			catch(Exception e)
			{}
		}
	});
	
	lnrSttl.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
					Intent intentSearch = new Intent(Intent.ACTION_VIEW);
					intentSearch.setData(Uri.parse("market://search?q=Example Studio"));
					OurProducts.this.startActivity(intentSearch);					
			}
			catch(Exception e)
			{}
		}
	});

	btnNewGame.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	try
	    	{
	    		Intent mainIntent = new Intent(OurProducts.this,MainActivity.class);
	    		OurProducts.this.startActivity(mainIntent);
	    		// Unlike the menu, this screen finishes after each navigation, so pressing back in
	    		// the new screen skips it.
	    		OurProducts.this.finish();
	    	}
	    	catch(Exception e)
	    	{}
	    }
	});

	btnSettings.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	try
	    	{
	    		Intent intent = new Intent(OurProducts.this, SettingsPage.class);
	    		OurProducts.this.startActivity(intent);
	    		OurProducts.this.finish();
	    	}
	    	catch(Exception e)
	    	{}
	    }
	});

	btnHelp.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	try
	    	{
	    		Intent intent = new Intent(OurProducts.this, Help.class);
	    		OurProducts.this.startActivity(intent);
	    		OurProducts.this.finish();
	    	}
	    	catch(Exception e)
	    	{}
	    }
	});

	btnQuit.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Finishes without starting anything, returning to whatever launched this screen.
		OurProducts.this.finish();
	    }
	});

    }

}
