package com.dallavan.kayou.cards;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.dallavan.kayou.AppTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.utils.DoubleUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Test photos for the OCR stand-in (cface/cardOcr in stubs/server/Cards.java): an image with a QR code whose text
 * holds the fields the "camera" sees, e.g. {"card_number":"6222..."} for a bank card,
 * {"side":"front","name":"张三","number":"1101...","address":"..."} for an ID portrait side,
 * {"side":"back","timelimit":"2016.01.01-2036.01.01","authority":"..."} for its emblem side. An image with no
 * QR code makes the stand-in answer resultCode "0".
 * <p>
 * Taking a photo through PictureSelector v3 ({@code openCamera(...).forResult(listener)}) under Robolectric:
 * <pre>
 *   File photo = Photos.qr(new File(app.getCacheDir(), "front.jpg"), "{\"side\":\"front\",...}");
 *   Photos.takePhoto(activity, activity.findViewById(R.id.iv_id_front), "拍照", photo);  // slot, sheet row, photo
 *   idleUntil(() -&gt; ...the screen shows what it read...);                              // OCR answer etc.
 * </pre>
 * or, when something other than a sheet row opens the camera, {@code Photos.shoot(activity, () -> ..., photo)}.
 * The helper plays the phone's part: it registers a camera app for ACTION_IMAGE_CAPTURE and a MediaStore ("media"
 * provider, {@link Roll}), grants CAMERA and the storage/media permissions, clears PictureSelector's double-tap guard
 * (DoubleUtils drops a call within 600 ms of the last one, measured on SystemClock), runs the tap, waits for
 * PictureOnlyCameraFragment's ACTION_IMAGE_CAPTURE (its EXTRA_OUTPUT is a MediaStore item it inserted), stores the
 * photo as that item's file (_data) and answers RESULT_OK. Everything after that (PictureSelector's I/O thread,
 * Luban on AsyncTask, the app's listener, the app's upload) arrives on the paused main looper: wait for the effect
 * with AppTestBase.idleUntil.
 * <p>
 * Why the item's file lies under ".../Android/data/&lt;package&gt;/files/DCIM": on SDK 29+ PictureSelector keeps
 * the compress engine's answer as LocalMedia.compressPath only when that path contains "Android/data/" or
 * "data/user/" (app-specific storage, where Luban writes on a phone). Luban (ignoreBy(100)) hands a file under 100 KB
 * back uncompressed, so the test photo (a QR picture of a few KB) must itself lie in such a place; elsewhere the
 * app's listener gets an empty compressPath and drops the picture.
 */
public final class Photos {

    private Photos() {
    }

    /** Writes a PNG (name ending .png) or JPEG (other names) of a QR code holding text into file; returns file. */
    public static File qr(File file, String text) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 4);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
        int w = m.getWidth();
        int h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return write(file, bitmap);
    }

    /** Writes a plain white picture with no code on it (the OCR finds nothing). */
    public static File blank(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return write(file, bitmap);
    }

    private static File write(File file, Bitmap bitmap) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    // ---- the phone: camera app and media store ----

    private static Roll roll;
    private static Application rollApp;

    /**
     * Sets the phone up for PictureSelector (idempotent within a test): camera app, MediaStore provider, permissions.
     * takePhoto and shoot call it; call it yourself only to set up before the screen is built.
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        if (roll != null && rollApp == app) {
            return;
        }
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        roll = Robolectric.setupContentProvider(Roll.class, MediaStore.AUTHORITY);
        rollApp = app;
    }

    /** Taps slot, picks the row reading choice (e.g. "拍照") in the sheet it opens, and answers the camera with photo. */
    public static void takePhoto(Activity host, View slot, String choice, File photo) throws Exception {
        shoot(host, () -> {
            slot.performClick();
            idle();
            AppTestBase.tapText(ShadowDialog.getLatestDialog(), choice);
        }, photo);
    }

    /**
     * Runs openCamera (the user's taps that end in PictureSelector.openCamera(...).forResult(...)), then plays the
     * camera app: puts photo where PictureSelector asked and answers RESULT_OK. Returns the file the MediaStore now
     * holds (the path the app's listener gets as realPath / compressPath).
     */
    public static File shoot(Activity host, Runnable openCamera, File photo) throws Exception {
        install();
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
        ShadowActivity shadow = shadowOf(host);
        while (shadow.getNextStartedActivityForResult() != null) {
            // drop intents started earlier
        }
        openCamera.run();
        ShadowActivity.IntentForResult capture = null;
        long deadline = System.currentTimeMillis() + 20000;
        while (capture == null) {
            idle();
            ShadowActivity.IntentForResult r;
            while ((r = shadow.getNextStartedActivityForResult()) != null) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction())) {
                    capture = r;
                }
            }
            if (capture == null) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("PictureSelector started no camera");
                }
                Thread.sleep(20);
            }
        }
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out == null) {
            throw new AssertionError("camera intent without EXTRA_OUTPUT");
        }
        File stored;
        if ("file".equals(out.getScheme())) {
            stored = new File(out.getPath());
            stored.getParentFile().mkdirs();
            Files.copy(photo.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            stored = roll.put(out, photo);
        }
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        idle();
        // PictureSelector compresses on its own threads and hands the photo to the app before its camera fragment goes
        if (host instanceof androidx.fragment.app.FragmentActivity) {
            androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager();
            long until = System.currentTimeMillis() + 30000;
            while (pickerShown(fm) && System.currentTimeMillis() < until) {
                Thread.sleep(20);
                idle();
            }
        }
        return stored;
    }

    private static boolean pickerShown(androidx.fragment.app.FragmentManager fm) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f.getClass().getName().startsWith("com.luck.picture")) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone's MediaStore as far as the camera and PictureSelector use it: insert makes an item, whose file (_data)
     * is set when the camera writes the photo; query answers the item's columns; openFile opens its file.
     */
    public static class Roll extends ContentProvider {
        private static final AtomicLong IDS = new AtomicLong(1000);
        private final Map<Long, File> files = new ConcurrentHashMap<>();

        /** The app-specific place a phone's files live in ("Android/data/<package>/files/DCIM"). */
        static File dir() {
            File dir = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files/DCIM");
            dir.mkdirs();
            return dir;
        }

        File put(Uri item, File photo) throws IOException {
            long id = ContentUris.parseId(item);
            String name = photo.getName();
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
            File f = new File(dir(), "IMG_" + id + ext);
            Files.copy(photo.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            files.put(id, f);
            return f;
        }

        private File file(Uri uri) {
            try {
                return files.get(ContentUris.parseId(uri));
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, IDS.incrementAndGet());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] cols = projection == null ? new String[]{"_id", "_data", "mime_type", "_size"} : projection;
            MatrixCursor c = new MatrixCursor(cols);
            File f = file(uri);
            if (f != null && f.exists()) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    row[i] = column(cols[i], ContentUris.parseId(uri), f);
                }
                c.addRow(row);
            }
            return c;
        }

        private static Object column(String name, long id, File f) {
            switch (name) {
                case "_id":
                    return id;
                case "_data":
                    return f.getAbsolutePath();
                case "mime_type":
                    return f.getName().endsWith(".png") ? "image/png" : "image/jpeg";
                case "_size":
                    return f.length();
                case "_display_name":
                    return f.getName();
                case "bucket_id":
                    return (long) f.getParentFile().getName().hashCode();
                case "bucket_display_name":
                    return f.getParentFile().getName();
                case "date_added":
                case "date_modified":
                    return f.lastModified() / 1000;
                default:
                    return null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File f = file(uri);
            if (f == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            File f = file(uri);
            return f == null ? null : f.getName().endsWith(".png") ? "image/png" : "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            File f = file(uri);
            return f != null && files.values().remove(f) && f.delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
