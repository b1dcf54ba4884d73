// Stand-in for the Alipay client app, which can't be installed here: it makes
// com.eg.android.AlipayGphone an installed package, answers its sdk_version provider, and builds
// the reply intent the client sends back to the sharing app from the share intent it received.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.mob.tools.utils.Data;

import org.robolectric.Robolectric;

public final class AlipayClient {
	public static final String PACKAGE = "com.eg.android.AlipayGphone";
	public static final String AUTHORITY = "com.alipay.sharesdk";

	private final Application app;
	private final int sdkVersion;

	/** The client's provider: one row, one column, the client's sdk version. */
	public static class VersionProvider extends ContentProvider {
		String version;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"version"});
			if (uri.getPath().equals("/sdk_version")) {
				cursor.addRow(new Object[] {version});
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private AlipayClient(Application app, int sdkVersion) {
		this.app = app;
		this.sdkVersion = sdkVersion;
	}

	/** Installs the client with the given sdk version (20150630 or later can share). */
	public static AlipayClient install(Application app, int sdkVersion) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		Robolectric.buildContentProvider(VersionProvider.class).create(AUTHORITY).get().version = String.valueOf(sdkVersion);
		return new AlipayClient(app, sdkVersion);
	}

	/** The checksum a message carries: MD5 hex of characters 1 to 8 of content, version, package and "alipay". */
	public static byte[] checksum(String content, int sdkVersion, String pkg) {
		String all = (content == null ? "" : content) + sdkVersion + pkg + "alipay";
		return Data.MD5(all.substring(1, 9).getBytes()).getBytes();
	}

	/** The next share intent that reached the client, or null. */
	public static Intent receivedShare(Application app) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || intent.getData() == null || !"alipays".equals(intent.getData().getScheme())) {
			return null;
		}
		return intent;
	}

	/** The reply to a share intent: the same content and transaction, the outcome as error code and text. */
	public Intent reply(Intent share, int errCode, String errStr) {
		String content = share.getStringExtra("alipay_message_content");
		Intent reply = new Intent();
		reply.putExtra("alipay_message_content", content);
		reply.putExtra("alipay_message_sdkVersion", sdkVersion);
		reply.putExtra("alipay_message_appPackage", PACKAGE);
		reply.putExtra("alipay_message_checksum", checksum(content, sdkVersion, PACKAGE));
		reply.putExtra("alipay_command_type", 2);
		reply.putExtra("alipay_baseresp_errcode", errCode);
		reply.putExtra("alipay_baseresp_errstr", errStr);
		reply.putExtra("alipay_basereq_transaction", share.getStringExtra("alipay_basereq_transaction"));
		return reply;
	}
}
