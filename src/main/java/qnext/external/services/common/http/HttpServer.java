package qnext.external.services.common.http;

import qnext.client.http.HTTPConnect;

// A service's HTTP server: answers the requests the host passes to the service.
public interface HttpServer
{
  /**
   * Answers one request.
   *
   * @param connect the exchange: request in, response out
   * @param kind    1 GET, 2 POST, 3 resource request
   * @return true if the request was answered
   */
  boolean process(HTTPConnect connect, int kind);
}
