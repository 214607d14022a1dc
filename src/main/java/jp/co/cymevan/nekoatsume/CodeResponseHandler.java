/*
 * Response handler that CodeConnectTask uses for aikotoba_connect: it returns the entity body
 * decoded as UTF-8 for status 200, and null for every other status.
 */
package jp.co.cymevan.nekoatsume;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

// Response handler for aikotoba (password) connection
class CodeResponseHandler implements ResponseHandler {
    final CodeConnectTask owner;

    CodeResponseHandler(CodeConnectTask task) {
        this.owner = task;
    }

    public String readResponse(HttpResponse response)
            throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        String content = null;
        switch (statusCode) {
            case 200:
                return EntityUtils.toString(response.getEntity(), "UTF-8");

        }
        // The null is passed on as CodeConnectTask.result, which differs from the "" that network
        // failures give.
        return content;
    }

    public Object handleResponse(HttpResponse response) throws IOException {
        return readResponse(response);
    }
}
