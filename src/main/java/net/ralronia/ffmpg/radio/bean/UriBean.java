package net.ralronia.ffmpg.radio.bean;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved stream: its uri plus what the directory told about the station. The database row id
 * (getId) and the directory's station id (getStationId) are kept apart: setId(String) takes the station id.
 */
public class UriBean {

	/** Joins the genres in one text column. */
	public static final String GENRE_SEPARATOR = ",";

	private long id = -1;
	private long parentId = -1;
	private Uri uri;
	private String nickname;
	private String name;
	private String title;
	private String mimeType;
	private String stationId;
	private String bitrate;
	private final List<String> genres = new ArrayList<String>();
	private String logo;
	private String ct;
	private String lc;

	public UriBean(Uri uri) {
		this.uri = uri;
	}

	/** The uri scheme ("http", ...), or "" when the uri has none. */
	public String getType() {
		String scheme = uri == null ? null : uri.getScheme();
		return scheme == null ? "" : scheme;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	/** Row id in StreamDatabase, -1 while not saved. */
	public long getId() {
		return id;
	}

	public void setDatabaseId(long id) {
		this.id = id;
	}

	/** Row id of the saved stream whose playlist listed this entry, -1 for a saved stream. */
	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/** The station id of the directory (Station.id). */
	public String getStationId() {
		return stationId;
	}

	public void setId(String stationId) {
		this.stationId = stationId;
	}

	public CharSequence getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getBitrate() {
		return bitrate;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	/** Replaces the genres with this one (or with the separated list it holds). */
	public void setGenre(String genre) {
		genres.clear();
		if (genre != null) {
			for (String g : genre.split(GENRE_SEPARATOR)) {
				addGenre(g);
			}
		}
	}

	public void addGenre(String genre) {
		if (genre == null) return;
		String g = genre.trim();
		if (g.length() > 0 && !genres.contains(g)) {
			genres.add(g);
		}
	}

	/** The genres joined by GENRE_SEPARATOR, "" when none. */
	public String getGenre() {
		StringBuilder sb = new StringBuilder();
		for (String g : genres) {
			if (sb.length() > 0) sb.append(GENRE_SEPARATOR);
			sb.append(g);
		}
		return sb.toString();
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	/** Current track as the directory gave it. */
	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	/** Listener count as the directory gave it. */
	public String getLc() {
		return lc;
	}

	public void setLc(String lc) {
		this.lc = lc;
	}

	@Override
	public String toString() {
		return "UriBean{id=" + id + ", station=" + stationId + ", nickname=" + nickname + ", uri=" + uri + "}";
	}
}
