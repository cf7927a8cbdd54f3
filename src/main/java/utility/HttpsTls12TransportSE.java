/*
 * A ksoap2 HTTPS transport that opens each service connection with a Tls12SocketFactory as its
 * socket factory and a keep-alive Connection header.
 */
package utility;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsServiceConnectionSEIgnoringConnectionClose;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.ServiceConnection;

public class HttpsTls12TransportSE extends HttpsTransportSE{

    public HttpsTls12TransportSE(String host, int port, String file, int timeout) {
        super(host, port, file, timeout);
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        // A new connection is built on every call. The cast below works because
        // HttpsServiceConnectionSEIgnoringConnectionClose is a subclass of
        // HttpsServiceConnectionSE.
        ServiceConnection connection = new HttpsServiceConnectionSEIgnoringConnectionClose(host, port, file, timeout);
        connection.setRequestProperty("Connection", "keep-alive");

        SSLSocketFactory sslSocketFactory = new Tls12SocketFactory();
        ((HttpsServiceConnectionSE)connection).setSSLSocketFactory(sslSocketFactory);
        return connection;
    }
}
