// Stand-in for the maker's network helper (tools library, served by no registry); the library
// only constructs it.
package com.mob.tools.network;

public class NetworkHelper {
}
