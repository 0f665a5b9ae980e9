/*
 * Holds a Facebook user's ID, name fields and profile picture URL. It can be filled from a Parcel,
 * a ParseObject or Graph JSON, or through login. login attaches a listener and sends an async "me"
 * request. The callback either fills the fields, sets isValid and calls onComplete, or reports the
 * error, calls onError and logs the Parse user out. saveToParseUser copies the fields onto the
 * current Parse user only where its keys are still absent.
 */
package fm.asot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUser implements Parcelable {
	public String firstName = "";
	public String lastName = "";
	public String username = "";
	public String id = "";
	public String profileImageURL = "";
	
	/**
	 * %s takes the user ID, e.g. ID "42" gives ".../42/picture?type=large".
	 */
	static final String GRAPH_IMAGE_URL = "https://graph.facebook.com/%s/picture?type=large"; 
	
	public IFacebookLoginListener loginListener = null;
	/**
	 * Set true only after a successful Graph response, and false again by logout.
	 */
	public boolean isValid = false;
	
	public FacebookUser() {
		ParseUser pu = ParseUser.getCurrentUser();
		pu.isAuthenticated();
	}
	
	/**
	 * The read order must match writeToParcel exactly: id, profileImageURL, username, firstName,
	 * lastName.
	 */
	public FacebookUser(Parcel p) {
		this.id = p.readString();
		this.profileImageURL = p.readString();
		this.username = p.readString();
		this.firstName = p.readString();
		this.lastName = p.readString();
	}
	
	public FacebookUser(ParseObject po) {
		if( po.has("id") ) {
			this.id = po.getString("id");
			// The picture URL is built only when an ID is present; otherwise it stays "".
			this.profileImageURL = String.format(GRAPH_IMAGE_URL, this.id);
		}
		if( po.has("username") ) {
			this.username = po.getString("username");
		}
		if( po.has("firstName") ) {
			this.firstName = po.getString("firstName");
		}
		if( po.has("lastName") ) {
			this.lastName = po.getString("lastName");
		}
	}
	
	public FacebookUser(JSONObject jo) throws JSONException {
		initFromJO(jo);
	}
	
	protected void initFromJO(JSONObject jo) throws JSONException {
		if( jo.has("id") ) {
			this.id = jo.getString("id");
			this.profileImageURL = String.format(GRAPH_IMAGE_URL, this.id);
		}
		if( jo.has("username") ) {
			this.username = jo.getString("username");
		}
		// Graph JSON uses snake_case keys, while ParseObject input uses camelCase keys like
		// "firstName".
		if( jo.has("first_name") ) {
			this.firstName = jo.getString("first_name");
		}
		if( jo.has("last_name") ) {
			this.lastName = jo.getString("last_name");
		}
	}
	
	public void saveToParseUser() {
		ParseUser pu = ParseUser.getCurrentUser();
		// fbId is written even when id is still the default "".
		if( !pu.has("fbId") ) {
			pu.put("fbId", this.id);
		}
		// Existing values on the Parse user are never overwritten; a null local value is skipped
		// by isNotEqual.
		if( !pu.has("username") && isNotEqual(pu, "username", this.username) ) {
			pu.setUsername(this.username);
		}
		if( !pu.has("firstName") && isNotEqual(pu, "firstName", this.firstName) ) {
			pu.put("firstName", this.firstName);
		}
		if( !pu.has("lastName") && isNotEqual(pu, "lastName", this.lastName) ) {
			pu.put("lastName", this.lastName);
		}
	}
	
	protected boolean isNotEqual(ParseUser o, String key, Object value) {
		// A null value always counts as equal, so nothing is written for it.
		return (value != null && !value.equals(o.get(key)));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.profileImageURL);
		dest.writeString(this.username);
		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
	}

	public static final Parcelable.Creator<FacebookUser> CREATOR = new Parcelable.Creator<FacebookUser>() {
		public FacebookUser createFromParcel(Parcel p) {
			return new FacebookUser(p);
		}

		public FacebookUser[] newArray(int size) {
			return new FacebookUser[size];
		}
	};
	
	/**
	 * Runs on the Graph request callback; on error the user is logged out of Parse and stays
	 * invalid.
	 */
	public void onLoadData(GraphUser user, Response response) {
        FacebookRequestError error = response.getError();
        if( error != null ) {
        	if( loginListener != null )
        		loginListener.onError(this, IFacebookLoginListener.ErrorState.facebookError, error.getErrorMessage() );
        	logout();
        } else {
        	this.username = user.getUsername();
        	this.firstName = user.getFirstName();
        	this.lastName = user.getLastName();
        	this.id = user.getId();
        	this.profileImageURL = String.format(GRAPH_IMAGE_URL, this.id);
        	isValid = true;
        	
        	if( loginListener != null )
        		loginListener.onComplete(this);
        }
	}
	
	public void initFacebookData() {
		Request gr = Request.newMeRequest( ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				onLoadData(user, response);
			}
		});
		gr.executeAsync();
	}
	
	public void logout() {
		ParseUser.logOut();
		isValid = false;
	}
	
	public interface IFacebookLoginListener {
		public enum ErrorState {
			malformedURL,
			ioException,
			fileNotFound,
			facebookError
		}
		
		void onComplete(FacebookUser val);
		void onError(FacebookUser sender, ErrorState errorState, String errorMessage);
		void onAlreadyLoggedIn(FacebookUser user);
	}
	
	/**
	 * Returns at once; fields stay at their defaults until the async request reaches onLoadData.
	 */
	public static FacebookUser login(IFacebookLoginListener listener) {
		FacebookUser ret = new FacebookUser();
		ret.loginListener = listener;
		ret.initFacebookData();
		return ret;
	}
}
