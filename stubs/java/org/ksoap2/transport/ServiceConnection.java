/*
 * Stand-in for the ksoap2 SOAP client: one HTTP exchange, as the transport uses it.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection {

    void setRequestProperty(String key, String value);

    OutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    InputStream openInputStream() throws IOException;

    /** The body of an error response, or null when there is none. */
    InputStream getErrorStream();

    void disconnect();
}
