/*
 * Stand-in for the augmented reality engine (a camera renderer that can't run here). It keeps the
 * world, the POIs and the user location it is given, and draws the POI titles on a dark screen.
 */
package com.evvivo.architectandlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

public class ArView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String world;
    private JSONArray pois = new JSONArray();
    private double[] userLocation;

    public ArView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(20, 30, 40));
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
    }

    public void loadWorld(String world) {
        this.world = world;
    }

    /** The POIs as a JSON array of objects with "name", "latitude" and "longitude". */
    public void setPois(String json) throws JSONException {
        pois = new JSONArray(json);
        invalidate();
    }

    public void setUserLocation(double latitude, double longitude, double altitude) {
        userLocation = new double[] { latitude, longitude, altitude };
    }

    public String getWorld() {
        return world;
    }

    public JSONArray getPois() {
        return pois;
    }

    public double[] getUserLocation() {
        return userLocation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < pois.length(); i++) {
            canvas.drawText(pois.optJSONObject(i).optString("name"), 40, 80 + i * 60, paint);
        }
    }
}
