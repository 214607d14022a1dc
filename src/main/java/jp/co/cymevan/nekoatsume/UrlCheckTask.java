package jp.co.cymevan.nekoatsume;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class UrlCheckTask extends AsyncTask {

	final WebPageController owner;

	UrlCheckTask(WebPageController webPageController) {
		owner = webPageController;
	}

	/**
	 * Runs off the UI thread. Any status of 400 or more marks the check failed, and so does a
	 * request that cannot be made (no server), which also lets a new check start.
	 */
	protected Void fetchStatus(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(owner.url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() >= 400)
				owner.markFailed();
			else
				owner.markLoaded();
		} catch (Exception e) {
			e.printStackTrace();
			owner.markFailed();
		}
		return null;
	}

	/**
	 * Runs on the UI thread after the request and removes the progress message either way.
	 */
	protected void finishCheck(Void result) {
		owner.clearMessage();
		super.onPostExecute(result);
	}

	protected Object doInBackground(Object... params) {
		return fetchStatus((Void[]) params);
	}

	protected void onPostExecute(Object result) {
		finishCheck((Void) result);
	}

	/**
	 * Sets the progress message on the UI thread before the request starts.
	 */
	protected void onPreExecute() {
		owner.setMessage("通信中です・・・");
		super.onPreExecute();
	}
}
