/*
 * A live room's posts are shown in a list, each drawn by the inner LiveItemView, which also draws
 * pinned posts when bind gets isStaticed true. A post counts as liked if its own flag is set or
 * likedMap holds true for its id. A like also updates a pinned copy with the same id and, for a
 * logged-in member, saves likedMap through LikesCache. Only one MediaPlayer exists at a time.
 * Starting a sound saves its URL in the room's heard list, and release frees the player and clears
 * the sound that is playing.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.activities.LiveVideoPalyActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.LiveMetaDataEntity;
import com.drabetro.cloud.helper.LikesCache;
import com.wondertek.cj_yun.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The posts of a live room, newest first, each under its day heading when it has one: author,
 * time, text, its first picture, and in a video room its video (played on its own screen) or its
 * sound (played here, then marked as heard). A like is kept per member with LikesCache, and the
 * sounds heard per room.
 */
public class LiveAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The video and audio buttons show only when this is true.
     */
    private final boolean isPortraitLive;
    /**
     * Passed with the likes when they are saved through LikesCache.
     */
    private final int liveId;
    private final String title;
    private final String contentId;
    private final String shareSiteId;
    private final List<LiveMetaDataEntity> list = new ArrayList<>();
    /**
     * Never null. like writes into it in place, so a map given to setLikedMap is changed as well.
     */
    private HashMap<Integer, Boolean> likedMap = new HashMap<>();
    /**
     * Only posts liked through this adapter, keyed by publish id.
     */
    private final ArrayMap<Integer, LiveMetaDataEntity> likedItems = new ArrayMap<>();
    /**
     * May be null, and like then skips the pinned copy.
     */
    private ArrayMap<Integer, LiveMetaDataEntity> staticedMap;
    /**
     * Never null. toggleAudio adds to it, so a list given to setPlayedAudioList is changed as
     * well.
     */
    private ArrayList<String> playedAudioList = new ArrayList<>();
    /**
     * Null whenever no sound is loaded. release sets it back to null, both on a stop and when
     * playback ends.
     */
    private MediaPlayer mediaPlayer;
    /**
     * URL of the sound loaded or playing. bind compares it with each post's audio URL to choose
     * the stop label.
     */
    private String playingAudio;

    public LiveAdapter(Context context, boolean isPortraitLive, int liveId, String title, String contentId,
                       String shareSiteId) {
        this.context = context;
        this.isPortraitLive = isPortraitLive;
        this.liveId = liveId;
        this.title = title;
        this.contentId = contentId;
        this.shareSiteId = shareSiteId;
    }

    /** Adds older posts after those shown. */
    public void appendItems(List<LiveMetaDataEntity> items) {
        // The posts are added in the given order, and a null list throws from addAll.
        list.addAll(items);
        notifyDataSetChanged();
    }

    /** Adds newer posts before those shown. */
    public void prependItems(List<LiveMetaDataEntity> items) {
        // The batch keeps its own order, so the list stays newest first only if the batch itself
        // is newest first.
        list.addAll(0, items);
        notifyDataSetChanged();
    }

    /** The member's likes by post id, as LikesCache keeps them. */
    public void setLikedMap(HashMap<Integer, Boolean> likedMap) {
        // A null map is replaced by an empty one, so isLiked and like never need a null check.
        this.likedMap = likedMap == null ? new HashMap<Integer, Boolean>() : likedMap;
        notifyDataSetChanged();
    }

    /** The posts liked in this list, by post id. */
    public ArrayMap<Integer, LiveMetaDataEntity> getLikedMap() {
        return likedItems;
    }

    /** The pinned posts shown above the list, by post id. */
    public void setStaticedMap(ArrayMap<Integer, LiveMetaDataEntity> staticedMap) {
        this.staticedMap = staticedMap;
    }

    /** The sounds of this room already heard. */
    public void setPlayedAudioList(ArrayList<String> played) {
        // A null list is replaced by an empty one.
        playedAudioList = played == null ? new ArrayList<String>() : played;
        notifyDataSetChanged();
    }

    /** Stops the sound playing. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingAudio = null;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LiveMetaDataEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a LiveItemView. Every list row is bound with
        // isStaticed false, so it can show its day heading.
        LiveItemView view = convertView instanceof LiveItemView ? (LiveItemView) convertView : new LiveItemView(context);
        view.bind(getItem(position), false);
        return view;
    }

    private boolean isLiked(LiveMetaDataEntity item) {
        // A publish id missing from likedMap counts as not liked.
        return item.isLiked() || Boolean.TRUE.equals(likedMap.get(item.getPublishid()));
    }

    /**
     * The entity is updated in place: flag set, count up by one, and both maps filled under its
     * publish id.
     */
    private void like(LiveMetaDataEntity item) {
        item.setLiked(true);
        item.setLikes(item.getLikes() + 1);
        likedItems.put(item.getPublishid(), item);
        likedMap.put(item.getPublishid(), true);
        // A pinned post is a separate object with the same id, and it gets the same flag and
        // count, so the two views agree. The identity check keeps the count from rising twice when
        // the pinned post is this very object.
        LiveMetaDataEntity pinned = staticedMap == null ? null : staticedMap.get(item.getPublishid());
        if (pinned != null && pinned != item) {
            pinned.setLiked(true);
            pinned.setLikes(pinned.getLikes() + 1);
        }
        // Only a logged-in member's likes are stored. A copy of likedMap is handed over, so later
        // likes do not change what was saved.
        if (AccountUtils.isLogin(context)) {
            LikesCache.saveLikesCache(context, shareSiteId, AccountUtils.getMemberId(context), contentId, liveId,
                    new HashMap<>(likedMap));
        }
        notifyDataSetChanged();
    }

    /** Plays a post's sound, or stops it when it is the one playing; a sound played is kept as heard. */
    private void toggleAudio(String url) {
        // This is read before release, which clears playingAudio. Tapping the post that is playing
        // just stops it, and tapping another post stops the current sound and starts the new one.
        boolean wasPlaying = url.equals(playingAudio);
        release();
        if (wasPlaying) {
            notifyDataSetChanged();
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepareAsync returns before the source is ready, so playback starts here once
                // preparing is done.
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the player is freed and the list redrawn, so the post's label goes
                // from stop to heard.
                release();
                notifyDataSetChanged();
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // Set only once prepareAsync has started without throwing.
            playingAudio = url;
        } catch (IOException | RuntimeException e) {
            release();
            notifyDataSetChanged();
            return;
        }
        // A sound counts as heard once playback starts, not when it ends. A URL already in the
        // list is not added again, and a copy of the list is saved.
        if (!playedAudioList.contains(url)) {
            playedAudioList.add(url);
            LikesCache.saveAudioUrls(context, shareSiteId, contentId, new ArrayList<>(playedAudioList));
        }
        notifyDataSetChanged();
    }

    /** One post; pinned posts are shown with this view above the list too. */
    public class LiveItemView extends LinearLayout {
        private final TextView date;
        private final ImageView avatar;
        private final TextView author;
        private final TextView time;
        private final TextView pinned;
        private final TextView text;
        private final ImageView image;
        private final TextView video;
        private final TextView audio;
        private final TextView like;

        public LiveItemView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            LayoutInflater.from(context).inflate(R.layout.item_live_post, this, true);
            date = (TextView) findViewById(R.id.live_post_date);
            avatar = (ImageView) findViewById(R.id.live_post_avatar);
            author = (TextView) findViewById(R.id.live_post_author);
            time = (TextView) findViewById(R.id.live_post_time);
            pinned = (TextView) findViewById(R.id.live_post_pinned);
            text = (TextView) findViewById(R.id.live_post_text);
            image = (ImageView) findViewById(R.id.live_post_image);
            video = (TextView) findViewById(R.id.live_post_video);
            audio = (TextView) findViewById(R.id.live_post_audio);
            like = (TextView) findViewById(R.id.live_post_like);
        }

        public void bind(final LiveMetaDataEntity item, boolean isStaticed) {
            // Only list posts that carry a date show the day heading. Pinned posts show the pinned
            // mark instead.
            date.setVisibility(!isStaticed && item.date != null ? VISIBLE : GONE);
            date.setText(item.date);
            pinned.setVisibility(isStaticed ? VISIBLE : GONE);
            AppImageUtils.setNewsItemImage(getContext(), item.getAvatar(), avatar, ImageOptionsUtils.getListOptions(9),
                    R.drawable.loading_default_bg_1v1);
            author.setText(item.getAuthor());
            // published_ts is taken as seconds since the epoch.
            time.setText(formatTime(item.getPublished_ts()));
            text.setText(item.getText());
            text.setVisibility(StringUtils.isEmpty(item.getText()) ? GONE : VISIBLE);
            final List<String> images = item.getImages();
            boolean hasImage = images != null && !images.isEmpty();
            image.setVisibility(hasImage ? VISIBLE : GONE);
            if (hasImage) {
                // Only the first picture is shown.
                AppImageUtils.setNewsItemImage(getContext(), images.get(0), image, ImageOptionsUtils.getListOptions(2),
                        R.drawable.loadfail_single_default_bg);
            }
            video.setVisibility(isPortraitLive && !StringUtils.isEmpty(item.getVideo()) ? VISIBLE : GONE);
            video.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LiveVideoPalyActivity.class);
                    intent.putExtra("url", item.getVideo());
                    intent.putExtra("title", title);
                    getContext().startActivity(intent);
                }
            });
            final String audioUrl = item.getAudio_url();
            audio.setVisibility(isPortraitLive && !StringUtils.isEmpty(audioUrl) ? VISIBLE : GONE);
            if (!StringUtils.isEmpty(audioUrl)) {
                // The label is stop for the post playing now, heard for a post in the played list,
                // and play otherwise.
                audio.setText(audioUrl.equals(playingAudio) ? R.string.live_audio_stop
                        : playedAudioList.contains(audioUrl) ? R.string.live_audio_heard : R.string.live_audio_play);
                audio.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleAudio(audioUrl);
                    }
                });
            }
            like.setSelected(isLiked(item));
            like.setText(getContext().getString(R.string.live_likes, item.getLikes()));
            like.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Liking goes one way only, so a tap on a post already liked does nothing.
                    if (!isLiked(item)) {
                        like(item);
                        // This view is also updated directly, so it changes at once even when it
                        // sits outside the list, as a pinned post does.
                        like.setSelected(true);
                        like.setText(getContext().getString(R.string.live_likes, item.getLikes()));
                    }
                }
            });
        }

        private String formatTime(String ts) {
            try {
                // The seconds are multiplied by 1000 for Date. Null or non-numeric text makes
                // parseLong throw NumberFormatException, and the text is then returned as it came.
                return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(ts) * 1000));
            } catch (NumberFormatException e) {
                return ts;
            }
        }
    }
}
