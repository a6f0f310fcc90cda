/*
 * Supplies the HTTPS socket factory that UUIDUtil.createHttpClient registers for the https scheme.
 * Its sockets come from its own TLS context, initialised with the platform defaults, rather than
 * from the parent's. Layered sockets, which wrap an already open connection, have their host name
 * checked by the parent's configured verifier before they are returned.
 */
package com.zalmeto.modules.uuid;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DefaultSSLSocketFactory extends SSLSocketFactory {
        /**
         * Created during field initialisation, so a missing TLS provider surfaces as the
         * constructor's NoSuchAlgorithmException.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public DefaultSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // null trust managers select the platform's default certificate validation
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // layered sockets bypass the parent's own check, so verify the host here
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        /**
         * Unconnected sockets come from the same TLS context; no host is known yet, so no host
         * name check happens at this point.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
}
