// Stand-in for the ksoap2 library (not on Maven Central), written for this project: only what the app's SOAP clients use.
package org.ksoap2.serialization;

/** A reply element holding only text; toString() gives the text. */
public class SoapPrimitive {
    final String namespace;
    final String name;
    final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
