/*
 * Stand-in for the ksoap2 SOAP client: writes and reads the values of one Java class as
 * element text, once registered on an envelope with addMapping.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {

    /**
     * Called with the parser on the start tag of an element whose xsi:type is the registered
     * namespace and name; returns with the parser on its end tag.
     */
    Object readInstance(XmlPullParser parser, String namespace, String name)
            throws IOException, XmlPullParserException;

    /** Writes the content of an element that is already started. */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    /** Calls envelope.addMapping for the class and type this marshal handles. */
    void register(SoapSerializationEnvelope envelope);
}
