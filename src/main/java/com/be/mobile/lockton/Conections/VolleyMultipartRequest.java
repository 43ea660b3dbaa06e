/*
 * Builds a Volley request whose body is a multipart/form-data payload. getBody writes one text
 * part for each entry of getParams, then one file part for each entry of getByteData, then the
 * closing boundary. getBodyContentType sends the same boundary value so the server can split the
 * parts. The raw NetworkResponse is passed to the listener without decoding, with cache headers
 * attached. getByteData returns null here, so file parts are written only when a subclass
 * overrides it.
 */
package com.be.mobile.lockton.Conections;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public class VolleyMultipartRequest extends Request<NetworkResponse> {

    public final String twoHyphens = "--";
    public final String lineEnd = "\r\n";
    /**
     * Fixed once per instance from the clock, so the body delimiters and the Content-Type header
     * always agree for this request.
     */
    public final String boundary = "apiclient-" + System.currentTimeMillis();
    public Response.Listener<NetworkResponse> mListener;
    public Response.ErrorListener mErrorListener;
    /**
     * Assigned directly by callers before the request is queued; while it is null, getHeaders
     * returns an empty map.
     */
    public Map<String, String> mHeaders;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = mHeaders;
        return headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    /**
     * With this null result getBody skips file parts entirely; override to supply form field name
     * to DataPart mappings.
     */
    public Map<String, DataPart> getByteData() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    /**
     * With one param a=1 and no data, and B as the boundary, the body is
     * "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--B--\r\n". An IOException
     * makes this return null, so no body is sent.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {

            Map<String, String> params = getParams();
            if (params != null && params.size() > 0) {
                textParse(dos, params, getParamsEncoding());
            }

            Map<String, DataPart> data = getByteData();
            if (data != null && data.size() > 0) {
                dataParse(dos, data);
            }

            // The trailing "--" marks the end of the multipart body; it is written even when no
            // part was written.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }

    /**
     * The body is not decoded; any exception from header parsing is turned into a ParseError and
     * reaches deliverError.
     */
    @Override
    public Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(
                    response,
                    entry);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Header lines go through writeBytes, which keeps only the low byte of each char, while the
     * value is encoded with getParamsEncoding; the blank line separates headers from the value.
     */
    private void buildTextPart(DataOutputStream dataOutputStream, String parameterName, String parameterValue) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd);

        dataOutputStream.writeBytes(lineEnd);
        dataOutputStream.write((parameterValue + lineEnd).getBytes(getParamsEncoding()));
    }

    /**
     * The disposition line is encoded with getParamsEncoding so non-ASCII file names keep their
     * bytes; the Content-Type line is added only for a non-blank type. getContent must be
     * non-null.
     */
    private void buildDataPart(DataOutputStream dataOutputStream, DataPart dataFile, String inputName) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.write(("Content-Disposition: form-data; name=\"" +
                inputName + "\"; filename=\"" + dataFile.getFileName() + "\"" + lineEnd).getBytes(getParamsEncoding()));
        if (dataFile.getType() != null && !dataFile.getType().trim().isEmpty()) {
            dataOutputStream.writeBytes("Content-Type: " + dataFile.getType() + lineEnd);
        }
        dataOutputStream.writeBytes(lineEnd);

        // Copies in passes of min(remaining, 1 MiB): 2.5 MiB of content goes out as 1 MiB, 1 MiB
        // and 0.5 MiB, after which read returns a non-positive count and the loop stops. Empty
        // content writes no bytes.
        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(dataFile.getContent());
        int bytesAvailable = fileInputStream.available();

        // Copy the content in chunks of at most 1 MiB
        int maxBufferSize = 1024 * 1024;
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];

        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

        while (bytesRead > 0) {

            dataOutputStream.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

        }

        // CRLF ends the part's data before the next boundary line.
        dataOutputStream.writeBytes(lineEnd);
    }

    /**
     * The encoding argument appears only in the error message, because buildTextPart looks up
     * getParamsEncoding itself. An UnsupportedEncodingException becomes unchecked; other
     * IOExceptions pass up to getBody.
     */
    private void textParse(DataOutputStream dataOutputStream, Map<String, String> params, String encoding) throws IOException {
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                buildTextPart(dataOutputStream, entry.getKey(), entry.getValue());
            }
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
    }

    /**
     * The map key becomes the form field name; the DataPart supplies the file name, bytes and
     * type.
     */
    private void dataParse(DataOutputStream dataOutputStream, Map<String, DataPart> data) throws IOException {
        for (Map.Entry<String, DataPart> entry : data.entrySet()) {
            buildDataPart(dataOutputStream, entry.getValue(), entry.getKey());
        }
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing VolleyMultipartRequest.
     */
    class DataPart {
        public String fileName;
        public byte[] content;
        public String type;

        public DataPart() {
        }

        public DataPart(String name, byte[] content, String mimeType) {
            this.fileName = name;
            this.content = content;
            this.type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
