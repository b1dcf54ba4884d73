// Stand-in for the maker's raw response callback (tools library, served by no registry).
package com.mob.tools.network;

import java.io.InputStream;

public interface RawNetworkCallback {
	void onResponse(InputStream in) throws Throwable;
}
