/*
 * Builds and parses URL query strings in Bundles, and runs blocking HTTP GET requests and
 * resumable file downloads over HttpURLConnection. resolveUrl prefixes addresses that have no
 * scheme, and requestWithRetry calls it on every attempt before adding a query such as one from
 * buildQuery. Both network methods loop over attempts and close the connection and streams in
 * finally before the next try. They sleep between attempts, which blocks the calling thread, so
 * they belong off the main thread. downloadFile writes into a ".tmp" sibling of the target and
 * renames it only when the stream ends, so a later call can resume from the partial file.
 */
package com.ixvator.sdk.util;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class HttpUtils {

    private static final String tag = HttpUtils.class.getSimpleName();

    /**
     * An address without a scheme goes to the ad server that the system property
     * "ixvator.server" names (for example http://127.0.0.1:8080/); without it, it stays as it is.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("ixvator.server");
        if (server == null || server.length() == 0 || (url != null && url.contains("://"))) {
            return url;
        }
        return server + (url == null ? "" : url);
    }

    public static Bundle parseQuery(String url) {
        Bundle bundle = new Bundle();
        if (url != null) {
            // Only text after the first '?' is read; a string with no '?' is parsed whole as a
            // query, and null gives an empty Bundle.
            int index = url.indexOf("?");
            if (index >= 0) {
                url = url.substring(index + 1);
            }

            for (String param : url.split("&")) {
                // Limit 2 keeps later '=' signs in the value, so "a=b=c" stores a as "b=c"; a part
                // without '=' is dropped, and a repeated name keeps its last value.
                String[] array = param.split("=", 2);
                if (array.length >= 2) {
                    // The one-argument decode also turns '+' into a space.
                    String name = URLDecoder.decode(array[0]);
                    String value = URLDecoder.decode(array[1]);
                    bundle.putString(name, value);
                }
            }
        }
        return bundle;
    }

    public static String buildQuery(Bundle params) {
        // A null Bundle and an empty one both give an empty string.
        if (params == null) return "";

        StringBuilder query = new StringBuilder();
        boolean first = true;

        for (String key : params.keySet()) {
            if (first) {
                first = false;
            } else {
                query.append("&");
            }
            // Appending "" turns a value that getString returns as null (missing or not a String)
            // into the text "null"; pairs follow keySet order, e.g. {a: "x y"} gives a=x+y.
            query.append(
                    URLEncoder.encode(key + "")
                            + "="
                            + URLEncoder.encode(params.getString(key) + ""));
        }
        return query.toString();
    }

    public static String httpGet(String address, String params) {
        // Waits 5000 ms to connect and 3000 ms per read, and returns the whole body or null.
        return requestWithRetry(address, params, 5000, 3000, true);
    }

    /**
     * Sends a GET and returns the body, a short status preview, or null. Only a thrown exception
     * leads to another attempt; a status of 400 or above ends the loop at once with null. Up to 40
     * attempts are made with a 3 ms pause between them, and an interrupt during the pause stops
     * the retries.
     */
    public static String requestWithRetry(
            String address,
            String params,
            int connectTimeout,
            int readTimeout,
            boolean waitForData) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        Logger.debug("httpGet");
        String result = null;
        int retryTimes = 0;
        int maxRetryCount = 40;
        do {
            try {
                // Resolved again on each attempt, so a change to the server property between
                // attempts takes effect.
                String requestUrl = resolveUrl(address);
                if (params != null) requestUrl = requestUrl + "?" + params;
                // Only spaces are escaped here; params must already be encoded, as buildQuery
                // produces it.
                requestUrl = requestUrl.replaceAll(" ", "%20");
                URL url = new URL(requestUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                String userAgent = "Acme Ads SDK 3.7.8";
                connection.setRequestProperty("User-agent", userAgent);

                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);

                if (waitForData) {
                    // getResponseCode connects and sends the request, so the timeouts above must
                    // be set before this call.
                    if (connection.getResponseCode() < 400) {
                        reader =
                                new BufferedReader(
                                        new InputStreamReader(
                                                connection.getInputStream()));
                        StringBuilder sb = new StringBuilder(8192);
                        String line;
                        // Lines are joined without their line breaks, and the size check runs
                        // after each append, so the body may pass 131072 characters by one line
                        // before reading stops.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                            if (sb.length() > 131072) break;
                        }
                        result = sb.toString();
                    }
                } else {
                    if (connection.getResponseCode() < 400) {
                        reader =
                                new BufferedReader(
                                        new InputStreamReader(
                                                connection.getInputStream()));
                        // At most 10 characters are read, and the whole 10-char array becomes text
                        // after the status code, e.g. "200, " followed by the buffer.
                        char[] tmp = new char[10];
                        reader.read(tmp);

                        StringBuilder sb =
                                new StringBuilder(
                                        connection.getResponseCode() + ", ");
                        sb.append(new String(tmp));

                        result = sb.toString();
                    }
                }
                // Reached after any response that threw no exception; finally still runs before
                // the loop ends.
                break;
            } catch (Exception e) {
                Logger.warnWithTag(
                        tag, "Exception, " + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                    // Nulling both references keeps a later attempt that fails before reassigning
                    // them from closing them twice.
                    connection = null;
                }
                try {
                    if (reader != null) {
                        reader.close();
                        reader = null;
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            retryTimes++;
            if (retryTimes >= maxRetryCount) {
                break;
            } else {
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } while (true);
        return result;
    }

    /**
     * Downloads url into fileName and returns true when the file already exists or is fully
     * written. The listener may be null; if set, it hears the resolved URL, each change of whole
     * percent, completion, cancel and final failure. A return inside the try ends the call on
     * success and on cancel, so the loop repeats only after an exception, for up to 40 attempts.
     */
    public static boolean downloadFile(
            String url, String fileName, DownloadListener listener) {
        int retryTimes = 0;
        int maxRetryCount = 40;
        boolean canceled = false;
        boolean result = false;
        do {
            RandomAccessFile savedFile = null;
            InputStream input = null;
            HttpURLConnection httpConnection = null;
            try {
                Logger.debug("downurl=" + url);
                File sourceFile = new File(fileName);
                // An existing target counts as done without any network access.
                if (sourceFile.exists()) {
                    Logger.debug("already exists");
                    if (listener != null) {
                        listener.onComplete(fileName);
                    }
                    return true;
                }
                String tmpFileName = fileName + ".tmp";
                File tmpFile = new File(tmpFileName);

                URL urlObj = new URL(url);
                HttpURLConnection conn =
                        (HttpURLConnection) urlObj.openConnection();
                // This first connection only supplies the expected length, which decides whether
                // the .tmp file is finished, restarted or resumed.
                int size = conn.getContentLength();
                conn.disconnect();

                savedFile = new RandomAccessFile(tmpFile, "rw");
                long startPos = savedFile.length();

                // A partial file already at full length is renamed and reported without
                // downloading again.
                if (startPos == size) {
                    tmpFile.renameTo(new File(fileName));
                    if (listener != null) {
                        listener.onComplete(fileName);
                    }
                    if (savedFile != null) {
                        savedFile.close();
                    }
                    return true;
                } else if (startPos > size) {
                    tmpFile = new File(tmpFileName);
                    if (tmpFile.exists()) {
                        // emptied in place, as it is still open
                        savedFile.setLength(0);
                    }
                    startPos = 0;
                }

                Logger.debug("start pos = " + startPos + ", size = " + size);

                savedFile.seek(startPos);

                httpConnection =
                        (HttpURLConnection) urlObj.openConnection();
                httpConnection.setConnectTimeout(5000);
                httpConnection.setRequestProperty(
                        "Referer",
                        urlObj.toString());
                // Asks for bytes from startPos on, so a 3000-byte partial file of a 10000-byte
                // resource resumes at byte 3000, matching the seek above.
                httpConnection.setRequestProperty(
                        "RANGE",
                        "bytes=" + startPos + "-" + size);
                // This static setting applies to every HttpURLConnection in the process, not only
                // this one.
                HttpURLConnection.setFollowRedirects(true);

                httpConnection.getResponseCode();

                // After getResponseCode, getURL gives the address reached once redirects were
                // followed.
                String newUrl = httpConnection.getURL().toString();
                if (listener != null) listener.onUrlResolved(newUrl);

                input = httpConnection.getInputStream();

                byte buffer[] = new byte[8192];

                int read;
                int lastPercent = -1;
                int percent = 0;
                long downloadSize = startPos;

                while (true) {
                    read = input.read(buffer);
                    // read is added even when it is -1 at end of stream, before the end check
                    // below.
                    downloadSize += read;

                    // Percent counts from the start of the whole file, e.g. 3000 resumed plus 2000
                    // new bytes of 10000 gives 50, and onProgress fires only when that whole
                    // number changes.
                    percent =
                            (int)
                                    ((float) downloadSize
                                            / size
                                            * 100);
                    if (lastPercent != percent
                            && listener != null) {
                        lastPercent = percent;
                        listener.onProgress(percent, size);
                    }

                    if (read <= 0) {
                        Logger.debug(
                                "download complete,"
                                        + fileName);
                        // The rename happens before the RandomAccessFile is closed below.
                        tmpFile.renameTo(new File(fileName));
                        result = true;
                        if (listener != null) listener.onComplete(fileName);
                        break;
                    }
                    savedFile.write(buffer, 0, read);

                    if (listener != null) {
                        // Cancellation is checked after each written buffer of up to 8192 bytes,
                        // and the .tmp file is kept for a later resume.
                        canceled = listener.isCancelled();
                    }
                    if (canceled) break;
                }
                if (savedFile != null) {
                    savedFile.close();
                }
                if (input != null) {
                    input.close();
                }
                if (canceled && listener != null) {
                    listener.onCancel();
                }
                return result;
            } catch (MalformedURLException e) {
                Logger.warn(
                        "MalformedURLException, " + e.getMessage());
                retryTimes++;
                if (retryTimes < maxRetryCount) {
                    try {
                        // retryDelay sets the wait; a malformed URL is retried as often as a
                        // network failure.
                        Thread.sleep(retryDelay(retryTimes));
                    } catch (InterruptedException e1) {
                        break;
                    }
                }
            } catch (IOException e) {
                Logger.warn("IOException, " + e.getMessage());
                retryTimes++;
                if (retryTimes < maxRetryCount) {
                    try {
                        Thread.sleep(retryDelay(retryTimes));
                    } catch (InterruptedException e1) {
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.warn("Exception, " + e.getMessage());
                retryTimes++;
                if (retryTimes < maxRetryCount) {
                    try {
                        Thread.sleep(retryDelay(retryTimes));
                    } catch (InterruptedException e1) {
                        break;
                    }
                }
            } finally {
                // These closes matter when an exception skipped the explicit closes in the try.
                IoUtils.close(savedFile);
                IoUtils.close(input);
                if (httpConnection != null) httpConnection.disconnect();
            }
            // onError(0) is sent once, after the last failed attempt.
            if (retryTimes >= maxRetryCount) {
                if (listener != null) {
                    listener.onError(0);
                }
            }
        } while (retryTimes < maxRetryCount);
        return result;
    }

    /**
     * The first four retries wait 3000 ms; from the fifth on, the wait grows linearly, e.g. 15000
     * ms for retry 5 and 117000 ms for retry 39.
     */
    private static int retryDelay(int retryTimes) {
        return retryTimes < 5 ? 3000 : 3000 * retryTimes;
    }
}
