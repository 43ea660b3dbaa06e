// Stand-in for the ksoap2 serialization envelope: writes a SoapObject as the SOAP 1.1 body, in .NET style when dotNet is set.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET services expect the properties in the method's namespace. */
    public boolean dotNet;

    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        SoapObject call = bodyOut;
        if (call == null) {
            return;
        }
        String tag = dotNet ? call.name : "n0:" + call.name;
        out.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(call.namespace)).append("\">");
        for (String[] property : call.properties) {
            if (property[1] == null) {
                out.append('<').append(property[0]).append(" />");
            } else {
                out.append('<').append(property[0]).append('>').append(escape(property[1]))
                        .append("</").append(property[0]).append('>');
            }
        }
        out.append("</").append(tag).append('>');
    }
}
