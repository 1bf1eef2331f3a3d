// Stand-in for the ksoap2 library (not on Maven Central), written for this project: only what the app's SOAP clients use.
package org.ksoap2;

import java.io.IOException;

/** A soap:Fault reply; the message is the fault's faultstring. */
public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
