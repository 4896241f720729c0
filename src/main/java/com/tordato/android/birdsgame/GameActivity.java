/*
 * Runs a tile-swap puzzle: it loads an asset picture chosen by a saved index, cuts it into
 * edge×edge tiles scaled to the screen, orders them by the model's permutation and shows them in a
 * grid. A first tap selects a cell and a second tap swaps the two tiles, both in the bitmap list
 * and in the model. It then recolours both cells and asks the model whether the puzzle is solved.
 * On a solve it shows the whole picture, advances the saved image index, stores a best time per
 * level and offers a restart. Ads and three media players are set up in onCreate, and the players
 * are released in onDestroy.
 */
package com.tordato.android.birdsgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.appnext.appnextsdk.Appnext;
import com.tordato.android.birdsgame.model.PuzzleModel;
import com.tordato.android.birdsgame.model.PuzzleModel.LEVEL;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GameActivity extends Activity
{
	/**
	 * -1 means no cell is selected; the first tap stores a position here and the second tap swaps
	 * the tiles and resets it to -1.
	 */
	private int selectedCellId = -1;
	private ImageView selectedCell;
	private ArrayList <Bitmap> smallImage;    //Bitmap that contents picture in the cells
	/**
	 * Asset paths of the pictures; the index saved under KEY_IMAGE picks one, and the list size is
	 * the modulus used to advance that index after a solve.
	 */
	private ArrayList <String> images;
	private GridView gv_game;
	private ImageView iv_solved;
	private PuzzleModel puzzleModel;
	/**
	 * Set at the end of onCreate; on a solve the elapsed milliseconds are turned into whole
	 * seconds for the record.
	 */
	private long timeIni;

	//Different colors:
	private static final String SELECTED = "#66991111";
	/**
	 * Colours are #AARRGGBB strings for Color.parseColor; WRONGPOS has alpha 00, so applying it
	 * leaves the tile untinted.
	 */
	private static final String CORRECTPOS = "#66119911";
	private static final String WRONGPOS = "#00FFFFFF";
	
	private Appnext appnext;
	public MMInterstitial interstitial;	

	/**
	 * Two players hold the same click sound so a second tap can play while the first is still
	 * sounding; a tap made while both are playing stays silent.
	 */
	public MediaPlayer mPlayerPart = new MediaPlayer();
	public MediaPlayer mPlayerDot1 = new MediaPlayer();
	public MediaPlayer mPlayerDot2 = new MediaPlayer();	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		//Add Appnext and Millennial Media to activity:
		try {
			// All ad setup shares one try block with an empty catch, so a failure in any step
			// skips the remaining ad steps without stopping the game.
			appnext = new Appnext(this);
			appnext.setAppID("YOUR_APPNEXT_APP_ID");
		    appnext.showBubble();
		       
			interstitial = new MMInterstitial(this);
			MMRequest request = new MMRequest();
		    interstitial.setMMRequest(request);
			interstitial.setApid("YOUR_MM_APID");
	        interstitial.setListener(new RequestListener.RequestListenerImpl() {
	        		@Override
                    public void requestCompleted(MMAd ad) {
                            // The interstitial is shown as soon as a request completes; that
                            // request is started by fetch() in onBackPressed.
                            interstitial.display();
                    }
	        });
	
	        MMSDK.initialize(this);
	        MMAdView adView = (MMAdView)findViewById(R.id.adView);
	        request = new MMRequest();	
	        adView.setMMRequest(request);
	        adView.getAd();
		} catch (Exception e) {
		}

		//Play sounds from mp3-files:
		try {
			// Asset sounds sit inside the package, so the player is given the descriptor with its
			// start offset and length rather than a path; prepare() then loads it synchronously.
			AssetFileDescriptor descriptorPart = getAssets().openFd("sound/part.mp3");
			mPlayerPart.setDataSource(descriptorPart.getFileDescriptor(), descriptorPart.getStartOffset(), descriptorPart.getLength());
			descriptorPart.close();		
			mPlayerPart.prepare();				
			mPlayerPart.setVolume(1.0f, 1.0f);
			mPlayerPart.setLooping(false);
			
			AssetFileDescriptor descriptorDot1 = getAssets().openFd("sound/dot.mp3");
			mPlayerDot1.setDataSource(descriptorDot1.getFileDescriptor(), descriptorDot1.getStartOffset(), descriptorDot1.getLength());
			descriptorDot1.close();		
			mPlayerDot1.prepare();				
			// Left channel at half volume, right at full.
			mPlayerDot1.setVolume(0.5f, 1.0f);
			mPlayerDot1.setLooping(false);
			
			AssetFileDescriptor descriptorDot2 = getAssets().openFd("sound/dot.mp3");
			mPlayerDot2.setDataSource(descriptorDot2.getFileDescriptor(), descriptorDot2.getStartOffset(), descriptorDot2.getLength());
			descriptorDot2.close();		
			mPlayerDot2.prepare();				
			mPlayerDot2.setVolume(0.5f, 1.0f);
			mPlayerDot2.setLooping(false);	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		images = new ArrayList<String>();
		images.add("images/img1.jpg");
		images.add("images/img2.jpg");
		images.add("images/img3.jpg");
		images.add("images/img4.jpg");
		images.add("images/img5.jpg");
		images.add("images/img6.jpg");
		images.add("images/img7.jpg");
		images.add("images/img8.jpg");
		
		SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
		// The level is stored as an enum ordinal, NORMAL by default, and is mapped back through
		// LEVEL.values().
		puzzleModel = new PuzzleModel(LEVEL.values()[settings.getInt(MainActivity.KEY_LEVEL, LEVEL.NORMAL.ordinal())]);
		
		gv_game = (GridView) findViewById(R.id.gv_game);
		iv_solved = (ImageView) findViewById(R.id.iv_solved);
		gv_game.setVisibility(View.VISIBLE);
		iv_solved.setVisibility(View.GONE);

		//Create pool of small pictures from main picture:
		try {
			// The image index defaults to 0; the full decoded picture also goes to iv_solved,
			// which is shown only once the puzzle is solved.
			InputStream stream = getAssets().open(images.get(settings.getInt(MainActivity.KEY_IMAGE, 0)));
			Bitmap image = BitmapFactory.decodeStream(stream);
			stream.close();
			iv_solved.setImageBitmap(image);
			// Tile count is edge squared, so an edge of 3 gives 9 tiles.
			smallImage = splitImage(image, puzzleModel.getEdge() * puzzleModel.getEdge());
		} catch (IOException e1) {
		}
		
		// The copy keeps the original tile order, so the loop below reads unshuffled tiles while
		// it overwrites smallImage: cell i gets tile puzzleModel.cell(i).
		ArrayList <Bitmap> temp = (ArrayList <Bitmap>) smallImage.clone();

		//Mix small pictures for game:
		for (int i=0; i < puzzleModel.getEdge() * puzzleModel.getEdge(); i++)		
			smallImage.set(i, temp.get(puzzleModel.cell(i)));
		
		//Mount and show game grid:
		gv_game.setAdapter(new SmallImageAdapter (this, smallImage));
		// Columns are the square root of the tile count, e.g. 9 tiles give 3 columns, which
		// matches the rows cut by splitImage.
		gv_game.setNumColumns(((int) Math.sqrt(smallImage.size())));
		gv_game.setEnabled(true); 

		gv_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
					
				// Sound is on unless the saved setting turns it off.
				if (settings.getBoolean(MainActivity.KEY_SOUND, true)) {
					if(mPlayerDot1.isPlaying() == false)
						mPlayerDot1.start();
					else if (mPlayerDot2.isPlaying() == false)
						mPlayerDot2.start();
					}
				
				if (selectedCellId == -1) {
					selectedCellId = position;
					selectedCell = (ImageView) view;
					selectedCell.setColorFilter(Color.parseColor(SELECTED));
				} else {
					// The bitmaps are swapped in the same list the adapter holds, so
					// invalidateViews below redraws both cells with their new tiles.
					Bitmap temp = smallImage.get(selectedCellId);
					smallImage.set(selectedCellId, smallImage.get(position));
					smallImage.set(position, temp);

					// The model is swapped at the same two positions so it stays in step with the
					// displayed tiles.
					puzzleModel.changeCels(selectedCellId, position);
					selectedCell.setColorFilter(Color.parseColor(WRONGPOS));

					if (puzzleModel.correct()) {			
						if (settings.getBoolean(MainActivity.KEY_SOUND, true))
							mPlayerPart.start();

						// Integer division truncates, so 59999 ms counts as 59 seconds.
						int time = (int)((System.currentTimeMillis() - timeIni) / 1000);
						
						gv_game.setEnabled(false);
						gv_game.setVisibility(View.GONE);
						iv_solved.setVisibility(View.VISIBLE);

						SharedPreferences.Editor editor = settings.edit();
						// Advances to the next picture and wraps around; with 8 images, index 7
						// becomes 0.
						editor.putInt(MainActivity.KEY_IMAGE, (settings.getInt(MainActivity.KEY_IMAGE, 0) + 1) % images.size());
						editor.commit();

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(GameActivity.this);
						alertDialog.setTitle(R.string.dlg_end);
						if (saveRecord(LEVEL.values()[settings.getInt(MainActivity.KEY_LEVEL, LEVEL.NORMAL.ordinal())], time))
							alertDialog.setMessage(R.string.dlg_newrecord);
						else
							alertDialog.setMessage(R.string.dlg_playagain);

						alertDialog.setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Restarts by finishing this instance and launching a new one,
								// which reads the image index saved above.
								finish();
								Intent myIntent = new Intent(GameActivity.this, GameActivity.class);
								startActivity(myIntent);
							}
						});
						alertDialog.setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertDialog.show();						
					}
					
					// After the swap each of the two cells is tinted green if the model reports it
					// in its solved position, and left untinted otherwise.
					if (puzzleModel.isCorrect(position))
						((ImageView) view).setColorFilter(Color.parseColor(CORRECTPOS));
					else
						((ImageView) view).setColorFilter(Color.parseColor(WRONGPOS));
					if (puzzleModel.isCorrect(selectedCellId))
						selectedCell.setColorFilter(Color.parseColor(CORRECTPOS));
					else
						selectedCell.setColorFilter(Color.parseColor(WRONGPOS));

					// Clearing the selection makes the next tap start a new pair.
					selectedCellId = -1;
					selectedCell = null;
					gv_game.invalidateViews();
				}
			}});	
		
		timeIni = System.currentTimeMillis();
	}

	//Save the time as record for the level if it is better than the stored one:
	public boolean saveRecord(LEVEL level, int time) {
		SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		switch(level) {
		case EASY:
			// A missing record reads as Integer.MAX_VALUE, so the first finished game always sets
			// one; a time equal to the record does not replace it and returns false.
			if (time < settings.getInt(MainActivity.KEY_RECORDEASY, Integer.MAX_VALUE)) {
				editor.putInt(MainActivity.KEY_RECORDEASY, time);
				editor.commit();
				return true;
			}
			break;
			
		case NORMAL:
			if (time < settings.getInt(MainActivity.KEY_RECORDNORMAL, Integer.MAX_VALUE)) {
				editor.putInt(MainActivity.KEY_RECORDNORMAL, time);
				editor.commit();
				return true;
			}
			break;
			
		case HARD:
			if (time < settings.getInt(MainActivity.KEY_RECORDHARD, Integer.MAX_VALUE)) {
				editor.putInt(MainActivity.KEY_RECORDHARD, time);
				editor.commit();
				return true;
			}
			break;
		}
		return false;
	}

	//Method that implements splitting the original image into smaller using Bitmap pool: 
	private ArrayList <Bitmap> splitImage (Bitmap bitmap, int smallimage_Numbers) {

		// Display size in pixels; the picture is stretched to exactly this size before cutting, so
		// tiles follow the screen's aspect ratio.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics size = new DisplayMetrics();

		display.getMetrics(size);

		//array to store small image
		ArrayList<Bitmap> smallimages = new ArrayList<Bitmap>(smallimage_Numbers); 

		//rescale original bitmap according to displays
		bitmap = Bitmap.createScaledBitmap(bitmap, size.widthPixels, size.heightPixels, true); 

		// Tile size uses integer division, e.g. a 1080×1920 screen with 3 tiles per row gives
		// 360×640 tiles; leftover pixels at the right and bottom are dropped.
		int smallimage_Height,smallimage_Width;

		//get the number of small images in column or a row of a grid
		int smallimages_row = (int) Math.sqrt(smallimage_Numbers); 

		//height of the small image
		smallimage_Height = size.heightPixels / smallimages_row;

		//width of the small image
		smallimage_Width = size.widthPixels / smallimages_row;

		//starting co-ordinates of original bitmap for splitting
		int yCo = 0;
		int xCo;

		// Tiles are added row by row, so list index row*n+column matches the grid's position
		// order.
		for(int row=0; row < smallimages_row; ++row) {
			xCo = 0;
			for(int column = 0; column < smallimages_row; ++column) {
				smallimages.add(Bitmap.createBitmap(bitmap, xCo, yCo, smallimage_Width, smallimage_Height));
				xCo +=smallimage_Width;
			}
			yCo +=smallimage_Height;
		}
		return smallimages;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the native resources of all three players when the activity ends.
		mPlayerPart.release();
		mPlayerDot1.release();
		mPlayerDot2.release();
	}

	@Override
	public void onBackPressed() {
        // The first back press only hides the ad bubble; a later one requests an interstitial and
        // leaves the activity.
        if (appnext.isBubbleVisible()) 
    	    appnext.hideBubble();
        else  {
    		interstitial.fetch(); 
    	    super.onBackPressed();
        }
	}	

	//Adapter to attach small bitmaps to grid:
	public class SmallImageAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList <Bitmap> smallimages;
		private int imageWidth;
		private int imageHeight;

		public SmallImageAdapter(Context c, ArrayList <Bitmap> smallimages) 		{
			this.mContext = c;
			this.smallimages = smallimages;
			// All tiles have the same size, so the first one sets the cell size; the list must not
			// be empty.
			imageWidth = smallimages.get(0).getWidth();
			imageHeight = smallimages.get(0).getHeight();
		}

		public int getCount() {
			return smallimages.size();
		}

		public Object getItem(int position) {
			return smallimages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// creates a new ImageView for each item added 
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) 
			{ 
				// if convertView's value is null, then instantiate ImageView object
				imageView = new ImageView(mContext);
				// Each cell is laid out 10 pixels narrower and shorter than its tile.
				imageView.setLayoutParams(new GridView.LayoutParams( imageWidth-10,imageHeight-10));
				imageView.setPadding(0,0,0,0);
			}
			else
			{
				// A recycled view already has its layout set, so only its bitmap is replaced
				// below.
				imageView = (ImageView) convertView;
			}
			//set the row image from the list to image view
			imageView.setImageBitmap(smallimages.get(position));            
			return imageView;
		}
	}
}
