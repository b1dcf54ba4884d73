// Stand-in for the maker's log collector (tools library, served by no registry): names the SDK
// whose logs a logger writes.
package com.mob.commons.logcollector;

public abstract class LogsCollector {
	protected abstract int getSDKVersion();

	protected abstract String getSDKTag();
}
