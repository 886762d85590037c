/*
 * Holds one playlist server entry: a URL, an optional title, a display number, and the position of
 * its URL in a source list.
 */
package com.dallafen.iboapp.models;

public class PlaylistServerModel {
	private String serverUrl;
	private String serverTitle;
	private int serverNumber;
	private int urlIndex;

	public PlaylistServerModel(String serverUrl, String serverTitle, int serverNumber, int urlIndex) {
		this.serverUrl = serverUrl;
		this.serverTitle = serverTitle;
		this.serverNumber = serverNumber;
		this.urlIndex = urlIndex;
	}

	/**
	 * Index of this entry in the user info's url list, which the shown list filters.
	 */
	public int getUrlIndex() {
		return urlIndex;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getServerTitle() {
		// A null title falls back to a label built from the number, so server number 3 with no
		// title shows as Server 3.
		if (serverTitle == null) {
			return "Server " + getServerNumber();
		}
		return serverTitle;
	}

	public void setServerTitle(String serverTitle) {
		this.serverTitle = serverTitle;
	}

	public int getServerNumber() {
		return serverNumber;
	}

	public void setServerNumber(int serverNumber) {
		this.serverNumber = serverNumber;
	}
}
