/*
 * Holds one track from an episode's track list and passes it between components as a Parcel. The
 * map constructor accepts rows that use either of two naming schemes for several columns and turns
 * "1" strings into the two boolean flags. writeToParcel and the Parcel constructor share one field
 * order and encode booleans as 1 or 0. The rest of the class is plain getters and setters.
 */
package com.cylalor.android.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Track implements Parcelable {

	
	public Integer pk = -1;
	public String track ;
	public String artist ;
	public String label ;
	public String episode ;
	public Integer sort ;
	public boolean trackOfTheWeek = false;
	public boolean isClassic = false;

	public String more;
	
	/**
	 * The names of the main fields; the array is not written to the parcel, so a rebuilt track
	 * keeps these defaults.
	 */
	protected String[] keys = {"pk", "track", "artist", "label", "episode", "sort", "trackOfTheWeek", "isClassic"};
	
	public Track(Parcel source)
	{
		this.pk = source.readInt();
		this.track = source.readString();
		this.artist =source.readString();
		this.label = source.readString();
		this.episode = source.readString();
		this.sort = source.readInt();
		// Booleans travel as ints, 1 for true and any other value for false, matching
		// writeToParcel.
		this.trackOfTheWeek = source.readInt() == 1;
		this.isClassic = source.readInt() == 1;
		this.more = source.readString();		
	}
	
	public Track(HashMap results)
	{
		// "TrackKey" and "sort" must both hold numeric strings, or parseInt throws and no track is
		// built.
		this.pk =Integer.parseInt( (String) results.get("TrackKey"));
		
		// "trackName" and "artistName" are preferred, with "track" and "artist" as fallbacks when
		// the preferred key is absent.
		if( results.get("trackName") != null)
			this.track =(String) results.get("trackName");
		else			
			this.track =(String) results.get("track");
		
		if( results.get("artistName") != null)
			this.artist =(String) results.get("artistName");
		else
			this.artist =(String) results.get("artist");
			
		this.label =(String) results.get("label");	
		
		// The episode stays null when the row has neither "episodeNumber" nor "episode".
		if( results.get("episodeNumber") != null)
			this.episode =(String) results.get("episodeNumber");
		else if( results.get("episode") != null )
			this.episode =(String) results.get("episode");
		
		this.sort =Integer.parseInt( (String) results.get("sort"));
		
		if( results.get("trackOfTheWeek") != null)
			this.trackOfTheWeek =((String) results.get("trackOfTheWeek")).equals("1");
		
		if( results.get("trackClassic") != null)
			this.isClassic =((String) results.get("trackClassic")).equals("1");

		
		if( results.get("more") != null )
			this.more =(String) results.get("more");
	}
	public Track() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {	
			dest.writeInt(this.pk);
			dest.writeString(this.track);
			dest.writeString(this.artist);
			dest.writeString(this.label);
			dest.writeString(this.episode);
			// sort is unboxed here, so it must be set before parceling; the no-argument
			// constructor leaves it null.
			dest.writeInt(this.sort);
			dest.writeInt(this.trackOfTheWeek ? 1 : 0);
			dest.writeInt(this.isClassic ? 1 : 0);
			dest.writeString(this.more);
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String[] getKeys() {
		return keys;
	}

	public void setKeys(String[] keys) {
		this.keys = keys;
	}

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public boolean isTrackOfTheWeek() {
		return trackOfTheWeek;
	}

	public void setTrackOfTheWeek(boolean trackOfTheWeek) {
		this.trackOfTheWeek = trackOfTheWeek;
	}

	public boolean isClassic() {
		return isClassic;
	}

	public void setClassic(boolean isClassic) {
		this.isClassic = isClassic;
	}
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {

		@Override
		public Track createFromParcel(Parcel source) {			
			return new Track(source);
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	
}
