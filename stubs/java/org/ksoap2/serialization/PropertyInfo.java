/*
 * Stand-in for the ksoap2 SOAP client: the name and declared type of one property of a
 * KvmSerializable, filled in by its getPropertyInfo.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> BOOLEAN_CLASS = Boolean.class;

    /** Element name the property is written under. */
    public String name;

    /**
     * Declared type. When the value's class differs, the envelope writes the value's own
     * xsi:type next to it.
     */
    public Object type;
}
