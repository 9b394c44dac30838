/*
 * Builds and posts the system notification for a received push Bundle. showNotification gathers
 * the text, tap intent and icons. handleBigPictureStyle then tries to load an image from the
 * push_image_url extra through createBitmapFromUri. That method opens the image twice through
 * getInputStream: once to read its size and once to decode it, scaled down toward a width
 * resource. Remote http(s) images pass through a file cache in the app cache directory, keyed by a
 * SHA-1 hex digest of the URL; files older than an hour are deleted before each remote lookup.
 */
package common.awssnspush.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Push通知関連ユーティリティ.
 */
public class DefaultPushMessageNotificationUtil extends DefaultPushMessageUtilBase {
    /**
     * 16進文字.
     */
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * notificationのID.
     */
    private static final int NOTIFICATION_ID = 1000;

    /**
     * 画像キャッシュの期限切れまでの期間(1時間で削除).
     */
    private static final long IMAGE_CACHE_LIFETIME_IN_MS = 1 * 1000 * 60 * 60;

    /**
     * キャッシュファイルのキー名のプレフィクス.
     */
    private static final String IMAGE_CACHE_PREFIX = "Push-PictureImage-";

    /**
     * コンストラクタ.
     * @param context context
     */
    public DefaultPushMessageNotificationUtil(@NonNull Context context) {
        super(context);
    }

    /**
     * notification 表示.
     * @param data extra data
     */
    public void showNotification(Bundle data) {
        // The tap action opens link_url when one is given, else the app's launch intent. With
        // request code 0 and FLAG_UPDATE_CURRENT, an equal intent reuses the existing pending
        // intent and replaces its extras with this call's.
        Intent onClickIntent = getOnClickIntent(data);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String body = data.getString("body");
        CharSequence title = getContentTitle(data);
        // Ticker text comes from the push__message_received string resource; ResourceUtil returns
        // null when that resource is absent.
        String ticker = ResourceUtil.getString(mContext, "push__message_received");
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(getSmallIcon(data))
                        .setTicker(ticker)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(pendingIntent);
        // Applied before build so the big-picture style is part of the built notification; a
        // failed image load leaves the plain text notification.
        handleBigPictureStyle(data, builder);

        // icon_data may arrive as raw bytes or Base64 text; decodeByteArray gives null for bytes
        // that are not an image, so bitmap stays null.
        byte[] icon = decodeBinary(data, "icon_data");
        Bitmap bitmap = null;
        if (icon != null) {
            bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        }

        Notification notification;
        // From API 11 the builder sets the large icon. On API 10 and below the bitmap goes into
        // the system "icon" view of the built content view, and it is recycled to free its memory
        // when the platform has no such id.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            notification = builder.build();
        } else {
            notification = builder.build();

            if (bitmap != null) {
                int iconId = ResourceUtil.getSystemId("id", "icon");
                if (iconId > 0) {
                    notification.contentView.setImageViewBitmap(iconId, bitmap);
                } else {
                    bitmap.recycle();
                }
            }

        }

        // The fixed ID makes each new push replace the previous notification instead of adding
        // another.
        NotificationManagerCompat.from(mContext).notify(NOTIFICATION_ID, notification);
    }

    /**
     * バイナリデータの抽出.
     * @param pushBundle メッセージ
     * @param key キー名
     * @return バイナリデータ. バイナリデータを保持していない場合はnullを返す.
     */
    private byte[] decodeBinary(Bundle pushBundle, String key) {
        // Accepts a byte[] as is, or a String decoded as Base64 with default flags. A missing key,
        // any other type, or malformed Base64 (decode throws) gives null.
        Object val = pushBundle.get(key);
        byte[] result = null;
        if (val != null) {
            if (val instanceof byte[]) {
                result = (byte[]) val;
            } else if (val instanceof String) {
                try {
                    result = Base64.decode((String) val, Base64.DEFAULT);
                } catch (RuntimeException e) {
                    // 不正な形式の場合はnull
                }
            }
        }
        return result;
    }

    /**
     * 通知アイコン取得.
     * @param data メッセージ
     * @return アイコン
     */
    private int getSmallIcon(Bundle data) {
        // Every message uses the application icon; the Bundle is not consulted.
        return mContext.getApplicationInfo().icon;
    }

    /**
     * BigPictureStyle適用.
     * @param data extra data
     * @param builder NotificationBuilder
     */
    private void handleBigPictureStyle(Bundle data, NotificationCompat.Builder builder) {
        // BigPictureStyle needs API 16 (Jelly Bean); older devices keep the plain notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        String uriString = data.getString("push_image_url");
        if (TextUtils.isEmpty(uriString)) {
            return;
        }

        Uri uri = Uri.parse(uriString);
        if (uri == null) {
            return;
        }

        // Any failure while fetching or decoding is swallowed, including an unsupported scheme or
        // a non-200 response, so the notification still posts without the picture.
        try {
            Bitmap bitmap = createBitmapFromUri(uri);
            if (bitmap != null) {
                String body = data.getString("body");
                CharSequence title = getContentTitle(data);
                builder.setStyle(
                        new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .setBigContentTitle(title)
                                .setSummaryText(body)
                );
            }
        } catch (Exception e) {
            // 画像が取得できない場合はBigPictureStyleを適用しない
        }
    }

    /**
     * Bitmapデータを作成.
     * @param uri 画像URI
     * @return Bitmapデータ
     * @throws IOException IOException
     */
    private Bitmap createBitmapFromUri(Uri uri) throws IOException {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = getInputStream(uri);
            if (is == null) {
                return null;
            }

            //あらかじめ画像サイズを取得しておく
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass only fills outWidth/outHeight but consumes the stream, so it is closed and
            // reopened for the real decode. For http(s) URLs the second open reads the file cached
            // by the first.
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            is = getInputStream(uri);
            if (is == null) {
                return null;
            }
            // Target width in pixels, taken from the push__big_picture_width dimen resource.
            int width = ResourceUtil.getDimensionPixelSize(mContext, "push__big_picture_width");
            if (options.outWidth> width) {
                //指定された幅を超える場合は縮小する
                final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                // Sample size is the whole-number ratio of the widths: a 1500px image with a 720px
                // target gives 1500/720 = 2, so the decoder keeps every second pixel and yields
                // about 750px.
                sampleOptions.inSampleSize = Math.round(options.outWidth/ width);
                bitmap = BitmapFactory.decodeStream(is, null, sampleOptions);
            } else {
                bitmap = BitmapFactory.decodeStream(is);
            }
            return bitmap;
        } finally {
            // Closes whichever stream is still open on any exit, including when decoding throws.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * 画像InputStream取得.
     * @param uri URI
     * @return InputStream取得
     * @throws IOException IOException
     */
    private InputStream getInputStream(Uri uri) throws IOException {
        // Dispatches on the URI scheme, ignoring case. android.resource and content URIs go
        // through the ContentResolver, and http and https go through the download cache. Any other
        // scheme throws IOException, which handleBigPictureStyle swallows.
        String scheme = uri.getScheme();
        InputStream result;
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equalsIgnoreCase(scheme)
                || ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            result = mContext.getContentResolver().openInputStream(uri);
        } else if ("http".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme)) {
            result = getCachedRemoteInputStream(uri);
        } else {
            throw new IOException("Unsupported scheme:" + scheme);
        }
        return result;
    }

    /**
     * Remote画像InputStream取得.
     * <p>
     * 画像Cacheを行う。
     * @param uri URI
     * @return InputStream取得
     * @throws IOException IOException
     */
    private InputStream getCachedRemoteInputStream(Uri uri) throws IOException {
        // Expired cache files are removed before this URL is looked up, so an entry over an hour
        // old is downloaded again.
        cleanCache();
        URL url = new URL(uri.toString());
        // When the digest cannot be computed, the key is the bare prefix, so every URL then shares
        // one cache file.
        String key = IMAGE_CACHE_PREFIX;
        try {
            String digest = getUriDigest(uri);
            key = IMAGE_CACHE_PREFIX + digest;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // digestが取得できない場合はプレフィクスのみをキーとする
        }
        File file = new File(mContext.getCacheDir(), key);
        // Only a missing file triggers a download; an existing file is served as is until
        // cleanCache deletes it.
        if (!file.exists()) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // Redirect following is a process-wide static setting on HttpURLConnection. The
            // previous value is saved here and restored in finally, so the change lasts only for
            // this download.
            boolean followRedirects = HttpURLConnection.getFollowRedirects();
            try {
                HttpURLConnection.setFollowRedirects(true);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(true);
                inputStream = new BufferedInputStream(conn.getInputStream());
                // A non-200 status aborts with an IOException, and the catch below then deletes
                // the file.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Request not succeeded. code=" + conn.getResponseCode());
                }
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
                // Copies the response body to the cache file in 1024-byte chunks until read
                // returns -1 at end of stream.
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                    outputStream.write(buf, 0, len);
                }
            } catch (IOException e) {
                // A partial download is not kept under the cache name.
                file.delete();
                throw e;
            } finally {
                HttpURLConnection.setFollowRedirects(followRedirects);
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
        // A download that fails partway through leaves no file, so the next push fetches it again.
        return new FileInputStream(file);
    }

    /**
     * URL digestの取得.
     * @param uri URI
     * @return digest
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     */
    private String getUriDigest(Uri uri) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        // SHA-1 over the UTF-8 bytes of the whole URI string gives 20 bytes, which toHexString
        // turns into a 40-character uppercase hex key.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] body = uri.toString().getBytes("UTF-8");
        digest.update(body, 0, body.length);
        return toHexString(digest.digest());
    }

    /**
     * byte配列を16進文字列表現に変換.
     * @param array byte配列
     * @return 16進文字列
     */
    private String toHexString(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for (byte d : array) {
            // >>> then & 0x0F takes the high nibble despite sign extension. For byte 0xAF (-81) it
            // gives index 10, 'A'; the low nibble 15 then gives 'F'.
            sb.append(HEX_DIGITS.charAt((d >>> 4) & 0x0F));
            sb.append(HEX_DIGITS.charAt(d & 0x0F));
        }
        return sb.toString();
    }

    /**
     * キャッシュデータの削除.
     * <p>
     * 1時間以上経過したファイルを削除.
     */
    private void cleanCache() {
        File cacheDir = mContext.getCacheDir();
        // Files last modified before this cutoff (now minus one hour) count as expired: a file
        // written 61 minutes ago is deleted, one written 59 minutes ago is kept.
        final long timeout = System.currentTimeMillis() - IMAGE_CACHE_LIFETIME_IN_MS;
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only files carrying the image prefix are considered, so other cache contents are
                // left alone.
                return pathname.getName().startsWith(IMAGE_CACHE_PREFIX) && pathname.lastModified() < timeout;
            }
        });
        // listFiles returns null when the directory cannot be listed, and then nothing is deleted;
        // individual delete failures are ignored.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
