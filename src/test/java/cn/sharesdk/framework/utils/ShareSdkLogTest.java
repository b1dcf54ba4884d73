/*
 * Checks that ShareSdkLog's shared logger can be used before createLogger runs, and that
 * afterwards the shared logger is the very instance createLogger returned.
 */
package cn.sharesdk.framework.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.mob.tools.log.NLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareSdkLogTest {

	@Test
	public void sharedLoggerIsUsableThenTheCreatedOne() {
		NLog before = ShareSdkLog.getSharedLogger();
		assertNotNull(before);
		before.d("no logger created yet");

		NLog created = ShareSdkLog.createLogger();
		assertSame(created, ShareSdkLog.getSharedLogger());
		created.e("logged under SHARESDK");
	}
}
