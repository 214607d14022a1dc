/*
 * Reads an HTTP response body as raw bytes into the owning HttpFetchTask's data and dataLength. It
 * returns "0" on success and "-1" on a non-200 status or a read failure, and it clears the owner's
 * pending flag itself.
 */
package jp.co.cymevan.nekoatsume;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

// Binary response handler for HttpFetchTask (icon image download)
class BinaryResponseHandler implements ResponseHandler {
    final HttpFetchTask owner;

    BinaryResponseHandler(HttpFetchTask task) {
        this.owner = task;
    }

    public String readBytes(HttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        // On a non-200 status data is left unset, which AdvLoader treats as a failed image.
        if (statusCode != 200) {
            this.owner.pending = false;
            return "-1";
        }

        InputStream inputStream = response.getEntity().getContent();
        String resultStr = "0";
        try {
            long declaredLength = response.getEntity().getContentLength();
            // The body goes into one array of exactly the declared size, so the length header must
            // be present and must fit an int; a missing length (-1) counts as a failure.
            if (declaredLength < 0 || declaredLength > Integer.MAX_VALUE) {
                throw new IOException("Invalid content length: " + declaredLength);
            }
            int contentLength = (int) declaredLength;
            this.owner.data = new byte[contentLength];
            this.owner.dataLength = 0;
            // read may return fewer bytes than asked for, so the loop runs until the declared
            // length is filled; 1000 bytes may arrive as 600 and then 400.
            while (true) {
                int remaining = contentLength - this.owner.dataLength;
                if (remaining == 0) break;
                int n = inputStream.read(this.owner.data, this.owner.dataLength, remaining);
                if (n < 0) {
                    throw new IOException("Unexpected end of stream");
                }
                this.owner.dataLength += n;
            }
        } catch (Exception e) {
            // After a failure data may still be null or only partly filled, and dataLength counts
            // only the bytes actually read.
            resultStr = "-1";
        } finally {
            if (inputStream != null) inputStream.close();
        }

        this.owner.pending = false;
        return resultStr;
    }

    public Object handleResponse(HttpResponse response) throws IOException {
        return readBytes(response);
    }
}
