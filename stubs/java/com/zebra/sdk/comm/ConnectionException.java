/*
 * Stand-in for ConnectionException of the Zebra printer SDK (com.zebra.sdk.comm): a printer
 * connection could not be opened, used or closed.
 */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
