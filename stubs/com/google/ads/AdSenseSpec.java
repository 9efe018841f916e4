/*
 * generateParameters turns the kept settings into six name-value pairs in a fixed order without
 * reading the Context; a missing setAdType makes it throw.
 */
package com.google.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service SDK's AdSenseSpec: it keeps the settings the app gives and hands
 * them back as request parameters. It shows no ads and talks to no server.
 */
public class AdSenseSpec {

	public enum AdType {
		TEXT_IMAGE
	}

	public static class Parameter {
		private final String name;
		private final String value;

		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	private final String clientId;
	private String companyName;
	private String appName;
	private String channel;
	private AdType adType;
	private boolean adTestEnabled;

	public AdSenseSpec(String clientId) {
		this.clientId = clientId;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	public void setAdTestEnabled(boolean adTestEnabled) {
		this.adTestEnabled = adTestEnabled;
	}

	public List<Parameter> generateParameters(Context context) {
		List<Parameter> parameters = new ArrayList<Parameter>();
		parameters.add(new Parameter("client", clientId));
		parameters.add(new Parameter("company", companyName));
		parameters.add(new Parameter("app_name", appName));
		parameters.add(new Parameter("channel", channel));
		parameters.add(new Parameter("ad_type", adType.name().toLowerCase()));
		parameters.add(new Parameter("adtest", adTestEnabled ? "on" : "off"));
		return parameters;
	}
}
