/*
 * Background HTTP task shared by the ad loader and ExManager, where params[0] is the URL and
 * params[1] chooses the request. ex_connect, advapp_connect and advcampaign_connect send an
 * empty-form POST and return the UTF-8 body through TextResponseHandler. icon_connect sends a GET
 * with timeouts and stores the body bytes in data and dataLength through BinaryResponseHandler,
 * returning "0" or "-1". The returned string goes to result when onPostExecute clears pending; the
 * starters set pending to true before execute.
 */
package jp.co.cymevan.nekoatsume;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFetchTask extends AsyncTask {
    private GameScreen game;
    /**
     * Holds "" after a URI or network failure, and null after a non-200 text reply.
     */
    public String result;
    public int dataLength;
    public byte[] data;
    /**
     * Not set by the constructor; each starter sets it to true before calling execute.
     */
    public boolean pending;

    public HttpFetchTask(GameScreen g) {
        this.game = g;
    }

    protected String request(String... params) {
        // params[0] = URL, params[1] = operation type
        String response = "";
        URI uri;
        try {
            // Unlike CodeConnectTask, no repair is tried: an invalid URL returns "".
            uri = new URI(params[0]);
        } catch (URISyntaxException e) {
            return response;
        }

        if (params[1].equals("ex_connect")
                || params[1].equals("advapp_connect")
                || params[1].equals("advcampaign_connect")) {

            HttpPost post = new HttpPost(uri);
            ArrayList postParams = new ArrayList();
            try {
                post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return response;
            }

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                response = (String) httpClient.execute(post, new TextResponseHandler(this));
                return response;
            } catch (IOException e) {
                return "";
            } catch (Exception e) {
                return "";
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } else if (params[1].equals("icon_connect")) {

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Allows 3000 ms to connect, and 15000 ms without data during a read.
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);

            HttpGet get = new HttpGet(uri);
            try {
                response = (String) httpClient.execute(get, new BinaryResponseHandler(this));
                return response;
            } catch (IOException e) {
                return "";
            } catch (Exception e) {
                return "";
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return "";
    }

    protected void onResult(String result) {
        this.result = result;
        this.pending = false;
    }

    @Override
    protected Object doInBackground(Object... args) {
        // The cast works because the callers pass a String[] itself to execute; separate String
        // arguments would arrive in an Object[] and fail the cast.
        return request((String[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((String) result);
    }
}
