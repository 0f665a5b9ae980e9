/*
 * Keeps a track list and a cursor index, currentTrack, into it, so a player can select a track by
 * its pk and then ask for the current, previous or next track. Only playTrack moves the cursor;
 * the other methods only read it and return null, false or -1 when the list is null or no such
 * track exists.
 */
package com.cylalor.android.media;

import com.cylalor.android.media.model.Track;

import java.util.List;

public class PlaylistManager {

    public List<Track> tracks;

    public int currentTrack = 0;

    public PlaylistManager(List<Track> tracks) {
		
	
	this.tracks = tracks;
    }
    
    public List<Track> getTracks(){
	return this.tracks;
    }

    /**
     * Scans in list order and sets the cursor from indexOf on the first track whose pk equals the
     * id. Returns false and leaves the cursor unchanged if the list is null or nothing matches.
     * Example: pks [7, 9, 4] with id 9 set currentTrack to 1.
     */
    public boolean playTrack(Integer trackToPlayId) {
	boolean result = false;
	if (tracks != null) {
	    for (Track t : tracks) {
		if (t.pk.equals(trackToPlayId)) {
		    currentTrack = tracks.indexOf(t);
		    result = true;
		    break;
		}
	    }
	}

	return result;

    }

   

    /**
     * Example: with the cursor at 0, index -1 fails the range check, so null comes back and
     * isPrevOptionAvailable is false.
     */
    public Track getPrevTrack() {
    	Track prev = null;
		if (tracks != null && isPlayable()) {
		    int tracksSize = tracks.size();
		    if (currentTrack-1 >= 0 && currentTrack-1 < tracksSize)
		    	prev = tracks.get(currentTrack-1);
		} 
		
		return  prev;

    }
    
    /**
     * Example: with the cursor at 2 in a three-track list, 3 is not below 3, so null is returned.
     */
    public Track getNextTrack() {
    	Track next = null;
		if (tracks != null && isPlayable()) {
		    int tracksSize = tracks.size();
		    if (currentTrack+1 < tracksSize)
		    	next = tracks.get(currentTrack+1);
		} 
		
		return  next;

    }

    /**
     * Returns null when the list is null or the cursor is at or past the end of the list.
     */
    public Track getCurrentTrack() {
    	Track current = null;
		if (tracks != null && tracks.size() >= currentTrack) {
		    int tracksSize = tracks.size();
		    if (currentTrack < tracksSize)
		    	current = tracks.get(currentTrack);
		} 
		
		return  current;
    }
    
    public boolean isPlayable() {
    	return tracks != null && tracks.size() >= currentTrack;
    }

    public boolean isNextOptionAvailable() {
    	return isPlayable() && getNextTrack() != null;
    }
    
    public boolean isPrevOptionAvailable() {
    	return isPlayable() && getPrevTrack() != null;
    }
    

    /**
     * Looks up a position without moving the cursor: the first pk match, or -1 for a null list or
     * no match.
     */
    public Integer getTrackIndex(Integer trackId) {
    	if (tracks != null) {
		    int tracksSize = tracks.size();
		    Track t ;
		    for(int i = 0; i < tracksSize; i++) {
		    	t = tracks.get(i);
		    	if (t.pk.equals(trackId))
		    		return i;
		    }
		} 
		
		return -1;
    }

}
