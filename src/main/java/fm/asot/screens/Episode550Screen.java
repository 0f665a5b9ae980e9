/*
 * Shows the Episode 550 archive hub: a fixed description plus Venues and Sets buttons, styled with
 * the TitilliumWeb Normal font, that open their screens through getNavigateClick using class names
 * relative to the package. Each view is null-checked, so a layout lacking one is skipped instead
 * of crashing. Subclasses inherit the radial 550 background unless they override it.
 */
package fm.asot.screens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.cylalor.utilities.FontUtils;

import fm.asot.R;

public class Episode550Screen extends ASOTScreen {

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.episode_550);
        
        Typeface font = FontUtils.getFont(getAssets(),"fonts/TitilliumWeb_Normal.ttf");
        
        // Venues
        Button venuesButton = (Button)findViewById(R.id.venues_550_button);
        if (venuesButton != null) {
        	venuesButton.setTypeface(font);
        	venuesButton.setOnClickListener(getNavigateClick(".screens.Episode550VenuesScreen"));
        }
        
        // Sets
        Button setsButton = (Button)findViewById(R.id.sets_550_button);
        if (setsButton != null) {
        	setsButton.setTypeface(font);
        	setsButton.setOnClickListener(getNavigateClick(".screens.Episode550SetsScreen"));
        }
        
        // Description
        TextView t = (TextView) findViewById(R.id.home_550_time_left);
        if (t!= null) {
        	t.setText("Episode 550 - Invasion Tour Archive");
        }
    }
    
    @Override
	protected String getScreenName() {
		return "Episode_550";
	}
    
    @Override
    protected int getBackground() {
    	return R.drawable.radialbg_550;
    }
     
}
