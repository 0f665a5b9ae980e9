/*
 * Customises the shared SplashScreen with the label image pinned to the bottom centre over the
 * content, a black root layout, the splash background drawable and a sleep time. The goHome
 * override returns whether ASOTDb is usable, alongside the class names of the home screen and of
 * NoDatabaseScreen. When the screen is destroyed, the current Parse user is saved.
 */
package fm.asot.screens;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.cylalor.comm.CommManager;
import com.cylalor.screens.SplashScreen;

import fm.asot.R;
import fm.asot.sqlite.ASOTDb;

public class ASOTSplashScreen extends SplashScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageView img = new ImageView(this);
		img.setImageResource(R.drawable.asot_label);
		img.setPadding(10, 0, 0, 10);
		
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		img.setLayoutParams(lp);
		
		// Bottom and horizontal-centre gravity, given through addContentView, place the label over
		// the splash image.
		FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		addContentView(img, frameLp);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// When the network is up, save() is attempted immediately and a ParseException is only
		// printed; otherwise saveEventually queues the save for when a connection returns.
		if(CommManager.getInstance(this).isNetworkAvailable()) {
			try {
				ParseUser.getCurrentUser().save();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			ParseUser.getCurrentUser().saveEventually();
		}
	}
	
	@Override
	protected void modifyRootLayout(LinearLayout layout) {
		layout.setBackgroundColor(0xff000000);
	}
	
	@Override
	protected int getSleepTime() {
		return 1600;
	}

	@Override
	protected String getFinalScreen() {
		return "screens.NoDatabaseScreen";
	}

	@Override
	protected String getHomeScreen() {
		return "screens.HomeScreen";
	}

	@Override
	protected boolean goHome() {
		return ASOTDb.isUsable();
	}

	@Override
	protected Drawable getImageBackground() {
		return getResources().getDrawable(R.drawable.asot_splash);
	}
}
