/*
 * A ksoap2 Marshal that, once register has been called on an envelope, handles xsd:double values
 * for that envelope when reading and writing.
 */
package utility;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes Double values as their Double.toString text ("12.5", "1.0E7") and reads elements typed
 * xsd:double back as Double.
 */
public class MarshalDouble implements Marshal {

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name)
            throws IOException, XmlPullParserException {
        // nextText takes the element's text content; Double.valueOf accepts "12.5", "-3" or
        // "1.0E7" and throws NumberFormatException on anything else.
        return Double.valueOf(parser.nextText());
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(instance.toString());
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping("http://www.w3.org/2001/XMLSchema", "double", Double.class, this);
    }
}
