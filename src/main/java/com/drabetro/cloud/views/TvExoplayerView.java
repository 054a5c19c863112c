/*
 * Hosts a video surface inside a LinearLayout with overlay controls (top and bottom bars, seek
 * bar, resume and failure panels, loading indicator) and a danmaku overlay, and drives a
 * jp.satorufujiwara.player.h instance through it. Callers set the view up with play, setVideoType
 * and the layout setters, then start it with startPlay or togglePlay. Both start paths first check
 * the network, and on a non-Wi-Fi connection they show a confirmation dialog. Error and end
 * callbacks and the one-second progress ticker post message codes to a single Handler, which shows
 * or hides panels and notifies the PlayerStateListener. Playback state is shared through the
 * userPaused, isLive, resumeFromSaved and rate fields, and a seek-bar value saved under
 * videoPosition lets non-live playback resume.
 */
package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.Rate;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.utils.player.DashRendererBuilder;
import com.drabetro.cloud.utils.player.DefaultDashCallback;
import com.drabetro.cloud.utils.player.DrmRendererBuilder;
import com.drabetro.cloud.utils.player.HlsRendererBuilder;
import com.drabetro.cloud.utils.player.KeyDrmCallback;
import com.drabetro.cloud.utils.player.UriRendererBuilder;
import com.drabetro.cloud.utils.player.RendererFactory;
import com.drabetro.common.EBVideoPlayStatusEntity;
import com.drabetro.common.VoiceReadEvent;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.ViewUtil;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;
import com.wondertek.cj_yun.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import jp.satorufujiwara.player.VideoTextureView;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Receives the player's callbacks through the three a(...) overrides below; prepareSource
 * registers this view as listener for h.b and h.a.
 */
public class TvExoplayerView extends LinearLayout implements View.OnClickListener,
		jp.satorufujiwara.player.h.a, jp.satorufujiwara.player.h.b,
		jp.satorufujiwara.player.h.c {

	private Context context;
	private AspectRatioFrameLayout videoFrame, surfaceFrame;
	private SeekBar seekBar;
	private LinearLayout loadingLayout, bottomLayout, seekBarLayout;
	private RelativeLayout resumeLayout, topLayout, failLayout;
	private ImageView shareButton, playButton, zoomButton, backButton;
	private TextView totalTimeView, playTimeView, titleView;
	private IOSSwitchView danmakuSwitch;
	private Uri videoUri;
	/**
	 * Selects the source builder in prepareSource (2 takes the first branch, any other value the
	 * second) and the renderer builder in getRendererBuilder; it is read only when a source is
	 * built, so set it before starting.
	 */
	private int videoType = 2;
	/**
	 * isLive starts true, which turns off the ticker, the seek bar layout, the total time, hiding
	 * of the resume panel and saving or restoring position until play passes false.
	 * controlsVisible only decides whether the ready state calls showPreparedUi.
	 */
	private boolean isLive = true, controlsVisible = true;
	private PlayerStateListener onStateChangeListener;
	private Rate rate;
	/**
	 * Captured once in initView and not refreshed afterwards; the layout setters scale from these
	 * values.
	 */
	private float screenWidth, screenHeight;
	/**
	 * Shared by every instance; initView installs it as the process-wide default CookieHandler, so
	 * HttpURLConnection requests store and send cookies through it.
	 */
	private static final CookieManager cookieManager = new CookieManager();
	/**
	 * keyName and keyValue feed the KeyDrmCallback in getRendererBuilder and are cleared by
	 * resetState; owner travels with each EBVideoPlayStatusEntity.
	 */
	private String keyName, keyValue, owner;
	/**
	 * Message codes for handler; they are sent by the player callbacks, startPlayback, the network
	 * checks and progressTicker.
	 */
	private final int MSG_NO_NETWORK = -2;
	private final int MSG_ERROR = -1;
	private final int MSG_READY = 1;
	private final int MSG_PROGRESS = 2;
	private final int MSG_STARTED = 3;

	/**
	 * userPaused is set by stop and cleared by play; while it is set, togglePlay will not start
	 * playback. autoDetectVideoSize picks the branch in the size callback, and danmakuOn gates
	 * pauseDanmaku.
	 */
	private boolean userPaused = false, autoDetectVideoSize = false,
			danmakuOn = false;
	private DanmakuContext danmakuContext;
	/**
	 * Passed with danmakuContext to danmakuView in play, and only while danmakuView.g() returns
	 * false.
	 */
	private master.flame.danmaku.danmaku.a.a danmakuParserBuilder = new master.flame.danmaku.danmaku.a.a() {
		@Override
		protected master.flame.danmaku.danmaku.model.l a() {
			return new master.flame.danmaku.danmaku.model.android.e();
		}
	};

	private DanmakuView danmakuView;
	static {
		// Only cookies from the server that set them are accepted.
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	/**
	 * Consumes every event by returning true, so ACTION_UP is delivered. It toggles the bars on
	 * ACTION_UP only while the resume panel is hidden; 4 equals View.INVISIBLE.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (resumeLayout.getVisibility() == 4
						|| resumeLayout.getVisibility() == View.GONE) {
					toggleControls();
				}
				break;
			default:
				break;
			}
			return true;
		}

	};

	/**
	 * Bound to the looper of the thread that builds the view, so posted codes get their UI work
	 * done on that thread in arrival order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by startPlayback before its network check runs; it clears the resume and
			// failure panels and shows the seek bar for non-live video.
			case MSG_READY:
				if (resumeLayout.getVisibility() == VISIBLE) {
					hideResumeLayout();
				}

				failLayout.setVisibility(INVISIBLE);
				showSeekBarLayout();
				break;
			case MSG_PROGRESS:
				updateProgress();
				break;
			// Sent when the player reports state 5. It stops the ticker and shows the resume
			// panel, which also stops taps from toggling the bars. It then resets the bar and time
			// and notifies the listener.
			case MSG_STARTED:
				ActivityUtils.getIntegarl(context, "");
				stopProgressUpdates();

				resumeLayout.setVisibility(VISIBLE);
				setPlayBtnBack(R.drawable.video_pause);
				resetProgress();
				if (onStateChangeListener != null) {
					onStateChangeListener.onPlayStart();
				}
				break;
			// The listener is told first; then the ticker and player stop and the failure panel is
			// left showing without the bottom bar or loader.
			case MSG_ERROR:
				if (onStateChangeListener != null) {
					onStateChangeListener.onPlayError();
				}
				stopProgressUpdates();
				stopPlayer();
				failLayout.setVisibility(VISIBLE);
				hideBottomLayout();
				hideLoading();
				break;
			// Besides the toast, it runs resumePlayback (pause icon, pausePlayer, pauseDanmaku)
			// before stopPlayer, and hides both bars.
			case MSG_NO_NETWORK:
				ToastUtils.show(getContext(),
						getContext().getString(R.string.nonet));
				failLayout.setVisibility(VISIBLE);
				resumePlayback();
				stopPlayer();
				hideBottomLayout();
				hideTopLayout();
				hideLoading();
				if (onStateChangeListener != null) {
					onStateChangeListener.onPlayError();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called from handler: onPlayStart after state 5, and onPlayError on MSG_ERROR and on
	 * MSG_NO_NETWORK.
	 */
	public interface PlayerStateListener {
		void onPlayStart();

		void onPlayError();
	}

	public TvExoplayerView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Registers onVoiceReadStateChanged by method name for VoiceReadEvent. The ticker is removed
	 * before it is posted again, so reattaching never leaves two chains running.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		de.greenrobot.event.EventBus.getDefault().register(this, "onVoiceReadStateChanged", VoiceReadEvent.class);
		if (isPlaying()) {
			stopProgressUpdates();
			startProgressUpdates();
		}
	}

	/**
	 * Unregisters from EventBus and removes the ticker so nothing keeps posting while detached.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		stopProgressUpdates();
	}

	/**
	 * An event with state 1 runs resumePlayback; other states are ignored.
	 */
	public void onVoiceReadStateChanged(VoiceReadEvent entity) {
		if (entity.state == 1) {
			resumePlayback();
		}
	}

	public TvExoplayerView(Context context, AttributeSet attr) {
		super(context, attr);
		initView(context);
	}

	// Private methods
	private void initView(Context context) {
		// Order matters: the layout is inflated into this view first, because every lookup below,
		// initPlayer included, needs its children; initDanmaku runs last. The shared cookie
		// manager is installed only when it is not already the default.
		this.context = context;
		screenWidth = ScreenUtils.getScreenWidth(context);
		screenHeight = ScreenUtils.getScreenHeight(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.tv_exoplayer_layout, this, true);
		videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
		videoFrame.setOnTouchListener(touchListener);
		initPlayer();
		surfaceFrame = (AspectRatioFrameLayout) findViewById(R.id.surface_frame);
		failLayout = (RelativeLayout) view.findViewById(R.id.fail_layout);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_progress_layout);
		bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
		seekBarLayout = (LinearLayout) view.findViewById(R.id.ll_seekbar);
		topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
		resumeLayout = (RelativeLayout) view.findViewById(R.id.video_resume);
		resumeLayout.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.video_share);
		backButton = (ImageView) view.findViewById(R.id.iv_videoback);
		playButton = (ImageView) view.findViewById(R.id.play_btn);
		playButton.setOnClickListener(this);
		zoomButton = (ImageView) view.findViewById(R.id.viewzoom);
		titleView = (TextView) view.findViewById(R.id.videotitle);
		playTimeView = (TextView) view.findViewById(R.id.play_time);
		totalTimeView = (TextView) view.findViewById(R.id.total_time);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(seekListener);
		seekBar.setPressed(true);
		CookieHandler currentHandler = CookieHandler.getDefault();

		if (currentHandler != cookieManager) {
			CookieHandler.setDefault(cookieManager);
		}
		initDanmaku(view);
	}

	/**
	 * Wraps the inflated VideoTextureView in a new player and gives it the same touch listener as
	 * the frame.
	 */
	private void initPlayer() {
		videoTextureView = (VideoTextureView) findViewById(R.id.video_textureview);
		videoTextureView.setOnTouchListener(touchListener);
		videoPlayer = new jp.satorufujiwara.player.h(videoTextureView);
	}

	private jp.satorufujiwara.player.h videoPlayer;
	private VideoTextureView videoTextureView;

	/**
	 * The switch shows or hides danmakuView directly. setDanmakuVisi also reads the switch state,
	 * so the overlay appears only when danmaku is on and the switch is on.
	 */
	private void initDanmaku(View view) {
		danmakuSwitch = (IOSSwitchView) view.findViewById(R.id.danmaku_switch);
		danmakuSwitch.setOnToggleListener(new IOSSwitchView.OnToggleListener() {
			@Override
			public void onToggle(boolean switchState) {
				if (switchState) {
					danmakuView.setVisibility(View.VISIBLE);
				} else {
					danmakuView.setVisibility(View.GONE);
				}
			}
		});
		danmakuView = (DanmakuView) view.findViewById(R.id.danmuku_view);
		danmakuView.a(true);

		// danmaku config
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(1, 5); // 滚动弹幕最大显示5行
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(1, true);
		overlappingEnablePair.put(5, true);
		danmakuContext = DanmakuContext.a();
		danmakuContext.a(2, 3.0f).a(false).b(2.0f).a(1.2f).a(maxLinesPair)
				.b(overlappingEnablePair).a(40);

		danmakuView.setCallback(new master.flame.danmaku.a.c.a() {
			@Override
			public void a() {
				danmakuView.l();
			}

			@Override
			public void a(master.flame.danmaku.danmaku.model.f timer) {
			}

			@Override
			public void a(master.flame.danmaku.danmaku.model.d danmaku) {
			}

			@Override
			public void b() {
			}
		});
	}

	/**
	 * Acts only when danmaku was turned on through play or setDanmakuOn and danmakuView.g() is
	 * true.
	 */
	public void pauseDanmaku() {
		if (danmakuOn && danmakuView != null && danmakuView.g()) {
			danmakuView.h();
		}
	}

	// Public methods
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * One listener serves zoom, back and share, so it has to tell them apart by view id.
	 */
	public void setClickListener(OnClickListener l) {
		zoomButton.setOnClickListener(l);
		backButton.setOnClickListener(l);
		shareButton.setOnClickListener(l);
	}

	/**
	 * Used by callers after play has set the URI; see startPlayback.
	 */
	public void startPlay() {
		startPlayback();
	}

	/**
	 * bottomLayout's visibility is the only record of whether the bars are shown.
	 */
	private void toggleControls() {
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	/**
	 * Sets the title to marquee and animates both bars in through ViewUtil.
	 */
	private void showControls() {
		ViewUtil.setMarqueeText(titleView);
		ViewUtil.EntryFromButtom(context, bottomLayout);
		ViewUtil.EntryFromTop(context, topLayout);
	}

	private void hideControls() {
		ViewUtil.LeaveFromButtom(context, bottomLayout);
		ViewUtil.LeaveFromTop(context, topLayout);
	}

	/**
	 * controlsVisible only affects whether the ready state calls showPreparedUi. The remaining
	 * lines set a fixed compact layout: the texture view stops toggling the bars, and only the
	 * bottom bar with the play button stays, without seek bar or zoom.
	 */
	public void setControlsVisible(boolean show) {
		controlsVisible = show;
		videoTextureView.setOnTouchListener(null);
		seekBarLayout.setVisibility(GONE);
		bottomLayout.setVisibility(VISIBLE);
		topLayout.setVisibility(GONE);
		playButton.setVisibility(VISIBLE);
		zoomButton.setVisibility(GONE);
	}

	/**
	 * Defaults to live content with danmaku off.
	 */
	public void play(String strUrl, String title) {
		play(strUrl, title, true);
	}

	public void play(String strUrl, String title, boolean isLive) {
		play(strUrl, title, isLive, false);
	}

	/**
	 * Only sets up the next playback; nothing starts until startPlay or togglePlay. A null URL
	 * keeps the previous videoUri. The icon, userPaused and the resume panel are reset, so a
	 * stopped view can be played again.
	 */
	public void play(String strUrl, String title, boolean isLive,
			boolean isDanmakuOn) {
		resumeLayout.setVisibility(GONE);
		setPlayBtnBack(R.drawable.video_paly);
		userPaused = false;
		if (strUrl != null) {
			videoUri = Uri.parse(strUrl);
		}
		titleView.setText(title);
		this.isLive = isLive;
		danmakuOn = isDanmakuOn;
		setDanmakuVisi(isDanmakuOn);
		if (!danmakuView.g()) {
			danmakuView.a(danmakuParserBuilder, danmakuContext);
		}
	}

	public void setDanmakuOn(boolean isDanmakuOn) {
		danmakuOn = isDanmakuOn;
		setDanmakuVisi(isDanmakuOn);
	}

	/**
	 * The switch follows isVisi; the danmaku view needs both isVisi and the switch to be on.
	 */
	private void setDanmakuVisi(boolean isVisi) {
		danmakuSwitch.setVisibility(isVisi ? VISIBLE : GONE);
		danmakuView.setVisibility(isVisi && danmakuSwitch.getSwitchState() ? VISIBLE
				: GONE);
	}

	/**
	 * userPaused stops togglePlay from restarting until play is called again.
	 */
	public void stop() {
		userPaused = true;
		stopPlayer();
	}

	// Private methods
	private void startPlayback() {
		if (videoUri == null
				|| StringUtils.isEmpty(videoUri.getPath())) {
			handler.sendEmptyMessage(MSG_ERROR);
		} else {
			handler.sendEmptyMessage(MSG_READY);
			playChecked();
		}
	}

	/**
	 * Full start after the network check: it clears the key pair, builds a new source for the
	 * player and shows the loading indicator, which stays until state 4 or an error hides it.
	 */
	private void resetState() {
		keyName = "";
		keyValue = "";
		setPlayBtnBack(R.drawable.video_paly);
		prepareSource();
		showLoading();
	}

	/**
	 * Both branches pass the same user agent and builder arguments and differ only in builder
	 * class. The casts pick which overload of videoPlayer.a registers this view, because it
	 * implements several of the player's listener interfaces. Listeners are registered before the
	 * source is passed in and c() is called, and postPlayStatus then posts the status event.
	 */
	private void prepareSource() {
		jp.satorufujiwara.player.g videoSource;
		if (videoType == 2) {
			videoSource = jp.satorufujiwara.player.b.d
					.a(videoUri,
							Util.getUserAgent(context,
									"com.baotounews.api.yskdl"))
					.a(65536).b(512).a();
		} else {
			videoSource = jp.satorufujiwara.player.a.c
					.a(videoUri,
							Util.getUserAgent(context,
									"com.baotounews.api.yskdl"))
					.a(65536).b(512).a();
		}
		videoPlayer.a((jp.satorufujiwara.player.h.b) this);
		videoPlayer.a((jp.satorufujiwara.player.h.a) this);
		videoPlayer.a(videoSource);
		videoPlayer.c();
		postPlayStatus();
	}

	/**
	 * Does nothing when there is no player, so the error handlers can call it at any point.
	 */
	private void stopPlayer() {
		if (videoPlayer != null) {
			videoPlayer.b();
		}
	}

	/**
	 * Maps videoType 0 to DrmRendererBuilder with the current key pair, 1 to DashRendererBuilder,
	 * 2 to HlsRendererBuilder and 3 to UriRendererBuilder; any other value throws
	 * IllegalStateException. videoUri must already be set.
	 */
	private RendererFactory.RendererBuilder getRendererBuilder() {
		String userAgent = Util.getUserAgent(context, "DrabetroCloud");
		switch (videoType) {
		case 0:
			return new DrmRendererBuilder(context, userAgent,
					videoUri.toString(), new KeyDrmCallback(keyName, keyValue));
		case 1:
			return new DashRendererBuilder(context, userAgent,
					videoUri.toString(), new DefaultDashCallback());
		case 2:
			return new HlsRendererBuilder(context, userAgent,
					videoUri.toString());
		case 3:
			return new UriRendererBuilder(context, userAgent, videoUri);
		default:
			throw new IllegalStateException("Unsupported type: " + videoType);
		}
	}

	/**
	 * State 5 is routed through the handler as MSG_STARTED. State 4 reveals the texture view
	 * hidden by an earlier error, drops the loading indicator and starts the ticker. It shows the
	 * bars unless setControlsVisible(false) was called. Other states are ignored.
	 */
	@Override
	public void a(boolean playWhenReady, int playbackState) {
		switch (playbackState) {
		case 5: // ended
			handler.sendEmptyMessage(MSG_STARTED);
			break;
		case 4: // ready
			videoTextureView.setVisibility(VISIBLE);
			hideLoading();
			startProgressUpdates();
			if (controlsVisible) {
				showPreparedUi();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * A toast message is built only for DRM support failures and decoder initialization failures.
	 * Any other exception still sends MSG_ERROR but shows no toast. The texture view stays hidden
	 * until state 4 shows it again.
	 */
	@Override
	public void a(Exception e) {
		String errorString = null;
		if (e instanceof UnsupportedDrmException) {
			// Special case DRM failures.
			UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
			// Below API 18 DRM is reported as unsupported whatever the reason.
			errorString = context
					.getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
							: unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.error_drm_unsupported_scheme
									: R.string.error_drm_unknown);
		} else if (e instanceof ExoPlaybackException
				&& e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
			// Special case for decoder initialization failures.
			MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecTrackRenderer.DecoderInitializationException) e
					.getCause();
			// A null decoderName means no decoder was picked. In that case the cause chooses
			// between a query failure, a missing secure decoder and a missing decoder for the MIME
			// type. Otherwise the message names the decoder that failed to start.
			if (decoderInitializationException.decoderName == null) {
				if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
					errorString = context
							.getString(R.string.error_querying_decoders);
				} else if (decoderInitializationException.secureDecoderRequired) {
					errorString = context.getString(
							R.string.error_no_secure_decoder,
							decoderInitializationException.mimeType);
				} else {
					errorString = context.getString(R.string.error_no_decoder,
							decoderInitializationException.mimeType);
				}
			} else {
				errorString = context
						.getString(R.string.error_instantiating_decoder,
								decoderInitializationException.decoderName);
			}
		}
		if (errorString != null) {
			Toast.makeText(context.getApplicationContext(), errorString,
					Toast.LENGTH_LONG).show();
		}
		handler.sendEmptyMessage(MSG_ERROR);
		videoTextureView.setVisibility(GONE);
	}

	/**
	 * With auto detection, the ratio is width times pixel aspect over height; 1920, 1080 and 1.0
	 * give about 1.78, and a zero height falls back to 1. The texture view then fills
	 * surfaceFrame. Without auto detection, surfaceFrame fills its parent and the reported size is
	 * ignored.
	 */
	@Override
	public void a(int width, int height, float pixelWidthAspectRatio) {
		if (autoDetectVideoSize) {
			float aspectRatio = height == 0 ? 1
					: (width * pixelWidthAspectRatio) / height;
			surfaceFrame.setAspectRatio(aspectRatio);
			ViewGroup.LayoutParams lp = videoTextureView.getLayoutParams();
			lp.height = LayoutParams.MATCH_PARENT;
			lp.width = LayoutParams.MATCH_PARENT;
			videoTextureView.setLayoutParams(lp);
		} else {
			ViewGroup.LayoutParams lp = surfaceFrame.getLayoutParams();
			lp.height = LayoutParams.MATCH_PARENT;
			lp.width = LayoutParams.MATCH_PARENT;
			surfaceFrame.setLayoutParams(lp);
		}
	}

	private void showLoading() {
		loadingLayout.setVisibility(VISIBLE);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(INVISIBLE);
	}

	/**
	 * The resume panel restarts from position 0. togglePlay(false) keeps any saved position from
	 * being restored or overwritten.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_btn:
			togglePlay(false);
			break;
		case R.id.video_resume:
			hideResumeLayout();
			seekTo(0);
			togglePlay(false);
			startProgressUpdates();
			break;
		default:
			break;
		}
	}

	/**
	 * Set on every togglePlay call. When it is true and the video is not live, pausePlayer saves
	 * seek-bar progress and startPlayerRestoringPosition seeks back to it.
	 */
	boolean resumeFromSaved = false;

	/**
	 * When not playing and not stopped by stop(), it starts through playWithWifiCheck; when
	 * playing, it runs resumePlayback. While userPaused is set, a not-playing view ignores the
	 * call.
	 */
	public void togglePlay(boolean boolXml) {
		resumeFromSaved = boolXml;
		if (!isPlaying()) {
			if (!userPaused) {
				playWithWifiCheck();
			}
		} else {
			resumePlayback();
		}
	}

	/**
	 * Sets the pause icon and calls pausePlayer and pauseDanmaku; togglePlay, MSG_NO_NETWORK and
	 * voice events rely on it.
	 */
	public void resumePlayback() {
		setPlayBtnBack(R.drawable.video_pause);
		pausePlayer();
		pauseDanmaku();
	}

	/**
	 * Swaps the icon drawable: play, resetState and startPlayer pass video_paly, while
	 * resumePlayback and MSG_STARTED pass video_pause.
	 */
	private void setPlayBtnBack(int videoPause) {
		playButton.setImageDrawable(getResources().getDrawable(videoPause));
	}

	/**
	 * Acts only when h() is true, the same test isPlaying uses. The value saved is the seek bar's
	 * progress, not a time, so restoring scales it by e() again.
	 */
	private void pausePlayer() {
		if (videoPlayer != null && videoPlayer.h()) {
			videoPlayer.d();
			if (resumeFromSaved && !isLive) {
				XmlUtils.getInstance(context).saveKey("videoPosition",
						seekBar.getProgress());
			}
		}
	}

	private void seekTo(int pos) {
		if (videoPlayer != null) {
			videoPlayer.a(pos);
		}
	}

	/**
	 * Continues the existing source without building a new one; only playChecked leads to a new
	 * source.
	 */
	private void startPlayer() {
		setPlayBtnBack(R.drawable.video_paly);
		startPlayerRestoringPosition();
	}

	/**
	 * A videoPosition of -1 means nothing was saved. A saved 25 with e() of 200000 gives time
	 * 50000. The loading indicator shows when g() is below the saved progress value.
	 */
	private void startPlayerRestoringPosition() {
		if (videoPlayer != null) {
			videoPlayer.c();
			postPlayStatus();
			if (resumeFromSaved && !isLive) {
				int progress = XmlUtils.getInstance(context).getKeyIntValue(
						"videoPosition", -1);
				if (progress != -1) {
					int time = (int) (progress * videoPlayer.e() / 100);
					seekBar.setProgress(progress);
					videoPlayer.a(time);
					if (videoPlayer.g() < progress) {
						showLoading();
					}
					seekBar.setProgress(progress);
				}
			}
		}
	}

	/**
	 * Carries owner, which is null unless setOwner was called, and true.
	 */
	private void postPlayStatus() {
		de.greenrobot.event.EventBus.getDefault().post(new EBVideoPlayStatusEntity(owner, true));
	}

	/**
	 * Total time is written only for non-live video, prefixed with " / " so it follows the play
	 * time.
	 */
	private void showPreparedUi() {
		topLayout.setVisibility(VISIBLE);
		bottomLayout.setVisibility(VISIBLE);
		if (!isLive) {
			totalTimeView.setText(" / " + formatTime(videoPlayer.e()));
		}
	}

	/**
	 * Formats milliseconds as minutes and seconds in GMT, so the device time zone adds no offset;
	 * 754000 gives 12:34. Minutes wrap at 60, so 3661000 gives 01:01.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
		DateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

	public void setOnStateChangeListener(
			PlayerStateListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}

	/**
	 * A rate with both sides non-zero sizes the texture view and frame to the screen width by
	 * width times y over x (1080 with x 16 and y 9 gives 607) and lets this view wrap its content.
	 * A rate with a zero side is stored but changes nothing. Null clears the rate and gives the
	 * frame the DIMEN_200DP height.
	 */
	public void setR(Rate rate) {
		if (rate != null) {
			this.rate = rate;
			int x = rate.getX(), y = rate.getY();
			if (x != 0 && y != 0) {
				ViewGroup.LayoutParams params = videoTextureView
						.getLayoutParams();
				params.width = (int) screenWidth;
				params.height = (int) (screenWidth * ((float) y / x));
				videoTextureView.setLayoutParams(params);
				params = videoFrame.getLayoutParams();
				params.width = (int) screenWidth;
				params.height = (int) (screenWidth * ((float) y / x));
				videoFrame.setLayoutParams(params);
				params = this.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.WRAP_CONTENT;
				this.setLayoutParams(params);
			}
		} else {
			this.rate = null;
			ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
			lp.height = getResources().getDimensionPixelSize(R.dimen.DIMEN_200DP);
			lp.width = LayoutParams.MATCH_PARENT;
			videoFrame.setLayoutParams(lp);
		}
	}

	/**
	 * Needs a stored rate with non-zero sides, and the texture view must carry
	 * FrameLayout.LayoutParams or the cast throws. Landscape uses the screen width as the height
	 * and scales the width, so 1080 with 16:9 gives 1920 by 1080. Portrait repeats the sizing of
	 * setR(Rate); both are centred.
	 */
	public void setR(boolean isLand) {
		if (rate != null) {
			int x = rate.getX(), y = rate.getY();
			if (x != 0 && y != 0) {
				ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
				FrameLayout.LayoutParams paramsSuface = (FrameLayout.LayoutParams) videoTextureView
						.getLayoutParams();
				if (isLand) {
					paramsSuface.width = (int) (screenWidth * ((float) x / y));
					paramsSuface.height = (int) screenWidth;
					paramsSuface.gravity = Gravity.CENTER;

					videoTextureView.setLayoutParams(paramsSuface);
					params.width = LayoutParams.MATCH_PARENT;
					params.height = (int) screenWidth;
					videoFrame.setLayoutParams(params);
				} else {
					paramsSuface.width = (int) screenWidth;
					paramsSuface.height = (int) (screenWidth * ((float) y / x));
					paramsSuface.gravity = Gravity.CENTER;
					videoTextureView.setLayoutParams(paramsSuface);
					params.width = (int) screenWidth;
					params.height = (int) (screenWidth * ((float) y / x));
					videoFrame.setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * Without a rate, the frame swaps the captured screen size, so 1080 by 1920 becomes 1920 wide
	 * and 1080 tall.
	 */
	public void setLandscapeLayout() {
		if (rate != null) {
			setR(true);
		} else {
			ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
			lp.width = (int) screenHeight;
			lp.height = (int) screenWidth;
			videoFrame.setLayoutParams(lp);
		}
	}

	/**
	 * Without a rate, the frame gets new LinearLayout params with full width and the DIMEN_200DP
	 * height.
	 */
	public void setPortraitLayout() {
		if (rate != null) {
			setR(false);
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getResources()
							.getDimensionPixelSize(R.dimen.DIMEN_200DP));
			videoFrame.setLayoutParams(lp);
		}
	}

	// 设置滚动条
	private void startProgressUpdates() {
		// The first tick comes after one second; live video never schedules it.
		if (!isLive) {
			handler.postDelayed(progressTicker, 1000);
		}
	}

	/**
	 * Removes only the pending ticker; a MSG_PROGRESS that is already queued still runs.
	 */
	private void stopProgressUpdates() {
		if (!isLive) {
			handler.removeCallbacks(progressTicker);
		}
	}

	/**
	 * Posts itself again every second until removeCallbacks, handing the work to the handler as
	 * MSG_PROGRESS.
	 */
	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(MSG_PROGRESS);
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * An f() of 30000 with e() of 120000 sets the bar to 25, and g() goes to the secondary
	 * progress unscaled. Within 100 of e() (59950 against 60000, say) the display resets to 00:00
	 * and 0, as it also does when f() is not positive.
	 */
	private void updateProgress() {
		if (videoPlayer != null && !isLive) {
			if (videoPlayer.f() > 0) {
				playTimeView.setText(formatTime(videoPlayer.f()));
				int progress = (int) (videoPlayer.f() * 100 / videoPlayer.e());
				seekBar.setProgress(progress);
				seekBar.setSecondaryProgress(videoPlayer.g());
				if (videoPlayer.f() > videoPlayer.e() - 100) {
					playTimeView.setText("00:00");
					seekBar.setProgress(0);
				}
			} else {
				playTimeView.setText("00:00");
				seekBar.setProgress(0);
			}
		}
	}

	/**
	 * Only user drags seek: the setProgress call below enters onProgressChanged again with
	 * fromUser false and returns at once.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (videoPlayer == null || !fromUser) {
				return;
			}
			// Progress 40 with e() of 90000 seeks to 36000. The loading indicator shows when g()
			// is below the progress value.
			int time = (int) (progress * videoPlayer.e() / 100);
			TvExoplayerView.this.seekBar.setProgress(progress);
			videoPlayer.a(time);
			if (videoPlayer.g() < progress) {
				showLoading();
			}
		}
	};

	private void hideResumeLayout() {
		if (!isLive) {
			resumeLayout.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Live video hides the seek bar layout but keeps its space.
	 */
	private void showSeekBarLayout() {
		if (!isLive) {
			seekBarLayout.setVisibility(VISIBLE);
		} else {
			seekBarLayout.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Start path from startPlayback: no network sends MSG_NO_NETWORK. On a non-Wi-Fi connection
	 * the first dialog listener builds the source through resetState, while the second only
	 * dismisses and leaves the view idle. On Wi-Fi, resetState runs at once.
	 */
	private void playChecked() {
		if (!AppUtil.isNetworkAvailable(getContext())) {
			handler.sendEmptyMessage(MSG_NO_NETWORK);
		} else if (!AppUtil.isWifi(getContext())) {
			DialogUtils.showIsWifi(getContext(), getContext()
					.getString(R.string.ts), getContext().getString(
					R.string.ts_wifi), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					resetState();
				}

			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
		} else {
			resetState();
		}
	}

	/**
	 * Start path from togglePlay: it makes the same checks as playChecked but does nothing when
	 * already playing, and it continues the existing source through startPlayer instead of
	 * building a new one.
	 */
	public void playWithWifiCheck() {
		if (!AppUtil.isNetworkAvailable(getContext())) {
			handler.sendEmptyMessage(MSG_NO_NETWORK);
		} else if (!isPlaying()) {
			if (!AppUtil.isWifi(getContext())) {
				DialogUtils.showIsWifi(getContext(), getContext().getString(
						R.string.ts), getContext().getString(R.string.ts_wifi),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								startPlayer();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
			} else {
				startPlayer();
			}
		}
	}

	/**
	 * Returns videoPlayer.h(), or false when there is no player.
	 */
	public boolean isPlaying() {
		if (videoPlayer != null && videoPlayer.h()) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the rate without resizing; the next setLandscapeLayout or setPortraitLayout applies
	 * it.
	 */
	public void setRatio(Rate rate) {
		this.rate = rate;
	}

	public void setAutoDetectedVideoSize(boolean autoDetectedVideoSize) {
		this.autoDetectVideoSize = autoDetectedVideoSize;
	}

	public void setVideoBackIcon(int resId) {
		backButton.setImageResource(resId);
	}

	public void setVideoBackVisibility(int visibility) {
		backButton.setVisibility(visibility);
	}

	public void setVideoShareVisibility(int visibility) {
		shareButton.setVisibility(visibility);
	}

	public void hideTopLayout() {
		topLayout.setVisibility(GONE);
	}

	public void hideBottomLayout() {
		bottomLayout.setVisibility(GONE);
	}

	/**
	 * Replaces touchListener on the texture view, frame and danmaku view, so taps there stop
	 * toggling the bars unless the new listener does so.
	 */
	public void setSurfaceViewListener(OnTouchListener l) {
		videoTextureView.setOnTouchListener(l);
		videoFrame.setOnTouchListener(l);
		danmakuView.setOnTouchListener(l);
	}

	/**
	 * Loads the image at url onto the texture view with the no-disk-cache option.
	 */
	public void setSurfaceViewBackground(String url) {
		AppImageUtils.setImageForView(videoTextureView, url,
				ImageOptionsUtils.getNoDiskCacheOption());
	}

	/**
	 * Read only when a source is built, so it must be set before startPlay.
	 */
	public void setVideoType(int type) {
		videoType = type;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Also used by MSG_STARTED after the end state.
	 */
	public void resetProgress() {
		seekBar.setProgress(0);
		playTimeView.setText("00:00");
	}

	public void setVideoStatusVisi(int visi) {
		findViewById(R.id.video_status).setVisibility(visi);
	}

	/**
	 * Shows the counter layout, styles its icon text with color_ffffff through BgTool and writes
	 * count as text.
	 */
	public void setPvCount(int count) {
		findViewById(R.id.pv_layout).setVisibility(VISIBLE);
		TextView pv_icon = (TextView) findViewById(R.id.pv_icon);
		BgTool.setTextColorAndIcon(context, pv_icon,
				R.string.text_icon_percon, R.color.color_ffffff, true);
		TextView pv_count = (TextView) findViewById(R.id.pv_count);
		pv_count.setText("" + count);
	}
}
