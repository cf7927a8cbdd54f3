/*
 * Stand-in for the ksoap2 SOAP client: an object that the envelope writes as an element
 * with one child per property, in index order.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills info.name and info.type for the property at index. properties may be null. */
    @SuppressWarnings("rawtypes")
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
