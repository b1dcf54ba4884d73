/*
 * Builds the Evernote OAuth and service URLs by appending fixed paths to one server base. For a
 * base S and token T, the authorize URL is S/OAuth.action?oauth_token=T.
 */
package cn.sharesdk.evernote;

/** Evernote服务器的各个地址，都在调用者给出的服务器之下 */
public class NoteStoreClient {
	private final String endServer;

	public NoteStoreClient(String endServer) {
		this.endServer = endServer;
	}

	public String getRequestTokenUrl() {
		// The request-token and access-token steps share one endpoint; only the OAuth parameters
		// sent to it differ.
		return endServer + "/oauth";
	}

	public String getAccessTokenUrl() {
		return endServer + "/oauth";
	}

	public String getAuthorizeUrl(String oauthToken) {
		return endServer + "/OAuth.action?oauth_token=" + oauthToken;
	}

	/**
	 * The bare base, unchanged.
	 */
	public String getServiceUrl() {
		return endServer;
	}
}
