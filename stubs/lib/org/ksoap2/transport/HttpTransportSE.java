/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (not served by any registry
 * here). It really posts a SOAP 1.1 request over HTTP and reads the reply into the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Calls a SOAP 1.1 service at one URL with HttpURLConnection.
 */
public class HttpTransportSE {
    /** Connect and read timeout in milliseconds. */
    private static final int TIMEOUT = 20000;

    private final String url;
    /** true prints each request and reply to standard output. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Posts envelope.bodyOut (a SoapObject) with the given SOAPAction and sets envelope.bodyIn to
     * the reply's response element: a SoapObject whose properties are SoapPrimitives holding the
     * text of its child elements (property 0 is the method's result).
     *
     * @throws IOException on a network error, a SOAP fault or an HTTP status other than 200
     * @throws XmlPullParserException when a 200 reply is not a SOAP envelope
     */
    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException {
        byte[] request = createRequest(envelope).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            if (debug) {
                System.out.println("SOAP request: " + new String(request, StandardCharsets.UTF_8));
                System.out.println("SOAP reply " + status + ": " + new String(reply, StandardCharsets.UTF_8));
            }

            SoapObject body = null;
            try {
                body = parseBody(reply);
            } catch (XmlPullParserException e) {
                // an error page that is no envelope is reported by its status below
                if (status == HttpURLConnection.HTTP_OK) {
                    throw e;
                }
            }
            if (body != null && SoapEnvelope.ENV.equals(body.getNamespace())
                    && "Fault".equals(body.getName())) {
                throw new IOException("SOAP fault: " + body);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            envelope.bodyIn = body;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The request envelope. With dotNet the method element declares its namespace as the default
     * one, so the parameters are in it too; otherwise they stay unqualified.
     */
    private static String createRequest(SoapEnvelope envelope) {
        SoapObject request = (SoapObject) envelope.bodyOut;
        boolean dotNet = envelope instanceof SoapSerializationEnvelope
                && ((SoapSerializationEnvelope) envelope).dotNet;
        String method = dotNet ? request.getName() : "n0:" + request.getName();
        String xmlns = dotNet ? "xmlns" : "xmlns:n0";

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"").append(SoapEnvelope.XSI)
                .append("\" xmlns:v=\"").append(SoapEnvelope.ENV).append("\">")
                .append("<v:Body>")
                .append('<').append(method).append(' ').append(xmlns).append("=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\" />");
            } else {
                sb.append('<').append(name).append('>').append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        sb.append("</").append(method).append('>')
                .append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    /**
     * Reads Envelope/Body and returns the body's first element with the text of each of its
     * child elements.
     */
    private static SoapObject parseBody(byte[] reply) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new ByteArrayInputStream(reply), null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Envelope");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Body");
        parser.nextTag();
        SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String namespace = parser.getNamespace();
            String name = parser.getName();
            body.addProperty(name, new SoapPrimitive(namespace, name, parser.nextText()));
        }
        return body;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
