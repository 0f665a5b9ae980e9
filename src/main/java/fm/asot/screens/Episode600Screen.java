/*
 * Hub screen for the episode: sets its layout and background, loads a font from the app's assets
 * and wires two buttons to open the campaign and live-sets screens through the inherited
 * getNavigateClick using relative class names.
 */
package fm.asot.screens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;

import com.cylalor.utilities.FontUtils;

import fm.asot.R;

public class Episode600Screen extends ASOTScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.episode_600);

        Typeface font = FontUtils.getFont(getAssets(), "fonts/TitilliumWeb_Normal.ttf");

        initNavButtons(font);
	}

	protected void initNavButtons(Typeface font) {
		
        // Venues
        Button ven = (Button)findViewById(R.id.venues_600_button);
        // Each button is null-checked, so a layout without it just skips that button.
        if (ven != null) {
        		ven.setTypeface(font);
        		ven.setOnClickListener(getNavigateClick(".screens.ASOT600CampaignScreen"));
        }
        
        // Sets
        Button sets = (Button)findViewById(R.id.sets_600_button);
        if (sets != null) {
    			sets.setTypeface(font);
    			sets.setOnClickListener(getNavigateClick(".screens.Episode600SetsScreen"));
        }
	}
	
	@Override
	protected String getScreenName() {
		return "Episode_600_The_Expedition";
	}

	@Override
	protected int getBackground() {
		return R.drawable.asot600_bg;
	}
}
