/*
 * Lets the user pick an image from the device's albums and copies it into the app's pic folder
 * under the name passed in as save_path. initData loads the album buckets from AlbumHelper before
 * initViews binds them to the grid, so the order of the two calls in onCreate matters. Tapping an
 * album opens ImageGridActivity with that album's images. When that screen returns RESULT_OK, the
 * file at path_value is copied and the same intent is handed back to this screen's caller before
 * it closes.
 */
package com.pelritra.shangfutong.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.ImageBucket;
import com.pelritra.shangfutong.common.util.AlbumHelper;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.common.util.FileUtils;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.ui.adapter.AlbumAdapter;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class PhotosActivity extends AutoLayoutActivity implements View.OnClickListener {

    /**
     * Request code for ImageGridActivity; the parameter of onActivityResult has the same name, so
     * the check there names the class to reach this field.
     */
    public static int requestCode = 100;
    /**
     * Placeholder bitmap decoded again on each initData and held in a public static field.
     */
    public static Bitmap defaultBitmap;
    private List<ImageBucket> imageBuckets;
    /**
     * File name from the save_path extra, appended to the pic folder path when copying.
     */
    private String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_photos);
        initData();
        initViews();
    }

    private void initData() {
        savePath = getIntent().getStringExtra("save_path");
        AlbumHelper helper = AlbumHelper.getInstance();
        helper.init(getApplicationContext());
        imageBuckets = helper.getImagesBucketList(false);
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_addpic_unfocused);
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new AlbumAdapter(this, imageBuckets));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotosActivity.this, ImageGridActivity.class);
                // The album's image list is cast to Serializable so it can go into the intent as
                // one extra.
                intent.putExtra("imagelist", (Serializable) imageBuckets.get(position).imageList);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed result is ignored and this screen stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PhotosActivity.requestCode) {
            try {
                // The local savePath is the folder; this.savePath below is the file name inside
                // it.
                String savePath = AppConfig.storageDir + "pic/";
                File file = new File(savePath);
                // Creates the folder and any missing parents on first use.
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Copies from the path chosen in ImageGridActivity to the folder plus the file
                // name from save_path.
                FileUtils.copyFile(intent.getStringExtra("path_value"), savePath + this.savePath);
                // The result is only set after the copy succeeds; if the copy throws, the screen
                // stays open, no result is set and the failure is shown.
                setResult(RESULT_OK, intent);
                AppManager.getInstance().finishActivity(this);
            } catch (IOException e) {
                // Shows the exception text in the failure toast.
                ToastUtil.show(this, "失败:" + e.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppManager.getInstance().finishActivity(this);
    }
}
