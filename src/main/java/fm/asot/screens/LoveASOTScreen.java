/*
 * Renders the logo as a solid-colour silhouette and recolours it when the device is shaken.
 * initImageView fills a large bitmap with a colour from pickColor, masks it with the logo drawable
 * and shows the result in the asot_image view. An accelerometer listener compares each reading's
 * magnitude with the previous one and, on a sharp jump, calls initImageView again with a random
 * colour. The listener is registered in onCreate and onResume and removed in onPause, and only the
 * listener updates the three acceleration fields.
 */
package fm.asot.screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import fm.asot.R;

public class LoveASOTScreen extends ASOTScreen {

	
	/**
	 * Palette that pickColor chooses from; parsed once when the class loads.
	 */
	static int greenColor = Color.parseColor("#65B32E");
	static int redColor = Color.parseColor("#E52322");
	static int blueColor = Color.parseColor("#009ADF");
	static int indigoColor = Color.parseColor("#27348B");
	static int pinkColor = Color.parseColor("#E71E6E");
	static int purpleColor = Color.parseColor("#96368B");
	static int orangeColor = Color.parseColor("#EA5B1B");
	static int intenseColor = Color.parseColor("#7dbbb6");
	
	
    @Override
	protected boolean actionBarEnabled() {
		return false;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_asot);
        initImageView(false);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener,
        		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL);

        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

	}
    
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	/**
	 * Maps a number in [0,1) to a colour by fixed bands: green below 0.1, then indigo, blue, red,
	 * pink, purple and intense in steps of 0.12, and orange from 0.82 up. Non-random mode takes
	 * the last two digits of the clock in milliseconds, so a time ending in 137 gives 0.37, which
	 * falls in the red band.
	 */
	public int pickColor(boolean wantsrandom) {
		
		double timeBasedSelection = 0;
		if(wantsrandom) {
			timeBasedSelection = Math.random();
		}
		else {
			timeBasedSelection = (System.currentTimeMillis()%100) / 100.0;
		}
		
		return 
			(timeBasedSelection < 0.1) ? greenColor : 
			(timeBasedSelection < 0.22) ? indigoColor :
			(timeBasedSelection < 0.34) ? blueColor :
			(timeBasedSelection < 0.46) ? redColor :
			(timeBasedSelection < 0.58) ? pinkColor :
			(timeBasedSelection < 0.70) ? purpleColor :
			(timeBasedSelection < 0.82) ? intenseColor : orangeColor;

		

	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		initShake();
	}
	
	protected void initShake() {
        mSensorManager.registerListener(mSensorListener,
        		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL);
	}

	protected void initImageView(boolean wantsRandomColor) {
		try {
			Resources resources = getResources();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		

			int h = displaymetrics.heightPixels*2;
			int w = displaymetrics.widthPixels*2;

	    	// Twice the display size in each dimension; the result bitmap takes the mask's size,
	    	// so only the top-left region that lies under the mask is kept.
	    	Bitmap original = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    	
	    	int color = pickColor(wantsRandomColor);
	    	trackEvent("Show_Love", "Color", Integer.toString(color));
			original.eraseColor(color);
			Bitmap mask = BitmapFactory.decodeResource(resources, R.drawable.asot_600_logo); 
			Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(result); 
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the colour already drawn only where the mask is opaque, scaled by the
			// mask's alpha, so the colour fill must be drawn before the mask.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			c.drawBitmap(original, 0, 0, null);
			c.drawBitmap(mask, 0, 0, paint);
			paint.setXfermode(null);
			ImageView iv = (ImageView)findViewById(R.id.asot_image);
			iv.setImageBitmap(result);
		}
		catch(Exception e) {
			// Any exception is reported to Crashlytics, and the image view keeps its previous
			// bitmap.
			Crashlytics.logException(e);
		}
	}
	

	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	private SensorManager mSensorManager;
	
	private final SensorEventListener mSensorListener = new SensorEventListener() {

	      public void onSensorChanged(SensorEvent se) {
	        float x = se.values[0];
	        float y = se.values[1];
	        float z = se.values[2];
	        mAccelLast = mAccelCurrent;
	        // Magnitude of the acceleration vector including gravity, about GRAVITY_EARTH at rest;
	        // both fields start at that value, so the first reading of a still device gives a
	        // delta near zero.
	        mAccelCurrent = (float) Math.sqrt((double) (x*x + y*y + z*z));
	        float delta = mAccelCurrent - mAccelLast;
	        // Smoothed delta with weight 0.1 for the new sample; the shake check below uses the
	        // raw delta instead.
	        mAccel = mAccel * 0.9f + 0.1f * delta;

	        // A jump of more than 8.5 between two consecutive readings counts as a shake and
	        // redraws the logo with a random colour.
	        if(delta > 8.5) {
	        	initImageView(true);
	        }
	          
	      }

	      public void onAccuracyChanged(Sensor sensor, int accuracy) {
	      }
	};
	@Override
	protected String getScreenName() {
		return "Love_ASOT";
	}

	@Override
	protected void onPause() {
		super.onPause();
       if (mSensorManager != null) {
           mSensorManager.unregisterListener(mSensorListener);
       }
	}


	
}
