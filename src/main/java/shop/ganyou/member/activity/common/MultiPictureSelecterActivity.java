/*
 * Queries the device's external image store for each image's file path and ID, sorted by ID, and
 * logs every path once a load completes. onCreate reads a maximum count from the activity bundle
 * and builds the loader, onResume starts loading, the registered listener walks the delivered
 * cursor, and onDestroy detaches the listener before resetting the loader.
 */
package shop.ganyou.member.activity.common;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import shop.ganyou.http.Logger;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.common.PictureAdapter;

public class MultiPictureSelecterActivity extends BaseActivity{
    CursorLoader cursorLoader;
    PictureAdapter pictureAdapter;
    int maxSize = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `bundle` comes from BaseActivity. The value falls back to 1 when the key is absent, and
        // the check below lifts values such as 0 or -3 to 1.
        maxSize = bundle.getInt(IConstant.BUNDLE_PARAMS, 1);
        if(maxSize < 1){
            maxSize = 1;
        }
        // Must run here, before onResume, because onResume calls startLoading on the loader this
        // creates.
        initData();
    };
    @Override
    protected void onResume() {
        super.onResume();
        cursorLoader.startLoading();
    }
    final void initData(){
        String [] projection = new String []{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        cursorLoader = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID);
        // The listener is registered before any startLoading call, so the first result already
        // reaches it.
        cursorLoader.registerListener(1, onLoadCompleteListener);
    }
    Loader.OnLoadCompleteListener<Cursor> onLoadCompleteListener = new Loader.OnLoadCompleteListener<Cursor>() {
        @Override
        public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
            // 游标归加载器所有，会在 onResume 时再次交付，由 onDestroy 的 reset 关闭
            while (cursor.moveToNext()){
                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = cursor.getString(idx);
                Logger.log(path);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursorLoader.unregisterListener(onLoadCompleteListener);
        // Reset comes after unregistering, so releasing the cursor cannot trigger another delivery
        // to the listener.
        cursorLoader.reset();
    }
}
