/*
 * Builds and runs a single HTTPS GET request. The constructor stores a base URL and query
 * parameters, and addHeader collects request headers. execute() joins the encoded parameters onto
 * the URL, sends the request with 10-second connect and read timeouts, reads the body as UTF-8 and
 * returns it with the status code. On success or failure, the stream and connection are closed
 * before execute() returns or rethrows.
 */
package net.jalvovia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import v5.Logger;

public class HttpRequest {
   private final Map headers;
   private final Map params;
   private final String url;

   public HttpRequest(String url, Map params) {
      this.url = url;
      this.params = params;
      this.headers = new HashMap();
   }

   /**
    * Keys are appended as given and values are URL-encoded as UTF-8, so {"q": "a b"} becomes
    * "q=a+b". A null value gives "q=", and no parameters give "".
    */
   private String encodeParams(Map params) throws UnsupportedEncodingException {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = params.entrySet().iterator();
      if (!iterator.hasNext()) {
         return "";
      }

      // The first pair is written before the loop, so '&' goes only between pairs.
      Map.Entry entry = (Map.Entry)iterator.next();
      builder.append((String)entry.getKey());
      builder.append("=");
      if (entry.getValue() != null) {
         builder.append(URLEncoder.encode((String)entry.getValue(), "UTF-8"));
      } else {
         builder.append("");
      }

      while(iterator.hasNext()) {
         entry = (Map.Entry)iterator.next();
         builder.append("&");
         builder.append((String)entry.getKey());
         builder.append("=");
         if (entry.getValue() != null) {
            builder.append(URLEncoder.encode((String)entry.getValue(), "UTF-8"));
         } else {
            builder.append("");
         }
      }

      return builder.toString();
   }

   // Appends the encoded parameters to the URL, reusing an existing query string if there is one.
   private String buildUrl(String url, Map params) throws UnsupportedEncodingException {
      String query = this.encodeParams(params);
      if (query.isEmpty()) {
         return url;
      }

      if (url.contains("?")) {
         return url + (!url.endsWith("&") ? "&" + query : query);
      }

      return url + "?" + query;
   }

   private String readStream(InputStream stream) throws IOException {
      // Decodes as UTF-8 in 8192-char chunks until read() returns -1; the reader is left open
      // because execute() closes the underlying stream.
      Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
      char[] buffer = new char[8192];
      StringBuilder builder = new StringBuilder();

      while(true) {
         int read = reader.read(buffer);
         if (read == -1) {
            return builder.toString();
         }

         builder.append(buffer, 0, read);
      }
   }

   public HttpResponse execute() throws IOException {
      String body = null;
      InputStream stream = null;
      HttpsURLConnection connection = null;
      int responseCode;

      try {
         String requestUrl = this.buildUrl(this.url, this.params);
         Logger.getInstance().info("GET Request URL: " + requestUrl);
         // The cast makes a non-HTTPS URL fail here with ClassCastException, which the catch below
         // cleans up after and rethrows.
         connection = (HttpsURLConnection)(new URL(requestUrl)).openConnection();
         connection.setReadTimeout(10000);
         connection.setConnectTimeout(10000);
         connection.setRequestMethod("GET");
         // Headers added through addHeader() are copied onto the connection, which must happen
         // before connect().
         Iterator iterator = this.headers.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry header = (Map.Entry)iterator.next();
            connection.addRequestProperty((String)header.getKey(), (String)header.getValue());
         }

         connection.connect();
         responseCode = connection.getResponseCode();
         // For error status codes, HttpURLConnection throws from getInputStream(), so those
         // responses reach the caller as an IOException rather than as an HttpResponse.
         stream = connection.getInputStream();
         if (stream != null) {
            body = this.readStream(stream);
         }
      } catch (Throwable exception) {
         // Both resources are released on any failure before the same throwable is rethrown.
         if (stream != null) {
            stream.close();
         }

         if (connection != null) {
            connection.disconnect();
         }

         throw exception;
      }

      if (stream != null) {
         stream.close();
      }

      connection.disconnect();
      return new HttpResponse(responseCode, body);
   }

   /**
    * Returns this so calls can be chained; a repeated name replaces the earlier value.
    */
   public HttpRequest addHeader(String name, String value) {
      this.headers.put(name, value);
      return this;
   }
}
