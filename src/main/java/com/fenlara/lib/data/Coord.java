/*
 * A latitude and longitude pair in double precision, serializable so an Itinerary holding a list
 * of them can be passed whole.
 */
package com.fenlara.lib.data;

import java.io.Serializable;

/**
 * A point of an itinerary.
 */
public class Coord implements Serializable {
	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longitude;

	public Coord(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
