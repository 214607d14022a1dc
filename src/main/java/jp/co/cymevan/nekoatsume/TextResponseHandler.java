/*
 * Response handler for HttpFetchTask text requests: it returns the body decoded as UTF-8 on status
 * 200 and null otherwise. It leaves the owner untouched, so pending is cleared later by onResult
 * rather than here.
 */
package jp.co.cymevan.nekoatsume;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

// Text response handler for HttpFetchTask
class TextResponseHandler implements ResponseHandler {
    final HttpFetchTask owner;

    TextResponseHandler(HttpFetchTask task) {
        this.owner = task;
    }

    public String parseResponse(HttpResponse response) throws IOException {
        String content = null;
        int statusCode = response.getStatusLine().getStatusCode();
        switch (statusCode) {
            case 200:
                content = EntityUtils.toString(response.getEntity(), "UTF-8");
                return content;
        }
        // When null reaches result, ExManager.poll returns 0 and AdvLoader moves to its no-data
        // state.
        return content;
    }

    public Object handleResponse(HttpResponse response) throws IOException {
        return parseResponse(response);
    }
}
