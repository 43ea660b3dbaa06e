// Stand-in for the ksoap2 SOAP envelope: the SOAP 1.1 envelope around a body its subclass writes.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes the whole envelope; the body comes from writeBody. */
    public void write(StringBuilder out) {
        out.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header />");
        out.append("<v:Body>");
        writeBody(out);
        out.append("</v:Body></v:Envelope>");
    }

    protected void writeBody(StringBuilder out) {
    }

    public static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
