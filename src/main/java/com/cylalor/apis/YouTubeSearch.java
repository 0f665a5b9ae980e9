/*
 * Runs a text search against a JSON video feed as soon as it is constructed, and fills the public
 * fields from the first result entry that parses without error. The constructor stores the term
 * and quality flag, then doSearch fetches the feed, reads it through _convertStreamToString, and
 * walks the entries. getBestStreamURL separately asks a video-information endpoint for a
 * form-encoded reply and builds a stream address for a format code and video id, or else a
 * token-based download address. Callers read the results after the constructor returns.
 */
package com.cylalor.apis;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class YouTubeSearch {
	/**
	 * Filled by String.format with the video id, the URL-encoded token and the format code, in
	 * that order.
	 */
	public static final String YOUTUBE_GETVIDEO_URL = "http://www.youtube.com/get_video?video_id=%s&t=%s&fmt=%s";

	/**
	 * %s receives the URL-encoded search term; the JSON reply is read as a feed object holding an
	 * entry array.
	 */
	private static final String YOUTUBE_INFO_URL = "http://gdata.youtube.com/feeds/mobile/videos?q=%s&alt=json";
	/**
	 * %s receives the video id; the reply is read as &-separated name=value pairs.
	 */
	private static final String YOUTUBE_VIDEO_INFORMATION_URL = "http://www.youtube.com/get_video_info?video_id=%s&asv=2";

	public static final String YOUTUBE_VIDEO_FORMAT_HD2 = "18";
	/**
	 * Key in the information reply whose decoded value is a comma-separated list of stream
	 * entries, each itself &-separated pairs.
	 */
	public static final String URLENCODED_FMT_STREAM = "url_encoded_fmt_stream_map";

	public String searchTerm = null;
	public String id = null;
	public String title = null;
	public Long duration = null;
	public Float rating = null;
	public String description = null;
	public String thumbnail = null;
	public String url = null;
	public String qualityURL = null;
	public boolean shouldSearchHiQuality = true;

	/**
	 * The search runs synchronously inside the constructor, so the object is either filled or left
	 * with null fields once it returns.
	 */
	public YouTubeSearch(String searchTerm, boolean searchHiQ) {
		this.searchTerm = searchTerm;
		shouldSearchHiQuality = searchHiQ;
		doSearch();
	}

	protected void doSearch() {
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			// URLEncoder.encode without a charset uses the platform default; for example "cat
			// videos" becomes "cat+videos".
			String searchURL = String.format(YOUTUBE_INFO_URL, URLEncoder.encode(this.searchTerm));
			HttpGet clientGetMethod = new HttpGet(searchURL);
			HttpResponse res = client.execute(clientGetMethod);
			InputStream data = res.getEntity().getContent();
			String tmpStr = _convertStreamToString(data);

			JSONObject JObj = new JSONObject(tmpStr);
			// getJSONObject throws if feed is absent, and the outer catch swallows it, leaving
			// every result field null.
			JSONObject feed = JObj.getJSONObject("feed");
			if (feed != null) {
				if (feed == null || feed.has("entry")) {
					JSONArray results = feed.getJSONArray("entry");
					if (results != null && results.length() != 0) {
						for (int i = 0; i < results.length(); i++) {
							if (this.url != null) {
								break;
							}
							JSONObject curobj = results.getJSONObject(i);
							// Either is null when the entry lacks it: without media$group the entry
							// is passed over, without gd$rating the rating stays null.
							JSONObject mediaGroup = curobj.optJSONObject("media$group");
							JSONObject gdRating = curobj.optJSONObject("gd$rating");

							try {
								if (mediaGroup != null) {
									JSONArray mGC = mediaGroup.getJSONArray("media$content");
									// the url of the last content item is kept
									for (int j = 0; j < mGC.length(); j++) {
										JSONObject jsonObject = (JSONObject) mGC.get(j);
										this.url = jsonObject.getString("url");
										// possible rtsp
										if (this.url.indexOf("rtsp") != 0 || jsonObject.getString("yt$format").equals("6")) {
										}
									}

									// Only the text after the last slash is kept, so "a/b/XYZ"
									// becomes "XYZ"; with no slash, lastIndexOf gives -1 and
									// substring(0) keeps the whole value.
									this.id = curobj.getJSONObject("id").getString("$t");
									if (this.id != null) {
										if (this.id.length() > 0) {
											// trim to length - last / + 1
											int lastSlash = id.lastIndexOf("/");
											this.id = id.substring(lastSlash + 1);
										}
									}

									// A missing key or a non-numeric seconds value throws here,
									// and the catch below discards the entry.
									this.duration = Long.parseLong(mediaGroup.getJSONObject("yt$duration").getString("seconds"));
									this.description = mediaGroup.getJSONObject("media$description").getString("$t");
									this.title = curobj.getJSONObject("title").getString("$t");

									if (gdRating != null) {
										this.rating = Float.parseFloat(gdRating.getString("average"));
									}

									// Only the first thumbnail is used; an empty thumbnail array
									// throws and discards the entry.
									this.thumbnail = mediaGroup.getJSONArray("media$thumbnail").getJSONObject(0).getString("url");

									shouldSearchHiQuality();
									// Stops at the first fully parsed entry; the finally block
									// still shuts the client down.
									return;
								}
							} catch (Exception e) {
								// on error, drop what this entry filled in and try next entry
								this.url = this.id = this.title = this.description = this.thumbnail = null;
								this.duration = null;
								this.rating = null;
							}
						}
					}

				}
			}

		} catch (Exception e) {
		} finally {
			if (client != null) {
				// Runs on success, early return and failure alike, releasing this one-off client's
				// connections.
				client.getConnectionManager().shutdown();
			}
		}
	}

	protected boolean shouldSearchHiQuality() {
		return shouldSearchHiQuality;
	}

	/**
	 * Returns null if any step throws.
	 */
	protected String getBestStreamURL(String quality, String videoID) {
		HttpClient aClient = null;
		String ret = null;

		try {
			aClient = new DefaultHttpClient();
			String getURL = String.format(YOUTUBE_VIDEO_INFORMATION_URL, videoID);

			HttpGet lGetMethod = new HttpGet(getURL);
			Log.i("GetYouTubeVideoURL", getURL);

			HttpResponse response = aClient.execute(lGetMethod);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			response.getEntity().writeTo(baos);
			String resURL = baos.toString("UTF-8");
			String[] resArgs = resURL.split("&");
			Map<String, String> resArgMap = new HashMap<String, String>();

			for (int i = 0; i < resArgs.length; i++) {
				// Pairs without a value are dropped, and "a=b=c" splits into three parts, so only
				// "b" is stored for "a".
				String[] lArgValStrArr = resArgs[i].split("=");
				if (lArgValStrArr != null && lArgValStrArr.length >= 2) {
					resArgMap.put(lArgValStrArr[0], URLDecoder.decode(lArgValStrArr[1], "UTF-8"));
				}
			}

			if (resArgMap.containsKey(URLENCODED_FMT_STREAM)) {
				String urlMap = resArgMap.get(URLENCODED_FMT_STREAM);
				if (urlMap != null && urlMap.length() > 0) {
					String[] maps = urlMap.split(",");
					for (String cur : maps) {
						// indexOf is a substring test: with quality "18", an entry holding
						// itag=180 also matches, and the first match in list order wins.
						if (cur.indexOf("itag=" + quality) > -1) {
							String[] lArgs = cur.split("&");
							Map<String, String> lArgMap = new HashMap<String, String>();
							for (int i = 0; i < lArgs.length; i++) {
								String[] lArgValStrArr = lArgs[i].split("=");
								if (lArgValStrArr != null && lArgValStrArr.length >= 2) {
									// These values stay encoded here; they are decoded together
									// after joining.
									lArgMap.put(lArgValStrArr[0], lArgValStrArr[1]);
								}
							}
							String url = lArgMap.get("url");
							String sig = lArgMap.get("sig");

							ret = url + "&signature=" + sig;
							// Decoded twice, so %253A first becomes %3A and then ":".
							ret = URLDecoder.decode(URLDecoder.decode(ret));
							Log.i("HiQualityStreamURL", ret);
							return ret;
						}
					}

					// fall back to low quality
				}
			}

			// Reached when no entry matched or the map is absent; a missing token makes decode
			// throw, so null is returned.
			String token = URLDecoder.decode(resArgMap.get("token"));
			ret = String.format(YOUTUBE_GETVIDEO_URL, videoID, URLEncoder.encode(token, "UTF-8"), quality);
			Log.i("YouTubeGetVideoURL", ret);
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Uses the platform default charset and appends "\n" after every line, so a last line without
	 * a newline gains one. On a read error, the text read so far is returned.
	 */
	private String _convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public String getHiDefURL() {
		return this.qualityURL;
	}

	public String getURL() {
		return this.url;
	}

}
