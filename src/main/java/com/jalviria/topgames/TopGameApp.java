/*
 * Sets up process-wide services when the app process starts. It configures the shared ImageLoader
 * and opens the DataSource database, which the activities use through static calls, and closes the
 * database in onTerminate.
 */
package com.jalviria.topgames;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.jalviria.topgames.DB.DataSource;

public class TopGameApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		
		// Database
		DataSource.open(getApplicationContext());
	}
	
	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, so on devices the database is not
		// closed here.
		DataSource.close();
		super.onTerminate();
	}
	
	/**
	 * Must run before any displayImage call; onCreate calls it first.
	 */
	public static void initImageLoader(Context context) {
        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            int memClass = am.getMemoryClass();
            // The memory class in MB is divided by 8 before scaling. A class of 64 gives an 8 MB
            // cache and 20 gives 2 MB; a class below 8 gives 0.
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        } else {
            memoryCacheSize = 2 * 1024 * 1024;
        }
        
        // Loading threads run below normal priority, the most recent requests load first, disc
        // files get MD5 names, and memory holds one size per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .memoryCacheSize(memoryCacheSize)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
	}
	
}
