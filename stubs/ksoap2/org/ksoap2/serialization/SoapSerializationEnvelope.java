/*
 * Replacement for ksoap2's SoapSerializationEnvelope (ksoap2 is served by no registry): writes the
 * request envelope (SOAP 1.2 with the Header elements and the body object) and reads the reply
 * into bodyIn.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Kept but never read: unlike ksoap2, the output gets no xsi:type or id attributes whatever
     * these hold.
     */
    public boolean dotNet;
    public boolean implicitTypes;
    public boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public Object getOutputSoapObject() {
        return bodyOut;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(XmlSerializer xml) throws IOException {
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element element : headerOut) {
                element.write(xml);
            }
        }
        xml.endTag(ENV, "Header");
        xml.startTag(ENV, "Body");
        writeObject(xml, (SoapObject) bodyOut);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
    }

    private void writeObject(XmlSerializer xml, SoapObject object) throws IOException {
        xml.startTag(object.getNamespace(), object.getName());
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo property = object.getPropertyInfo(i);
            if (property.value instanceof SoapObject) {
                writeObject(xml, (SoapObject) property.value);
            } else {
                String namespace = property.namespace != null ? property.namespace : object.getNamespace();
                xml.startTag(namespace, property.name);
                if (property.value != null) {
                    xml.text(property.value.toString());
                }
                xml.endTag(namespace, property.name);
            }
        }
        xml.endTag(object.getNamespace(), object.getName());
    }

    /** Reads the reply; the parser stands before the Envelope. */
    public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
        xml.nextTag();
        xml.require(XmlPullParser.START_TAG, ENV, "Envelope");
        xml.nextTag();
        if ("Header".equals(xml.getName())) {
            skip(xml);
            xml.nextTag();
        }
        xml.require(XmlPullParser.START_TAG, ENV, "Body");
        xml.nextTag();
        if (ENV.equals(xml.getNamespace()) && "Fault".equals(xml.getName())) {
            // A SOAP 1.2 Fault becomes a plain SoapFault, with the code from the first Value and
            // the reason from the last Text; ksoap2 builds a SoapFault12 for 1.2.
            bodyIn = readFault(xml);
        } else {
            bodyIn = readObject(xml);
        }
    }

    private Object readObject(XmlPullParser xml) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(xml.getNamespace(), xml.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (xml.next() != XmlPullParser.END_TAG) {
            if (xml.getEventType() == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = xml.getName();
                object.addProperty(name, readObject(xml));
            } else if (xml.getEventType() == XmlPullParser.TEXT) {
                text.append(xml.getText());
            }
        }
        // A leaf gives a String where ksoap2 gives a SoapPrimitive, and attributes are not kept.
        return hasChildren ? object : text.toString();
    }

    private SoapFault readFault(XmlPullParser xml) throws IOException, XmlPullParserException {
        String code = null;
        String reason = null;
        int depth = xml.getDepth();
        while (xml.next() != XmlPullParser.END_DOCUMENT && !(xml.getEventType() == XmlPullParser.END_TAG && xml.getDepth() == depth)) {
            if (xml.getEventType() == XmlPullParser.START_TAG && ("Value".equals(xml.getName()) || "Text".equals(xml.getName()))) {
                String name = xml.getName();
                String value = xml.nextText();
                if (name.equals("Value") && code == null) {
                    code = value;
                } else if (name.equals("Text")) {
                    reason = value;
                }
            }
        }
        return new SoapFault(code, reason);
    }

    private void skip(XmlPullParser xml) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = xml.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
