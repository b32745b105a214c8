/*
 * An immutable pair of an HTTP status code and a response body, set once in the constructor and
 * only read afterwards.
 */
package net.jalvovia;

public class HttpResponse {
   private final int statusCode;
   private final String body;

   public HttpResponse(int statusCode, String body) {
      this.statusCode = statusCode;
      this.body = body;
   }

   public int getStatusCode() {
      return this.statusCode;
   }

   public String getBody() {
      return this.body;
   }
}
