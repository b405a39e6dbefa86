/*
 * Sends one HTTP request described by a ClsNetworkResponse and writes the outcome back into that
 * same object. execute installs a TLS socket factory and opens the URL. It then sets Content-Type
 * from the form flag plus any non-empty headers, writes a form or JSON body for POST, and reads
 * the reply, gunzipping it when the server reports gzip. executeHttpMime builds a multipart
 * request through MultipartUtility from the params and files. Both paths set the success flag and
 * either a result string or a display message.
 */
package com.app.scc.network;

import android.annotation.SuppressLint;

import com.app.scc.interfaces.KeyInterface;
import com.app.scc.utility.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class NetworkConnectionClient implements KeyInterface {

    /**
     * execute sets GET or POST for the first two; any other value, DELETE and MULTIPART included,
     * writes no body and keeps HttpURLConnection's default method, GET.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int DELETE = 2;
    public static final int MULTIPART = 3;
    private static final String TAG = NetworkConnectionClient.class.getSimpleName();
    /**
     * Both timeouts are in milliseconds: 600000 ms is ten minutes for connecting and again for
     * each read.
     */
    public static final int READ_TIME_OUT = 600000;
    public static final int CONN_TIME_OUT = 600000;
    /**
     * Carries the request inputs (URL, form flag, headers, params, files) and receives the outputs
     * (success, result string, display message).
     */
    private ClsNetworkResponse clsResponse;

    public NetworkConnectionClient(ClsNetworkResponse clsResponse) {
        this.clsResponse = clsResponse;
    }

    /**
     * Closes both the gzip stream and the stream it wraps. The text is read through one reader
     * with the platform default charset, so a character split between chunks stays whole.
     */
    static public String decompress(InputStream zipStream) throws IOException {
        // The constructor reads the gzip header at once, so a body labelled gzip that is not gzip
        // throws an IOException here.
        GZIPInputStream gis = new GZIPInputStream(zipStream);
        InputStreamReader reader = new InputStreamReader(gis);
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[1024];
        int read = 0;
        while ((read = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, read);
        }
        gis.close();
        zipStream.close();
        return sb.toString();
    }

    /**
     * Drops every line terminator, so a body of "a\nb" comes back as "ab"; the charset is the
     * platform default, and a failed close is only printed.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Null or empty values are written as "", so every key appears: {a=null, b=5} gives
     * {"a":"","b":5}. On a JSONException, such as a NaN double, null is returned.
     */
    public static String createJson(HashMap<String, Object> map) {
        try {
            JSONObject jsonObject = new JSONObject();
            Iterator<Map.Entry<String, Object>> i = map.entrySet().iterator();
            while (i.hasNext()) {
                String key = i.next().getKey();
                if (map.get(key) == null || map.get(key).toString().length() == 0) {
                    jsonObject.put(key, "");
                } else {
                    jsonObject.put(key, map.get(key));
                }
            }
            String jsonReq = jsonObject.toString();
            Utility.log(TAG, "json req:" + jsonReq);
            return jsonReq;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same rules as createJson but over a list; when a key repeats, the later entry overwrites the
     * earlier one.
     */
    public static String createJsonArrayList(ArrayList<ClsKeyValue> map) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (ClsKeyValue clsKeyValue : map) {
                if (clsKeyValue.getValue() == null
                        || clsKeyValue.getValue().toString().length() == 0) {
                    jsonObject.put(clsKeyValue.getKey(), "");
                } else {
                    jsonObject.put(clsKeyValue.getKey(), clsKeyValue.getValue());
                }
            }
            String jsonReq = jsonObject.toString();
            Utility.log(TAG, "json req:" + jsonReq);
            return jsonReq;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same object as createJsonArrayList but returns it unserialized and unlogged.
     */
    public static JSONObject createJsonArrayListParam(ArrayList<ClsKeyValue> map) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (ClsKeyValue clsKeyValue : map) {
                if (clsKeyValue.getValue() == null
                        || clsKeyValue.getValue().toString().length() == 0) {
                    jsonObject.put(clsKeyValue.getKey(), "");
                } else {
                    jsonObject.put(clsKeyValue.getKey(), clsKeyValue.getValue());
                }
            }
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks until the reply is read or a timeout fires; on failure it leaves any earlier result
     * string in place.
     */
    public void execute(int method)
            throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        HttpURLConnection urlConnection = null;
        try {

            // Replaces the process-wide default HTTPS socket factory, affecting every
            // HttpsURLConnection opened afterwards, not only this one.
            setSSLCertificate();
            Utility.log(TAG, "URL ?" + clsResponse.getUrl());
            urlConnection = (HttpURLConnection) new URL(clsResponse.getUrl()).openConnection();
            urlConnection.setReadTimeout(READ_TIME_OUT);
            urlConnection.setConnectTimeout(CONN_TIME_OUT);
            if (clsResponse.isFormType()) {
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
            } else {
                urlConnection.setRequestProperty("Content-Type", "application/json");
            }

            // Headers with a null or empty value are skipped; one named Content-Type replaces the
            // value set just above.
            if (clsResponse.getListHeaders() != null) {
                for (ClsKeyValue clsKeyValue : clsResponse.getListHeaders()) {
                    if (clsKeyValue.getValue() != null
                            && clsKeyValue.getValue().toString().length() != 0) {
                        urlConnection.setRequestProperty(clsKeyValue.getKey(),
                                clsKeyValue.getValue().toString());
                    }
                }
            }

            switch (method) {
                case GET:
                    urlConnection.setRequestMethod("GET");
                    break;

                case POST:
                    // setDoOutput must come before getOutputStream, which starts the request, so
                    // the method and headers are fixed by then.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                    if (clsResponse.isFormType()) {
                        writer.write(getParamQueryArrayList(clsResponse.getListParams()));
                    } else {
                        writer.write(createJsonArrayList(clsResponse.getListParams()));
                    }
                    writer.flush();
                    writer.close();
                    os.close();
                    break;
                default:
                    break;
            }

            // For POST the connection is already open from getOutputStream, so this only opens it
            // on the GET path.
            urlConnection.connect();
            String response_Body = null, encoding = null;
            // A failure here is not fatal: encoding stays null and the body is read as plain text.
            try {
                encoding = urlConnection.getContentEncoding();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                // An HTTP error status makes getInputStream throw, so such replies reach the
                // IOException branch with the connection message.
                response_Body = decompress(urlConnection.getInputStream());
            } else {
                response_Body = convertStreamToString(urlConnection.getInputStream());
            }

            Utility.log(TAG, "Response@" + response_Body);
            // Success is set only after the whole body has been read.
            clsResponse.setSuccess(true);
            clsResponse.setResult_String(response_Body);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage("Something went wrong, please try again later");
        } catch (IOException e) {
            e.printStackTrace();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage("Problem occured, please check your internet connection");
        } finally {
            // Runs on success and on failure alike once a connection object exists.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Joins UTF-8 URL-encoded pairs with &, with a null value sent as empty: [("a","x
     * y"),("b",null)] gives "a=x+y&b=", and an empty list gives "".
     */
    private String getParamQueryArrayList(ArrayList<ClsKeyValue> params)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (ClsKeyValue param : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(
                    param.getValue() == null ? "" : param.getValue().toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * This method sets no TLS factory, headers or timeouts itself; the params and files lists are
     * iterated without a null check, so both must be set.
     */
    public void executeHttpMime() {
        try {
            String charset = "UTF-8";
            MultipartUtility multipart = new MultipartUtility(clsResponse.getUrl(), charset);

            for (ClsKeyValue clsKeyValue : clsResponse.getListParams()) {
                if (clsKeyValue.getValue() == null
                        || clsKeyValue.getValue().toString().length() == 0) {
                    multipart.addFormField(clsKeyValue.getKey(), "");
                } else {
                    multipart.addFormField1(clsKeyValue.getKey(), clsKeyValue.getValue().toString());
                }
            }

            for (ClsKeyValue clsKeyValue : clsResponse.getListFiles()) {
                // Entries with null values are skipped; any other value must be a File, since the
                // cast is unchecked and only IOException is caught.
                if (clsKeyValue.getValue() == null) {
                    continue;
                }
                multipart.addFilePart(clsKeyValue.getKey(), (File) clsKeyValue.getValue());
                Utility.log(TAG, "File added ...");
            }

            String response = multipart.finish();
            // An empty reply counts as failure, and the result is cleared to null rather than kept
            // from an earlier call.
            if (Utility.filter(response).length() == 0) {
                clsResponse.setSuccess(false);
                clsResponse.setDispMessage("Problem occurred, please try again later");
                clsResponse.setResult_String(null);
            } else {
                clsResponse.setSuccess(true);
                clsResponse.setResult_String(response);
                Utility.log(TAG, "SERVER REPLIED : " + response);
            }
        } catch (IOException e) {
            // Same outcome as an empty reply, apart from the message.
            System.err.println(e);
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage("Something went wrong, please try again later");
            clsResponse.setResult_String(null);
        }
    }

    public ClsNetworkResponse getClsResponse() {
        return clsResponse;
    }

    public void setClsResponse(ClsNetworkResponse clsResponse) {
        // The next execute or executeHttpMime reads and writes this object instead.
        this.clsResponse = clsResponse;
    }

    /**
     * Installs a default TLS context that keeps the platform's certificate
     * and hostname validation.
     */
    @SuppressLint("TrulyRandom")
    private void setSSLCertificate() {
        // Any exception is only printed, leaving the previous default factory in use while the
        // request goes ahead.
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    sslcontext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
