/*
 * Builds the interstitial as an untitled dialog with a transparent background, holding a
 * wrap-content frame with the creative image and a close button at its top right. Screen metrics
 * are read first because the button size, the image margin and the image size all derive from
 * them. The close button, the image tap and a cancel all end in dismiss, which fires the SDK close
 * callback. The image tap also calls sendClickStats. Impression data is built once in the
 * constructor and read by the show task through getImpressionData.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tapdaq.sdk.Creative;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;

class InterstitialDialog extends Dialog {

	private final CloseButton closeButton;
	private final FrameLayout container;
	private final int closeButtonSize;
	private final ImageView imageView;
	private final Bitmap image;

	private int screenHeight, screenWidth;
	private int imageMargin;

	private final ImpressionData impressionData;

	/**
	 * Package-visible so that ImageClickListener can read the click intent from it.
	 */
	InterstitialAd interstitialAd;

	public InterstitialDialog(Context context, TDStatsManager statsManager, InterstitialAd interstitialAd) {
		super(context);
		// Must run before computeCloseButtonSize and sizeImage, which read screenHeight and
		// screenWidth.
		readScreenMetrics(context);

		this.interstitialAd = interstitialAd;
		Creative creative = interstitialAd.getCreative();
		image = creative.getImage();
		// Creative type is INTERSTITIAL_PORTRAIT whatever the image's shape.
		impressionData = new ImpressionData(interstitialAd.getApplicationId(), interstitialAd.getTargetingId(), interstitialAd.getSubscriptionId(), creative.getCreativeId(), CreativeType.INTERSTITIAL_PORTRAIT);

		closeButtonSize = computeCloseButtonSize();
		// A margin of half the button on every side lets the button, placed at the frame's top
		// right, sit half over the image corner. Example: a 1920-pixel height on a 1080-wide
		// screen gives a 76-pixel button and a 38-pixel margin.
		imageMargin = (int) (0.5 * closeButtonSize);

		container = new FrameLayout(context);
		imageView = new ImageView(context);
		closeButton = new CloseButton(context, closeButtonSize);

		initViews(context, statsManager);
	}

	private void readScreenMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}

	private void initViews(Context context, TDStatsManager trackingMgr) {
		// requestWindowFeature must be called before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A touch outside cancels the dialog, and cancel ends in dismiss, so the close callback
		// fires on that path too.
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		layoutContainer();
		layoutImage(context, trackingMgr);
		layoutCloseButton(context);

		// The image is added before the button, so the frame draws the button on top of it.
		container.addView(imageView);
		container.addView(closeButton);

		setContentView(container);
	}

	private void layoutContainer() {
		FrameLayout.LayoutParams containerLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(containerLayout);
	}

	private void layoutImage(Context context, TDStatsManager trackingMgr) {
		FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sizeImage(context, imageLayout);
		imageLayout.setMargins(imageMargin,imageMargin,imageMargin,imageMargin);

		imageView.setImageBitmap(image);
		imageView.setClickable(true);
		imageView.setLayoutParams(imageLayout);
		imageView.setOnClickListener(new ImageClickListener(this, context, trackingMgr));
	}

	/**
	 * Ratios are height over width, so a larger ratio means a taller shape. The image fills 80% of
	 * the screen along its limiting side, and the other side is scaled by the same factor to keep
	 * its shape. Example: on a 1080x1920 screen (ratio 1.78), a drawable of 600x800 (ratio 1.33)
	 * takes the width branch: width 864, factor 1.44, height 1152.
	 */
	private void sizeImage(Context context, FrameLayout.LayoutParams imageLayout) {
		double screenRatio = screenAspectRatio();
		double imageRatio = imageAspectRatio();

		if(imageRatio > screenRatio){     // Image deeper than screen; Scale to fill height
			int desiredDialogHeight = (int)(screenHeight * 0.8);                                          // Desired height is 80% of screen height
			// A new BitmapDrawable is built for each intrinsic-size read; its intrinsic size is
			// the bitmap scaled to the context's display density.
			double scaleFactor = (double)desiredDialogHeight / createImageDrawable(context).getIntrinsicHeight();

			imageLayout.height = desiredDialogHeight;
			imageLayout.width  = (int)(createImageDrawable(context).getIntrinsicWidth() * scaleFactor);  	// Maintain aspect ratio by scaling width using height scale factor

		} else if (imageRatio < screenRatio){     // Image wider than screen; Scale to fill width
			int desiredDialogWidth = (int)(screenWidth * 0.8);                                           	// Desired width is 80% of screen width
			double scaleFactor = (double)desiredDialogWidth / createImageDrawable(context).getIntrinsicWidth();

			imageLayout.width = desiredDialogWidth;
			imageLayout.height = (int)(createImageDrawable(context).getIntrinsicHeight() * scaleFactor); 	// Maintain aspect ratio by scaling height using width scale factor

		} else {                              // Image and screen aspect ratios are equal; Scale both to fill screen
			// With equal ratios, taking 80% of both screen sides also keeps the image's shape.
			imageLayout.height = (int)(screenHeight * 0.8);
			imageLayout.width  = (int)(screenWidth * 0.8);
		}
	}

	private BitmapDrawable createImageDrawable(Context context) {
		return new BitmapDrawable(context.getResources(), image);
	}

	/**
	 * Dimensions are cast to double first so the ratio isn't cut to an integer; the same applies
	 * to screenAspectRatio.
	 */
	private double imageAspectRatio() { return (double)image.getHeight() / image.getWidth(); }

	private double screenAspectRatio() { return (double)screenHeight / screenWidth; }

	@SuppressLint("RtlHardcoded")
	private void layoutCloseButton(Context context) {
		FrameLayout.LayoutParams closeLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// RIGHT gravity with no vertical part puts the button at the top right of the frame.
		closeLayout.gravity = Gravity.RIGHT;

		// The new bitmap is blank and only gives the button a measured size of closeButtonSize;
		// the visible glyph comes from CloseButton.onDraw.
		Bitmap closeBitmap = Bitmap.createBitmap(closeButtonSize, closeButtonSize, Bitmap.Config.ARGB_8888);
		Drawable closeDrawable = new BitmapDrawable(context.getResources(), closeBitmap);
		closeButton.setImageDrawable(closeDrawable);
		closeButton.setLayoutParams(closeLayout);
		closeButton.setOnClickListener(new CloseClickListener(this));
	}

    final void sendClickStats(Context context, TDStatsManager trackingMgr) {
        // Uses the same ids and creative type as the impression data, with the creative read again
        // at click time.
        ClickData clickData = new ClickData(interstitialAd.getApplicationId(), interstitialAd.getTargetingId(), interstitialAd.getSubscriptionId(), interstitialAd.getCreative().getCreativeId(), CreativeType.INTERSTITIAL_PORTRAIT);
        trackingMgr.sendStats(clickData, context);
    }

	private int  computeCloseButtonSize() {
		// Takes 4% of the longer screen side, so the size is the same in either orientation.
		return screenHeight > screenWidth ? (int)(screenHeight * 0.04) : (int)(screenWidth * 0.04);
	}

	public ImpressionData getImpressionData() {
		return impressionData;
	}

	@Override
	public void dismiss() {
		// The callback fires before super.dismiss, on the close button, image tap and cancel paths
		// alike.
		Tapdaq.tapdaq().callbacks().didCloseInterstitial();
		super.dismiss();
	}

	@Override
	public void cancel() {
		super.cancel();
	}
}
