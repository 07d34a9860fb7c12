package com.fenlara.lib.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Helper class that holds the app SQLiteDatabase. <br>
 * Main database tables are created here together with a manual prefs table.
 */
class DbHelper extends SQLiteOpenHelper {

  private static final String TAG = "DbHelper";
  /**
   * Current db version.
   */
  private static final int MASTER_DATABASE_VERSION = 1;
  private static final String PREF_TSTAMP = "buildtstamp";
  private static final String MASTER_DATABASE_NAME = "fenlara.db";
  private static final String TABLE_PREFS = "prefs";
  private Context context;
  protected static final String PREF_CLANG = "currentlang";

  DbHelper(Context aContext) throws IOException {
    super(aContext, MASTER_DATABASE_NAME, null, MASTER_DATABASE_VERSION);
    this.context = aContext;
  }

  /**
   * We have a manually created table here. Let's create a base preferences
   * store.
   */
  public void onCreate(SQLiteDatabase aDB) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_PREFS).append("(")
        .append("name TEXT PRIMARY KEY, ").append("txtValue TEXT").append(")");

    aDB.execSQL(sb.toString());
  }

  /**
   * Compares the configured build timestamp and the current language with the
   * ones stored in the preferences table. <br>
   * If old/nonexistent or the language changed, it will create and generate data
   * from scratch, otherwise db will remain untouched.
   * 
   */
  public void setup() {
    M2ALog.d(TAG, "DB setup started...");
    SQLiteDatabase aDb = this.getWritableDatabase();
    int cTStampPref = 0;

    int cTStampConfig = context.getResources().getInteger(R.integer.tsamp_database);
    String cStampPref;
    try {
      // A missing pref yields "0", so a first run always compares as older than the configured
      // timestamp.
      cStampPref = getPref(PREF_TSTAMP, "0");
      cTStampPref = Integer.parseInt(cStampPref);
    } catch (NumberFormatException ex) {
      // On a non-numeric value cTStampPref stays 0, which forces a full rebuild.
      com.fenlara.lib.util.Log.e(TAG, Log.getStackTraceString(ex));
    }

    String cLangRegion = Locale.getDefault().getLanguage();
    String cLangInPrefs = getPref(PREF_CLANG, "");
    String cLangDefault = context.getResources().getString(R.string.default_lang);

    String[] cLangsAvailable = context.getResources().getString(R.string.supported_langs)
        .split(",");

    com.fenlara.lib.util.Log.d(TAG, "cLang: " + cLangInPrefs + ", rLang: " + cLangRegion + ", dLang: " + cLangDefault
        + ", tstampConfig: " + cTStampConfig + ", tstampPrefs: " + cTStampPref);

    /*
     * Configured timestamp is newer so we must override
     */
    boolean newerBuild = cTStampPref < cTStampConfig;

    /*
     * Lang has changed and new one is supported (or it's default)
     */
    boolean languageChanged = langChanged(cLangRegion, cLangInPrefs, cLangDefault, cLangsAvailable);

    // If either of them is true so we need a full DB update
    if (newerBuild || languageChanged) {
      String lang = cLangRegion;

      // An unsupported system language falls back to the default language for generation.
      if (strInArray(cLangsAvailable, cLangRegion) < 0) {
        lang = cLangDefault;
      }

      com.fenlara.lib.util.Log.w(TAG, "Full DB update required: " + cTStampPref + "/" + cLangInPrefs + " to "
          + cTStampConfig + "/" + lang);
      List<String> favIds = null;
      // A stored timestamp of 0 means no earlier build was recorded, or it could not be parsed, so
      // lookuptable may not exist yet and there are no faves to keep.
      if (cTStampPref != 0) {
        // Must run before dropAndCreate, which discards the isfave flags.
        favIds = backupFaves();
      }

      boolean fullyloaded = false;
      try {
        dropAndCreate(aDb);
        DbGenerator.generate(context, lang, getWritableDatabase());

        // true only when generation finished without errors
        fullyloaded = true;
      } catch (DbGenerator.UnsupportedLanguageException uslex) {
        com.fenlara.lib.util.Log.e(TAG, "Error with unsupported language: " + uslex.getMessage());
      } finally {
        // The language and timestamp are stored only after a complete generation, so a failed run
        // is retried on the next setup.
        if (fullyloaded) {
          setPref(PREF_CLANG, lang);
          setPref(PREF_TSTAMP, cTStampConfig + "");
        }

        // Runs whether or not generation succeeded.
        SQLiteDatabase.releaseMemory();
      }

      // Runs after regeneration so the flags land on the new rows. A null list, from a first
      // build, does nothing.
      restoreFaves(favIds);
    }
    M2ALog.d(TAG, "DB setup complete");

  }

  /**
   * True only when the system language differs from the stored one, ignoring case, and either the
   * system language is supported or the stored one is not the default. With system "fr", stored
   * "en", default "en" and supported "en,es", this gives false and no rebuild happens.
   */
  private boolean langChanged(String sysLang, String prefLang, String defLang, String[] aLangs) {
    return !sysLang.equalsIgnoreCase(prefLang)
        && (strInArray(aLangs, sysLang) > -1 || !prefLang.equals(defLang));
  }

  /**
   * Nothing is upgraded here: the data tables are regenerated in setup().
   */
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    M2ALog.d(TAG, "On upgrade");
  }

  /**
   * Get a preference value stored in the preferences table.
   * 
   * @param aPrefName where the value was stored at.
   * @param aValDef default value if the pref doesn't exist.
   * @return Preference value or default value;
   */
  protected String getPref(String aPrefName, String aValDef) {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT txtValue").append(" FROM ").append(TABLE_PREFS)
        .append(" WHERE name='").append(escape(aPrefName)).append("'");

    String q = sb.toString();
    Cursor c = select(q);

    // A null cursor, from a failed query such as a missing table, also yields the default.
    if (c != null) {
      if (c.getCount() == 0) {
        c.close();
      } else {
        c.moveToFirst();
        aValDef = c.getString(c.getColumnIndex("txtValue"));
        c.close();
      }
    }

    return aValDef;
  }

  /**
   * Inserts or replaces the preferences store in the table.
   * 
   * @param aPrefName preference key
   * @param aPrefValue preference value
   */
  protected void setPref(String aPrefName, String aPrefValue) {
    StringBuilder sb = new StringBuilder();
    sb.append("INSERT OR REPLACE INTO ").append(TABLE_PREFS).append(" (name, txtValue) VALUES ")
        .append("('").append(escape(aPrefName)).append("', ").append("'").append(escape(aPrefValue)).append("')");

    String q = sb.toString();
    SQLiteDatabase aDB = this.getWritableDatabase();
    aDB.execSQL(q);
  }

  /**
   * Copy all faved keys into a temporary list. This will be used to
   * restore faved data after emptying database.
   * 
   * @return List<String> of faved keys.
   */
  protected List<String> backupFaves() {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT").append(" key").append(" FROM lookuptable").append(" WHERE isfave=1");

    String q = sb.toString();
    List<String> result = new LinkedList<String>();
    Cursor c = select(q);
    if (c != null) {
      // select already moved the cursor to its first row. An empty result is after-last at once,
      // so the list stays empty.
      for (; !c.isAfterLast(); c.moveToNext()) {
        result.add(c.getString(c.getColumnIndex("key")));
      }
      c.close();
    }

    return result;
  }

  /**
   * Restore all faved items in the list using their keys. Fires a
   * long chained SQL query to quickly update favs.
   * 
   * @param aKeys List of keys
   */
  protected void restoreFaves(List<String> aKeys) {
    // Keys are joined into one UPDATE. The first uses WHERE, the rest OR, so two keys give "WHERE
    // key='a' OR key='b'".
    if (aKeys != null && aKeys.size() != 0) {
      Iterator<String> i = aKeys.iterator();
      StringBuilder sb = new StringBuilder(256);
      sb.append("UPDATE ").append("lookuptable").append(" SET isfave=1").append(" WHERE ")
          .append("key='").append(escape(i.next())).append("'");

      while (i.hasNext()) {
        sb.append(" OR ").append("key='").append(escape(i.next())).append("'");
      }

      String q = sb.toString();

      com.fenlara.lib.util.Log.d(TAG, "Q: " + q);
      SQLiteDatabase adb = this.getWritableDatabase();
      adb.execSQL(q);
    }
  }

  /**
   * Returns a Cursor object with selected elements based on a query string.
   * Simple query doesn't use any preparedStatements.
   * 
   * @param aQuery passed as argument.
   * @return Cursor with all matching data.
   */
  protected Cursor select(String aQuery) {
    return select(aQuery, null);
  }

  /**
   * Returns a Cursor object moved to its first row with selected elements
   * based on a query string, or null if the query failed.
   * 
   * @param aQuery passed as argument.
   * @return Cursor with all matching data.
   */
  protected Cursor select(String aQuery, String[] aParams) {
    M2ALog.v(TAG, "Q: " + aQuery);
    Cursor out = null;

    try {
      out = this.getReadableDatabase().rawQuery(aQuery, aParams);

      if (out != null) {
        // Callers read the current row without moving, so the cursor is positioned first.
        out.moveToFirst();
      }
    } catch (SQLiteException ex) {
      M2ALog.e(TAG, "Error executing query: " + ex.getMessage());
    }

    return out;
  }

  /**
   * Drop and create the tables that will be used to store the site data.
   * 
   * @param sqLiteDatabase object to do the dirty table work on.
   */
  private void dropAndCreate(SQLiteDatabase sqLiteDatabase) {
    M2ALog.d(TAG, "Drop and create");

    // drop lookuptable table
    sqLiteDatabase.execSQL("DROP TABLE if EXISTS lookuptable");

    // create lookuptable
    sqLiteDatabase
        .execSQL("CREATE VIRTUAL TABLE lookuptable USING fts3(_id INTEGER PRIMARY KEY AUTOINCREMENT, "

            + "key TEXT, "
            + "parentkey TEXT, depth INTEGER, title TEXT, externalId INTEGER, "
            + "type INTEGER, "
            + "style TEXT, " + "summary TEXT, position INTEGER, " + "iconSquare TEXT, "
            + "iconMap TEXT, " + "iconFull TEXT, " + "latitude INTEGER, " + "longitude INTEGER, "
            + "altitude INTEGER, " + "nimages INTEGER, " + "naudios INTEGER, " + "nvideos INTEGER, "
            + "startdate TEXT, " + "enddate TEXT, " + "expiration TEXT, " + "rating INTEGER, "
            + "augmentedReality INTEGER, " + "availabilityStatus INTEGER, "
            + "isfave INTEGER" + "); ");

    // drop item table
    sqLiteDatabase.execSQL("DROP TABLE if EXISTS item");

    // create item
    sqLiteDatabase
        .execSQL("CREATE TABLE item(key TEXT PRIMARY KEY, " + "description TEXT, " + "banner TEXT, "
            + "email TEXT, " + "telephone TEXT, " + "price TEXT, " + "hours TEXT, " + "url TEXT, "
            + "street TEXT, " + "city TEXT, " + "country TEXT, " + "zipcode TEXT, "
            + "more TEXT, "
            + "bookingLink TEXT" + "); ");

    // drop category
    sqLiteDatabase.execSQL("DROP TABLE if EXISTS category");

    // create category table
    sqLiteDatabase.execSQL("CREATE TABLE category(key TEXT PRIMARY KEY, url TEXT, banner TEXT, "
        + "description TEXT, availability TEXT, itinerary TEXT" + ");");

    // drop itineraries
    sqLiteDatabase.execSQL("DROP TABLE if EXISTS itinerary");

    // create itineraries table
    sqLiteDatabase
        .execSQL("CREATE TABLE itinerary(_id INTEGER PRIMARY KEY AUTOINCREMENT, parentkey TEXT, "
            + "color INTEGER, alpha INTEGER,thickness INTEGER);");

    // drop itineraries points
    sqLiteDatabase.execSQL("DROP TABLE if EXISTS itinerary_points");

    // create itinerary points table
    sqLiteDatabase
        .execSQL("CREATE TABLE itinerary_points(key INTEGER, latitude INTEGER, altitude INTEGER,"
            + " longitude INTEGER);");

    // drop media
    sqLiteDatabase.execSQL("DROP TABLE if EXISTS media");

    // create media table
    sqLiteDatabase
        .execSQL("CREATE TABLE media(key TEXT, caption TEXT, shortname TEXT, extension TEXT, "
            + "type TEXT, contentType TEXT, source TEXT, thumb TEXT, duration INTEGER, url TEXT);");

    // create messages table in case is not there
    sqLiteDatabase
        .execSQL("CREATE TABLE if NOT EXISTS messages(type TEXT, title TEXT, "
            + "published DATETIME, read BOOLEAN);");
  }

  /**
   * Case-insensitive match. Returns the index, or -1 when absent.
   */
  private static int strInArray(String[] haystack, String needle) {
    for (int i = 0; i < haystack.length; i++) {
      if (haystack[i].equalsIgnoreCase(needle)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Doubles single quotes so the value can be placed inside an SQL string literal.
   */
  private static String escape(String value) {
    // Doubling quotes keeps a value such as O'Brien inside its SQL string literal.
    return value == null ? null : value.replace("'", "''");
  }
}
