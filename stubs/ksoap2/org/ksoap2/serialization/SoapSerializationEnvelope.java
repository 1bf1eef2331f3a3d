// Stand-in for the ksoap2 library (not on Maven Central), written for this project: only what the app's SOAP clients use.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes a SoapObject as a document/literal SOAP 1.1 request (the form .NET ASMX services
 * expect, so {@link #dotNet} changes nothing here) and reads the reply's Body.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Kept for the callers; requests are always written .NET style. */
    public boolean dotNet;

    private Object bodyOut;
    private Element responseElement;   // first element child of the reply's Body, or null
    private SoapFault fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    public byte[] createRequestData() throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            throw new IOException("no SoapObject set with setOutputSoapObject");
        }
        SoapObject req = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        // The version given to the constructor is never read here: the envelope namespace is
        // always the SOAP 1.1 one, whereas ksoap2 picks its envelope namespace from the version
        // (the SOAP 1.2 one for VER12).
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
          .append("<soap:Envelope xmlns:xsi=\"").append(XSI)
          .append("\" xmlns:xsd=\"").append(XSD)
          .append("\" xmlns:soap=\"").append(ENV).append("\">")
          .append("<soap:Body>")
          .append('<').append(req.name).append(" xmlns=\"").append(escape(req.namespace)).append("\">");
        for (int i = 0; i < req.propertyNames.size(); i++) {
            String name = req.propertyNames.get(i);
            Object value = req.propertyValues.get(i);
            sb.append('<').append(name).append('>');
            if (value != null) {
                // Each value goes out as bare text from String.valueOf, with no xsi:type attribute
                // whatever its Java type, whereas ksoap2 by default writes an xsi:type on each
                // property unless implicitTypes is set.
                sb.append(escape(String.valueOf(value)));
            }
            sb.append("</").append(name).append('>');
        }
        sb.append("</").append(req.name).append('>')
          .append("</soap:Body></soap:Envelope>");
        return sb.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public void clearResponse() {
        responseElement = null;
        fault = null;
    }

    @Override
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        clearResponse();
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            try {
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // not every parser (e.g. Android's) knows this feature
            }
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler()); // report errors by exception only, no printing
            doc = b.parse(in);
        } catch (ParserConfigurationException e) {
            throw new IOException(e.toString());
        } catch (SAXException e) {
            throw new XmlPullParserException("bad SOAP reply: " + e.getMessage());
        }
        Element root = doc.getDocumentElement();
        if (!isSoap(root, "Envelope")) {
            throw new XmlPullParserException("reply is not a SOAP 1.1 Envelope");
        }
        Element body = null;
        for (Element e : elementChildren(root)) {
            if (isSoap(e, "Body")) {
                body = e;
                break;
            }
        }
        if (body == null) {
            throw new XmlPullParserException("SOAP reply has no Body");
        }
        List<Element> content = elementChildren(body);
        Element first = content.isEmpty() ? null : content.get(0);
        if (first != null && isSoap(first, "Fault")) {
            fault = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
        } else {
            responseElement = first;
        }
    }

    /**
     * The first child of the reply's response element: a SoapPrimitive for a text element,
     * a SoapObject for an element with element children; null when there is none.
     */
    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw fault;
        }
        if (responseElement == null) {
            return null;
        }
        List<Element> children = elementChildren(responseElement);
        // Only the first child is converted and any later ones are dropped, whereas ksoap2-android
        // returns a Vector of all of them when the response element has more than one.
        return children.isEmpty() ? null : convert(children.get(0));
    }

    private static Object convert(Element e) {
        String nil = e.getAttributeNS(XSI, "nil");
        if ("true".equals(nil) || "1".equals(nil)) {
            return null;
        }
        List<Element> children = elementChildren(e);
        if (children.isEmpty()) {
            return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
        }
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Element c : children) {
            o.addProperty(c.getLocalName(), convert(c));
        }
        return o;
    }

    private static boolean isSoap(Element e, String localName) {
        return ENV.equals(e.getNamespaceURI()) && localName.equals(e.getLocalName());
    }

    private static String childText(Element parent, String localName) {
        for (Element c : elementChildren(parent)) {
            if (localName.equals(c.getLocalName())) {
                return c.getTextContent();
            }
        }
        return null;
    }

    private static List<Element> elementChildren(Element parent) {
        List<Element> out = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                out.add((Element) nodes.item(i));
            }
        }
        return out;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
