/*
 * Holds the Universal Image Loader settings and the temporary-file helpers for avatar photos. The
 * initialize method configures the shared ImageLoader once, and the two option sets are passed per
 * display call. The temporary files live at fixed paths under the app's folder on external
 * storage. The camera photo goes to images/tmp.jpg and the cropped result to images/cut_tmp.jpg.
 * Each create method deletes the old file at its path and ensures the folder exists, but leaves
 * the file itself for the writer to create.
 */
package com.evdalin.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.evdalin.app.R;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageManager {

    /**
     * Shows the same placeholder while loading, for an empty URI and on failure. It caches in both
     * memory and disk and stretches to the view size. RGB_565 uses 2 bytes per pixel instead of 4.
     * The rounded displayer with radius 0 and margin 0 gives square corners.
     */
    public static final DisplayImageOptions UNIVERSAL_IMAGE_LOADER_OPTION_DEFAULT =
            new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_user_iamge) // resource
                    // or
                    // drawable
                    .showImageForEmptyUri(R.mipmap.ic_user_iamge) // resource
                    // or
                    // drawable
                    .showImageOnFail(R.mipmap.ic_user_iamge) // resource
                            // or
                            // drawable
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(0, 0)).build();

    /**
     * Caching is off in memory and on disk, so each display fetches the avatar again and a
     * replaced picture at the same URL shows at once. No displayer is set, so the library default
     * applies.
     */
    public static final DisplayImageOptions UNIVERSAL_IMAGE_LOADER_OPTION_AVATAR =
            new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_user_iamge) // resource
                    // or
                    // drawable
                    .showImageForEmptyUri(R.mipmap.ic_user_iamge) // resource
                    // or
                    // drawable
                    .showImageOnFail(R.mipmap.ic_user_iamge) // resource
                            // or
                            // drawable
                    .cacheInMemory(false).cacheOnDisk(false)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                    .build();

    /**
     * Both timeouts are in milliseconds: 30 * 1000 = 30000, that is 30 seconds, and they are
     * passed to the downloader in initialize.
     */
    public static final int DOWNLOAD_IMAGE_CONNECT_TIME_OUT = 30 * 1000;
    public static final int DOWNLOAD_IMAGE_READ_TIME_OUT_NORMAL = 30 * 1000;
    /**
     * Both paths are appended to getWorkFolder(). For example, the temp path becomes the storage
     * root + "/Android/data/com.evdalin.app//images/tmp.jpg", and File collapses the double slash.
     */
    public static final String CHAT_IMAGE_PATH_TEMP = "/images/tmp.jpg";
    public static final String CUT_IMAGE_PATH_TEMP = "/images/cut_tmp.jpg";

    public static String getWorkFolder() {
        return Environment.getExternalStorageDirectory()
                + "/Android/data/com.evdalin.app/";
    }
    /**
     * 创建一个临时图片，用来存储照相获得的照片
     */
    public static File createTempImage() {
        // When the file exists it is deleted. In both branches the images folder is created if
        // missing, and the returned File points at a path that does not exist yet.
        String tmpImagePath = getWorkFolder() + CHAT_IMAGE_PATH_TEMP;
        File tempFile = new File(tmpImagePath);
        if (!tempFile.exists()) {
            tempFile.getParentFile().mkdirs();
        } else {
            tempFile.delete();
            tempFile.getParentFile().mkdirs();
        }
        // This Log is the same package's wrapper, which writes nothing because its debug flag is
        // always false.
        Log.i("clm", "path==" + tempFile.getPath());
        return tempFile;
    }

    /**
     * 创建一个临时图片，用来存储裁剪后的图片
     */
    public static File createTempImageByCut() {
        // Same steps as createTempImage, but at the cut path, so the crop output never overwrites
        // the camera photo.
        String tmpImagePath = getWorkFolder() + CUT_IMAGE_PATH_TEMP;
        File tempFile = new File(tmpImagePath);
        if (!tempFile.exists()) {
            tempFile.getParentFile().mkdirs();
        } else {
            tempFile.delete();
            tempFile.getParentFile().mkdirs();
        }
        Log.i("clm", "create==" + tempFile.getPath());
        return tempFile;
    }

    /**
     * Returns the cut path without deleting anything, so the cropped image written after
     * createTempImageByCut can be read back.
     */
    public static File getCutBitmapFile() {
        return new File(getWorkFolder() + CUT_IMAGE_PATH_TEMP);
    }


    /**
     * This must run once before ImageLoader.getInstance() displays anything. It sets up 3 threads
     * with LIFO ordering, so the newest request loads first. The memory cache is limited by use
     * frequency to 2 * 1024 * 1024 = 2097152 bytes and holds one size per image, decoded to at
     * most 480x800. The cache directory comes from StorageUtils with external storage not
     * preferred. The disk cache drops files older than 30 * 24 * 60 * 60 = 2592000 seconds, which
     * is 30 days.
     */
    public static void initialize(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context, false);
        ImageLoaderConfiguration imageLoaderConfig =
                new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                        .threadPriority(3)
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .denyCacheImageMultipleSizesInMemory().memoryCacheExtraOptions(480, 800)
                        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                        .diskCacheSize(50 * 1024 * 1024) // 50 MB
                        .diskCacheFileCount(100)
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .diskCache(new LimitedAgeDiscCache(cacheDir, 30 * 24 * 60 * 60))
                        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                        .imageDownloader(new BaseImageDownloader(context,
                                DOWNLOAD_IMAGE_CONNECT_TIME_OUT, DOWNLOAD_IMAGE_READ_TIME_OUT_NORMAL)).build();
        ImageLoader.getInstance().init(imageLoaderConfig);
    }

}
