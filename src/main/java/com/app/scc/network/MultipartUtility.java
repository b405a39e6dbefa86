/*
 * Builds and sends a multipart/form-data POST over HttpURLConnection. The constructor opens the
 * connection and its output stream at once, so each addFormField, addFormField1 and addFilePart
 * call writes straight into the request body, and finish must come last to close the body and read
 * the reply. Text goes through the shared PrintWriter while file bytes go to the underlying stream
 * directly, which is why each step flushes the writer before and after raw bytes.
 */
package com.app.scc.network;

import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** A multipart/form-data POST: form fields, files, then finish() returns the reply body. */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is built from the clock: a millisecond value of 1000 gives ===1000===, and
        // each part then opens with --===1000===.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setReadTimeout(NetworkConnectionClient.READ_TIME_OUT);
        httpConn.setConnectTimeout(NetworkConnectionClient.CONN_TIME_OUT);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The Token header is added only when a stored token is non-empty, so without a saved
        // token the request carries no Token header.
        String token = PreferenceData.getToken();
        if (Utility.isNotEmpty(token)) {
            httpConn.setRequestProperty("Token", token);
        }
        // Opening the output stream connects, so every header must already be set above;
        // setRequestProperty after this point throws IllegalStateException.
        outputStream = httpConn.getOutputStream();
        // Auto-flush on a PrintWriter acts only on println, printf and format, and this class only
        // uses append, so the explicit flush calls are what push the text out.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /** A text part that declares its content type and charset. */
    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED).append(value).append(LINE_FEED);
        writer.flush();
    }

    /** A plain form part: the value follows the disposition line alone. */
    public void addFormField1(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append(LINE_FEED).append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String type = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        // guessContentTypeFromName returns null for an unknown extension, and the part then falls
        // back to application/octet-stream.
        writer.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // This flush must come before the raw byte copy, otherwise buffered header text could
        // reach the stream after the file bytes.
        writer.flush();

        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks straight to the connection stream, bypassing the writer's
            // charset encoding so binary data reaches the body unchanged.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            // The file stream is closed even when a write fails, and the exception still
            // propagates to the caller.
            inputStream.close();
        }
        // This line break ends the file data before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /** Ends the body and returns the reply; a status other than 200 throws IOException. */
    public String finish() throws IOException {
        // The closing delimiter adds -- after the boundary, for example --===1000===--. Closing
        // the writer also closes the connection's output stream, so no part can be added after
        // this.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
        try {
            // Reading the status waits for the server's reply to the finished body.
            int status = httpConn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            // A gzip-encoded reply is inflated before being turned into text; any other encoding
            // is read as is.
            if ("gzip".equalsIgnoreCase(httpConn.getContentEncoding())) {
                return NetworkConnectionClient.decompress(httpConn.getInputStream());
            }
            return NetworkConnectionClient.convertStreamToString(httpConn.getInputStream());
        } finally {
            // disconnect runs on every path, including the non-200 throw and any read failure.
            httpConn.disconnect();
        }
    }
}
