/*
 * Shows the fixed no_database_screen layout and reports itself under the screen name held in
 * GA_LOG_NoDatabaseScreen.
 */
package fm.asot.screens;

import android.os.Bundle;

import fm.asot.R;

public class NoDatabaseScreen extends ASOTScreen {

	static final String GA_LOG_NoDatabaseScreen = "NoDatabaseScreen";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_database_screen);
	}

   

	@Override
	protected String getScreenName() {
		return GA_LOG_NoDatabaseScreen;
	}
}
