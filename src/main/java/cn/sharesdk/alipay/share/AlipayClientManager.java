/*
 * Sends share messages to the installed Alipay client and routes its reply back, through one
 * shared instance that holds the context, AppId and the latest request. Availability means the
 * client package is installed and its content provider reports a version of at least 20150630.
 * sendShare picks the text, image or webpage builder by share type. The builder checks lengths,
 * makes a thumbnail of at most 32768 bytes and fills a Bundle. sendToAlipay wraps that Bundle in a
 * VIEW intent with a checksum and starts the client. The reply comes back through handleIntent,
 * which checks its checksum and passes the response to the stored request. init must run before
 * any other call, and sendShare must run before its reply is handled.
 */
package cn.sharesdk.alipay.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.res.R;
import cn.sharesdk.framework.utils.ShareSdkLog;

import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.Data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

public class AlipayClientManager {

    /**
     * Joined with appId to make the message content, which also feeds the checksum, so both ends
     * must build it the same way.
     */
    public static String SCHEME_PREFIX = "alipays://sendreq?appid=";

    /**
     * Created lazily in getInstance; every caller shares the fields below.
     */
    private static AlipayClientManager instance;
    private Context context;
    private String appId;
    /**
     * Set by sendShare and read by handleIntent, so a reply goes to the most recent share request.
     */
    private AlipayShareRequest request;

    private AlipayClientManager() {
    }

    public static AlipayClientManager getInstance() {
        if (instance == null) {
            instance = new AlipayClientManager();
        }
        return instance;
    }

    /**
     * Overwrites the shared context and appId on every call, so the last caller's appId is the one
     * sendToAlipay sends.
     */
    public void init(Context context, String appId) {
        try {
            this.context = context;
            this.appId = appId;
        } catch(Throwable t) {
            ShareSdkLog.getSharedLogger().d(t);
        }
    }

    public boolean isAlipaySupported() {
        try {
            if (!isAlipayInstalled()) {
                return false;
            }

            // The fallback of 0 means a missing, empty or unreadable provider counts as
            // unsupported.
            int version = getSdkVersion(0);
            // The same constant is sent as alipay_message_sdkVersion and mixed into the checksum.
            return version >= 20150630;
        } catch(Throwable t) {
            ShareSdkLog.getSharedLogger().d(t);
            return false;
        }
    }

    public boolean isAlipayInstalled() {
        try {
            PackageManager pm = context.getPackageManager();
            // A NameNotFoundException for a missing package lands in the catch and yields false.
            PackageInfo pi = pm.getPackageInfo("com.eg.android.AlipayGphone", PackageManager.GET_SIGNATURES);
            return pi != null;
        } catch(Throwable t) {
            ShareSdkLog.getSharedLogger().d(t);
            return false;
        }
    }

    public boolean isAvailable() {
        // isAlipaySupported repeats the install check, so this amounts to "installed and version
        // at least 20150630".
        if(isAlipayInstalled()) {
            return isAlipaySupported();
        }
        else {
            return false;
        }
    }

    public void handleIntent(Intent intent) {
        int sdkVersion;
        String appPackage;
        byte[] checkSum;

        String content = intent.getStringExtra("alipay_message_content");
        sdkVersion = intent.getIntExtra("alipay_message_sdkVersion", 0);
        appPackage = intent.getStringExtra("alipay_message_appPackage");
        // A reply with no sender package is dropped silently, before any checksum work.
        if (appPackage == null || appPackage.length() == 0) {
            return;
        }

        checkSum = intent.getByteArrayExtra("alipay_message_checksum");
        // Rebuilds the string that buildChecksum hashes, but with the sdkVersion the sender
        // reported; the received bytes must equal the bytes of the MD5 text of characters 1 to 8.
        StringBuffer buffer = new StringBuffer();
        if (content != null) {
            buffer.append(content);
        }
        buffer.append(sdkVersion);
        buffer.append(appPackage);
        buffer.append("alipay");
        if (!checksumMatches(checkSum, Data.MD5(buffer.toString().substring(1, 9).getBytes()).getBytes())) {
            ShareSdkLog.getSharedLogger().e("Alipay checksum fail");
            return;
        }

        // Only command types 1 and 2 carry a response; any other type is ignored.
        int type = intent.getIntExtra("alipay_command_type", 0);
        switch (type) {
            case 1:
            case 2:
                AlipayBaseResp baseResp = new AlipayBaseResp(intent.getExtras());
                // request is the one stored by the last sendShare; a reply with no earlier share
                // has no request to reach.
                request.handleResponse(baseResp);
                break;
        }
    }

    public void sendShare(AlipayShareRequest request) {
        this.request = request;
        Platform.ShareParams shareParams = request.getShareParams();
        String text = shareParams.getText();
        String title = shareParams.getTitle();
        String url = shareParams.getUrl();
        String imagePath = shareParams.getImagePath();
        String imageUrl = shareParams.getImageUrl();
        Bitmap imageData = shareParams.getImageData();
        // Any share type other than these three sends nothing and calls no listener.
        switch (shareParams.getShareType()) {
            case Platform.SHARE_TEXT:
                shareText(text);
                break;
            case Platform.SHARE_IMAGE:
                shareImage(imagePath, imageData, imageUrl);
                break;
            case Platform.SHARE_WEBPAGE:
                shareWebpage(title, text, url, imagePath, imageData, imageUrl);
                break;
        }
    }

    public void shareText(String text) {
        try {
            if(TextUtils.isEmpty(text)) {
                throw new Throwable("The params of text is empty !");
            }
            // The text itself goes through getShortLintk, and the 10240-character limit applies to
            // what comes back.
            String url = request.getPlatform().getShortLintk(text, false);
            if(url.length() > 10240) {
                throw new Throwable("The params of text is too long !");
            }

            Bundle data = new Bundle();
            // A text object carries no title, description or thumbnail, so those keys are
            // explicitly null.
            data.putInt("alipay_object_sdkVer", 0);
            data.putString("alipay_object_title", null);
            data.putString("alipay_object_description", null);
            data.putByteArray("alipay_object_thumb_data", null);
            data.putString("alipay_object_thumb_url", null);
            data.putString("alipay_object_identifier", "APTextObject");
            data.putString("alipay_textobject_text", url);
            sendToAlipay("text", data);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void shareWebpage(String title, String description, String resUrl,
                              String imagePath, Bitmap shareBitmap, String shareNetworkUri) {
        try {
            // A null title or description is allowed; only a non-null value longer than 512 or
            // 1024 characters fails.
            if(title != null && title.length() > 512) {
                throw new Throwable("Alipay share title is too long");
            }
            if(description != null && description.length() > 1024) {
                throw new Throwable("Alipay share description is too long");
            }
            String url = request.getPlatform().getShortLintk(resUrl, false);

            byte[] thumbData = null;
            String thumbUrl = null;
            // Thumbnail priority: a network URL is sent as a reference with no bytes; otherwise an
            // existing local file; otherwise a live bitmap.
            if (!TextUtils.isEmpty(shareNetworkUri)) {
                thumbUrl = shareNetworkUri;
            } else if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                try {
                    thumbData = readThumbFile(context, imagePath);
                } catch (Throwable t) {
                    ShareSdkLog.getSharedLogger().w(t);
                }
            } else if (shareBitmap != null && !shareBitmap.isRecycled()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is encoded as PNG at quality 100 first, because compressThumb works
                // from encoded bytes.
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();
                thumbData = compressThumb(context, baos.toByteArray());
            }
            // compressBitmap may give up before reaching the limit, so oversized thumbnails are
            // rejected here instead of being sent.
            if (thumbData != null && thumbData.length > 32768) {
                throw new Throwable("Alipay share thumbData is too large");
            }

            Bundle data = new Bundle();
            data.putInt("alipay_object_sdkVer", 0);
            data.putString("alipay_object_title", title);
            data.putString("alipay_object_description", description);
            data.putByteArray("alipay_object_thumb_data", thumbData);
            data.putString("alipay_object_thumb_url", thumbUrl);
            data.putString("alipay_object_identifier", "APWebPageObject");
            data.putString("alipay_webpageobject_webpageUrl", url);
            sendToAlipay("webpage", data);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void shareImage(String imagePath, Bitmap shareBitmap, String shareNetworkUri) {
        try {
            byte[] thumbData = null;
            byte[] imageData = null;
            Bundle data = new Bundle();
            // Same URL, path, bitmap priority as the webpage share, but only the bitmap branch
            // sends full image bytes.
            if (!TextUtils.isEmpty(shareNetworkUri)) {
                data.putString("alipay_imageobject_imageUrl", shareNetworkUri);
            } else if(!TextUtils.isEmpty(imagePath)) {
                data.putString("alipay_imageobject_imagePath", imagePath);
                // Unlike shareWebpage, a thumbnail failure here stops the whole share.
                thumbData = readThumbFile(context, imagePath);
            } else {
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    throw new Throwable("The params of image is empty !");
                }
                // The JPEG at quality 85 becomes both the full image payload and the source for
                // the thumbnail.
                imageData = toJpegBytes(shareBitmap);
                thumbData = compressThumb(context, imageData);
            }
            if(thumbData != null && thumbData.length > 32768) {
                throw new Throwable("Alipay share thumbData is too large");
            }

            data.putInt("alipay_object_sdkVer", 0);
            data.putString("alipay_object_title", null);
            data.putString("alipay_object_description", null);
            data.putByteArray("alipay_object_thumb_data", thumbData);
            data.putString("alipay_object_thumb_url", null);
            data.putString("alipay_object_identifier", "APImageObject");
            data.putByteArray("alipay_imageobject_imageData", imageData);
            // The caller's bitmap is recycled even when a URL or path was sent, and before
            // sendToAlipay runs, so it must not be drawn after this call, even if the send fails.
            if (shareBitmap != null && !shareBitmap.isRecycled()) {
                shareBitmap.recycle();
            }

            sendToAlipay("image", data);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Two-pass decode: above 32768 bytes it first reads only the bounds and picks a power-of-two
     * sample size aiming at a 120 dp square, or 90 dp for PNG. It then decodes the pixels and
     * re-encodes them in the source format.
     */
    private byte[] compressThumb(Context context, byte[] src) {
        Bitmap.CompressFormat format = BitmapHelper.getBmpFormat(src);
        int thumbMaxLen = R.dipToPx(context, 120);
        if (Bitmap.CompressFormat.PNG == format) {
            thumbMaxLen = R.dipToPx(context, 90);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (src.length > 32768) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(src, 0, src.length, options);
            options.inSampleSize = calculateInSampleSize(options, thumbMaxLen, thumbMaxLen);
        }

        // The options are reused, so bounds-only mode must be switched off or the second decode
        // would return no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(src, 0, src.length, options);
        return compressBitmap(context, bitmap, format);
    }

    /**
     * Same two-pass scheme as compressThumb, but it reads a file; a missing file or an image that
     * cannot be decoded becomes an exception for the caller.
     */
    private byte[] readThumbFile(Context context, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                throw new FileNotFoundException();
            }

            Bitmap.CompressFormat format = BitmapHelper.getBmpFormat(path);
            int thumbMaxLen = R.dipToPx(context, 120);
            if (Bitmap.CompressFormat.PNG == format) {
                thumbMaxLen = R.dipToPx(context, 90);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (file.length() > 32768) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = calculateInSampleSize(options, thumbMaxLen, thumbMaxLen);
            }

            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new RuntimeException("checkArgs fail, thumbData is null");
            }

            return compressBitmap(context, bitmap, format);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private byte[] compressBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format) {
        try {
            if (bitmap == null) {
                throw new RuntimeException("checkArgs fail, thumbData is null");
            } else if (bitmap.isRecycled()) {
                throw new RuntimeException("checkArgs fail, thumbData is recycled");
            }

            // Tries i = 120, 115, …, 45 dp, at most 16 steps, and stops as soon as one encode fits
            // in 32768 bytes. If 45 dp is still too big, the loop ends and the oversized result is
            // returned.
            for (int i = 120; i > 40 && getCompressedSize(bitmap, format) > 32768; i -= 5) {
                int thumbMaxLen = R.dipToPx(context, i);
                bitmap = scaleBitmap(bitmap, thumbMaxLen);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(format, 100, baos);
            baos.flush();
            baos.close();
            return baos.toByteArray();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Doubles the sample size while half the image is still larger than the target. Example:
     * 1000×800 with target 240 gives halves of 500 and 400; sizes 1 and 2 still exceed 240, and at
     * 4 they become 125 and 100, so 4 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        int halfHeight = height / 2;
        int halfWidth = width / 2;

        while ((halfHeight / inSampleSize) > reqHeight
                || (halfWidth / inSampleSize) > reqWidth) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Encodes the whole bitmap only to measure it; compressBitmap calls this on every loop test.
     */
    private int getCompressedSize(Bitmap bitmap, Bitmap.CompressFormat format) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(format, 100, baos);
            int size = baos.size();
            baos.close();
            return size;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Scales the longer side to maxLen and keeps the aspect ratio. Example: 800×600 with maxLen
     * 300 gives a scale of 0.375 and a size of 300×225.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int maxLen) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double scale = 1.0D;
        // A bitmap already within maxLen on both sides keeps scale 1.0 and its dimensions.
        if (height > maxLen || width > maxLen) {
            if (height > width) {
                scale = (double) maxLen / height;
            } else {
                scale = (double) maxLen / width;
            }
        }

        width = (int) (width * scale);
        height = (int) (height * scale);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns null when compression throws.
     */
    private byte[] toJpegBytes(Bitmap bitmap) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            bytes = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    private void sendToAlipay(String transaction, Bundle data) {
        try {
            // This string is both the message content and the input to the checksum.
            String url = SCHEME_PREFIX + appId;
            Bundle bundle = new Bundle();
            bundle.putInt("alipay_command_type", 1);
            // The tag is the share kind followed by the current milliseconds, for example "image"
            // plus the timestamp; the client echoes it back in AlipayBaseResp.transaction.
            bundle.putString("alipay_basereq_transaction", transaction + System.currentTimeMillis());
            bundle.putAll(data);
            bundle.putInt("alipay_sendmessag_req_scene", 0);
            // Runs after the bundle is built but before any intent starts, so a missing context or
            // AppId fails without contacting the client.
            if (context == null || appId == null || appId.length() == 0) {
                throw new Throwable("Alipay share send fail, invalid arguments");
            }

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("alipays://platformapi/startapp?appId=20000167&actionType=outShare"));
            intent.putExtras(bundle);
            String pgname = context.getPackageName();
            intent.putExtra("alipay_message_sdkVersion", 20150630);
            intent.putExtra("alipay_message_appPackage", pgname);
            intent.putExtra("alipay_message_content", url);
            intent.putExtra("actionType", "outShare");
            intent.putExtra("alipay_message_checksum", buildChecksum(url, pgname));
            // Needed because context may not be an Activity, and Android requires a new task to
            // start an activity from any other context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ShareSdkLog.getSharedLogger().d("send alipay message, intent=" + intent);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Joins content, the version constant, the package name and "alipay", then hashes characters 1
     * to 8 only. Example: null content and package "com.example.app" give "0150630c". handleIntent
     * must repeat the same joining for a reply to match.
     */
    private byte[] buildChecksum(String content, String pgname) {
        StringBuffer buffer = new StringBuffer();
        if (content != null) {
            buffer.append(content);
        }
        buffer.append(20150630);
        buffer.append(pgname);
        buffer.append("alipay");
        return Data.MD5(buffer.toString().substring(1, 9).getBytes()).getBytes();
    }

    /**
     * version is the fallback, returned when the provider gives no cursor or no row, or when
     * reading fails.
     */
    private int getSdkVersion(int version) {
        try {
            Cursor cursor = context.getContentResolver()
                    .query(Uri.parse("content://com.alipay.sharesdk/sdk_version"), null, null, null, null);
            if (cursor == null) {
                return version;
            }

            int result = version;
            if (cursor.moveToFirst()) {
                String ver = cursor.getString(0);
                // A value that is not a number throws NumberFormatException, which the catch turns
                // into the fallback.
                result = Integer.valueOf(ver);
            }

            cursor.close();
            return result;
        } catch(Exception e) {
            e.printStackTrace();
            return version;
        }
    }

    /**
     * Null or empty input, or a length mismatch, logs and returns false; otherwise the arrays are
     * compared byte by byte.
     */
    private static boolean checksumMatches(byte[] checksum, byte[] originCheckSumBytes) {
        if (checksum == null || checksum.length == 0
                || originCheckSumBytes == null || originCheckSumBytes.length == 0) {
            ShareSdkLog.getSharedLogger().e("Alipay checkSumConsistent fail, invalid arguments");
            return false;
        }
        if (checksum.length != originCheckSumBytes.length) {
            ShareSdkLog.getSharedLogger().e("Alipay checkSumConsistent fail, length is different");
            return false;
        }

        for(int i = 0; i < checksum.length; i++) {
            if(checksum[i] != originCheckSumBytes[i]) {
                return false;
            }
        }

        return true;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
