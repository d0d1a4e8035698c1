/*
 * Builds a full-screen Android dialog that shows one cached promotional image in one of three
 * layouts: a full-bleed image, a framed image over a dimmed backdrop, or a two-column card with a
 * title and buttons. The constructor picks the layout from the ad type string, the screen size and
 * the orientation, sometimes at random, and runs the matching builder at once. Each builder takes
 * the image either from the given imageUrl or from the current splash entry, checks the expiry
 * date and that the cached file exists, and then reports onAdFailed or onAdReceive to the
 * listener. onCreate installs the built layout, and the close button, back key and timers all end
 * in close.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kg.utils.GameApplication;
import com.kg.utils.ads.AdSize;
import com.kg.utils.ads.canvas.listener.OnMoreListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the built view tree and the shared close state, so the builders must run in the
 * constructor before onCreate reads contentLayout.
 */
public class SplashDialog extends Dialog {

	/**
	 * Root view passed to setContentView in onCreate; it stays null when the ad type is "0"
	 * because no builder runs.
	 */
	private RelativeLayout contentLayout = null;

	/**
	 * Set only by the frame and featured builders once they pass the image checks; onBackPressed
	 * treats null as "close at once, no fade".
	 */
	private RelativeLayout adContainer = null;

	/**
	 * Only the More button of the featured layout calls this, and it checks for null first.
	 */
	private OnMoreListener moreListener;
	/**
	 * Receives onAdFailed or onAdReceive while the layout is built, and onAdClosed from close.
	 */
	private AdListener listener;

	/**
	 * When non-null this image wins over the splash entry and linkUrl becomes the click target;
	 * when null the builders look up a splash entry.
	 */
	private String imageUrl;
	private String linkUrl;

	/**
	 * Entry chosen by a builder; click handlers read its packageName and pass null when it was
	 * never set, which happens when imageUrl was given.
	 */
	private SplashAd currentSplash;

	/**
	 * Only buildImageLayout sets this, and only after the cached file is found; onCreate arms the
	 * auto-close timer only when it is true.
	 */
	private boolean adShown = false;

	/**
	 * Seconds before auto-close; the image and featured builders replace it with the entry's
	 * duration, and zero or less disables the timer.
	 */
	private int autoCloseSeconds = 8;

	/**
	 * Guards close so onAdClosed fires at most once while dismiss still runs each time.
	 */
	private boolean closed = false;

	/**
	 * Two-digit year, month, day strings compare in date order as plain strings, so compareTo
	 * against AdConfig.expireDate acts as a date check within one century.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyMMdd");

	/**
	 * adType must be non-null. "0" fails at once. "1" and "2" give small screens the card in
	 * landscape and the frame in portrait. Large screens get the image for "1", and for "2" the
	 * card in landscape or, in portrait, the image below a 3000-of-10000 draw and otherwise the
	 * frame. Any other type gives the frame on small screens and the image on large ones.
	 */
	public SplashDialog(Context context, String adType,
			OnMoreListener moreListener, AdListener listener, String imageUrl,
			String linkUrl) {
		// The dialog style is looked up by resource name at runtime, not by a generated R id.
		super(context, ResourceUtil.getStyleId(context, "dialog_splash"));

		this.listener = listener;
		this.moreListener = moreListener;

		// 如果imageUrl有值，则优先使用该值，否则使用当前推荐的游戏
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
		this.adShown = false;

		// The failure callback runs inside the constructor, before the caller has a chance to show
		// the dialog.
		if (adType.equalsIgnoreCase("0")) {// 确定不展示广告
			this.listener.onAdFailed(null);
		}
		else if (adType.equalsIgnoreCase("1")) {
			
			if (AdSize.isSmallScreen) {
				if (AdSize.isLandscape()) {// 横屏的都展示卡片广告
					contentLayout = buildFeaturedLayout(context);
				} else {// 竖屏则展示框框广告
					contentLayout = buildFrameLayout(context);
				}
			} else {
				contentLayout = buildImageLayout(context);
			}
		} else if (adType.equalsIgnoreCase("2")) {
			
			if (AdSize.isSmallScreen) {
				if (AdSize.isLandscape()) {// 横屏的都展示卡片广告
					contentLayout = buildFeaturedLayout(context);
				} else {// 竖屏则展示框框广告
					contentLayout = buildFrameLayout(context);
				}
			} else {
				if (AdSize.isLandscape()) {// 横屏都展示卡片广告
					contentLayout = buildFeaturedLayout(context);
				} else {
					if (RandomUtil.randomInt(10000) < 3000) {// 30%几率展示图片广告，70%几率展示框框广告
						contentLayout = buildImageLayout(context);
					} else {
						contentLayout = buildFrameLayout(context);
					}
				}
			}
		} else {
			
			if (AdSize.isSmallScreen) {
				contentLayout = buildFrameLayout(context);
			} else {
				contentLayout = buildImageLayout(context);
			}
		}

		// Clears the queued entry after building so it is used by a single dialog; only
		// buildImageLayout reads it.
		AdState.pendingSplash = null;
	}

	/**
	 * Always returns a layout: an empty one when any check fails or an exception is thrown, with
	 * the failure reported through the listener. On success the image fills the background, with a
	 * random badge and a close button on top.
	 */
	private RelativeLayout buildImageLayout(final Context context) {

		String imagePath = null;
		String url = null;

		RelativeLayout contentLayout = new RelativeLayout(context);

		try {

			// A queued entry in AdState.pendingSplash takes priority over the application's
			// current splash.
			if (imageUrl == null) {
				// 开始从推荐列表中查找一个推荐游戏

				if (AdState.pendingSplash == null) {
					currentSplash = GameApplication.getInstance()
							.currentSplash();
				} else {
					currentSplash = AdState.pendingSplash;
				}

				if (currentSplash == null || currentSplash.imageUrl == null) {
					listener.onAdFailed(null);
					return contentLayout;
				}

				// 判断广告是否已过期，这里比较日期，如果截止到当天都可以显示，第二天凌晨即不显示
				String currentDate = dateFormat.format(new Date());
				// A null or empty expireDate means no expiry; only a strictly later current date
				// fails, so the ad still shows on the expiry day itself.
				if (AdConfig.expireDate != null
						&& !"".equals(AdConfig.expireDate)
						&& currentDate.compareTo(AdConfig.expireDate) > 0) {

					listener.onAdFailed(null);
					return contentLayout;

				}

				if (currentSplash != null && currentSplash.imageUrl != null) {
					imagePath = GameApplication.BITMAPCACHE
							+ File.separator + "img-"
							+ currentSplash.imageUrl.hashCode();

					int pos = currentSplash.imageUrl.lastIndexOf('/');
					if (pos > 0) {
						String fileName = currentSplash.imageUrl.substring(pos + 1);
						imagePath = GameApplication.BITMAPCACHE
								+ File.separator + "img-"
								+ fileName.hashCode();
					}
				}

				// 如果图片没有下载成功，则不显示广告
				if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {

					listener.onAdFailed(null);

					return contentLayout;
				}

				url = currentSplash.clickUrl;

				// The auto-close delay follows the entry's own duration only on this path; the
				// imageUrl path keeps the default.
				this.autoCloseSeconds = currentSplash.duration;
			} else {// 有imageUrl输入值的情况，直接展示imageUrl即可

				imagePath = GameApplication.BITMAPCACHE
						+ File.separator + "img-"
						+ imageUrl.hashCode();
				int pos = imageUrl.lastIndexOf('/');
				if (pos > 0) {
					String fileName = imageUrl.substring(pos + 1);
					imagePath = GameApplication.BITMAPCACHE
							+ File.separator + "img-" + fileName.hashCode();
				}

				// 如果图片没有下载成功，则不显示广告
				if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {

					listener.onAdFailed(null);

					return contentLayout;
				}

				url = linkUrl;
			}

			// Set once the cached file is known to exist, before decoding; onCreate reads it to
			// arm the auto-close timer.
			adShown = true;

			// 横屏
			if (AdSize.isLandscape()) {
				// In landscape the bitmap is rotated by -90 degrees; postScale(1, 1) leaves its
				// size unchanged. decodeFile returns null for an unreadable file, the following
				// getWidth call then throws, and the catch reports failure.
				Bitmap b = BitmapFactory.decodeFile(imagePath);

				Matrix matrix = new Matrix();
				matrix.postScale(1, 1);
				matrix.postRotate(-90); // 旋转-90度

				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						matrix, true);

				contentLayout.setBackgroundDrawable(new BitmapDrawable(b));
			} else {
				contentLayout.setBackgroundDrawable(new BitmapDrawable(
						BitmapFactory.decodeFile(imagePath)));
			}

			// Final copy so the anonymous click listener can capture the chosen link.
			final String clickUrl = url;

			contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the link and reports the click; packageName is null when the image
					// came from imageUrl.
					AdUtils.openLink(context, clickUrl, currentSplash == null ? null : currentSplash.packageName);

					AdTracker.report();
				}
			});

			// 在图片广告中加入Hot等
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					(int) (70 * AdSize.getDensity()), (int) (70 * AdSize.getDensity()));

			// The badge is 70 dp square, scaled by AdSize.getDensity(); it sits on the left in
			// landscape and on the right in portrait.
			ImageView iv = new ImageView(context);

			// 横屏
			if (AdSize.isLandscape()) {
				// The badge bitmap is rotated with the same -90 degree matrix as the background so
				// both read the same way. The cast assumes the drawable resource is a plain
				// bitmap.
				Bitmap b;
				Matrix matrix = new Matrix();
				matrix.postScale(1, 1);
				matrix.postRotate(-90); // 旋转-90度

				layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				contentLayout.addView(iv, layoutparams);

				String dialogImageName = null;

				// Picks one of three badge drawables by the random index.
				switch (RandomUtil.randomInt(3)) {
				case 0:
					dialogImageName = "kg_dialog_new";
					break;

				case 1:
					dialogImageName = "kg_dialog_hot";
					break;

				case 2:
					dialogImageName = "kg_dialog_free";
					break;

				}

				Resources r = GameApplication.getInstance().getResources();
				Drawable drawable = r.getDrawable(ResourceUtil.getDrawableId(
						context, dialogImageName));
				b = ((BitmapDrawable) drawable).getBitmap();

				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						matrix, true);

				iv.setImageBitmap(b);

			} else {
				layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				contentLayout.addView(iv, layoutparams);

				switch (RandomUtil.randomInt(3)) {
				case 0:
					iv.setBackgroundResource(ResourceUtil.getDrawableId(
							context, "kg_dialog_new"));
					break;

				case 1:
					iv.setBackgroundResource(ResourceUtil.getDrawableId(
							context, "kg_dialog_hot"));
					break;

				case 2:
					iv.setBackgroundResource(ResourceUtil.getDrawableId(
							context, "kg_dialog_free"));
					break;
				}
			}

			// The 30 dp close button goes to the top-left in portrait, or to the bottom-left in
			// landscape, because RelativeLayout aligns to the left when no horizontal rule is set.
			RelativeLayout.LayoutParams layoutparams2 = new RelativeLayout.LayoutParams(
					(int) (30 * AdSize.getDensity()), (int) (30 * AdSize.getDensity()));
			if (!AdSize.isLandscape()) {
				layoutparams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				layoutparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}

			// The close button art is one of several drawables chosen by a numeric suffix.
			ImageButton ib = new ImageButton(context);
			ib.setBackgroundResource(ResourceUtil.getDrawableId(context,
					"kg_btn_x_" + RandomUtil.randomInt(4)));
			contentLayout.addView(ib, layoutparams2);

			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					close();
				}
			});

			// Success is reported only after every view is attached.
			listener.onAdReceive();
		} catch (Exception ex) {
			// Any exception while building, such as a missing drawable, becomes a failure report,
			// and the partly filled layout is still returned.
			listener.onAdFailed(null);
		}

		return contentLayout;
	}

	/**
	 * Same image lookup as buildImageLayout, except that it never reads the queued entry, never
	 * changes autoCloseSeconds and never sets adShown, so this layout gets no auto-close timer.
	 */
	private RelativeLayout buildFrameLayout(final Context context) {

		String imagePath = null;
		String url = null;

		RelativeLayout contentLayout = new RelativeLayout(context);

		try {
			if (imageUrl == null) {
				// 开始从推荐列表中查找一个推荐游戏
				currentSplash = GameApplication.getInstance().currentSplash();

				if (currentSplash == null || currentSplash.imageUrl == null) {
					listener.onAdFailed(null);
					return contentLayout;
				}

				AdLogger.log("Show Self:" + currentSplash.id);

				// 判断广告是否已过期，这里比较日期，如果截止到当天都可以显示，第二天凌晨即不显示
				String currentDate = dateFormat.format(new Date());
				if (AdConfig.expireDate != null
						&& !"".equals(AdConfig.expireDate)
						&& currentDate.compareTo(AdConfig.expireDate) > 0) {

					listener.onAdFailed(null);
					return contentLayout;

				}

				if (currentSplash != null && currentSplash.imageUrl != null) {
					imagePath = GameApplication.BITMAPCACHE
							+ File.separator + "img-"
							+ currentSplash.imageUrl.hashCode();

					int pos = currentSplash.imageUrl.lastIndexOf('/');
					if (pos > 0) {
						String fileName = currentSplash.imageUrl.substring(pos + 1);
						imagePath = GameApplication.BITMAPCACHE
								+ File.separator + "img-"
								+ fileName.hashCode();
					}
				}

				// 如果图片没有下载成功，则不显示广告
				if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {

					listener.onAdFailed(null);

					return contentLayout;
				}

				url = currentSplash.clickUrl;
			} else {// 有imageUrl输入值的情况，直接展示imageUrl即可

				imagePath = GameApplication.BITMAPCACHE
						+ File.separator + "img-"
						+ imageUrl.hashCode();
				int pos = imageUrl.lastIndexOf('/');
				if (pos > 0) {
					String fileName = imageUrl.substring(pos + 1);
					imagePath = GameApplication.BITMAPCACHE
							+ File.separator + "img-" + fileName.hashCode();
				}

				// 如果图片没有下载成功，则不显示广告
				if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {

					listener.onAdFailed(null);

					return contentLayout;
				}

				url = linkUrl;
			}

			// Semi-transparent black backdrop behind the framed image.
			contentLayout.setBackgroundColor(0x80000000);

			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// Stored in the field so onBackPressed and the close button can fade it out.
			adContainer = new RelativeLayout(context);
			contentLayout.addView(adContainer, adParams);

			RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			// Small screens get wide margins (90 by 81 dp) and other screens narrow ones (15 by 27
			// dp), each scaled by density.
			if (AdSize.isSmallScreen) {
				frameParams.setMargins((int) (90 * AdSize.getDensity()),
						(int) (81 * AdSize.getDensity()), (int) (90 * AdSize.getDensity()),
						(int) (81 * AdSize.getDensity()));

			} else {

				frameParams.setMargins((int) (15 * AdSize.getDensity()),
						(int) (27 * AdSize.getDensity()), (int) (15 * AdSize.getDensity()),
						(int) (27 * AdSize.getDensity()));

			}

			// Frame art is one of six drawables chosen by suffix.
			RelativeLayout frame = new RelativeLayout(context);
			frame.setBackgroundResource(ResourceUtil.getDrawableId(context,
					"kg_dialog_frame_" + RandomUtil.randomInt(6)));
			adContainer.addView(frame, frameParams);

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			ImageView iv = new ImageView(context);
			frame.addView(iv, imageParams);

			// API 16 and above use setBackground with AdUtils.createDrawable; older releases fall
			// back to setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				iv.setBackground(AdUtils.createDrawable(BitmapFactory
						.decodeFile(imagePath)));
			} else {
				iv.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
						.decodeFile(imagePath)));
			}

			final String clickUrl = url;

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AdUtils.openLink(context, clickUrl, currentSplash == null ? null : currentSplash.packageName);

					AdTracker.report();
				}
			});

			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					(int) (70 * AdSize.getDensity()), (int) (70 * AdSize.getDensity()));
			layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			ImageView ivHot = new ImageView(context);
			frame.addView(ivHot, layoutparams);

			switch (RandomUtil.randomInt(3)) {
			case 0:
				ivHot.setBackgroundResource(ResourceUtil.getDrawableId(context,
						"kg_dialog_new"));
				break;

			case 1:
				ivHot.setBackgroundResource(ResourceUtil.getDrawableId(context,
						"kg_dialog_hot"));
				break;

			case 2:
				ivHot.setBackgroundResource(ResourceUtil.getDrawableId(context,
						"kg_dialog_free"));
				break;
			}

			ImageButton ib = new ImageButton(context);
			ib.setBackgroundResource(ResourceUtil.getDrawableId(context,
					"kg_btn_x_" + RandomUtil.randomInt(4)));

			RelativeLayout.LayoutParams layoutparams2 = new RelativeLayout.LayoutParams(
					(int) (30 * AdSize.getDensity()), (int) (30 * AdSize.getDensity()));

			// Places the close button in one of six ways: top-right or top-left, each with a
			// density-scaled margin, a fixed 10 px margin, or none.
			switch (RandomUtil.randomInt(6)) {
			case 0:
				layoutparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutparams2.setMargins(0, (int) (20 * AdSize.getDensity()),
						(int) (10 * AdSize.getDensity()), 0);
				break;

			case 1:
				layoutparams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutparams2.setMargins(10, (int) (20 * AdSize.getDensity()), 0, 0);
				break;

			case 2:
				layoutparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutparams2.setMargins(0, 0, 0, 0);
				break;

			case 3:
				layoutparams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutparams2.setMargins(0, 0, 0, 0);
				break;

			case 4:
				layoutparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutparams2.setMargins(0, (int) (5 * AdSize.getDensity()),
						(int) (5 * AdSize.getDensity()), 0);
				break;

			case 5:
				layoutparams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutparams2.setMargins((int) (5 * AdSize.getDensity()),
						(int) (5 * AdSize.getDensity()), 0, 0);
				break;
			}

			// Added to adContainer rather than the frame, so its corner is the screen's, not the
			// frame's.
			adContainer.addView(ib, layoutparams2);

			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Above KITKAT_WATCH (API 20) the dialog closes at once; on older releases it
					// fades out and closes after closeSoon's 700 ms delay so the animation can
					// play.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
						close();
					} else {
						adContainer.startAnimation(new FadeOutAnimation());
						closeSoon();
					}
				}
			});

			listener.onAdReceive();
		} catch (Exception ex) {
			listener.onAdFailed(null);
		}

		// On API 20 and below, the fade-in runs when the current millisecond count is even, even
		// if building failed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH
				&& (System.currentTimeMillis() % 2 == 0)) {
			contentLayout.startAnimation(new FadeInAnimation());
		}

		return contentLayout;
	}

	/**
	 * Two-column card: the framed image on the left, and a title, tagline, stars and Get button
	 * (plus More when enabled) on the right. "Featured Game" is the title unless a splash entry
	 * supplies one.
	 */
	private RelativeLayout buildFeaturedLayout(final Context context) {

		String imagePath = null;
		String url = null;
		String title = "Featured Game";

		RelativeLayout contentLayout = new RelativeLayout(context);

		try {
			if (imageUrl == null) {
				// 开始从推荐列表中查找一个推荐游戏
				currentSplash = GameApplication.getInstance().currentSplash();

				if (currentSplash == null || currentSplash.imageUrl == null) {
					listener.onAdFailed(null);
					return contentLayout;
				}

				// 判断广告是否已过期，这里比较日期，如果截止到当天都可以显示，第二天凌晨即不显示
				String currentDate = dateFormat.format(new Date());
				if (AdConfig.expireDate != null
						&& !"".equals(AdConfig.expireDate)
						&& currentDate.compareTo(AdConfig.expireDate) > 0) {

					listener.onAdFailed(null);
					return contentLayout;

				}

				if (currentSplash != null && currentSplash.imageUrl != null) {
					imagePath = GameApplication.BITMAPCACHE
							+ File.separator + "img-"
							+ currentSplash.imageUrl.hashCode();

					int pos = currentSplash.imageUrl.lastIndexOf('/');
					if (pos > 0) {
						String fileName = currentSplash.imageUrl.substring(pos + 1);
						imagePath = GameApplication.BITMAPCACHE
								+ File.separator + "img-"
								+ fileName.hashCode();
					}
				}

				// 如果图片没有下载成功，则不显示广告
				if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {

					listener.onAdFailed(null);

					return contentLayout;
				}

				url = currentSplash.clickUrl;

				// The entry's title replaces the default only on the splash-entry path.
				title = currentSplash.title;

				this.autoCloseSeconds = currentSplash.duration;
			} else {// 有imageUrl输入值的情况，直接展示imageUrl即可

				imagePath = GameApplication.BITMAPCACHE
						+ File.separator + "img-"
						+ imageUrl.hashCode();
				int pos = imageUrl.lastIndexOf('/');
				if (pos > 0) {
					String fileName = imageUrl.substring(pos + 1);
					imagePath = GameApplication.BITMAPCACHE
							+ File.separator + "img-" + fileName.hashCode();
				}

				// 如果图片没有下载成功，则不显示广告
				if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {

					listener.onAdFailed(null);

					return contentLayout;
				}

				url = linkUrl;
			}

			// Dark, mostly opaque grey backdrop behind the card.
			contentLayout.setBackgroundColor(0xD5303030);

			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			adContainer = new RelativeLayout(context);
			contentLayout.addView(adContainer, adParams);

			RelativeLayout.LayoutParams frmCenterParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The row is centered horizontally and fills the height.
			frmCenterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			LinearLayout llColumn1 = new LinearLayout(context);
			llColumn1.setGravity(Gravity.CENTER);
			llColumn1.setOrientation(LinearLayout.HORIZONTAL);
			adContainer.addView(llColumn1, frmCenterParams);

			// The image column width comes from the screen height. For example, a 720 px height
			// gives 504 px, and the text column at 7/8 of that is 441 px.
			int columnWidth = (int) (0.7d * AdSize.getScreenHeight());

			LinearLayout.LayoutParams left = new LinearLayout.LayoutParams(
					columnWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

			RelativeLayout frame = new RelativeLayout(context);
			frame.setBackgroundResource(ResourceUtil.getDrawableId(context,
					"kg_dialog_frame_" + RandomUtil.randomInt(6)));
			llColumn1.addView(frame, left);

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			ImageView iv = new ImageView(context);
			frame.addView(iv, imageParams);
			iv.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(imagePath)));

			final String clickUrl = url;

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AdUtils.openLink(context, clickUrl, currentSplash == null ? null : currentSplash.packageName);

					AdTracker.report();
				}
			});

			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					(int) (45 * AdSize.getDensity()), (int) (45 * AdSize.getDensity()));
			layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			ImageView ivHot = new ImageView(context);
			frame.addView(ivHot, layoutparams);

			switch (RandomUtil.randomInt(3)) {
			case 0:
				ivHot.setBackgroundResource(ResourceUtil.getDrawableId(context,
						"kg_dialog_new"));
				break;

			case 1:
				ivHot.setBackgroundResource(ResourceUtil.getDrawableId(context,
						"kg_dialog_hot"));
				break;

			case 2:
				ivHot.setBackgroundResource(ResourceUtil.getDrawableId(context,
						"kg_dialog_free"));
				break;
			}

			// Text column width is 7/8 of the image column, with wrap-content height.
			LinearLayout.LayoutParams right = new LinearLayout.LayoutParams(
					columnWidth * 7 / 8, RelativeLayout.LayoutParams.WRAP_CONTENT);

			LinearLayout llColumn2 = new LinearLayout(context);
			llColumn2.setGravity(Gravity.CENTER);
			llColumn2.setOrientation(LinearLayout.VERTICAL);
			llColumn1.addView(llColumn2, right);

			TextView tvTitle = new TextView(context);
			tvTitle.setText(title);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setTextSize(22);
			tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
			tvTitle.setGravity(Gravity.CENTER);
			llColumn2.addView(tvTitle);

			LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			wrap.setMargins(0, (int) (10 * AdSize.getDensity()), 0, 0);

			TextView tvDetail = new TextView(context);
			// One of three tagline strings is chosen at random.
			switch (RandomUtil.randomInt(3)) {
			case 0:
				tvDetail.setText("Come on,play with your friends!!");
				break;

			case 1:
				tvDetail.setText("Wow,can you break the record?");
				break;

			case 2:
				tvDetail.setText("Oh,Your friends break a new record!!");
				break;
			}
			tvDetail.setTextColor(Color.WHITE);
			tvDetail.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			tvDetail.setTextSize(14);
			tvDetail.setGravity(Gravity.CENTER);
			llColumn2.addView(tvDetail, wrap);

			ImageView iv5star = new ImageView(context);
			iv5star.setBackgroundResource(ResourceUtil.getDrawableId(context,
					"kg_dialog_stars"));
			llColumn2.addView(iv5star, wrap);

			LinearLayout.LayoutParams horizontal = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			horizontal.setMargins(0, (int) (35 * AdSize.getDensity()), 0, 0);

			LinearLayout llHorizontal = new LinearLayout(context);
			llHorizontal.setGravity(Gravity.CENTER);
			llHorizontal.setOrientation(LinearLayout.HORIZONTAL);
			llColumn2.addView(llHorizontal, horizontal);

			ImageButton getBtn = new ImageButton(context);
			getBtn.setImageResource(ResourceUtil.getDrawableId(context,
					"kg_btns_get"));
			getBtn.setBackgroundColor(Color.TRANSPARENT);
			llHorizontal.addView(getBtn);

			// The More button is added only when AdConfig allows it, and a null moreListener
			// makes its click do nothing.
			if (AdConfig.isMoreEnabled()) {
				ImageButton moreBtn = new ImageButton(context);
				moreBtn.setImageResource(ResourceUtil.getDrawableId(context,
						"kg_btns_more"));
				moreBtn.setBackgroundColor(Color.TRANSPARENT);
				llHorizontal.addView(moreBtn);
				moreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (moreListener != null) {
							moreListener.onMoreClick();
						}
					}
				});
			}

			ImageButton ib = new ImageButton(context);
			ib.setBackgroundResource(ResourceUtil.getDrawableId(context,
					"kg_btn_x_" + RandomUtil.randomInt(4)));

			RelativeLayout.LayoutParams layoutparams2 = new RelativeLayout.LayoutParams(
					(int) (30 * AdSize.getDensity()), (int) (30 * AdSize.getDensity()));
			// The close button sits at the top-right of the whole container.
			layoutparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			adContainer.addView(ib, layoutparams2);

			// The Get button opens the same link as a tap on the image and reports it the same
			// way.
			getBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdUtils.openLink(context, clickUrl, currentSplash == null ? null : currentSplash.packageName);

					AdTracker.report();
				}

			});

			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When the clock reads an even millisecond, the dialog closes after the 700 ms
					// delay, with a fade-out only if a second read is also even. Otherwise it
					// closes at once.
					if ((System.currentTimeMillis() % 2 == 0)) {
						if ((System.currentTimeMillis() % 2 == 0)) {
							adContainer.startAnimation(new FadeOutAnimation());
						}
						closeSoon();
					} else {
						close();
					}
				}
			});

			// 开始显示
			listener.onAdReceive();

		} catch (Exception ex) {
			listener.onAdFailed(null);
		}

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH
				&& (System.currentTimeMillis() % 2 == 0)) {
			contentLayout.startAnimation(new FadeInAnimation());
		}

		return contentLayout;
	}

	/**
	 * Each call starts a new Timer whose task calls close on the timer thread, so
	 * listener.onAdClosed runs off the UI thread. Any exception from close is swallowed. Example:
	 * 8 seconds gives an 8000 ms delay.
	 */
	public void scheduleAutoClose() {
		if (autoCloseSeconds > 0) {
			TimerTask tt = new TimerTask() {

				@Override
				public void run() {
					try {
						close();
					} catch (Exception ex) {
					}
				}
			};

			Timer t = new Timer();

			t.schedule(tt, autoCloseSeconds * 1000);
		}
	}

	/**
	 * The 700 ms delay lets a fade-out started just before it play out before close runs on the
	 * timer thread.
	 */
	public void closeSoon() {
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				try {
					close();
				} catch (Exception ex) {
				}
			}
		};

		Timer t = new Timer();

		t.schedule(tt, 700L);
	}

	/**
	 * The listener hears onAdClosed only on the first call, while dismiss runs on every call.
	 */
	public void close() {
		
		if(!closed )
		{
			listener.onAdClosed();
			closed = true;
		}
		
		dismiss();
	}

	/**
	 * A back press arriving less than 1000 plus a random 0 to 2000 ms after AdState.lastBackTime
	 * is consumed without reaching super, so onBackPressed does not run. Example: a press 500 ms
	 * after the last one is always dropped, since the threshold is at least 1000 ms.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:

			// 距离上次返回键不足1~3秒（随机）时，丢弃本次返回键
			if ((System.currentTimeMillis() - AdState.lastBackTime) < 1000
					+ RandomUtil.randomInt(2000)) {
				result = false;
				break;
			}

			// 点完返回后，就确保下次的点击与之前的无关
			AdState.lastBackTime = -1;
			// 继续交给默认处理

		default:
			// The back case falls through here on purpose, so an accepted back press reaches the
			// default handling and then onBackPressed.
			result = super.dispatchKeyEvent(event);
			break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {

		// A null container means the image layout was used or building stopped early, so there is
		// nothing to fade.
		if (adContainer == null) {

			close();

		} else {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)// 4.4结束
			{
				close();
			} else {
				// On API 20 and below, the fade-out plays only on an even millisecond, but the
				// delayed close always runs.
				if (System.currentTimeMillis() % 2 == 0) {
					adContainer.startAnimation(new FadeOutAnimation());
				}
				closeSoon();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// Installs the view that the constructor built.
		setContentView(contentLayout, viewParams);

		// Only a successful image layout sets adShown, so the frame and card layouts never close
		// on their own.
		if (adShown) {
			scheduleAutoClose();
		}
	}
}
