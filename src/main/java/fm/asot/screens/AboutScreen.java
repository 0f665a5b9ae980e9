package fm.asot.screens;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylalor.utilities.FontUtils;

import fm.asot.R;

public class AboutScreen extends Dialog {

	ASOTScreen screen = null;
	
	public AboutScreen(ASOTScreen screen) {
		// The owning screen serves as the dialog's context and supplies assets, package info and
		// view tracking.
		super(screen, R.style.CustomDialogTheme);
		
		this.screen = screen;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The feature request has to come before setContentView, which init calls only after this.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		init();
	}
	
	protected void init() {
		setContentView(R.layout.about_overlay);
		
		try {
			Typeface font = FontUtils.getFont(screen.getAssets(), "fonts/TitilliumWeb_Normal.ttf");
			// If the package lookup throws NameNotFoundException, all the text setup below is
			// skipped, but trackView still runs.
			String version = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName;
			
	        TextView view1 = (TextView)findViewById(R.id.about_asot_version);
	        view1.setText("Version " + version);
	        view1.setTypeface(font);
	        
	        TextView view2 = (TextView)findViewById(R.id.about_asot_feedback);
	        // LinkMovementMethod makes the links inside these texts respond to taps.
	        view2.setMovementMethod(LinkMovementMethod.getInstance());
	        view2.setTypeface(font);
	        
	        TextView view3 = (TextView)findViewById(R.id.about_asot_copyright);
	        view3.setMovementMethod(LinkMovementMethod.getInstance());
	        view3.setTypeface(font);
	        
	        TextView view4 = (TextView)findViewById(R.id.about_asot_description);
	        view4.setTypeface(font);
	        
	        TextView view5 = (TextView)findViewById(R.id.about_asot_youtube);
	        view5.setTypeface(font);
	        
	        TextView view6 = (TextView)findViewById(R.id.about_asot_shareplease);
	        view6.setTypeface(font);
	        view6.setMovementMethod(LinkMovementMethod.getInstance());
	        
	        TextView view7 = (TextView)findViewById(R.id.about_asot_disclaimer);
	        view7.setTypeface(font);
	        
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		screen.trackView("About");
	}
}
