/*
 * Stand-in for the ksoap2 SOAP client: sends a SoapSerializationEnvelope as a SOAP 1.1
 * POST over HTTPS and reads the response into it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpsTransportSE {

    protected String host;
    protected int port;
    /** Path of the service, with or without its leading "/". */
    protected String file;
    /** Connect and read timeout in milliseconds. */
    protected int timeout;

    /** When true, call keeps the request XML in requestDump. */
    public boolean debug;
    public String requestDump;

    private String xmlVersionTag = "";

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.host = host;
        this.port = port;
        this.file = file;
        this.timeout = timeout;
    }

    /** Written verbatim before the envelope, e.g. an XML declaration. */
    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public ServiceConnection getServiceConnection() throws IOException {
        return new HttpsServiceConnectionSE(host, port, file, timeout);
    }

    /**
     * Posts the envelope with soapAction as the SOAPAction header and parses the response into
     * it. Throws IOException on a status other than 200, naming the SOAP Fault when one came.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(xmlVersionTag.getBytes("UTF-8"));
        XmlSerializer xw = new KXmlSerializer();
        xw.setOutput(buffer, "UTF-8");
        envelope.write(xw);
        xw.flush();
        byte[] request = buffer.toByteArray();
        if (debug) {
            requestDump = new String(request, "UTF-8");
        }

        ServiceConnection connection = getServiceConnection();
        try {
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("Connection", "close");
            OutputStream out = connection.openOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status == 200 ? connection.openInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            try {
                XmlPullParser xp = new KXmlParser();
                xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                xp.setInput(in, null);
                envelope.parse(xp);
            } catch (XmlPullParserException e) {
                if (status == 200) {
                    throw e;
                }
            } finally {
                in.close();
            }
            if (status != 200) {
                throw new IOException("HTTP " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
