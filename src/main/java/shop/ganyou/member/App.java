/*
 * Application subclass that stores itself in the static App.app during onCreate, sets up the
 * global image loader, loads the location config and lazily creates one shared DbHelper. App.app
 * is null until onCreate runs, so getDb and BaseHttpConstant must not be used before then.
 */
package shop.ganyou.member;

import android.app.Application;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.db.DbHelper;

public class App extends Application{

    public static volatile App app;

    public GYBean.LocationConfig locationConfig;

    private volatile static DbHelper dbHelper;

    /**
     * Double-checked locking. The volatile field makes the new DbHelper visible to other threads,
     * and a call before onCreate passes a null app.
     */
    public final DbHelper getDb() {
        if (dbHelper == null) {
            synchronized (App.class) {
                if (dbHelper == null) {
                    dbHelper = new DbHelper(app);
                }
            }
        }
        return dbHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        initImageLoader();
        locationConfig = DBUtils.getLocationConfig();
    }

    final void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.denyCacheImageMultipleSizesInMemory();
        // 50 * 1024 * 1024 = 52,428,800 bytes, the same figure used for both caches.
        config.diskCacheSize(50 * 1024 * 1024);
        config.memoryCacheSize(50 * 1024 * 1024);
        config.memoryCache(new LruMemoryCache(50 * 1024 * 1024));
        ImageLoader.getInstance().init(config.build());
        // Switches off the image library's own logging.
        L.writeLogs(false);
    }

}
