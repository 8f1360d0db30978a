package com.pelritra.shangfutong.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.bean.ImageBucket;
import com.pelritra.shangfutong.common.bean.ImageItem;
import com.pelritra.shangfutong.common.util.ImageLoader;
import com.pelritra.shangfutong.ui.activity.PhotosActivity;

import java.util.List;

/**
 * 相册列表adapter: 封面、相册名和图片数
 */
public class AlbumAdapter extends BaseAdapter {

    private Activity activity;
    private List<ImageBucket> buckets;
    private ImageLoader imageLoader;

    public AlbumAdapter(Activity activity, List<ImageBucket> buckets) {
        this.activity = activity;
        this.buckets = buckets;
        imageLoader = new ImageLoader();
    }

    @Override
    public int getCount() {
        // A null list shows no rows. getItem and getView expect a non-null list.
        return buckets != null ? buckets.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_album, null);
            holder = new ViewHolder();
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageBucket bucket = buckets.get(position);
        holder.nameView.setText(bucket.bucketName);
        // The count shown is bucket.count, not the size of imageList.
        holder.countView.setText(String.valueOf(bucket.count));
        // The default bitmap is set first so a reused row does not keep the previous bucket's
        // cover while the new one loads.
        holder.coverView.setImageBitmap(PhotosActivity.defaultBitmap);
        if (bucket.imageList != null && bucket.imageList.size() > 0) {
            // The first image of the bucket serves as its cover.
            ImageItem cover = bucket.imageList.get(0);
            // The tag records which image this row now expects, and the callback compares against
            // it.
            holder.coverView.setTag(cover.imagePath);
            imageLoader.loadImage(holder.coverView, cover.thumbnailPath, cover.imagePath, imageCallback);
        } else {
            // Clearing the tag makes any late callback for an earlier bucket fail the match,
            // leaving the default bitmap.
            holder.coverView.setTag(null);
        }
        return convertView;
    }

    private ImageLoader.ImageLoadCallback imageCallback = new ImageLoader.ImageLoadCallback() {
        @Override
        public void imageLoaded(ImageView imageView, Bitmap bitmap, Object... args) {
            // 只在 ImageView 仍对应该图片时设置, 防止复用错位
            if (imageView != null && bitmap != null && args[0] != null && args[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    private static class ViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView countView;
    }
}
