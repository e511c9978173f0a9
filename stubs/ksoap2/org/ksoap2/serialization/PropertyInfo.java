// Stands in for the unserved ksoap2 library (org.ksoap2.serialization.PropertyInfo), written from the app's calls.
package org.ksoap2.serialization;

/**
 * One named property of a SoapObject: a request parameter, or a child element of a reply.
 */
public class PropertyInfo {
    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
