/*
 * Stand-in for the ksoap2 SOAP client: the SOAP version constant passed to
 * SoapSerializationEnvelope.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in writes. */
    public static final int VER11 = 110;
}
