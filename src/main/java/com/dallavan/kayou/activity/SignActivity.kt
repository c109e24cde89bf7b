/*
 * Full-screen landscape screen that captures a handwritten signature on a SignaturePad and passes
 * it on with the order data. init() reads the incoming "data" map, and getbitmap() adds the Base64
 * form of the signature under "sign". The map is then wrapped again in a SerializableHashMap and
 * handed to PayResultActivity before this screen finishes. A JPEG copy of the signature is then
 * written to the app's files directory.
 */
package com.dallavan.kayou.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dallavan.kayou.R
import com.dallavan.kayou.utils.BitmapUtils
import com.dallavan.kayou.utils.SerializableHashMap
import com.dallavan.kayou.view.SignaturePad

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SignActivity : AppCompatActivity() {
    private var dataMap: HashMap<String, String> = HashMap()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to be called before setContentView, so the window setup comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_sign)
        init()
    }

    fun init() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Clearing only wipes the pad; dataMap is untouched, so the user can redraw and press next
        // again.
        findViewById<View>(R.id.tv_clear).setOnClickListener { findViewById<SignaturePad>(R.id.sign_sp).clear() }
        findViewById<View>(R.id.bt_next).setOnClickListener {
            getbitmap()
        }
        val bundle = getIntent().getExtras()
        // The launching intent must carry a SerializableHashMap under "data"; its map replaces the
        // empty dataMap field and is the map that getbitmap() extends.
        val serializableHashMap = bundle?.getSerializable("data") as SerializableHashMap
        dataMap = serializableHashMap.getMap() as HashMap<String, String>
    }

    fun getbitmap() {
        // An empty pad and a null bitmap both stop the flow with the same toast, so nothing is
        // forwarded without a drawn signature.
        if (findViewById<SignaturePad>(R.id.sign_sp).isEmpty) {
            Toast.makeText(this, "签名不完整", Toast.LENGTH_SHORT).show()
            return
        }
        val signatureBitmap = findViewById<SignaturePad>(R.id.sign_sp).signatureBitmap
        if (signatureBitmap == null) {
            Toast.makeText(this, "签名不完整", Toast.LENGTH_SHORT).show()
            return
        }
        BitmapUtils.bitmapToBase64(signatureBitmap)
        val str = BitmapUtils.bitmapToBase64(signatureBitmap)
        // The signature joins the existing order entries under the key "sign"; any earlier "sign"
        // value is replaced.
        dataMap["sign"] = str
        val intent = Intent(this, PayResultActivity::class.java)
        val serializableHashMap = SerializableHashMap()
        serializableHashMap.setMap(dataMap)
        val bundle = Bundle()
        bundle.putSerializable("data", serializableHashMap)
        intent.putExtras(bundle)
        startActivity(intent)
        // finish() only marks the activity to close; execution continues, so saveBitmap below
        // still runs after PayResultActivity has been started.
        finish()
        //保存图片到应用私有目录
        saveBitmap(signatureBitmap)
    }
    /**
     * 将bitmap保存为图片
     */
    private fun saveBitmap(mBitmap: Bitmap) {
        val path = filesDir.path
        try {
            // The file name is fixed, so each new signature overwrites the previous card.jpg.
            val file = File(path, "card.jpg")
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            val stream = FileOutputStream(file)
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream) //尺寸不变，质量为50
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            // A failed write is only logged; the payment flow has already moved on to the next
            // screen.
            e.printStackTrace()
        }
    }
}
