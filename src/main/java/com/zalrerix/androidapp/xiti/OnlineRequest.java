package com.zalrerix.androidapp.xiti;

import java.net.URLEncoder;
import java.util.Map;

public class OnlineRequest implements XitiRequest {

	private static final String ID_PROVIDED_BY_CUSTOMER = "3";
	private final long time;
	private final String subdomain;
	private final String siteId;
	private final String subsiteId;
	private final PhoneInformation phoneInfo;
	private final String toAppend;
	private String orientation;

	public OnlineRequest(String subdomain, String siteId, String subsiteId, PhoneInformation phoneInfo, long time, String orientation, String toAppend) {
		this.subdomain = subdomain;
		this.siteId = siteId;
		this.subsiteId = subsiteId;
		this.phoneInfo = phoneInfo;
		this.time = time;
		this.toAppend = toAppend;
		this.orientation = orientation;
	}

	/*************************************************************************
	 *
	 * This is the URL template that we use when logging and it's used when
	 * populating the values.
	 *
	 *************************************************************************/
	public String createURLTemplate() {
		final StringBuffer buf = new StringBuffer("http://"); // NO I18N
		// The first %s takes the subdomain and the second takes toAppend. A third %s can come from
		// the connection type below.
		buf.append("%s").append(".xiti.com/hit.xitif?s=").append(siteId).append("&").append("%s");

		if (subsiteId != null) {
			buf.append("&s2=").append(subsiteId); // NO I18N
		}
		for (final Map.Entry<String, String> entry : phoneInfo.getValues().entrySet()) {
			final String value = entry.getValue();
			if (value != null) {
				final String encodedValue;
				if (entry.getKey().equals(PhoneInformation.CONNECTION_TYPE)) {
					encodedValue = "%s";
				}
				else {
					// Percent signs from encoding are doubled so that String.format leaves them
					// single. For example, "a%" encodes to "a%25" and is stored as "a%%25".
					encodedValue = URLEncoder.encode(value).replaceAll("%", "%%");
				}
				buf.append("&").append(entry.getKey()).append("=").append(encodedValue); // NO I18N
			}
		}
		buf.append("&na=").append(time); // NO I18N
		buf.append("&x1=").append(orientation);
		return buf.toString();
	}

	// XitiRequest overrided
	@Override
	public long getTime() {
		return time;
	}

	@Override
	public String getUrl() {
		String template = this.createURLTemplate();
		String url = String.format(template, subdomain, toAppend, phoneInfo.getValues().get(PhoneInformation.CONNECTION_TYPE));

		return url;
	}

	public String getUrlForOffline() {
		// toAppend is filled now while both %s slots stay open. Doubling %% keeps encoded percents,
		// those of toAppend too, escaped through the second format in OfflineRequest.
		String template = this.createURLTemplate().replaceAll("%%", "%%%%");
		return String.format(template, "%s", toAppend.replaceAll("%", "%%"), "%s");
	}

}
