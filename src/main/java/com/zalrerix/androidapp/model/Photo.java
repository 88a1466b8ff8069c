package com.zalrerix.androidapp.model;

import java.io.Serializable;

public class Photo implements Serializable{

	private static final long serialVersionUID = -9103568288388055517L;

	private String credits;

	private String legend;

	private String url;

	public String getCredits() {
		// Null stays null. Otherwise the literal text &#8239; is turned into a space on read, and
		// the stored value is kept.
		return credits != null ? credits.replace("&#8239;",
				" ") : credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getLegend() {
		return legend != null ? legend.replace("&#8239;",
				" ") : legend;
	}

	public void setLegend(String legend) {
		this.legend = legend;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
