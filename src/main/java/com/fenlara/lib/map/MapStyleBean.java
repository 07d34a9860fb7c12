package com.fenlara.lib.map;

/**
 * The style of a map screen: its style id and whether the augmented reality button shows ("1").
 */
public class MapStyleBean {
	private String styleId;
	private String augmentedReality;

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public String getAugmentedReality() {
		return augmentedReality;
	}

	public void setAugmentedReality(String augmentedReality) {
		this.augmentedReality = augmentedReality;
	}
}
