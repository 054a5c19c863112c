/*
 * Each NewItem is drawn in one of five layouts that getItemViewType picks per position. A video
 * URL picks the video frame. Otherwise the choice depends on how many pictures getThumbs finds and
 * on whether the item's type asks for one wide picture. getView keeps a ViewHolder on every
 * inflated row, rebinds the title, read colour, source, comments and tag for all layouts, then
 * binds the pictures for the chosen layout. Picture heights follow the ListView's width, and the
 * screen width is used before the list is laid out. Wide rows also work with the shared
 * VideoPlayerManager.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.utils.TagViewUtils;
import com.drabetro.listvideoplayer.VideoPlayerManager;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of a news list, each in the style its item calls for: a video (wide picture with a play
 * button that plays it in the row), a wide picture ({@link NewItem#getType()}
 * {@link #TYPE_BIG_IMAGE}), three pictures (three thumbs or more), one small picture (a thumb), or
 * text alone (audio items too). Each shows its title (grey once read), type tag, source and
 * comment count.
 */
public class NewsListAdapter extends BaseAdapter {
    /** NewItem.type of an item shown with one wide picture. */
    public static final int TYPE_BIG_IMAGE = 2;

    private static final int VIEW_PLAIN = 0;
    private static final int VIEW_IMAGE = 1;
    private static final int VIEW_BIG_IMAGE = 2;
    private static final int VIEW_THREE_IMAGES = 3;
    private static final int VIEW_VIDEO = 4;
    /**
     * getItemViewType must return values from 0 to this count minus one, and VIEW_PLAIN through
     * VIEW_VIDEO cover exactly that range.
     */
    private static final int VIEW_TYPE_COUNT = 5;
    /** TagViewUtils' ids of an audio item and of an item kept on top. */
    private static final int TAG_AUDIO = 5;
    private static final int TAG_ON_TOP = -9;

    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * The list object given to the constructor is kept as is, so addData and clearData also change
     * the caller's list.
     */
    protected final List<NewItem> dataList;
    /**
     * May be null. It is only used to measure the width for pictures.
     */
    protected final ListView listView;
    protected final int listId;

    /**
     * @param list     the rows, kept as given
     * @param listId   the menu's list id (MenuChildEntity.listid)
     * @param listView the list the rows go in; wide pictures take its width
     */
    public NewsListAdapter(Context context, List<NewItem> list, int listId, ListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes a new empty one, so getCount never sees null.
        this.dataList = list == null ? new ArrayList<NewItem>() : list;
        this.listId = listId;
        this.listView = listView;
    }

    public NewsListAdapter(Context context, List<NewItem> list, ListView listView) {
        // The list id is then 0.
        this(context, list, 0, listView);
    }

    /** Adds these items after the rows shown. */
    public void addData(List<NewItem> list) {
        // A null list adds nothing, but the list is still told to redraw.
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public List<NewItem> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public NewItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the checks decides the layout. A video URL wins over everything else. An
        // item with no pictures is plain text, even if its type is 2. Otherwise type 2 gives the
        // wide picture, and three or more thumbs give the three-picture row. For example, a type-1
        // item with 4 thumbs gets VIEW_THREE_IMAGES, with 2 thumbs VIEW_IMAGE, and a type-2 item
        // with 4 thumbs gets VIEW_BIG_IMAGE.
        NewItem item = getItem(position);
        if (!StringUtils.isEmpty(item.getVideo())) {
            return VIEW_VIDEO;
        }
        List<String> thumbs = getThumbs(item);
        if (thumbs.isEmpty()) {
            return VIEW_PLAIN;
        }
        if (item.getType() == TYPE_BIG_IMAGE) {
            return VIEW_BIG_IMAGE;
        }
        return thumbs.size() >= 3 ? VIEW_THREE_IMAGES : VIEW_IMAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder;
        // With getViewTypeCount overridden, the ListView hands back only rows of the same view
        // type, so the tag always holds a ViewHolder built for this layout.
        if (convertView == null) {
            convertView = inflater.inflate(layoutOf(viewType), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewItem item = getItem(position);
        bindText(holder, item);
        List<String> thumbs = getThumbs(item);
        switch (viewType) {
            case VIEW_IMAGE:
                // thumbs has at least one entry here, because the plain layout takes the empty
                // case.
                showImage(holder.thumb, thumbs.get(0), 1, R.drawable.loading_more_default_bg);
                break;
            case VIEW_BIG_IMAGE:
            case VIEW_VIDEO:
                // Both types share the big-image layout, and only the play button and the duration
                // differ.
                bindWidePicture(holder, item, thumbs, position, viewType == VIEW_VIDEO);
                break;
            case VIEW_THREE_IMAGES:
                // Each thumb gets a third of the width left after padding and two gaps, at 4:3.
                // For example, width 1080, padding 60 and gap 10 give (1080−60−20)/3 = 333, then
                // 333×3/4 = 249 px.
                setHeight(holder.images, (listWidth() - rowPadding() - 2 * imageGap()) / 3 * 3 / 4);
                // The view type guarantees at least three thumbs, so indexes 0–2 exist.
                showImage(holder.thumb1, thumbs.get(0), 1, R.drawable.loading_more_default_bg);
                showImage(holder.thumb2, thumbs.get(1), 1, R.drawable.loading_more_default_bg);
                showImage(holder.thumb3, thumbs.get(2), 1, R.drawable.loading_more_default_bg);
                break;
        }
        return convertView;
    }

    private static int layoutOf(int viewType) {
        switch (viewType) {
            case VIEW_IMAGE:
                return R.layout.view_news_item_image;
            case VIEW_BIG_IMAGE:
            case VIEW_VIDEO:
                return R.layout.view_news_item_big_image;
            case VIEW_THREE_IMAGES:
                return R.layout.view_news_item_three_images;
            default:
                return R.layout.view_news_item_plain;
        }
    }

    private void bindText(ViewHolder holder, NewItem item) {
        holder.title.setText(item.getTitle());
        NewsReadedUtils.setReadedTextColor(context, item.getIsReaded(), holder.title);
        // Not every layout has a summary view, and findViewById gives null for a missing view.
        if (holder.summary != null) {
            holder.summary.setText(item.getSummary());
            holder.summary.setVisibility(StringUtils.isEmpty(item.getSummary()) ? View.GONE : View.VISIBLE);
        }
        holder.source.setText(item.getSource());
        // A count of zero or less clears the text.
        holder.comments.setText(item.getComments() > 0
                ? context.getString(R.string.news_item_comments, item.getComments()) : null);
        // The tag is chosen in this order: ontop == 1 first, then audio when there is an audio
        // URL, otherwise the item's appid.
        int tagId = item.getOntop() == 1 ? TAG_ON_TOP
                : !StringUtils.isEmpty(item.getAudio_url()) ? TAG_AUDIO : item.getAppid();
        TagViewUtils.applyTagDefault(context, holder.tagLayout, holder.tag, holder.tagIcon, tagId, -1);
    }

    private void bindWidePicture(ViewHolder holder, final NewItem item, List<String> thumbs,
                                 final int position, boolean isVideo) {
        final FrameLayout frame = holder.videoFrame;
        // The frame takes a 16:9 height. For example, width 1080 and padding 60 give 1020×9/16 =
        // 573 px.
        setHeight(frame, (listWidth() - rowPadding()) * 9 / 16);
        // A video item may have no pictures, so null is passed as the URL then.
        showImage(holder.thumb, thumbs.isEmpty() ? null : thumbs.get(0), 0, R.drawable.loadfail_big_default_bg);
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        // A row reused for another item gives up the video it was playing.
        if (player.isPlayingIn(frame) && player.getPlayingPosition() != position) {
            player.stopVideo();
        }
        holder.play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.duration.setVisibility(isVideo && !StringUtils.isEmpty(item.getPalytime()) ? View.VISIBLE : View.GONE);
        holder.duration.setText(item.getPalytime());
        // Wide rows without a video clear the listener, so a recycled video row does not keep
        // playing on a tap.
        holder.play.setOnClickListener(isVideo ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position goes to the player, so a later bind can tell whether this frame's
                // video belongs to the row.
                VideoPlayerManager.getInstance().play(frame, item.getVideo(), position);
            }
        } : null);
        // Setting a listener makes the view clickable, but clearing it does not undo that, so
        // clickability is set here explicitly.
        holder.play.setClickable(isVideo);
    }

    private void showImage(ImageView imageView, String url, int optionsType, int failRes) {
        AppImageUtils.setNewsItemImage(context, url, imageView, ImageOptionsUtils.getListOptions(optionsType), failRes);
    }

    /** The item's pictures: its thumbs, else those kept joined with "$" in the cache, else its thumb. */
    protected static List<String> getThumbs(NewItem item) {
        // Pictures come from the thumbs list first, then the joined string, then the single thumb.
        if (item.getThumbs() != null && !item.getThumbs().isEmpty()) {
            return item.getThumbs();
        }
        if (!StringUtils.isEmpty(item.getImages())) {
            // "$" is a regex metacharacter, so it is escaped. "a$b" gives [a, b], trailing empty
            // parts are dropped, and the returned list has a fixed size.
            return Arrays.asList(item.getImages().split("\\$"));
        }
        List<String> thumbs = new ArrayList<>();
        if (!StringUtils.isEmpty(item.getThumb())) {
            thumbs.add(item.getThumb());
        }
        return thumbs;
    }

    private int listWidth() {
        // Before layout the ListView reports width 0, so the screen width is used instead.
        int width = listView == null ? 0 : listView.getWidth();
        return width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
    }

    private int rowPadding() {
        // Padding on both sides of the row.
        return 2 * context.getResources().getDimensionPixelSize(R.dimen.news_item_padding);
    }

    private int imageGap() {
        return context.getResources().getDimensionPixelSize(R.dimen.news_item_image_gap);
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The params are reapplied only when the height changes, since setLayoutParams asks for a
        // new layout pass.
        if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Holds every view any of the five layouts may have. Views a layout lacks stay null and are
     * only read for the view types that have them.
     */
    private static class ViewHolder {
        final TextView title;
        final TextView summary;
        final TextView source;
        final TextView comments;
        final LinearLayout tagLayout;
        final TextView tag;
        final TextView tagIcon;
        final ImageView thumb;
        final FrameLayout videoFrame;
        final TextView play;
        final TextView duration;
        final LinearLayout images;
        final ImageView thumb1;
        final ImageView thumb2;
        final ImageView thumb3;

        ViewHolder(View row) {
            title = (TextView) row.findViewById(R.id.news_item_title);
            summary = (TextView) row.findViewById(R.id.news_item_summary);
            source = (TextView) row.findViewById(R.id.news_item_source);
            comments = (TextView) row.findViewById(R.id.news_item_comments);
            tagLayout = (LinearLayout) row.findViewById(R.id.news_item_tag_layout);
            tag = (TextView) row.findViewById(R.id.news_item_tag);
            tagIcon = (TextView) row.findViewById(R.id.news_item_tag_icon);
            // TagViewUtils paints the tag's frame, which must not be shared with other rows.
            tag.getBackground().mutate();
            thumb = (ImageView) row.findViewById(R.id.news_item_thumb);
            videoFrame = (FrameLayout) row.findViewById(R.id.news_item_video_frame);
            play = (TextView) row.findViewById(R.id.news_item_play);
            duration = (TextView) row.findViewById(R.id.news_item_duration);
            images = (LinearLayout) row.findViewById(R.id.news_item_images);
            thumb1 = (ImageView) row.findViewById(R.id.news_item_thumb1);
            thumb2 = (ImageView) row.findViewById(R.id.news_item_thumb2);
            thumb3 = (ImageView) row.findViewById(R.id.news_item_thumb3);
        }
    }
}
