/*
 * Builds the exit prompt shown over the app in one of four layouts, chosen once by the
 * constructor. The layouts are a plain yes/cancel confirm, a confirm that also promotes one or two
 * games from AdManager's item list, a framed picture of the current splash ad for portrait, and a
 * side-by-side splash ad panel for landscape. Each layout is built in code from RelativeLayout and
 * LinearLayout children, mostly sized in dp times AdSize.getDensity(), with drawables looked up by
 * name through ResourceUtil, and is attached to this view as one full-size child. Button clicks
 * reach the three listeners held in fields: yes goes to the exit listener, cancel (and, in the
 * first two layouts, an invisible corner close area) to the cancel listener, and the more button,
 * which exists only when AdConfig.isMoreEnabled(), to the more listener. Ad images and the get and
 * free buttons open ads through AdUtils instead of the listeners.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kg.utils.ads.AdSize;
import com.kg.utils.ads.canvas.listener.OnExitListener;
import com.kg.utils.ads.canvas.listener.OnMoreListener;
import com.kg.utils.ads.canvas.listener.OnNoListener;

import java.util.List;

/**
 * The only state kept is the three listeners. Every child view is a local built inside a show
 * method and reachable only through the tree added to this layout, so nothing is updated after
 * construction.
 */
public class ExitDialogView extends RelativeLayout{
	
	/**
	 * May be null; every yes handler checks for null before calling it.
	 */
	private OnExitListener exitListener;
	/**
	 * Receives both the cancel button and, where present, the transparent close area. Null is
	 * allowed and checked on each click.
	 */
	private OnNoListener cancelListener;
	/**
	 * Only reachable when AdConfig.isMoreEnabled() was true while the layout was built, since the
	 * more button is otherwise never created.
	 */
	private OnMoreListener moreListener;
	
	/**
	 * type picks the layout: 101 the plain confirm, 102 the game list, 103 one of the splash ad
	 * layouts. Any other value matches no case and leaves this view with no children. The handlers
	 * read the listener fields when clicked, not when they are created.
	 */
	public ExitDialogView(Context context, int type, OnExitListener exitListener, OnNoListener cancelListener, OnMoreListener moreListener) {
		super(context);
		
		this.exitListener = exitListener;
		this.cancelListener = cancelListener;
		this.moreListener = moreListener;

		switch (type) {
		case 101:
			showExitConfirm(context);
			break;
		case 102:
			showRecommendDialog(context);
			break;
		case 103:
			// Landscape gets the side-by-side reward layout, whose image width comes from the
			// screen height. Portrait gets the framed picture layout. With no splash ad to show,
			// the plain confirm is built instead.
			if (AdManager.getSplashAd() == null) {
				showExitConfirm(context);
			} else if (AdSize.isLandscape()) {
				showRewardDialog(context);
			} else {
				showPictureDialog(context);
			}
			break;
		}
	}
	
	/**
	 * Builds a 320 x 160 dp card centred on a full-screen transparent layer, which is 640 x 320 px
	 * at density 2.0, with the question in the middle and a button row along the bottom. The
	 * method is public, and each call adds another full-size child to this view.
	 */
	public void showExitConfirm(Context context){
		
		//布局
		RelativeLayout mainLayout = new RelativeLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		//弹出框
		RelativeLayout dialogLayout = new RelativeLayout(context);
		dialogLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_bg"));
		LayoutParams dialogParams = new LayoutParams((int)(320*AdSize.getDensity()), (int)(160*AdSize.getDensity()));
		dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(dialogLayout, dialogParams);
		
		//文字
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(50 * AdSize.getDensity()));
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView textView = new TextView(context);
		textView.setText("Are you sure to exit?");
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));	//设置文字格式粗体
		textView.setTextColor(Color.BLACK);		//黑字
		textView.setTextSize(18);		//设置文字大小
		textView.setGravity(Gravity.TOP);		//设置文字显示在上
		dialogLayout.addView(textView, textParams);
		
		// The row fills the card minus 20 dp at the left, right and bottom. BOTTOM gravity then
		// drops the buttons to its lower edge, so at density 2.0 they sit 40 px above the card's
		// bottom.
		LayoutParams buttonGroupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		//后面两个参数分别是往右，往下的意思
		buttonGroupParams.setMargins((int)(20 * AdSize.getDensity()), 0, (int)(20 * AdSize.getDensity()), (int)(20 * AdSize.getDensity()));
		final LinearLayout buttonGroup = new LinearLayout(context);
		buttonGroup.setOrientation(LinearLayout.HORIZONTAL);	//线性布局方向，这里是水平
		buttonGroup.setGravity(Gravity.BOTTOM);		//布局更详细配置方向在底部
		dialogLayout.addView(buttonGroup, buttonGroupParams);	//将该按钮布局加载到弹出框中
		
		
		//按钮空间的权重设置
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 1;
		final ImageButton yesButton = new ImageButton(context);
		yesButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_yes"));	//将ImageButton配置成自定义的图片
		yesButton.setBackgroundColor(Color.TRANSPARENT);		//透明背景
		buttonGroup.addView(yesButton, buttonParams);
		
		//Get Config
		if(AdConfig.isMoreEnabled()){
			//若允许“更多”按钮后
			final ImageButton moreButton = new ImageButton(context);
			moreButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_more"));
			moreButton.setBackgroundColor(Color.TRANSPARENT);
			buttonGroup.addView(moreButton, buttonParams);
			moreButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(moreListener != null){
						moreListener.onMoreClick();
					}
				}
			});
		}
		
		final ImageButton cancelButton = new ImageButton(context);
		cancelButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_cancel"));
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		buttonGroup.addView(cancelButton, buttonParams);
		
		// This 50 x 50 dp Button is pinned to the card's top-right corner and drawn transparent,
		// so only its touch area matters. A tap there acts exactly like cancel.
		LayoutParams closeParams = new LayoutParams((int)(50 * AdSize.getDensity()), (int)(50 * AdSize.getDensity()));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button closeButton = new Button(context);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		dialogLayout.addView(closeButton, closeParams);

		this.addView(mainLayout, layoutParams);
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this layout finishes AdState.activity itself, and it does so before the
				// exit listener runs. The other three layouts only notify the listener.
				AdState.activity.finish();
				if(exitListener != null){
					exitListener.onExitEvent();
				}
			}
		});
		
		// Cancel and the close area only notify the cancel listener. This view never removes
		// itself from its parent.
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener != null){
					cancelListener.onCancelEvent();
				}
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener != null){
					cancelListener.onCancelEvent();
				}
			}
		});
	}
	
	/**
	 * Builds a confirm card that first promotes games from AdManager.getAdItems(). Each promoted
	 * row shows a cached icon, title, one-line description and a free button that opens the game's
	 * url through AdUtils.openAd. A list with one entry shows that entry alone in a shorter card;
	 * otherwise two entries are picked through AdUtils.randomIndexes.
	 */
	public void showRecommendDialog(Context context){
		
		RelativeLayout mainLayout = new RelativeLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// removedHeight is how many dp to remove from the dialog height. A single ad drops one 90 dp
		// item row: at density 2.0 the height is (320-90)*2 = 460 px instead of 640 px.
		int removedHeight = 0;
		// item2 stays null unless the list has more than one entry. The second block below runs
		// only when removedHeight is 0, which is exactly that case.
		GameItem item, item2 = null;
		List<GameItem> ads = AdManager.getAdItems();
		if(ads.size() == 1){
			removedHeight = 90;
			item = ads.get(0);
		} else {
			// Passes 0 and size-1 as the bounds and 2 as the count. Both results are used directly
			// as list indexes, so each must fall inside the list.
			int[] indexes = AdUtils.randomIndexes(0, ads.size() - 1, 2);
			item = ads.get(indexes[0]);
			item2 = ads.get(indexes[1]);
		}
		
		//弹出框部分
		RelativeLayout dialogLayout = new RelativeLayout(context);
		dialogLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_bg"));
		LayoutParams dialogParams = new LayoutParams((int)(320 * AdSize.getDensity()), (int)((320 - removedHeight) * AdSize.getDensity()));
		dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(dialogLayout, dialogParams);
		
		//service 1
		RelativeLayout itemLayout = new RelativeLayout(context);
		itemLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_itembg"));
		// Row 1 spans 35 to 125 dp from the card top, and row 2 further down spans 130 to 220 dp,
		// leaving 5 dp between them. Both rows are 280 dp wide with 20 dp side margins, filling
		// the 320 dp card.
		LayoutParams itemParams = new LayoutParams((int)(280 * AdSize.getDensity()), (int)(90 * AdSize.getDensity()));
		itemParams.setMargins((int)(20 * AdSize.getDensity()), (int)(35 * AdSize.getDensity()), (int)(20 * AdSize.getDensity()), 0);
		dialogLayout.addView(itemLayout, itemParams);
		
		// freeButtonParams and imageParams are reused by row 2, while the title and description
		// params are duplicated for it. A change to either shared object moves both rows.
		LayoutParams freeButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		freeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		freeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// The icon is a 60 dp square placed 10 dp from the row's top-left, ending at 70 dp. The
		// text starts at 85 dp, leaving a 15 dp gap after the icon.
		LayoutParams imageParams = new LayoutParams((int)(60 * AdSize.getDensity()), (int)(60 * AdSize.getDensity()));
		imageParams.setMargins((int)(10 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), 0);
		
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins((int)(85 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), 0, 0);
		
		LayoutParams spcParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 85 dp right margin keeps the single-line description away from the right edge, where
		// the free button is centred vertically.
		spcParams.setMargins((int)(85 * AdSize.getDensity()), (int)(40 * AdSize.getDensity()), (int)(85 * AdSize.getDensity()), 0);
		
		ImageButton button1 = new ImageButton(context);
		button1.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_free"));
		button1.setBackgroundColor(Color.TRANSPARENT);
		itemLayout.addView(button1, freeButtonParams);
		// url and type are copied into finals before the handler is built, so a click opens the
		// entry this row displays.
		final String url1 = item.url;
		final int type1 = item.type;
		button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdUtils.openAd(context, url1, type1);
			}
		});
		
		ImageView imageView1 = new ImageView(context);
		try {
			// The cache key is "img-" plus the hashCode of the name after the last '/': for
			// x/y/icon.png it is the hash of icon.png. With no '/', or one only at index 0, the
			// whole url is hashed. Any exception here, such as a null imageUrl, is swallowed and
			// leaves the icon empty.
			String lname = "img-" + item.imageUrl.hashCode();
			int index = item.imageUrl.lastIndexOf('/');
			if(index > 0){
				String base = item.imageUrl.substring(index + 1);
				lname = "img-" + base.hashCode();
			}
			Bitmap bitmap = AdUtils.getCachedBitmap(lname);
			if(bitmap != null){
				imageView1.setImageBitmap(bitmap);
			} else {
				// A cache miss shows the bundled kg_more_icon drawable; nothing is loaded into the
				// cache from this method.
				imageView1.setImageResource(ResourceUtil.getDrawableId(context, "kg_more_icon"));
			}
		} catch(Exception e){
			
		}
		
		itemLayout.addView(imageView1, imageParams);
		
		TextView titleView1 = new TextView(context);
		titleView1.setText(item.title);
		titleView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		titleView1.setTextColor(Color.WHITE);
		titleView1.setTextSize(16);	
		itemLayout.addView(titleView1, titleParams);
		
		TextView spcView1 = new TextView(context);
		spcView1.setText(item.description);
		// A single line keeps a long description from wrapping downward inside the fixed 90 dp
		// row.
		spcView1.setSingleLine();
		spcView1.setTextColor(Color.WHITE);
		spcView1.setTextSize(12);	
		itemLayout.addView(spcView1, spcParams);
		
		if(removedHeight == 0){
			//service 2
			RelativeLayout itemLayout2 = new RelativeLayout(context);
			itemLayout2.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_itembg"));
			LayoutParams itemParams2 = new LayoutParams((int)(280 * AdSize.getDensity()), (int)(90 * AdSize.getDensity()));
			itemParams2.setMargins((int)(20 * AdSize.getDensity()), (int)(130 * AdSize.getDensity()), (int)(20 * AdSize.getDensity()), 0);
			dialogLayout.addView(itemLayout2, itemParams2);
			
			
			LayoutParams titleParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleParams2.setMargins((int)(85 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), 0, 0);
			
			LayoutParams spcParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			spcParams2.setMargins((int)(85 * AdSize.getDensity()), (int)(40 * AdSize.getDensity()), (int)(85 * AdSize.getDensity()), 0);
			
			ImageButton button2 = new ImageButton(context);
			button2.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_free"));
			button2.setBackgroundColor(Color.TRANSPARENT);
			itemLayout2.addView(button2, freeButtonParams);
			final String url2 = item2.url;
			final int type2 = item2.type;
			button2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AdUtils.openAd(context, url2, type2);
				}
			});
			
			ImageView imageView2 = new ImageView(context);
			try {
				// Same cache-key rule as row 1, applied to item2's image url.
				String lname2 = "img-" + item2.imageUrl.hashCode();
				int index = item2.imageUrl.lastIndexOf('/');
				if(index > 0){
					String base = item2.imageUrl.substring(index + 1);
					lname2 = "img-" + base.hashCode();
				}
				Bitmap bitmap = AdUtils.getCachedBitmap(lname2);
				if(bitmap != null){
					imageView2.setImageBitmap(bitmap);
				} else {
					imageView2.setImageResource(ResourceUtil.getDrawableId(context, "kg_more_icon"));
				}
			} catch(Exception e){
				
			}
			
			itemLayout2.addView(imageView2, imageParams);
			
			TextView titleView2 = new TextView(context);
			titleView2.setText(item2.title);
			titleView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			titleView2.setTextColor(Color.WHITE);
			titleView2.setTextSize(16);	
			itemLayout2.addView(titleView2, titleParams2);
			
			TextView spcView2 = new TextView(context);
			spcView2.setText(item2.description);
			spcView2.setSingleLine();
			spcView2.setTextColor(Color.WHITE);
			spcView2.setTextSize(12);	
			itemLayout2.addView(spcView2, spcParams2);
		}
		
		
		// The question is 50 dp tall and sits 45 dp above the card bottom. In the 320 dp card it
		// spans 225 to 275 dp, just under row 2's end at 220 dp. In the 230 dp card it spans 135
		// to 185 dp, under row 1's end at 125 dp.
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(50 * AdSize.getDensity()));
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textParams.setMargins(0, 0, 0, (int)(45 * AdSize.getDensity()));
		TextView textView = new TextView(context);
		textView.setText("Are you sure to exit?");
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));	//设置文字格式粗体
		textView.setTextColor(Color.BLACK);		//黑字
		textView.setTextSize(18);		//设置文字大小
		dialogLayout.addView(textView, textParams);
		
		LayoutParams buttonGroupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The bottom margin here is 10 dp, half the 20 dp of the plain confirm, so the buttons sit
		// closer to the card edge beneath the question.
		buttonGroupParams.setMargins((int)(20 * AdSize.getDensity()), 0, (int)(20 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()));
		final LinearLayout buttonGroup = new LinearLayout(context);
		buttonGroup.setOrientation(LinearLayout.HORIZONTAL);
		buttonGroup.setGravity(Gravity.BOTTOM);
		dialogLayout.addView(buttonGroup, buttonGroupParams);
		
		LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		butParams.weight = 1;
		final ImageButton yesButton = new ImageButton(context);
		yesButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_yes"));
		yesButton.setBackgroundColor(Color.TRANSPARENT);
		buttonGroup.addView(yesButton, butParams);
		
		if(AdConfig.isMoreEnabled()){
			//Get Config
			final ImageButton moreButton = new ImageButton(context);
			moreButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_more"));
			moreButton.setBackgroundColor(Color.TRANSPARENT);
			buttonGroup.addView(moreButton, butParams);
			moreButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(moreListener != null){
						moreListener.onMoreClick();
					}
				}
			});
		}
		
		final ImageButton cancelButton = new ImageButton(context);
		cancelButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_cancel"));
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		buttonGroup.addView(cancelButton, butParams);
		
		LayoutParams closeParams = new LayoutParams((int)(50 * AdSize.getDensity()), (int)(50 * AdSize.getDensity()));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button closeButton = new Button(context);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		dialogLayout.addView(closeButton, closeParams);
		
		this.addView(mainLayout, layoutParams);
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Yes only notifies the exit listener here; AdState.activity is left alone.
				if(exitListener != null){
					exitListener.onExitEvent();
				}
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener != null){
					cancelListener.onCancelEvent();
				}
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener != null){
					cancelListener.onCancelEvent();
				}
			}
		});
	}
	
	/**
	 * Builds the portrait splash ad layout: a dim full-screen backdrop, a title image centred at
	 * the top, a framed copy of the splash ad's image file in the middle, and a 48 dp
	 * yes/more/cancel strip along the bottom. Tapping the picture opens the splash ad. The
	 * constructor calls this only after checking that AdManager.getSplashAd() is not null.
	 */
	public void showPictureDialog(Context context){
		
		//布局
		RelativeLayout mainlayout = new RelativeLayout(context);
		// The color is ARGB: alpha 0xd5, which is 213 of 255 or about 84 percent, over dark gray,
		// so the screen beneath shows faintly through.
		mainlayout.setBackgroundColor(0xd5303030);
		
		LayoutParams mlParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		//标题图片
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView titleImage = new ImageView(context);
		titleImage.setImageResource(ResourceUtil.getDrawableId(context, "kg_title_exit"));
		mainlayout.addView(titleImage, titleParams);
		
		//按钮布局
		LayoutParams buttonGroupParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(48 * AdSize.getDensity()));
		buttonGroupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mainlayout.addView(buttons, buttonGroupParams);
		
		LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btParams.weight = 1;
		// Each button gets 15 dp on both sides and 5 dp above and below, leaving 38 dp of the 48
		// dp strip for the button image.
		btParams.setMargins((int)(15 * AdSize.getDensity()), (int)(5 * AdSize.getDensity()), (int)(15 * AdSize.getDensity()), (int)(5 * AdSize.getDensity()));
		ImageButton button = new ImageButton(context);
		button.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_yes"));
		button.setBackgroundColor(Color.TRANSPARENT);
		buttons.addView(button, btParams);
		if(AdConfig.isMoreEnabled()){
			//Get Config
			final ImageButton moreButton = new ImageButton(context);
			moreButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_more"));
			moreButton.setBackgroundColor(Color.TRANSPARENT);
			buttons.addView(moreButton, btParams);
			moreButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(moreListener != null){
						moreListener.onMoreClick();
					}
				}
			});
		}
		
		ImageButton button2 = new ImageButton(context);
		button2.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_cancel"));
		button2.setBackgroundColor(Color.TRANSPARENT);
		buttons.addView(button2, btParams);
		
		//图片展示布局
		LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Large screens get 90 dp at the sides and 81 dp top and bottom; others get 30 dp and 55
		// dp. On a 360 x 640 dp screen the small case leaves a 300 x 530 dp frame.
		if(AdSize.isLargeScreen){
			imageParams.setMargins((int)(90 * AdSize.getDensity()), (int)(81 * AdSize.getDensity()), (int)(90 * AdSize.getDensity()), (int)(81 * AdSize.getDensity()));
		} else {
			imageParams.setMargins((int)(30 * AdSize.getDensity()), (int)(55 * AdSize.getDensity()), (int)(30 * AdSize.getDensity()), (int)(55 * AdSize.getDensity()));
		}
		
		RelativeLayout imgLayout = new RelativeLayout(context);

		// The frame drawable name takes the suffix RandomUtil.randomInt(6). A resource is expected
		// to exist for each value.
		imgLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_frame_" + RandomUtil.randomInt(6)));
		mainlayout.addView(imgLayout, imageParams);
		
		LayoutParams subParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView imgView = new ImageView(context);
		imgLayout.addView(imgView, subParams);
		// The file at imagePath is decoded on every build and set as a background, so it stretches
		// to the frame's bounds rather than keeping its aspect ratio.
		imgView.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(AdManager.getSplashAd().imagePath)));
		
		// A 70 dp badge sits at the frame's top-right corner. randomInt(3) values 0, 1 and 2 pick
		// new, hot or free; any other value leaves the badge blank.
		LayoutParams lParams = new LayoutParams((int)(70 * AdSize.getDensity()), (int)(70 * AdSize.getDensity()));
		lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView labImg = new ImageView(context);
		imgLayout.addView(labImg, lParams);
		switch(RandomUtil.randomInt(3)){
		case 0:
			labImg.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_new"));
			break;
		case 1:
			labImg.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_hot"));
			break;
		case 2:
			labImg.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_free"));
			break;
		}
		
		
		this.addView(mainlayout, mlParams);
		
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(exitListener != null){
					exitListener.onExitEvent();
				}
			}
		});
		
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener != null){
					cancelListener.onCancelEvent();
				}
			}
		});
		
		imgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The splash ad is looked up again at click time, so the click uses the click url,
				// type and id of whatever AdManager returns then.
				SplashAd splashAd = AdManager.getSplashAd();
				AdUtils.openSplashAd(context, splashAd.clickUrl, splashAd.type, splashAd.id);
			}
		});
		
	}
	
	/**
	 * Builds the landscape splash ad layout: the framed ad image on the left and a text column on
	 * the right, centred side by side over the same dim backdrop. The right column splits into two
	 * equal-height halves. The upper half holds the ad title, a random slogan, stars and the
	 * get/more buttons; the lower half holds the question and yes/cancel.
	 */
	public void showRewardDialog(Context context){
		
		//布局
		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(0xd5303030);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		RelativeLayout mainGroup = new RelativeLayout(context);
		mainLayout.addView(mainGroup, layoutParams);
		
		
		// WRAP_CONTENT width lets the pair take the sum of its two fixed column widths, and
		// CENTER_HORIZONTAL centres that sum on the screen.
		LayoutParams dialogParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		dialogParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LinearLayout dialogLayout = new LinearLayout(context);
		dialogLayout.setGravity(Gravity.CENTER);
		dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainGroup.addView(dialogLayout, dialogParams);
		
		//广告图片
		int imageWidth = (int)(0.7 * AdSize.getScreenHeight());
		LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(imageWidth, LayoutParams.MATCH_PARENT);
		RelativeLayout imgLayout = new RelativeLayout(context);
		imgLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_frame_" + RandomUtil.randomInt(6)));
		dialogLayout.addView(imgLayout, subParams);
		
		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView imgView = new ImageView(context);
		imgLayout.addView(imgView, lParams);
		imgView.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(AdManager.getSplashAd().imagePath)));
		imgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SplashAd splashAd = AdManager.getSplashAd();
				AdUtils.openSplashAd(context, splashAd.clickUrl, splashAd.type, splashAd.id);
			}
		});
		
		
		// This badge is 45 dp, smaller than the 70 dp one in portrait, with the same 0 to 2
		// choice.
		LayoutParams labParams = new LayoutParams((int)(45 * AdSize.getDensity()), (int)(45 * AdSize.getDensity()));
		labParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView labImg = new ImageView(context);
		imgLayout.addView(labImg, labParams);
		switch(RandomUtil.randomInt(3)){
		case 0:
			labImg.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_new"));
			break;
		case 1:
			labImg.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_hot"));
			break;
		case 2:
			labImg.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_free"));
			break;
		}
		
		LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(imageWidth * 7 / 8, LayoutParams.MATCH_PARENT);
		LinearLayout dLayout = new LinearLayout(context);
		dLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.addView(dLayout, dParams);
		
		// cgParams is given to both halves of the column. MATCH_PARENT with weight 1 in a vertical
		// LinearLayout gives each half an equal share of the height.
		LinearLayout.LayoutParams cgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cgParams.weight = 1;
		RelativeLayout contentLayout = new RelativeLayout(context);
		// BOTTOM gravity pulls the text block down to the lower edge of the upper half, so it ends
		// at the column's midline.
		contentLayout.setGravity(Gravity.BOTTOM);
		dLayout.addView(contentLayout, cgParams);
		
		LinearLayout.LayoutParams conParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setGravity(Gravity.CENTER);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(textLayout, conParams);
		
		TextView titleView = new TextView(context);
		titleView.setText(AdManager.getSplashAd().title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(22);
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
		titleView.setGravity(Gravity.CENTER);
		textLayout.addView(titleView);
		
		
		// spcParams is reused for the star image below, giving both the slogan and the stars a 10
		// dp top gap.
		LinearLayout.LayoutParams spcParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		spcParams.setMargins(0,(int)(10 * AdSize.getDensity()), 0, 0);
		
		TextView spcView = new TextView(context);
		// randomInt(3) picks one of three slogans; any value outside 0 to 2 leaves the text empty.
		switch(RandomUtil.randomInt(3)){
		case 0:
			spcView.setText("Come on,play with your friends!!");
			break;
		case 1:
			spcView.setText("Wow,can you break the record?");
			break;
		case 2:
			spcView.setText("Oh,Your friends break a new record!!");
			break;
		}
		spcView.setTextColor(Color.WHITE);
		spcView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		spcView.setTextSize(14);
		spcView.setGravity(Gravity.CENTER);
		textLayout.addView(spcView, spcParams);
		
		ImageView starView = new ImageView(context);
		starView.setBackgroundResource(ResourceUtil.getDrawableId(context, "kg_dialog_stars"));
		textLayout.addView(starView, spcParams);
		
		LinearLayout.LayoutParams getParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		getParams.setMargins(0,(int)(20 * AdSize.getDensity()), 0, 0);
		
		LinearLayout getLayout = new LinearLayout(context);
		getLayout.setGravity(Gravity.CENTER);
		getLayout.setOrientation(LinearLayout.HORIZONTAL);
		textLayout.addView(getLayout, getParams);
		
		ImageButton getButton = new ImageButton(context);
		getButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_get"));
		getButton.setBackgroundColor(Color.TRANSPARENT);
		getLayout.addView(getButton);
		
		if(AdConfig.isMoreEnabled()){
			ImageButton moreButton = new ImageButton(context);
			moreButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_more"));
			moreButton.setBackgroundColor(Color.TRANSPARENT);
			getLayout.addView(moreButton);
			moreButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(moreListener != null){
						moreListener.onMoreClick();
					}
				}
			});
		}
		
		getButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Get opens the splash ad the same way a tap on the image does, reading it from
				// AdManager at click time.
				SplashAd splashAd = AdManager.getSplashAd();
				AdUtils.openSplashAd(context, splashAd.clickUrl, splashAd.type, splashAd.id);
			}
		});
		
		RelativeLayout buttonsLayout = new RelativeLayout(context);
		dLayout.addView(buttonsLayout, cgParams);
		
		
		//buttons
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The yes/cancel row is centred and sits 20 dp above the bottom of the lower half.
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.setMargins(0, 0, 0, (int)(20 * AdSize.getDensity()));
		
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsLayout.addView(buttonLayout, buttonParams);
		
		ImageButton yesButton = new ImageButton(context);
		yesButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_yes"));
		yesButton.setBackgroundColor(Color.TRANSPARENT);
		buttonLayout.addView(yesButton);
		
		ImageButton cancelButton = new ImageButton(context);
		cancelButton.setImageResource(ResourceUtil.getDrawableId(context, "kg_btns_cancel"));
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		buttonLayout.addView(cancelButton);
		
		// Yes and cancel only notify their listeners; this layout has no transparent close area.
		yesButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(exitListener != null){
					exitListener.onExitEvent();
				}
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener != null){
					cancelListener.onCancelEvent();
				}
			}
		});
		
		LayoutParams spcParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		spcParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		spcParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The question sits 85 dp above the same bottom edge as the buttons, so it stays above
		// them as long as they are under 65 dp tall.
		spcParams2.setMargins(0, 0, 0, (int)(85 * AdSize.getDensity()));
		TextView spcView2 = new TextView(context);
		spcView2.setText("Are you sure to exit?");
		// setGravity is called twice on this view; the TOP call further down is the one that takes
		// effect.
		spcView2.setGravity(Gravity.CENTER);
		spcView2.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		spcView2.setTextColor(Color.GRAY);
		spcView2.setTextSize(16);
		spcView2.setGravity(Gravity.TOP);
		buttonsLayout.addView(spcView2, spcParams2);
		
		// layoutParams, already used for mainGroup, is passed again; both are MATCH_PARENT, so the
		// backdrop fills this view.
		this.addView(mainLayout, layoutParams);
	}
}
