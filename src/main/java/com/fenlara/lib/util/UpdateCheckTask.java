package com.fenlara.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.fenlara.lib.data.ConfigManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The Class UpdateCheckTask checks for updates on the backend.
 */
public abstract class UpdateCheckTask<C extends Context> extends AsyncTask<Void, Void, JSONObject> {
  private final String TAG = "UpdatesCheck";

  /** The json payload. */
  private JSONObject json;

  /** The context. */
  private C context;

  /**
   * Instantiates a new update check task.
   * 
   * @param options
   *          are the options for the updater
   * @param context
   *          is the execution context (activity or service)
   */
  public UpdateCheckTask(JSONObject options, C context) {
    json = options;
    this.context = context;
  }

  /**
   * onPostExecute uses whichever context is set when it runs, so a replacement activity can be
   * attached here.
   */
  public void setContext(C context) {
    this.context = context;
  }

  protected C getContext() {
    return context;
  }

  protected JSONObject getJson() {
    return json;
  }

  /**
   * Downloads the update summary from the backend.
   */
  @Override
  protected JSONObject doInBackground(Void... params) {
    // Starts as an empty object, so any failure returns an empty object rather than null. Failures
    // include a missing summaryUrl, a timeout, a non-success status or bad JSON. onPostExecute
    // then reports no update.
    JSONObject updates = new JSONObject();
    Response response = null;
    try {
      String url = json.getString("summaryUrl");
      OkHttpClient client = new OkHttpClient();

      // Connecting and each read are bounded to 10 s.
      client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
      client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
      Request request = new Request.Builder().url(url).build();
      response = client.newCall(request).execute();

      if (response.isSuccessful()) {
        InputStream is = response.body().byteStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader buffer = new BufferedReader(isr, 2048); // 2k buffer
        StringBuilder res = new StringBuilder();

        String s = null;
        // readLine drops line breaks, which JSON parsing does not need.
        while ((s = buffer.readLine()) != null) {
          res.append(s);
        }
        updates = new JSONObject(res.toString());
        is.close();
        isr.close();
        buffer.close();
        return updates;
      }
    } catch (Exception e) {
      android.util.Log.e(TAG, "Error getting summary.json: "
          + "  "
          + android.util.Log.getStackTraceString(e));
    } finally {
      // The body holds the connection, whatever the status or the reading gave
      try {
        if (response != null)
          response.body().close();
      } catch (IOException e) {
      }
    }
    return updates;
  }

  /** The handler to execute when no newer build is available. */
  abstract protected void onNoUpdate();

  /** The handler to execute when a newer build is available. */
  abstract protected void onUpdate();

  /** Compares the installed version with the latest build and notifies the result. */
  @Override
  protected void onPostExecute(JSONObject updates) {
    // If the installed version cannot be read, MAX_VALUE ensures no latestBuild is greater, so no
    // update is reported.
    int curVersion = Integer.MAX_VALUE;
    try {
      curVersion = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e1) {
    }

    // Compare version numbers
    int newVersion = curVersion;
    try {
      newVersion = updates.getJSONObject("android").getInt("latestBuild");
    } catch (Exception e) {
      android.util.Log.w(TAG, "Cannot parse the update code: " + e.getLocalizedMessage());
    }

    boolean updateExists = (newVersion > curVersion);
    // Set before the callbacks run, so they can read the flag.
    ConfigManager.getInstance().updatesAvailable = updateExists;
    if (updateExists) {
      onUpdate();
    } else {
      onNoUpdate();
    }
  }
}
