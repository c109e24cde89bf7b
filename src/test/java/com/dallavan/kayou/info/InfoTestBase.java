package com.dallavan.kayou.info;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.activity.LoginActivity;
import com.luck.picture.lib.utils.DoubleUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Helpers for the info-area tests: the area's own login (seed-info.json: 13800000066 owns M600000001, whose ID
 * card has expired, and M600000002, not yet video-verified), screens around them and the phone's camera.
 */
public abstract class InfoTestBase extends AppTestBase {

    static final String MY_PHONE = "13800000066";
    static final String MERC_A = "M600000001";
    static final String MERC_B = "M600000002";

    static JSONObject merchant(String mercNum) {
        return server.find("merchants", "mercNum", mercNum);
    }

    /** Logs the area's user in, picks the merchant and returns MainActivity's intent. */
    static Intent loginAs(String mercNum) throws InterruptedException {
        LoginActivity a = openLogin();
        typeLogin(a, MY_PHONE, PASSWORD);
        pickMerchant(a, merchant(mercNum).getString("mercName"));
        idleUntil(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens MainActivity from a login intent and lets its merchant fetch and delayed dialogs run. */
    static MainActivity openMain(Intent intent) throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> !a.getMTipDialog().isShowing());
        settle();
        return a;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The next started activity of the given class. */
    static Intent started(Activity from, Class<?> type) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    static void tapText(Dialog d, String text) {
        View root = d.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1000, 2000);
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no text " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /**
     * Takes a photo as the user does: taps the slot, picks 拍照 in the sheet (PictureSelector then opens the camera
     * from the screen itself) and plays the camera app's part: writes the photo where asked and answers RESULT_OK.
     * Returns once the screen got the picture (done holds).
     */
    static void takePhoto(Activity host, View slot, File photo, java.util.function.BooleanSupplier done) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_IMAGES");
        // the phone's camera app
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaRoll.class, "media");
        // PictureSelector ignores a tap within 600 ms of its last one; the clock restarts with each test
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        slot.performClick();
        tapText(ShadowDialog.getLatestDialog(), "拍照");
        ShadowActivity.IntentForResult[] cam = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(host).getNextStartedActivityForResult()) != null) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction())) {
                    cam[0] = r;
                }
            }
            return cam[0] != null;
        });
        Uri out = cam[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MediaRoll.file(out).getParentFile().mkdirs();
        Files.copy(photo.toPath(), "file".equals(out.getScheme()) ? new File(out.getPath()).toPath() : MediaRoll.file(out).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(host).receiveResult(cam[0].intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        idleUntil(done);
    }

    /**
     * The phone's media store, as far as the camera and PictureSelector use it: each inserted image is a file, kept
     * under an "Android/data/" folder as on a phone (PictureSelector only takes compressed paths from such folders).
     */
    public static class MediaRoll extends ContentProvider {
        private static final AtomicLong IDS = new AtomicLong();

        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(),
                    "Android/data/com.android.camera/media_" + uri.getLastPathSegment() + ".jpg");
        }

        private static boolean isItem(Uri uri) {
            return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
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
            String[] cols = projection == null ? new String[]{"_id", "_data", "mime_type"} : projection;
            MatrixCursor c = new MatrixCursor(cols);
            if (isItem(uri) && file(uri).exists()) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    row[i] = cols[i].equals("_data") ? file(uri).getAbsolutePath() : cols[i].equals("_id")
                            ? Long.parseLong(uri.getLastPathSegment()) : cols[i].equals("mime_type") ? "image/jpeg" : null;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
