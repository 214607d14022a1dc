/*
 * Runs one HTTP POST off the UI thread and publishes the reply as a string in result, clearing
 * pending when it finishes. The first parameter is the URL and the second chooses the handler,
 * aikotoba_connect or campaign_connect; any other value sends nothing and yields "". Network and
 * encoding failures yield "", while a non-200 status yields null, so a caller waits for pending to
 * turn false and then checks for both.
 */
package jp.co.cymevan.nekoatsume;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CodeConnectTask extends AsyncTask {
    public String result;
    /**
     * Starts true, unlike HttpFetchTask where the starter sets it, and is cleared only in
     * onResult.
     */
    public boolean pending = true;

    protected String request(String... params) {
        String response = "";

        // Build the URI, retrying after each syntax error
        URI uri = null;
        int retryCount = 0;
        // Up to 256 repairs: the character at each URISyntaxException index is replaced with an
        // underscore and the parse retried, so "a b" becomes "a_b"; the repaired URL is written
        // back into params[0].
        while (retryCount < 256) {
            try {
                uri = new URI(params[0]);
                break;
            } catch (URISyntaxException e) {
                int errorOffset = e.getIndex();
                // A syntax error with no position, or at the end, cannot be repaired, so the request
                // fails with "".
                if (errorOffset < 0 || errorOffset >= params[0].length()) return response; // return default ""
                // Replace the character at the error position with an underscore
                String prefix = params[0].substring(0, errorOffset);
                String suffix = params[0].substring(errorOffset + 1);
                params[0] = prefix + "_" + suffix;
                retryCount++;
                continue;
            }
        }

        // Check the request type
        if (params[1].equals("aikotoba_connect")) {

            // The form entity comes from an empty list, so the POST body is empty and the URL
            // carries everything.
            HttpPost post = new HttpPost(uri);
            ArrayList entityParams = new ArrayList();
            try {
                post.setEntity(new UrlEncodedFormEntity(entityParams, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return response;
            }

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                response = (String) httpClient.execute(post, new CodeResponseHandler(this));
                return response;
            } catch (IOException e) {
                return "";
            } catch (Exception e) {
                return "";
            } finally {
                // A new client is made for each request, so it is shut down on success and failure
                // alike.
                httpClient.getConnectionManager().shutdown();
            }

        } else if (params[1].equals("campaign_connect")) {

            HttpPost post = new HttpPost(uri);
            ArrayList entityParams = new ArrayList();
            try {
                post.setEntity(new UrlEncodedFormEntity(entityParams, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return response;
            }

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                response = (String) httpClient.execute(post, new CampaignResponseHandler(this));
                return response;
            } catch (IOException e) {
                return "";
            } catch (Exception e) {
                return "";
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return ""; // fallback
    }

    /**
     * result is stored before pending is cleared, so a caller that sees pending false finds the
     * reply in place.
     */
    protected void onResult(String result) {
        this.result = result;
        this.pending = false;
    }

    @Override
    protected Object doInBackground(Object... args) {
        // args must be a String[] holding the URL first and the request type second.
        return request((String[]) args);
    }

    @Override
    protected void onPostExecute(Object result) { // 合言葉のレスポンスを取得する
        onResult((String) result);
    }
}
