/*
 * Stand-in for the ksoap2 SOAP client: writes a SOAP 1.1 envelope (header elements, then
 * the request SoapObject in the body) and reads the response body back into SoapObjects.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * true: the operation element declares its namespace as the default one, and its children
     * are written unprefixed in it. false: the operation element gets a prefix and its children
     * are in no namespace.
     */
    public boolean dotNet;

    /**
     * true: no xsi:type on values, except where a KvmSerializable declares a type other than
     * its value's class. false: xsi:type on every value.
     */
    public boolean implicitTypes;

    /** Written, in order, inside soap:Header. */
    public Element[] headerOut;

    private SoapObject bodyOut;
    private Object bodyIn;
    private final ArrayList<Object[]> mappings = new ArrayList<>();

    /** Only SOAP 1.1 (SoapEnvelope.VER11) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    /** This stand-in writes no id or root adornments, as the caller asks with false. */
    public void setAddAdornments(boolean addAdornments) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** Values of clazz are written, and elements typed namespace:name read, through marshal. */
    @SuppressWarnings("rawtypes")
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        mappings.add(new Object[] { namespace, name, clazz, marshal });
    }

    /**
     * The content of the body's first element: null when it has no child, the child itself
     * when it has one, and a Vector of the children when it has more.
     */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> children = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            children.add(body.getProperty(i));
        }
        return children;
    }

    /** Writes the whole envelope; called by the transport. */
    public void write(XmlSerializer xw) throws IOException {
        xw.setPrefix("i", XSI);
        xw.setPrefix("d", XSD);
        xw.setPrefix("soap", ENV);
        xw.startTag(ENV, "Envelope");
        xw.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element element : headerOut) {
                element.write(xw);
            }
        }
        xw.endTag(ENV, "Header");
        xw.startTag(ENV, "Body");
        if (dotNet) {
            xw.setPrefix("", bodyOut.getNamespace());
        }
        writeElement(xw, bodyOut.getNamespace(), bodyOut.getName(), bodyOut, null);
        xw.endTag(ENV, "Body");
        xw.endTag(ENV, "Envelope");
    }

    private void writeElement(XmlSerializer xw, String namespace, String name, Object value, Object declaredType)
            throws IOException {
        xw.startTag(namespace, name);
        if (value == null) {
            xw.attribute(XSI, "null", "true");
        } else if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            String childNamespace = dotNet ? object.getNamespace() : "";
            for (int i = 0; i < object.getPropertyCount(); i++) {
                writeElement(xw, childNamespace, object.getPropertyName(i), object.getProperty(i), null);
            }
        } else if (value instanceof KvmSerializable) {
            KvmSerializable object = (KvmSerializable) value;
            String childNamespace = dotNet ? namespace : "";
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, null, info);
                writeElement(xw, childNamespace, info.name, object.getProperty(i), info.type);
            }
        } else {
            Object[] mapping = mappingFor(value.getClass());
            if (!implicitTypes || (declaredType != null && declaredType != value.getClass())) {
                String[] type = mapping != null ? new String[] { (String) mapping[0], (String) mapping[1] }
                        : new String[] { XSD, xsdName(value) };
                xw.attribute(XSI, "type", xw.getPrefix(type[0], true) + ":" + type[1]);
            }
            if (mapping != null) {
                ((Marshal) mapping[3]).writeInstance(xw, value);
            } else {
                xw.text(value.toString());
            }
        }
        xw.endTag(namespace, name);
    }

    private static String xsdName(Object value) {
        if (value instanceof Integer) {
            return "int";
        }
        if (value instanceof Boolean) {
            return "boolean";
        }
        return "string";
    }

    private Object[] mappingFor(Class<?> clazz) {
        for (Object[] mapping : mappings) {
            if (mapping[2] == clazz) {
                return mapping;
            }
        }
        return null;
    }

    /**
     * Reads the envelope; called by the transport with the parser before the document. Throws
     * IOException carrying the fault when the body holds a soap:Fault.
     */
    public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
        xp.nextTag();
        xp.require(XmlPullParser.START_TAG, ENV, "Envelope");
        xp.nextTag();
        if (xp.getName().equals("Header")) {
            skip(xp);
            xp.nextTag();
        }
        xp.require(XmlPullParser.START_TAG, ENV, "Body");
        if (xp.nextTag() == XmlPullParser.START_TAG) {
            boolean fault = xp.getName().equals("Fault") && ENV.equals(xp.getNamespace());
            bodyIn = readElement(xp);
            if (fault) {
                throw new IOException("SOAP Fault: " + bodyIn);
            }
        }
    }

    /** Reads the element the parser is on, leaving the parser on its end tag. */
    private Object readElement(XmlPullParser xp) throws IOException, XmlPullParserException {
        String nil = xp.getAttributeValue(XSI, "nil");
        if (nil == null) {
            nil = xp.getAttributeValue(XSI, "null");
        }
        if ("true".equals(nil) || "1".equals(nil)) {
            skip(xp);
            return null;
        }
        String type = xp.getAttributeValue(XSI, "type");
        if (type != null && type.indexOf(':') > 0) {
            String namespace = xp.getNamespace(type.substring(0, type.indexOf(':')));
            String name = type.substring(type.indexOf(':') + 1);
            for (Object[] mapping : mappings) {
                if (mapping[0].equals(namespace) && mapping[1].equals(name)) {
                    return ((Marshal) mapping[3]).readInstance(xp, namespace, name);
                }
            }
        }
        SoapObject object = new SoapObject(xp.getNamespace(), xp.getName());
        StringBuilder text = new StringBuilder();
        for (int event = xp.next(); event != XmlPullParser.END_TAG; event = xp.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = xp.getName();
                object.addProperty(name, readElement(xp));
            } else if (event == XmlPullParser.TEXT) {
                text.append(xp.getText());
            }
        }
        // Text between child elements is layout, not content.
        if (object.getPropertyCount() > 0 || text.length() == 0) {
            return object;
        }
        return text.toString();
    }

    /** Moves the parser from a start tag to its matching end tag. */
    private static void skip(XmlPullParser xp) throws IOException, XmlPullParserException {
        int depth = xp.getDepth();
        while (xp.next() != XmlPullParser.END_TAG || xp.getDepth() != depth) {
        }
    }
}
