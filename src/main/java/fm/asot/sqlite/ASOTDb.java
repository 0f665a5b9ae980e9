/*
 * Gives one shared handle on the app's SQLite database, built on SQLiteDb with the part names,
 * output file name and required tables returned below. getInstance creates it on first use and
 * replaces it when the underlying database has been closed. close clears the instance, so the call
 * after any close also builds a fresh one.
 */
package fm.asot.sqlite;

import android.content.Context;

import com.cylalor.sqlite.SQLiteDb;

import fm.asot.Constants;

public class ASOTDb extends SQLiteDb{

	  static final String[] REQUIRED_TABLES = new String[] { "ASOTEpisodes", "ASOTLabels", "ASOTArtists", "ASOTEpisodeTracks", "ASOTEvents", "ASOT550Artists", "ASOTSets" };
	
	  static final String[] DB_NAMES = new String[] { "asotfm.db.part1", "asotfm.db.part2" };
	  
	  static ASOTDb instance = null;
	  
	  public static synchronized ASOTDb getInstance(Context ctx) throws Exception {
		  if ( instance == null ) {
			  synchronized(ASOTDb.class) {
				if ( instance == null ) instance = new ASOTDb(ctx);
			  }
			  return instance;
		  }
		  if ( instance != null && !instance.database.isOpen() ) {
			  instance.close();
			  synchronized(ASOTDb.class) {
				  instance = new ASOTDb(ctx);
			  }
		  }
		  return instance;
	  }

	  @Override
	  public void close() {
		  synchronized(ASOTDb.class) {
			  super.close();
			  instance = null;
		  }
	  }
	  
	  public ASOTDb(Context ctx) throws Exception {
	    // Passes Constants.DB_VERSION and false from readOnly() to SQLiteDb.
	    super(ctx, Constants.DB_VERSION, readOnly());
	  }
	  
	  protected static boolean readOnly() {
		  return false;
	  }
	  
	  protected String[] getDBNames() {
	    return DB_NAMES;
	  }
	  
	  protected boolean isLargerThan1MB() {
	    return true;
	  }
	  
	  protected String getOutFileName() {
	    return "asotfm.db";
	  }
	  
	  protected String[] getRequiredTableNames() {
	    return REQUIRED_TABLES;
	  }

	}
