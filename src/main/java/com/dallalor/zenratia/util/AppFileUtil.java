/*
 * Resolves the app's storage folders and saves rendered views as JPEG files in the shared camera
 * folder, registering each one with the system media store. Every folder getter picks the
 * app-specific external location when external storage is mounted, falls back to internal storage
 * otherwise, and creates the folder before returning it. The view-saving methods render a View
 * into a Bitmap and write it to DCIM under EXPORT_PREFIX plus the server time. They then insert a
 * MediaStore row and broadcast a media-scan intent so gallery apps can list the file. Thumbnail
 * paths are keyed by the source file's MD5 string under the image folder, and the Glide disk cache
 * can be cleared from any thread.
 */
package com.dallalor.zenratia.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dallalor.core.util.FileMd5Util;
import com.dallalor.core.util.FileUtil;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.zenratia.HlsApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppFileUtil {
    /**
     * Start of every exported image name; the server time is appended, so two exports that get the
     * same time value map to the same file, and the later one overwrites the earlier.
     */
    static final String EXPORT_PREFIX = "zenratia_export";
    /**
     * Subfolder of getImageDir(), created on demand; the mkdirs result is ignored, so the returned
     * File may not exist if creation fails.
     */
    public static File getSplashImageDir() {
        File splash =new File(getImageDir(),"spalsh");
        if (!splash.exists()) {
            splash.mkdirs();
        }
        return splash;
    }
    public static File getImageDir() {
        final Context context = HlsApp.instance;
        File dir = null;
        // Mounted external storage selects the app-specific external folder; getExternalFilesDir
        // can still return null, in which case the same layout is rebuilt by hand under the
        // external storage root.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir("images");
            if (dir == null) {
                String url = "/Android/data/"+context.getPackageName()+"/files/images";
                File file = new File(Environment.getExternalStorageDirectory().getPath() + url);
                dir = file;
            }
        } else {
            // Without mounted external storage the images folder lives in internal app storage.
            dir = new File(context.getFilesDir(), "images");
        }
        // Creating the folder here lets callers write into the result without their own mkdirs
        // call.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Same external-then-internal resolution as getImageDir but for the audios subfolder;
     * PcmAudioRecordHelper.getRecordVoicePath builds recording paths from it.
     */
    public static File getAudioDir() {
        final Context context = HlsApp.instance;
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir("audios");
            if (dir == null) {
                String url = "/Android/data/"+context.getPackageName()+"/files/audios";
                File file = new File(Environment.getExternalStorageDirectory().getPath() + url);
                dir = file;
            }
        } else {
            dir = new File(context.getFilesDir(), "audios");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * Root of the app-specific files area; passing null to getExternalFilesDir returns the base
     * folder rather than a named subfolder.
     */
    public static File getFileDir() {
        final Context context = HlsApp.instance;
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir(null);
            if (dir == null) {
                String url = "/Android/data/"+context.getPackageName()+"/files";
                File file = new File(Environment.getExternalStorageDirectory().getPath() + url);
                dir = file;
            }
        } else {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * Cache counterpart of getFileDir, using the external cache when mounted and the internal
     * cache otherwise.
     */
    public static File getCacheDir() {
        final Context context = HlsApp.instance;
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalCacheDir();
            if (dir == null) {
                String url = "/Android/data/"+context.getPackageName()+"/cache";
                File file = new File(Environment.getExternalStorageDirectory().getPath() + url);
                dir = file;
            }
        } else {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * Returns the public DCIM folder, or null when external storage is not mounted;
     * saveLargeViewByImage and saveViewByImage check for that null before writing.
     */
    public static File getPhoneImageDir() {
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsoluteFile();
        }
        if (dir!=null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * 保存长view
     * @param v
     * @throws Exception
     */
    public static void saveLargeViewByImage(View v) throws Exception {
        // Drawing into a new bitmap of the view's full width and height captures content beyond
        // the visible area, unlike the drawing cache used by saveViewByImage; a view with width or
        // height 0 makes createBitmap throw.
        File dir = getPhoneImageDir();
        if(dir == null){
            // With no DCIM folder nothing can be written, so the caller gets a bare Exception.
            throw new Exception();
        }
        FileOutputStream fos = null;
        int height = v.getHeight();
        Bitmap b = Bitmap.createBitmap(v.getWidth(),  height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        String filePath = EXPORT_PREFIX + AppUtil.INSTANCE.getServerTime();
        File file = new File(dir.getAbsolutePath() + "/" +  filePath + ".jpg");
        // A failure to open the file is only logged; fos stays null and the rest of the method,
        // including the success toast, is skipped without any error reaching the caller.
        try {
            fos = new FileOutputStream(file);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (fos != null) {
            try {
                // Quality 100 is the highest JPEG quality; close runs in finally so the stream is
                // released even when compress or flush throws, and that exception then propagates
                // to the caller.
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            //把文件插入到系统图库
            ContentValues values = new ContentValues();
            // The DATA column stores the absolute path so the media store row points at the file
            // just written.
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            HlsApp.instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            //通知图库更新
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            HlsApp.instance.sendBroadcast(mediaScanIntent);
            // The toast is posted through the app handler, so it runs on that handler's thread
            // rather than the caller's.
            HlsApp.instance.getMHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToastShort("保存成功");

                }
            });
        }
    }
    /**
     * 保存view为图片
     *
     * @param v1
     */
    public static String saveViewByImage(View v1) {
        // Checking for DCIM first turns a missing folder into a failure toast and a null result
        // instead of a call into saveToPhone.
        File dir =  AppFileUtil.getPhoneImageDir();
        if(dir == null){
            ToastUtil.showToastShort("保存失败");

           return null;
        }
        //得到缓存的bitmap
        v1.setDrawingCacheEnabled(true);
        // The drawing cache holds the view as it is currently rendered, whereas
        // saveLargeViewByImage draws the whole view itself.
        v1.buildDrawingCache();
        //设置清晰度
        v1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        // The bitmap belongs to the view's drawing cache, so it is written out before
        // destroyDrawingCache releases it.
        Bitmap b = v1.getDrawingCache();
        String path = saveToPhone(b);
        v1.destroyDrawingCache();
        return path;
    }
    /**
     * Writes the bitmap as a JPEG into DCIM, registers it with the media store and shows a toast
     * with the result; the absolute path is returned even when writing failed, so a non-null
     * result does not prove the file exists.
     */
    public static String  saveToPhone(Bitmap b) {
        File dir = getPhoneImageDir();
        String filePath = EXPORT_PREFIX + AppUtil.INSTANCE.getServerTime();
        File file = new File(dir.getAbsolutePath() + "/" +  filePath + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            if (fos != null) {
                try {
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                //把文件插入到系统图库
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                HlsApp.instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                //通知图库更新
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                HlsApp.instance.sendBroadcast(mediaScanIntent);
                ToastUtil.showToastShort("保存成功");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            ToastUtil.showCentreToast("保存失败:"+e1.getMessage());

        }
        return file.getAbsolutePath();
    }
    /**
     * Builds, without creating anything, a path made of the source file's MD5 string plus the
     * source extension, so identical content maps to the same path; for example a .png with digest
     * d gives imageDir/d.png. If hashing fails, the server time replaces the digest.
     */
    public static String getThumbnailPath(File originFile){
        String ext = FileUtil.getFileExtension(originFile.getAbsolutePath());
        String keyId = "";
        try {
            keyId = FileMd5Util.getFileMD5String(originFile);
        }catch (IOException e){
            e.printStackTrace();
            keyId = ""+AppUtil.INSTANCE.getServerTime();

        }
        String targetPath = AppFileUtil.getImageDir()+ File.separator +keyId+"."+ext;
        return targetPath;
    }


    /**
     * Same as the one-argument form but appends thumbnailEndName to the key, so one source can
     * yield several variants; for example digest d, suffix _s and a .jpg source give
     * imageDir/d_s.jpg.
     */
    public static String getThumbnailPath(File originFile,String thumbnailEndName){
        String ext = FileUtil.getFileExtension(originFile.getAbsolutePath());
        String keyId = "";
        try {
            keyId = FileMd5Util.getFileMD5String(originFile)+thumbnailEndName;
        }catch (IOException e){
            e.printStackTrace();
            keyId = AppUtil.INSTANCE.getServerTime()+thumbnailEndName;

        }
        String targetPath = AppFileUtil.getImageDir()+ File.separator +keyId+"."+ext;
        return targetPath;
    }


    /**
     * When called on the main looper, the clear runs on a new thread and this method returns
     * before it finishes; on any other thread it blocks until done, and exceptions thrown while
     * starting are only logged.
     */
    public static void clearImageDiskCache(final Context context) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) { //不能在主线程执行，另开线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
