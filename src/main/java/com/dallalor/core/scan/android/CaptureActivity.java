/*
 * Runs the scan screen: a button starts the camera or a picture picker for a result,
 * onActivityResult passes the returned bitmap or file path to decode, which reads the code on a
 * worker thread and posts back to the main thread, and onDecoded then opens a web address and
 * closes the screen or shows the text in a dialog. The request codes tie each result to the button
 * that started it.
 */
package com.dallalor.core.scan.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalor.core.R;
import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.FileUriUtils;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.QrCodeUtil;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.core.view.TitleBar;
import com.google.zxing.Result;

/**
 * The QR scan screen: the user takes a photo of a code or picks a picture with one, and zxing reads
 * it (QrCodeUtil). A web address opens in the browser; other text is shown in a dialog.
 */
public class CaptureActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell a camera result from a picked picture.
     */
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_ALBUM = 2;

    private ImageView ivPreview;
    private TextView tvResult;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle(getString(R.string.core_scan_title));
        ivPreview = findViewById(R.id.iv_scan_preview);
        tvResult = findViewById(R.id.tv_scan_result);
    }

    @Override
    protected void bindEvent() {
        super.bindEvent();
        findViewById(R.id.tv_scan_camera).setOnClickListener(this);
        findViewById(R.id.tv_scan_album).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both intents are handled by other apps; when none is installed the start throws and the
        // user gets a toast instead of a crash.
        try {
            if (id == R.id.tv_scan_camera) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else if (id == R.id.tv_scan_album) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastShort(getString(R.string.core_scan_no_app));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored without a message.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // Without an output URI the camera app returns only a small thumbnail in the "data"
            // extra, and that thumbnail is what gets decoded.
            Object extra = data.getExtras() == null ? null : data.getExtras().get("data");
            if (extra instanceof Bitmap) {
                ivPreview.setImageBitmap((Bitmap) extra);
                decode((Bitmap) extra, null);
            }
        } else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
            Uri uri = data.getData();
            ivPreview.setImageURI(uri);
            // The content URI is turned into a file path for the decoder; a null path ends in the
            // "no code" result.
            decode(null, new FileUriUtils(this).getFilePathByUri(uri));
        }
    }

    /** Reads the code off the main thread, then shows the result. */
    private void decode(Bitmap bitmap, String path) {
        // Shown before the thread starts and dismissed in the posted callback.
        showProgressDialog();
        new Thread(() -> {
            Result result = null;
            try {
                // A bitmap is preferred over a path; with neither, the result stays null, and a
                // decoder exception is logged and treated as no code.
                result = bitmap != null ? QrCodeUtil.scanningImage(bitmap)
                        : (path != null ? QrCodeUtil.scanningImage(path) : null);
            } catch (Exception e) {
                LogUtil.writeDebug("二维码识别失败", e);
            }
            final Result r = result;
            mainHandler.post(() -> {
                // The screen may have closed while decoding; its views and dialog are then left
                // alone.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dismissProgressDialog();
                onDecoded(r == null ? null : r.getText());
            });
        }).start();
    }

    /**
     * Runs on the main thread, posted from decode; null or empty text means no code was read.
     */
    void onDecoded(String text) {
        if (text == null || text.isEmpty()) {
            tvResult.setText(R.string.core_scan_none);
            ToastUtil.showToastShort(getString(R.string.core_scan_none));
            return;
        }
        tvResult.setText(text);
        // Only http and https text is opened; other schemes go to the dialog.
        if (text.startsWith("http://") || text.startsWith("https://")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
                // The screen closes only once a viewer has started; if no app can open the link it
                // is logged and the text is shown in the dialog instead.
                finish();
                return;
            } catch (ActivityNotFoundException e) {
                LogUtil.writeDebug("没有可打开链接的应用:" + text);
            }
        }
        IDialog.getInstance().showMessageDialog(this, getString(R.string.core_scan_result), text, null, true, null);
    }
}
