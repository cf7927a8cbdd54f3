/*
 * Stand-in for the ksoap2 SOAP client: an element with named properties, in the order
 * added. Requests are built from it, and every response element that has child elements, or no
 * content at all, is read back as one.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * value may be a String, a boxed number, a SoapObject, a KvmSerializable or null. Properties
     * are written in the order they are added.
     */
    public void addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    /** Adds soapObject as a property named after its element name. */
    public void addSoapObject(SoapObject soapObject) {
        addProperty(soapObject.getName(), soapObject);
    }

    /**
     * A read element with children is a SoapObject, one with text is that text as a String,
     * an empty one is an empty SoapObject, and a nil one is null.
     */
    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The first property of that name. Throws RuntimeException when there is none. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public String getName() {
        return name;
    }

    String getNamespace() {
        return namespace;
    }

    String getPropertyName(int index) {
        return names.get(index);
    }

    /**
     * The element's type is not known, so it reads as "anyType{name=value; ...}"; an empty
     * element reads as "anyType{}".
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("anyType{");
        for (int i = 0; i < values.size(); i++) {
            text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
