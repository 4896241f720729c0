/*
 * Runs the main menu of a puzzle game. It sets up interstitial, bubble and banner ads, loads two
 * asset fonts, and wires buttons for starting a game, showing records, exiting, toggling sound and
 * choosing a level. A launch counter in the PREFS_NAME preferences file decides when onStart shows
 * a rate-us dialog. Setting that counter to Integer.MIN_VALUE stops both that dialog and the quit
 * dialog in onBackPressed. onCreate must load fontSillyMonkey before calling Inicialize, because
 * every menu button reads that field when it is set up.
 */
package com.tordato.android.birdsgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.appnext.appnextsdk.Appnext;
import com.tordato.android.birdsgame.model.PuzzleModel;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class MainActivity extends Activity {
	private Button bt_start, bt_exit, bt_record, bt_soundon, bt_soundoff;
	private RadioGroup rg_level;
	/**
	 * All screens share one preferences file and these key names. The record keys hold a best time
	 * in seconds, and the code reads Integer.MAX_VALUE as the sign that no record exists yet.
	 */
	static public String PREFS_NAME="PREFS", SPLASH="SPLASH",
			RATECOUNT="RATECOUNT", KEY_LEVEL="LEVEL",
			KEY_IMAGE = "IMAGE", KEY_RECORDEASY="RECORDEASY",
			KEY_RECORDNORMAL="RECORDNORMAL", KEY_RECORDHARD="RECORDEHARD",
			KEY_SOUND="SOUND";
	/**
	 * Each onCreate sets this to the newest instance, so other classes can reach it statically.
	 */
	static public MainActivity mainActivity;
	public Typeface fontSillyMonkey;
	public MMInterstitial interstitial;
	public Appnext appnext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		
		// An exception in any ad step is swallowed and skips the ad steps after it. The fonts and
		// buttons below are still set up either way.
		try {
			//millennium interstitial ads inicialize
			interstitial = new MMInterstitial(this);
			interstitial.setMMRequest(new MMRequest());
			interstitial.setApid("YOUR_MM_APID");
			// The interstitial is shown as soon as a fetch finishes. Fetches start only on the
			// exit paths (bt_exit and the back handling).
			interstitial.setListener(new RequestListener.RequestListenerImpl() { 
	            @Override 
	            public void requestCompleted(MMAd ad) { 
	            	interstitial.display();
	            } 
	        }); 
			
			//appnext ads inicialize
			appnext = new Appnext(this);
	        appnext.setAppID("YOUR_APPNEXT_APP_ID");
	        appnext.showBubble();
	        appnext.addMoreAppsRight("YOUR_APPNEXT_MORE_APPS_ID");
			
			//millennium banner ads inicialize
			MMSDK.initialize(this);
			MMAdView adView = (MMAdView)findViewById(R.id.adView);
			MMRequest request = new MMRequest();
			adView.setMMRequest(request);
			adView.getAd();
		}
		catch(Exception e) {}
		
		// This must come before Inicialize, which applies the font to the buttons. The rate dialog
		// in onStart also uses it, and onStart runs after onCreate.
		fontSillyMonkey = Typeface.createFromAsset(getAssets(),"fonts/JandaSillyMonkey.ttf");
		Inicialize();
	}
	
	@Override
	public void onStart() { 
		super.onStart();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		// The counter starts at 0 and is incremented after this check, so the prompt appears when
		// the stored value is 4, 9, 14 and so on, which is every fifth start. Once the value is
		// Integer.MIN_VALUE it stays negative, so the test fails from then on.
		if((settings.getInt(RATECOUNT, 0) > 0) && (settings.getInt(RATECOUNT, 0)%5 == 4)) {
			LayoutInflater inflater = getLayoutInflater();
			// getCurrentFocus may return null here. Because attachToRoot is false, the parent only
			// supplies layout parameters.
			View dialoglayout = inflater.inflate(R.layout.rateusdialog,(ViewGroup) getCurrentFocus(), false);
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setView(dialoglayout);
			final AlertDialog rateDialog = builder.create();
			TextView tv_rateustext = (TextView) dialoglayout.findViewById(R.id.tv_rateustext);
			tv_rateustext.setTypeface(fontSillyMonkey);
			Button bt_rateus = (Button) dialoglayout.findViewById(R.id.bt_rateus);
			bt_rateus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Integer.MIN_VALUE marks the app as rated or declined. Later starts add 1 to
					// it but it stays negative, which turns off this prompt and the quit dialog.
					editor.putInt(RATECOUNT, Integer.MIN_VALUE);
					editor.commit();
					rateDialog.cancel();
					Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			Button bt_rememberlater = (Button) dialoglayout.findViewById(R.id.bt_rememberlater);
			bt_rememberlater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rateDialog.cancel();
				}
			});
			Button bt_rateusno = (Button) dialoglayout.findViewById(R.id.bt_rateusno);
			bt_rateusno.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editor.putInt(RATECOUNT, Integer.MIN_VALUE);
					editor.commit();
					rateDialog.cancel();
				}
			});
			rateDialog.show();
		}
		// This runs whether or not the dialog was shown. The dialog does not block, so the count
		// is committed before any button is pressed, and the button handlers later overwrite it
		// through the same captured editor.
		editor.putInt(RATECOUNT, (settings.getInt(RATECOUNT, 0) + 1));
		editor.commit();		
	}
	
	private void Inicialize() {
		Typeface fontTitle = Typeface.createFromAsset(getAssets(),"fonts/Singapore.ttf");
		TextView mainTextView = (TextView) findViewById(R.id.mainTextView);
		mainTextView.setTypeface(fontTitle);		
		
		bt_start = (Button) findViewById(R.id.bt_start);
		bt_start.setTypeface(fontSillyMonkey);
		bt_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The checked radio button is mapped to a LEVEL ordinal and saved. With no
				// selection (id -1) the default branch stores NORMAL.
				switch(rg_level.getCheckedRadioButtonId()) {
					case R.id.radio_easy: editor.putInt(KEY_LEVEL, PuzzleModel.LEVEL.EASY.ordinal()); break;
					case R.id.radio_normal: editor.putInt(KEY_LEVEL, PuzzleModel.LEVEL.NORMAL.ordinal()); break;
					case R.id.radio_hard: editor.putInt(KEY_LEVEL, PuzzleModel.LEVEL.HARD.ordinal()); break;
					default: editor.putInt(KEY_LEVEL, PuzzleModel.LEVEL.NORMAL.ordinal()); break;
				}
				editor.commit();
				Intent intent = new Intent(MainActivity.this, GameActivity.class);
				startActivity(intent);
			}
		});
		
		bt_record = (Button) findViewById(R.id.bt_record);
		bt_record.setTypeface(fontSillyMonkey);
		bt_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this); 
				alertDialog.setTitle(R.string.dlg_recordtitle); 
				SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
				String easy, norm, hard;
				// A missing key returns Integer.MAX_VALUE, which is shown as "No record yet". A
				// stored 42 is shown as "EASY: 42s".
				if(settings.getInt(MainActivity.KEY_RECORDEASY, Integer.MAX_VALUE) == Integer.MAX_VALUE) { easy = "EASY: No record yet."; }
				else { easy = "EASY: " + settings.getInt(MainActivity.KEY_RECORDEASY, Integer.MAX_VALUE) +"s"; }
				if(settings.getInt(MainActivity.KEY_RECORDNORMAL, Integer.MAX_VALUE) == Integer.MAX_VALUE) { norm = "NORMAL: No record yet."; }
				else { norm = "NORMAL: " + settings.getInt(MainActivity.KEY_RECORDNORMAL, Integer.MAX_VALUE) +"s"; }
				if(settings.getInt(MainActivity.KEY_RECORDHARD, Integer.MAX_VALUE) == Integer.MAX_VALUE) { hard = "HARD: No record yet."; }
				else { hard = "HARD: " + settings.getInt(MainActivity.KEY_RECORDHARD, Integer.MAX_VALUE) +"s"; }
				alertDialog.setMessage(easy+"\n"+norm+"\n"+hard); 
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { }});
				alertDialog.show();
			}
		});
		
		bt_exit = (Button) findViewById(R.id.bt_exit);
		bt_exit.setTypeface(fontSillyMonkey);
		bt_exit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The ad fetch only starts here, and finish is called without waiting for it.
				// Display happens later in the interstitial listener.
				interstitial.fetch();
				finish();
			}
		});
		
		bt_soundon = (Button) findViewById(R.id.bt_soundon);
		bt_soundon.setTypeface(fontSillyMonkey);
		bt_soundon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(KEY_SOUND, true);
				editor.commit();
				// Exactly one of the two sound buttons is visible at a time. Turning sound on
				// reveals the button that turns it off.
				bt_soundon.setVisibility(View.GONE);
				bt_soundoff.setVisibility(View.VISIBLE);
			}
		});
		
		bt_soundoff = (Button) findViewById(R.id.bt_soundoff);
		bt_soundoff.setTypeface(fontSillyMonkey);
		bt_soundoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(KEY_SOUND, false);
				editor.commit();
				bt_soundoff.setVisibility(View.GONE);
				bt_soundon.setVisibility(View.VISIBLE);
			}
		});
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// An unset key defaults to true, so a first launch treats sound as on and shows
		// bt_soundoff.
		if(settings.getBoolean(KEY_SOUND, true)) {
			bt_soundon.setVisibility(View.GONE);
			bt_soundoff.setVisibility(View.VISIBLE);
		}
		else {
			bt_soundon.setVisibility(View.VISIBLE);
			bt_soundoff.setVisibility(View.GONE);
		}
		
		// This is assigned after the Start listener is created. That is fine because the listener
		// reads rg_level only when clicked, by which time Inicialize has finished.
		rg_level = (RadioGroup)findViewById(R.id.rg_level);
		RadioButton rb = (RadioButton)findViewById(R.id.radio_easy);
		rb.setTypeface(fontSillyMonkey);
		rb = (RadioButton)findViewById(R.id.radio_normal);
		rb.setTypeface(fontSillyMonkey);
		rb = (RadioButton)findViewById(R.id.radio_hard);
		rb.setTypeface(fontSillyMonkey);
	}	
	
	@Override
	public void onBackPressed() {
		// The first back press closes a visible Appnext bubble instead of leaving the screen.
		if(appnext.isBubbleVisible()) { appnext.hideBubble(); }
	    else {
	    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    	final SharedPreferences.Editor editor = settings.edit();
	    	// A non-negative counter means the user has neither rated nor declined, so the quit
	    	// dialog offers leaving or rating. Otherwise back fetches the interstitial and exits
	    	// directly.
	    	if(settings.getInt(MainActivity.RATECOUNT, 0) >= 0) {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		    	builder.setTitle(R.string.dlg_quittitle);
		    	builder.setIcon(R.drawable.ic_launcher);
		    	builder.setMessage(R.string.dlg_quittext)
		    			.setPositiveButton(R.string.dlg_leave,new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {
		    					interstitial.fetch();
		    					MainActivity.super.onBackPressed();
		    				}
		    			})
		    			.setNegativeButton(R.string.dlg_rate,new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {
		    					// Rating from the quit dialog marks the counter like the rate-us
		    					// buttons do, opens the store page for this package, and then also
		    					// leaves the menu.
		    					editor.putInt(MainActivity.RATECOUNT, Integer.MIN_VALUE);
		    					editor.commit();
		    					Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		    					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    					startActivity(intent);
		    					MainActivity.super.onBackPressed();
		    				}
		    			});
		    	builder.create().show();
	    	}
	    	else {
	    		interstitial.fetch();
	    		super.onBackPressed();
	    	}
	    }
	}	
}
