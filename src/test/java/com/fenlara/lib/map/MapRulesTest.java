package com.fenlara.lib.map;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.fenlara.lib.AppTest;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.OptionMapBean;
import com.fenlara.lib.parser.ItineraryParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/**
 * The rules under the map: tab options into the camera, KML styles into the itinerary tables,
 * and the colours read back from them.
 */
public class MapRulesTest extends AppTest {

    /** The camera after centring a fresh map on the options, as "lat lon zoom". */
    private static String centre(String options) {
        GoogleMap map = new GoogleMap();
        M2AMapCameraActions.centerOnDefaultLocationFromTabBean(OptionMapBean.Builder.build(options), map);
        CameraPosition camera = map.getCameraPosition();
        return camera.target.latitude + " " + camera.target.longitude + " " + (int) camera.zoom;
    }

    @Test
    public void tabOptionsCentreTheMapWithAClampedZoom() {
        String at = "{\"latitude\": \"45.5\", \"longitude\": \"9.25\", ";
        assertEquals("45.5 9.25 21", centre(at + "\"zoom\": {\"text\": \"25\"}}"));
        assertEquals("45.5 9.25 2", centre(at + "\"zoom\": {\"text\": \"1\"}}"));
        assertEquals("45.5 9.25 3", centre(at + "\"type\": \"hybrid\"}"));
        // a zoom or a position that does not read leaves the camera where it was
        String still = centre("{}");
        assertEquals(still, centre(at + "\"zoom\": {\"text\": \"near\"}}"));
        assertEquals(still, centre("{\"longitude\": \"9.25\", \"zoom\": {\"text\": \"12\"}}"));
        // a map not ready yet is left alone
        M2AMapCameraActions.centerOnDefaultLocationFromTabBean(OptionMapBean.Builder.build(at + "\"zoom\": {\"text\": \"12\"}}"), null);
        // MainMapActivity reads the type of every options object
        assertEquals("", OptionMapBean.Builder.build("{}").getType());
    }

    @Test
    public void kmlStylesReachTheItineraryTablesAndColours() throws Exception {
        Path dir = Files.createTempDirectory("kml");
        Files.write(dir.resolve("route.kml"), ("<kml><Document>"
                + "<Placemark><LineString><coordinates>9.7,45.8</coordinates></LineString></Placemark>"
                + "<Style id=\"hot\"><LineStyle><color>ff0000ff</color><width>9</width></LineStyle></Style>"
                + "<Style id=\"cool\"><LineStyle><color>7f102030</color><width>3</width></LineStyle></Style>"
                + "<StyleMap id=\"route\"><Pair><key>highlight</key><styleUrl>#hot</styleUrl></Pair>"
                + "<Pair><key>normal</key><styleUrl>#cool</styleUrl></Pair></StyleMap>"
                + "<Placemark><styleUrl>#route</styleUrl><LineString><coordinates>9.1,45.2,0 9.3,45.4,0"
                + "</coordinates></LineString></Placemark>"
                + "<Placemark><styleUrl>#nowhere</styleUrl><LineString><coordinates>9.5,45.6"
                + "</coordinates></LineString></Placemark>"
                + "</Document></kml>").getBytes("UTF-8"));
        ContentServer server = ContentServer.start(0, dir);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE itinerary(_id INTEGER PRIMARY KEY AUTOINCREMENT, parentkey TEXT, "
                + "color INTEGER, alpha INTEGER,thickness INTEGER);");
        db.execSQL("CREATE TABLE itinerary_points(key INTEGER, latitude INTEGER, altitude INTEGER,"
                + " longitude INTEGER);");
        try {
            ItineraryParser.parseFromKML(RuntimeEnvironment.getApplication(), server.url("route.kml"), "cat_x", db);
        } finally {
            server.stop();
        }

        List<String> rows = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT i.parentkey, i.color, i.alpha, i.thickness, p.latitude, p.longitude "
                + "FROM itinerary i JOIN itinerary_points p ON p.key = i._id ORDER BY i.color, p.rowid", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3) + " "
                    + c.getDouble(4) + "," + c.getDouble(5));
        }
        c.close();
        // the StyleMap's normal style (not the highlight), and the defaults for an unknown style or
        // none; KML gives longitude first
        assertEquals("[cat_x 7f102030 127 3 45.2,9.1, cat_x 7f102030 127 3 45.4,9.3, "
                + "cat_x F20A19 120 4 45.8,9.7, cat_x F20A19 120 4 45.6,9.5]", rows.toString());

        // colours: KML's aabbggrr, the default's rrggbb, and black for what does not read
        Itinerary route = new Itinerary();
        assertEquals(Color.argb(127, 0x30, 0x20, 0x10), route.getLatLngPointList(127, "7f102030", 3).getColor());
        assertEquals(Color.argb(120, 0xF2, 0x0A, 0x19), route.getLatLngPointList(120, "F20A19", 4).getColor());
        assertEquals(Color.argb(120, 0, 0, 0), route.getLatLngPointList(120, "red", 4).getColor());
    }
}
