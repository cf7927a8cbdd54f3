/*
 * Serializable pair of a name string and an address string, both null until set.
 */
package entity;

import java.io.Serializable;

public class Device implements Serializable {
    private String Name;
    private String Address;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }
}
