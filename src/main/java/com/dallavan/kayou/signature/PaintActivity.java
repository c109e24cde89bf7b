package com.dallavan.kayou.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.kayou.R;
import com.dallavan.kayou.view.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signature screen. The user signs on the pad; "确认签名" saves the picture in the app's
 * files and returns RESULT_OK with its path in the extra "path". Extras read: "crop" (boolean,
 * keep only the signed area) and "format" ("JPG" for JPEG, anything else PNG).
 */
public class PaintActivity extends AppCompatActivity {

    private SignaturePad pad;
    private boolean crop;
    private String format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint);
        crop = getIntent().getBooleanExtra("crop", false);
        format = getIntent().getStringExtra("format");
        pad = findViewById(R.id.paint_pad);
        findViewById(R.id.paint_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.paint_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pad.clear();
            }
        });
        findViewById(R.id.paint_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        if (pad.isEmpty()) {
            Toast.makeText(this, "请先签名", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bitmap = crop ? pad.getTrimmedSignatureBitmap() : pad.getSignatureBitmap();
        if (bitmap == null) {
            Toast.makeText(this, "签名不完整", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean jpg = "JPG".equalsIgnoreCase(format) || "JPEG".equalsIgnoreCase(format);
        File dir = new File(getFilesDir(), "sign");
        if (!dir.exists() && !dir.mkdirs()) {
            Toast.makeText(this, "签名保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(dir, "sign_" + System.currentTimeMillis() + (jpg ? ".jpg" : ".png"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "签名保存失败", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("path", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
