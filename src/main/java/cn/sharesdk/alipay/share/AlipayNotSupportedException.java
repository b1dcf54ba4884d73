/*
 * Thrown when the installed Alipay client is too old to accept a share.
 */
package cn.sharesdk.alipay.share;

public class AlipayNotSupportedException extends Exception {
	public AlipayNotSupportedException() {
		super("The Alipay client is too old to share");
	}
}
