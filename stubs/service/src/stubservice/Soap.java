// Stand-in for the operator's e-pay SOAP service (stubs/service): reading SOAP 1.1 requests and writing replies.
package stubservice;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Soap {

    /** A request element: its local name, its text (leaves) and its child elements (wrappers). */
    static final class El {
        final String name;
        String text = "";
        final List<El> kids = new ArrayList<>();

        El(String name) { this.name = name; }

        El child(String n) {
            for (El k : kids) if (k.name.equals(n)) return k;
            return null;
        }

        /** The text of the named child; "" when absent, empty or nil. */
        String get(String n) {
            El k = child(n);
            return k == null ? "" : k.text;
        }
    }

    /** Parses the envelope and returns the operation element (the first element inside Body), by local names. */
    static El parse(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        javax.xml.parsers.DocumentBuilder builder = f.newDocumentBuilder();
        builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
            @Override
            public void fatalError(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException { throw e; }
        });
        Element env = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element bodyEl = childElement(env, "Body");
        if (bodyEl == null) throw new IllegalArgumentException("no SOAP Body");
        Element op = childElement(bodyEl, null);
        if (op == null) throw new IllegalArgumentException("empty SOAP Body");
        return convert(op);
    }

    private static Element childElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(local(n)))) return (Element) n;
        return null;
    }

    private static String local(Node n) { return n.getLocalName() != null ? n.getLocalName() : n.getNodeName(); }

    private static El convert(Element e) {
        El out = new El(local(e));
        StringBuilder text = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) out.kids.add(convert((Element) n));
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) text.append(n.getNodeValue());
        }
        out.text = out.kids.isEmpty() ? text.toString() : "";
        return out;
    }

    /** The fields of one OpResult, written compactly: no whitespace anywhere, empty values left out. */
    static final class Out {
        final StringBuilder b = new StringBuilder();

        Out f(String name, Object value) {
            if (value == null) return this;
            String v = value instanceof BigDecimal ? money((BigDecimal) value) : value.toString();
            if (v.isEmpty()) return this;
            b.append('<').append(name).append('>').append(esc(v)).append("</").append(name).append('>');
            return this;
        }

        Out open(String name) { b.append('<').append(name).append('>'); return this; }

        Out close(String name) { b.append("</").append(name).append('>'); return this; }
    }

    static String money(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '&') b.append("&amp;");
            else if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else b.append(c);
        }
        return b.toString();
    }

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
            + "<soap:Body>";
    private static final String TAIL = "</soap:Body></soap:Envelope>";

    static String reply(String op, Out fields) {
        return HEAD + "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + fields.b
                + "</" + op + "Result></" + op + "Response>" + TAIL;
    }

    static String fault(String code, String message) {
        return HEAD + "<soap:Fault><faultcode>soap:" + code + "</faultcode><faultstring>" + esc(message)
                + "</faultstring></soap:Fault>" + TAIL;
    }
}
