/*
 * Builds an SSLSocketFactory that trusts a server only when its leaf certificate's public key,
 * written as hex, equals the string given to the constructor. The constructor puts that comparison
 * in an X509TrustManager, makes it the sole trust manager of a new TLS SSLContext and keeps that
 * context's factory. Each cipher-suite and createSocket method forwards to that factory unchanged.
 */
package com.be.mobile.lockton.Conections;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS sockets with certificate pinning: a server is trusted only when the public key of its own
 * (leaf) certificate, as lowercase hex of its encoded form, equals the key given, as
 * Utils.GETPUB_KEY_API_2020 computes it from the app's asset. Any other server fails the
 * handshake. Host names are checked as the platform does by default.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Factory of the TLS context built in the constructor; every method below forwards to it, so
     * each socket it makes runs the pinning check during its handshake.
     */
    private final SSLSocketFactory delegate;

    public TLSSocketFactory(final String keyHex) throws KeyManagementException, NoSuchAlgorithmException {
        TrustManager pinning = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Rejects any client chain handed to it: no client certificate is accepted by this
                // context.
                throw new CertificateException("No client certificates are trusted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // An empty or null chain fails here, before chain[0] is read.
                if (chain == null || chain.length == 0) {
                    throw new CertificateException("No server certificate");
                }
                // Signum 1 reads the encoded key bytes as a positive number, so toString(16) gives
                // lowercase hex with no sign and no leading zero digits; the bytes 0x0a 0xff give
                // "aff". keyHex must be in that same form to match.
                String key = new BigInteger(1, chain[0].getPublicKey().getEncoded()).toString(16);
                if (!key.equals(keyHex)) {
                    throw new CertificateException("Server key does not match the pinned key");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // No issuers are named, so acceptance rests only on the key comparison above.
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null SecureRandom lets the
        // platform choose its default.
        context.init(null, new TrustManager[]{pinning}, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
