// Stand-in for the ksoap2 library (not on Maven Central), written for this project: only what the app's SOAP clients use.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/** A SOAP envelope: something that writes a request body and reads a reply. */
public abstract class SoapEnvelope {
    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The complete request document, UTF-8 encoded. */
    public abstract byte[] createRequestData() throws IOException;

    /** Forgets any reply read before, so a failed call never leaves an old answer behind. */
    public abstract void clearResponse();

    /** Reads a reply document; a fault is kept and later thrown by getResponse(). */
    public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
