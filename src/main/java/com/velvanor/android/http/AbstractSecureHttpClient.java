/*
 * Apache DefaultHttpClient whose connection manager sends http over plain sockets on port 80 and
 * https over an SSLSocketFactory built from a BKS keystore. Subclasses supply the keystore stream
 * and its password, and the manager handles a single connection at a time.
 */
package com.velvanor.android.http;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Arrays;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

abstract public class AbstractSecureHttpClient extends DefaultHttpClient {

	public AbstractSecureHttpClient() {
		super();
	}
	public AbstractSecureHttpClient(HttpParams params) {
		super(params);
	}
	public AbstractSecureHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}

	/**
	 * Called once per connection manager creation. The returned stream is closed here after
	 * loading.
	 */
	protected abstract InputStream openKeyStore();
	/**
	 * The returned array is zero-filled after use, so each call must return a fresh copy.
	 */
	protected abstract char[] getPassword();
	
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", newSSLSocketFactory(), 443));
		return new SingleClientConnManager(getParams(), registry);
	}
	
	private SSLSocketFactory newSSLSocketFactory() {
	    try {
	        // BKS (BouncyCastle KeyStore) format.
	        KeyStore keyStore = KeyStore.getInstance("BKS");
	        InputStream keyStoreStream = openKeyStore();

	        char[] password = new char[0];
	        // The finally block wipes the password and closes the stream even when loading fails.
	        try {
	        	password = getPassword();
	            keyStore.load(keyStoreStream, password);
	        }finally {
	        	// wipe the password from memory once the keystore is loaded
	        	Arrays.fill(password, '\000');
	        	keyStoreStream.close();
	        }
	        
	        // The keystore acts as the truststore, so the factory accepts server certificates that
	        // chain to its entries, and the strict verifier then requires an exact host name
	        // match.
	        SSLSocketFactory factory = new SSLSocketFactory(keyStore);
	        factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	        return factory;
	    }catch (Exception e) {
	        // Any keystore or factory failure becomes an Error, so client construction fails
	        // instead of falling back to another trust source.
	        throw new AssertionError(e);
	    }
	}
}
