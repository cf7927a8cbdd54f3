/*
 * Stand-in for the ksoap2 SOAP client: an HTTPS connection that drops the
 * "Connection: close" request property the transport sets, so a keep-alive set earlier stays.
 */
package org.ksoap2.transport;

import java.io.IOException;

public class HttpsServiceConnectionSEIgnoringConnectionClose extends HttpsServiceConnectionSE {

    public HttpsServiceConnectionSEIgnoringConnectionClose(String host, int port, String file, int timeout)
            throws IOException {
        super(host, port, file, timeout);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        if ("Connection".equalsIgnoreCase(key) && "close".equalsIgnoreCase(value)) {
            return;
        }
        super.setRequestProperty(key, value);
    }
}
