package com.fenlara.lib.tasks;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks: object parameters in, one object result out.
 */
public abstract class ProgressAsyncTask extends AsyncTask<Object, Integer, Object> {

	@Override
	protected void onPostExecute(Object result) {
	}
}
