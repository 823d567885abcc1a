/*
 * Static helpers that decode images into bitmaps scaled down toward THUMBNAIL_SIZE pixels, and
 * that redraw bitmaps with padding, borders or rounded corners. The thumbnail paths share one
 * scheme. A first decode reads only the image bounds, then a power-of-two sample size is derived
 * from the longer side, and the stream is reopened for the real decode because the first pass
 * consumed it. Sources can be URIs opened through a ContentResolver, asset paths opened through an
 * AssetManager, or app-private files opened by name. The drawing helpers each draw into a new
 * bitmap on a Canvas and leave the input bitmap unchanged.
 */
package hr.fer.ztel.ictaac.egalerija.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Target length of the longer side; it is met only roughly, because the sample size is a power
	 * of two taken from an integer ratio.
	 */
	public static final int THUMBNAIL_SIZE = 256;

	public static Bitmap getThumbnail(File imageFile, ContentResolver cr) throws IOException {
		return getThumbnail(Uri.fromFile(imageFile), cr);
	}

	public static Bitmap getThumbnail(Uri uri, ContentResolver cr) throws IOException {
		return getThumbnailFromUri(uri, cr);
	}

	public static Bitmap getThumbnail(String uri, ContentResolver cr) throws IOException {
		return getThumbnailFromUri(Uri.parse(uri), cr);
	}

	public static Bitmap getThumbnail(Uri uri, AssetManager am) throws IOException {
		return getThumbnailFromUri(uri, am);
	}

	public static Bitmap getThumbnail(String uri, AssetManager am) throws IOException {
		return getThumbnailFromUri(Uri.parse(uri), am);
	}

	/**
	 * resolver selects how the URI is opened: a ContentResolver opens it directly, while an
	 * AssetManager opens the URI's path as an asset name.
	 */
	private static Bitmap getThumbnailFromUri(Uri uri, Object resolver) throws IOException {
		InputStream input = null;
		if(resolver instanceof ContentResolver){
			input = ((ContentResolver)resolver).openInputStream(uri);
		} else if(resolver instanceof AssetManager){
			input = ((AssetManager)resolver).open(uri.getPath());
		}
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		// BitmapFactory reports -1 sizes when the stream can't be decoded as an image, and the
		// method then returns null.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

		// This is integer division: a 1000-pixel side gives 1000 / 256 = 3, so ratio is 3.0 and
		// the sample size becomes 2, giving a 500-pixel side. Sides up to 256 keep ratio 1.0.
		double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

		Rect rect = null;
		// The offset is half of THUMBNAIL_SIZE minus the longer side, for example (256 - 1000) *
		// 0.5 = -372; the Rect is passed as decodeStream's padding argument.
		if(onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth){
			int offset = (int) ((THUMBNAIL_SIZE - onlyBoundsOptions.outHeight) * 0.5);
			rect = new Rect(0,offset,0,offset);
		} else {
			int offset = (int) ((THUMBNAIL_SIZE - onlyBoundsOptions.outWidth) * 0.5);
			rect = new Rect(offset,0,offset,0);
		}

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;

		// Reopened because the bounds pass already read and closed the first stream.
		input = null;
		if(resolver instanceof ContentResolver){
			input = ((ContentResolver)resolver).openInputStream(uri);
		} else if(resolver instanceof AssetManager){
			input = ((AssetManager)resolver).open(uri.getPath());
		}
		Bitmap bmp = BitmapFactory.decodeStream(input, rect, bitmapOptions);
		input.close();
		return bmp;
	}

	/**
	 * Floors the ratio and keeps its highest set bit, so 5.0 gives 4 and 3.9 gives 2. A ratio
	 * below 1 floors to 0 and yields 1, which means no subsampling.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0) return 1;
		else return k;
	}

	/**
	 * ratio is used directly as inSampleSize, so 2 halves each side. The stream is closed here,
	 * and a failure to close is only printed.
	 */
	public static Bitmap getResizedBitmap(InputStream input, int ratio) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = ratio;
		Bitmap resizedBitmap = BitmapFactory.decodeStream(input, null, options);
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resizedBitmap;
	}

	/**
	 * Rounds the image, surrounds it with a 3-pixel red frame, then rounds the result again so the
	 * frame's outer corners are cut as well.
	 */
	public static Bitmap getBitmapWithRoundedBorder(InputStream in) {
		Bitmap rounded = getRoundedCornerBitmap(in);
		Bitmap borderedBitmap = getBitmapWithBorder(rounded, 3);
		return getRoundedCornerBitmap(borderedBitmap);
	}

	/**
	 * The new bitmap is borderSize larger on every side; red fills it first and the source is
	 * drawn over the middle, which leaves a red ring.
	 */
	public static Bitmap getBitmapWithBorder(Bitmap bitmap, int borderSize) {
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth() + borderSize * 2, bitmap.getHeight() + borderSize * 2, bitmap.getConfig());
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(Color.RED);
		canvas.drawBitmap(bitmap, borderSize, borderSize, null);
		return newBitmap;
	}

	/**
	 * The horizontal margin is 1.2 times padding and the vertical margin is padding. For
	 * padding 10, the width grows by 24, the height by 20, and the image is drawn at (12, 10).
	 */
	public static Bitmap getSymbolBitmap(Bitmap bitmap, int padding, int backgroundColor) {
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth() + (int) (padding * 2 * 1.2), bitmap.getHeight() + padding * 2, bitmap.getConfig());
		Canvas canvas = new Canvas(newBitmap);
		// Filling before drawing leaves the margins in backgroundColor.
		canvas.drawColor(backgroundColor);
		canvas.drawBitmap(bitmap, (int) (padding * 1.2), padding, null);
		return newBitmap;
	}

	/**
	 * Draws an opaque rounded rectangle as a mask, then draws the bitmap with SRC_IN so that
	 * pixels survive only inside the mask. The 15-pixel corners end up transparent, which is why
	 * the output uses ARGB_8888.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// Under SRC_IN only the mask's opaque alpha matters; its RGB never reaches the output.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 15;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap getRoundedCornerBitmap(InputStream in) {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		return getRoundedCornerBitmap(bitmap);
	}

	/**
	 * Uses the same two-pass scheme and sizing as getThumbnailFromUri, but uri is a file name in
	 * the app's private storage, opened with openFileInput.
	 */
	public static Bitmap getInternallyStoredBitmap(Context context, String uri) throws IOException {
		FileInputStream input = context.openFileInput(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

		double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

		Rect rect = null;
		if(onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth){
			int offset = (int) ((THUMBNAIL_SIZE - onlyBoundsOptions.outHeight) * 0.5);
			rect = new Rect(0,offset,0,offset);
		} else {
			int offset = (int) ((THUMBNAIL_SIZE - onlyBoundsOptions.outWidth) * 0.5);
			rect = new Rect(offset,0,offset,0);
		}

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;

		input = context.openFileInput(uri);

		Bitmap bmp = BitmapFactory.decodeStream(input, rect, bitmapOptions);
		input.close();
		return bmp;
	}

}
