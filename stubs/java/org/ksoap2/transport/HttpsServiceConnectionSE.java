/*
 * Stand-in for the ksoap2 SOAP client: a POST to https://host:port/file over
 * javax.net.ssl.HttpsURLConnection.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsServiceConnectionSE implements ServiceConnection {

    private final HttpsURLConnection connection;

    /** file may be given with or without its leading "/". timeout is in milliseconds. */
    public HttpsServiceConnectionSE(String host, int port, String file, int timeout) throws IOException {
        URL url = new URL("https", host, port, file.startsWith("/") ? file : "/" + file);
        connection = (HttpsURLConnection) url.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
    }

    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        connection.setSSLSocketFactory(sslSocketFactory);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }
}
