/*
 * Supplies TLS sockets for the HTTP client's https scheme, taking them from its own SSLContext
 * rather than from the trust store passed to the parent constructor.
 */
package cn.sharesdk.framework.http;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Https的ssl验证处理
 */
public final class TlsSocketFactory extends SSLSocketFactory {

	/**
	 * Created once in the constructor and shared by both socket methods.
	 */
	SSLContext sslContext;
	
	public TlsSocketFactory(KeyStore trustStore) throws GeneralSecurityException {
		super(trustStore);
		try {
			sslContext = SSLContext.getInstance("TLS");
			// 使用系统默认的证书校验
			sslContext.init(null, null, null);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) {
		try{
			// Layers TLS over an already connected socket for the given host and port; autoClose
			// decides whether closing the TLS socket also closes the underlying one.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public Socket createSocket() {
		try {
			return sslContext.getSocketFactory().createSocket();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	// 不经包装地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
