package com.fenlara.lib.data;

import com.fenlara.lib.map.MapStyleBean;
import com.google.gson.Gson;

/**
 * The options of a map tab, as written in tabs/config.json.
 */
public class OptionMapBean extends MapStyleBean {
	private String latitude;
	private String longitude;
	private ZoomEntity zoom;
	/** "roadmap" or "hybrid"; empty when not given. */
	private String type = "";

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public ZoomEntity getZoom() {
		return zoom;
	}

	public String getType() {
		return type;
	}

	public static class ZoomEntity {
		private String text;

		public String getText() {
			return text;
		}
	}

	public static class Builder {
		/**
		 * Throws JsonSyntaxException for malformed JSON.
		 */
		public static OptionMapBean build(String json) {
			return new Gson().fromJson(json, OptionMapBean.class);
		}
	}
}
