// Stand-in for the maker's product descriptor interface (tools library, served by no registry).
package com.mob.commons;

public interface MobProduct {
	int getSdkver();

	String getProductTag();
}
