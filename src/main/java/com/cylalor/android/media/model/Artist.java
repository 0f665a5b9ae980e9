/*
 * Holds one artist with a Beatport link and moves it between Android components as a Parcel. It is
 * built from a parcel, from a result row map or empty, and the Beatport id is taken from the last
 * path segment of the URL. writeToParcel and the Parcel constructor must use the same field order,
 * which CREATOR relies on when rebuilding the object.
 */
package com.cylalor.android.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Artist implements Parcelable {

	public Integer pk = -1;
	public String artist;
	public String beatportID;
	public String beatportURL;
	
	public Artist(Parcel source)
	{
		// The read order must match writeToParcel: pk, name, URL, then id.
		this.pk = source.readInt();
		this.artist = source.readString();
		this.beatportURL =source.readString();
		this.beatportID =source.readString();
	}

	public Artist(HashMap results)
	{
		// The row must hold a numeric "pk" string, or parseInt throws.
		this.pk =Integer.parseInt( (String) results.get("pk"));
		this.artist =(String) results.get("artistName");
		this.beatportURL =(String) results.get("beatportURL");	
		this.beatportID = getBeatportID(this.beatportURL);
	}
	public Artist()
	{
		super();
	}
	
	/**
	 * Returns "" for a null or blank URL. Otherwise it returns the last segment, so "a/b/123"
	 * gives "123" and, because split drops trailing empty strings, "a/b/123/" also gives "123". A
	 * URL of "/" splits to an empty array, and the resulting index exception is caught, so it also
	 * yields "".
	 */
	public static String getBeatportID(String url)
	{
		String id  = "";
		try {
			if( url != null && url.trim().length() > 0)
			{
				String[] tokens = url.split("/");
				id  = tokens[tokens.length - 1]; 
			}
		}
		catch (Exception e) {
			
		}

		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {	
			dest.writeInt(this.pk);
			dest.writeString(this.artist);
			dest.writeString(this.beatportURL);
			dest.writeString(this.beatportID);			
	}

	public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {

		@Override
		public Artist createFromParcel(Parcel source) {
			return new Artist(source);
		}

		@Override
		public Artist[] newArray(int size) {
			return new Artist[size];
		}
	};
}
