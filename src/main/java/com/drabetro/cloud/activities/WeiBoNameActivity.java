/*
 * Shows a grid of Weibo or WeChat accounts and opens the chosen one's page. The "type" extra picks
 * the list: 0 means Weibo, any other value means WeChat. initData stores that type before
 * afterViewInit reads it. afterViewInit shows the loading state, installs an empty adapter, then
 * calls loadData. The request callbacks either fill the adapter and hide the loading layout, or
 * show a failure image that can be tapped to retry. The isLoading flag, shared by onClick,
 * loadData and the callbacks, keeps at most one request in flight at a time.
 */
package com.drabetro.cloud.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.BaseListAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.TwoWeiEntity;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class WeiBoNameActivity extends BaseActivity {

    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private TextView loadingText;
    private ProgressBar loadingProgress;
    private GridView gridView;

    private MetaDataAdapter adapter;
    private TextView titleText, backButton;
    private boolean isLoading = false;
    private RelativeLayout tabLayout;
    private int sourceType;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // This check comes before the state is reset, so a tap during a running request
                // leaves the loading UI alone instead of redrawing it.
                if (!isLoading) {
                    showState(R.drawable.loading, R.string.loading);
                    loadData();
                }
                break;
            case R.id.tx_indicat:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.weibo_name_gridview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra falls back to 0, so the Weibo list is the default.
        sourceType = getIntent().getIntExtra("type", 0);

    }

    public void loadData() {
        // This is the second guard on the flag, because afterViewInit also calls loadData
        // directly. The flag is set before the request and cleared in each callback.
        if (this.isLoading) return;
        this.isLoading = true;
        // Both branches register identical callbacks and differ only in which endpoint is
        // requested.
        if (sourceType == 0) {
            CTMediaCloudRequest.getInstance().requestWeiBoRecommendList(TwoWeiEntity.class, new CmsSubscriber<TwoWeiEntity>(activity) {
                @Override
                public void onSuccess(TwoWeiEntity data) {
                    handleEntity(data);
                }

                private void handleEntity(TwoWeiEntity data) {
                    // The flag is cleared first on success, whichever branch follows, so a later
                    // retry tap is accepted.
                    isLoading = false;
                    // With a null list the loading layout stays visible. Only its progress bar and
                    // text are hidden, and the image keeps whatever visibility showState last gave
                    // it.
                    if (data.getList() != null) {
                        loadingLayout.setVisibility(View.GONE);
                        adapter.setData(activity, data.getList());
                    } else {
                        loadingProgress.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String resultCode) {
                    isLoading = false;
                    // The failure state makes loadingImage visible. That image carries the retry
                    // click handler set in afterViewInit.
                    showState(R.drawable.loading_cup, R.string.load_fail);
                    ToastUtils.show(activity, activity.getString(R.string.dataisfail));
                }

            });
        } else {
            // This is the WeChat endpoint. It is used for any sourceType other than 0, with the
            // same success and failure handling as the Weibo branch.
            CTMediaCloudRequest.getInstance().requestWeChatRecommendList(TwoWeiEntity.class, new CmsSubscriber<TwoWeiEntity>(activity) {
                @Override
                public void onSuccess(TwoWeiEntity data) {
                    handleEntity(data);
                }

                private void handleEntity(TwoWeiEntity data) {
                    isLoading = false;
                    if (data.getList() != null) {
                        loadingLayout.setVisibility(View.GONE);
                        adapter.setData(activity, data.getList());
                    } else {
                        loadingProgress.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String resultCode) {
                    isLoading = false;
                    showState(R.drawable.loading_cup, R.string.load_fail);
                    ToastUtils.show(activity, activity.getString(R.string.dataisfail));
                }

            });
        }
    }

    @Override
    protected void initView() {
        loadingLayout = findView(R.id.news_content_BigImageView);
        loadingImage = findView(R.id.add_load_image);
        loadingText = findView(R.id.add_load_text);
        loadingProgress = findView(R.id.add_load_progress);
        gridView = findView(R.id.weibo_name_grid);
        gridView.setVisibility(View.VISIBLE);


        titleText = findView(R.id.title_id);

        backButton = findView(R.id.tx_indicat);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_44, R.color.color_ffffff);
        backButton.setOnClickListener(this);
        tabLayout = findView(R.id.invite_tab_layout);
        // The header bar is tinted with the app theme color, the same way WeiboPublicIDActivity
        // tints its header.
        tabLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));

    }


    @Override
    protected void afterViewInit() {
        loadingImage.setOnClickListener(this);

        showState(R.drawable.loading, R.string.loading);

        // This relies on sourceType already being read from the intent in initData.
        titleText.setText(sourceType == 0 ? R.string.weibo_title : R.string.wechat_title);


        // The adapter must exist before loadData runs, because the success callback calls
        // adapter.setData on it.
        adapter = new MetaDataAdapter(activity, new ArrayList<TwoWeiEntity.MetaData>());
        gridView.setAdapter(adapter);

        loadData();
    }

    // The loading drawable shows the progress bar; any other drawable is shown as an image.
    private void showState(int resId, int strId) {
        // The layout is made visible in both cases, and the message always comes from strId.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText(strId);
        if (resId == R.drawable.loading) {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        } else {
            loadingImage.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            loadingImage.setImageResource(resId);
        }
    }

    /**
     * The adapter binds each account's name and icon into one grid cell and reuses cells through a
     * ViewHolder stored as the view tag.
     */
    class MetaDataAdapter extends BaseListAdapter<TwoWeiEntity.MetaData> {

        /**
         * The options show the default background while loading or when the URI is empty, and a
         * separate image on failure. They cache bitmaps in memory and decode at RGB_565, which
         * uses 2 bytes per pixel instead of 4 for ARGB_8888.
         */
        private DisplayImageOptions displayOptions;
        /**
         * This field is overwritten on every getItemView call, so it only holds the row being
         * bound during that call.
         */
        TwoWeiEntity.MetaData currentItem;

        public MetaDataAdapter(Context context, List<TwoWeiEntity.MetaData> items) {
            init(context, items);
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_more_default_bg)
                    .showImageForEmptyUri(R.drawable.loading_more_default_bg)
                    .showImageOnFail(R.drawable.loadfail_more_default_bg)
                    .cacheInMemory(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(false)
                    .displayer(new SimpleBitmapDisplayer()).build();
        }

        @Override
        protected View getItemView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled cell already has its holder in the tag, so inflation and the findViewById
            // lookups only happen for new cells.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.adp_gac_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.lgv_menu_image);
                holder.nameText = (TextView) view.findViewById(R.id.lgv_menu_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            currentItem = items.get(position);

            holder.nameText.setText(currentItem.getName());
            ImageLoadUtils.displayImage2(activity, currentItem.getIcon(), holder.icon,
                    R.drawable.loading_more_default_bg, displayOptions);
            // A fresh listener is attached on each bind, so a recycled icon always opens the row
            // it now shows.
            holder.icon.setOnClickListener(new ItemClickListener(position));
            return view;
        }


        class ItemClickListener implements View.OnClickListener {

            private TwoWeiEntity.MetaData item;
            private int position;

            public ItemClickListener(int pos) {
                this.position = pos;
            }

            @Override
            public void onClick(View v) {
                // The item is looked up at click time from the stored position, so it reflects the
                // adapter's list as it is when tapped.
                item = items.get(position);
                switch (v.getId()) {
                    case R.id.lgv_menu_image:
                        Intent intent = new Intent();
                        intent.setClass(activity, WeiboPublicIDActivity.class);
                        // For Weibo (0) the id extra is the Weibo id, otherwise the WeChat id.
                        // WeiboPublicIDActivity reads these "id", "type" and "title" extras.
                        intent.putExtra("id", sourceType == 0 ? item.getWeiboid() : item.getWechatid());
                        intent.putExtra("type", sourceType);
                        intent.putExtra("title", item.getName());
                        WeiBoNameActivity.this.startActivity(intent);
                        break;
                }
            }

        }

        class ViewHolder {
            private ImageView icon;
            private TextView nameText;
        }
    }
}
