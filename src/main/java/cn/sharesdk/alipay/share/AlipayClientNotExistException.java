/*
 * Thrown when sharing to Alipay finds no Alipay client installed on the device.
 */
package cn.sharesdk.alipay.share;

public class AlipayClientNotExistException extends Exception {
	public AlipayClientNotExistException() {
		super("The Alipay client is not installed");
	}
}
