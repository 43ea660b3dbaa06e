// Stand-in for the ksoap2 HTTP transport: POSTs the SOAP 1.1 envelope with its SOAPAction header and keeps the reply text.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    public final String url;

    /** When set, the reply text is kept in responseDump. */
    public boolean debug;
    public String responseDump;

    private String xmlVersionTag = "";

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag == null ? "" : tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        StringBuilder request = new StringBuilder(xmlVersionTag);
        envelope.write(request);
        byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();

            // The reply is never parsed into the envelope as ksoap2 does; only responseDump keeps
            // it, and only when debug is set.
            int code = connection.getResponseCode();
            InputStream is = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (is != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
                is.close();
            }
            if (debug) {
                responseDump = reply.toString("UTF-8");
            }
            // ksoap2 would raise a SoapFault for a fault reply; here any status of 400 or more is
            // a plain IOException.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url);
            }
        } finally {
            connection.disconnect();
        }
    }
}
