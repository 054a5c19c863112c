/*
 * Binds each MetaData to a twowei_weibo_item row with the account icon and name, created time,
 * text and the first of its images. A tap opens WeiboDetailActivity with the text and the full
 * image list. The nested PhotoAdapter pages through a list of image URLs, one full-size ImageView
 * per page, built when the pager asks for it and removed when the pager drops it.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.activities.WeiboDetailActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.TwoWeiEntity;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an official Weibo list: the account's icon and name, the time, the post's text and its
 * first picture. A tap on a row opens the post's full text and pictures (WeiboDetailActivity).
 */
public class WeiboAdapter extends BaseListAdapter<TwoWeiEntity.MetaData> {

    public WeiboAdapter(Context context, List<TwoWeiEntity.MetaData> items) {
        init(context, items);
    }

    @Override
    protected View getItemView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.twowei_weibo_item, viewGroup, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.weibo_item_icon);
            holder.name = (TextView) view.findViewById(R.id.weibo_item_name);
            holder.time = (TextView) view.findViewById(R.id.weibo_item_time);
            holder.text = (TextView) view.findViewById(R.id.weibo_item_text);
            holder.image = (ImageView) view.findViewById(R.id.weibo_item_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The item is final for the click listener below, which is set again on every bind, so a
        // recycled row always opens the post it currently shows.
        final TwoWeiEntity.MetaData item = items.get(position);
        holder.name.setText(item.getName());
        holder.time.setText(item.getCreated());
        holder.text.setText(item.getText());
        ImageLoadUtils.displayImage2(context, item.getIcon(), holder.icon,
                R.drawable.loading_default_bg_1v1, ImageOptionsUtils.getListOptions(9));
        List<String> images = item.getImages();
        // The picture view is hidden when images is null or empty. The other branch must set it
        // visible again because a recycled row may have been hidden for an earlier post with no
        // pictures.
        if (images != null && !images.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoadUtils.displayImage2(context, images.get(0), holder.image,
                    R.drawable.loading_more_default_bg, ImageOptionsUtils.getListOptions(1));
        } else {
            holder.image.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeiboDetailActivity.class);
                intent.putExtra("text", item.getText());
                // The images extra is added only when the list exists, though an empty list is
                // still added. It is copied into an ArrayList because putStringArrayListExtra
                // accepts only an ArrayList.
                if (item.getImages() != null) {
                    intent.putStringArrayListExtra("images", new ArrayList<String>(item.getImages()));
                }
                context.startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
        TextView text;
        ImageView image;
    }

    /** The pages of a post's pictures, one picture each (WeiboDetailActivity's pager). */
    public static class PhotoAdapter extends PagerAdapter {
        private final Context context;
        private final List<String> images;

        public PhotoAdapter(Context context, List<String> images) {
            this.context = context;
            // A null list becomes an empty one, so getCount answers 0 and the pager shows no
            // pages.
            this.images = images == null ? new ArrayList<String>() : images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a page's view and
            // its key are the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh ImageView that fills the container, and FIT_CENTER scales the
            // picture to fit inside it while keeping its proportions.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoadUtils.displayImage2(context, images.get(position), imageView,
                    R.drawable.loadfail_big_default_bg, ImageOptionsUtils.getListOptions(0));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView that instantiateItem added, so removing it undoes that
            // add.
            container.removeView((View) object);
        }
    }
}
