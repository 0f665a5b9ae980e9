/*
 * Holds one episode, with its number, a timestamp string and an optional SoundCloud id, and passes
 * it between components as a Parcel. It is built from a parcel, from a result row map or empty.
 * isStream decides from the id whether the episode can be streamed. getNiceDate reformats the
 * stored timestamp for display, and getNotificationTitle combines it with the episode number.
 */
package com.cylalor.android.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Episode  implements Parcelable {

	
	/**
	 * -2 remains when the row map has no "pk".
	 */
	public Integer pk = -2;
	public String episodeNumber = null;
	public String date = null;
	public String soundcloudID = null;
	
	
	public Episode(Parcel p)
	{
		pk = p.readInt();
		episodeNumber = p.readString();
		date = p.readString();
		soundcloudID = p.readString();
	}
	
	public Episode(HashMap<String, Object> map) {
		if( map.get("pk") != null)
			pk = Integer.parseInt((String)map.get("pk"));
		
		if( map.get("episodeNumber") != null )
			episodeNumber = (String) map.get("episodeNumber");
		else
			episodeNumber = (String) map.get("episodeNumber");
				
		// Both branches read "episodeDate", so the stored date always comes from that key whether
		// or not "date" is present.
		if( map.get("date") != null)
			date = (String)map.get("episodeDate");
		else
			date = (String)map.get("episodeDate");
		
		if( map.get("scID") != null)
			soundcloudID = (String)map.get("scID");
		else
			soundcloudID = (String)map.get("scID");
	
	}
	public Episode() {
		super();
	}
	
	/**
	 * True only for a non-empty id that does not start with ':', for example "123" is a stream and
	 * ":123" is not.
	 */
	public boolean isStream()
	{
		boolean ret = false;
		if( soundcloudID != null && soundcloudID.length() > 0 )
		{
			if( soundcloudID.indexOf(":") != 0 )
				ret = true;
			else
				ret = false;			
		}
		return ret;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {	
		dest.writeInt(pk);
		dest.writeString(episodeNumber);
		dest.writeString(date);
		// A null id is written as "", so after a parcel round trip it is empty instead of null;
		// isStream returns false for both.
		dest.writeString(soundcloudID == null ? "" : soundcloudID);		
	}
	
	public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {

		@Override
		public Episode createFromParcel(Parcel source) {			
			return new Episode(source);
		}

		@Override
		public Episode[] newArray(int size) {
			return new Episode[size];
		}
	};

	public String getNotificationTitle() {
		// With a null date the title ends in the text "null", because getNiceDate returns null.
		return "Episode "+this.episodeNumber+"   "+this.getNiceDate();
	}
	
	public String getNiceDate() { return getNiceDate("d MMM yyyy"); };
	
	/**
	 * The date must be stored as "yyyy-MM-dd HH:mm:ss"; if it does not parse, the raw string is
	 * returned unchanged, and a null date gives null.
	 */
	public String getNiceDate(String fmt) {
		Date realDate = null;		
		
		if( this.date == null )
			return null;
		try {
    		SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		realDate = iso8601Format.parse(this.date);            		
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
        
        if( realDate != null )
        {
        	SimpleDateFormat formatter = new SimpleDateFormat(fmt); 
	        String dateString = formatter.format(realDate);  
	        return dateString;
	
        }
        return this.date;
	}

}
