/*
 * Cuts a source image to a shape. Each public createMaskBitmap overload gets a mask and an edge
 * bitmap, either from resource ids through a weak-reference cache or passed in, and the bmpCnt
 * forms first scale everything to a bmpCnt square. The private three-bitmap overload then sets
 * per-pixel alpha from the mask and draws the edge on top. Invalid resource ids or missing bitmaps
 * return the source unchanged, or null in the byte-array form. getFileNameByUrl separately takes
 * the last path segment of a URL.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class PhotoUtil {

	/** 
	 * to cache resource id mask bitmap
	 */
	private static SparseArray<WeakReference<Bitmap>> sBitmap = new SparseArray<WeakReference<Bitmap>>();

	/**
	 * 取掩码图片
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	private static synchronized Bitmap getBitmap(Context context, int resId) {
		// Entries are weak, so a collected bitmap is decoded again and re-cached; the method is
		// synchronized because SparseArray has no locking of its own.
		WeakReference<Bitmap> maskResBitmapReferece = sBitmap.get(resId);

		// get mask picture
		Bitmap maskBitmap = null;
		if (maskResBitmapReferece != null) {
			maskBitmap = maskResBitmapReferece.get();
		}

		if (maskBitmap == null) {
			// get mask picture
			maskBitmap = BitmapFactory.decodeResource(context.getResources(),
					resId);

			// put bitmap
			sBitmap.put(resId, new WeakReference<Bitmap>(maskBitmap));
		}

		return maskBitmap;
	}
	
	/**
	 * 获得掩码图片
	 *
	 * @param maskBitmap
	 * @param edgeBitmap
	 * @param srcBitmap
	 * @param bmpCnt
	 * @return
	 */
	public static Bitmap createMaskBitmap(Bitmap maskBitmap, Bitmap edgeBitmap, Bitmap srcBitmap,
			int bmpCnt){
		// Each bitmap may come back as a new cropped copy; inputs already bmpCnt wide are passed
		// through as is.
		maskBitmap = scaleBitmap(maskBitmap, bmpCnt);
		edgeBitmap = scaleBitmap(edgeBitmap, bmpCnt);
		srcBitmap = scaleBitmap(srcBitmap, bmpCnt);
		return createMaskBitmap(maskBitmap, edgeBitmap, srcBitmap);
	}

	/**
	 * 获得掩码图片
	 *
	 * @param context
	 * @param maskResId
	 * @param edgeResId
	 * @param srcBitmap
	 * @param bmpCnt
	 * @return
	 */
	public static Bitmap createMaskBitmap(Context context,  int maskResId,
			int edgeResId, Bitmap srcBitmap, int bmpCnt){

		if (maskResId <= 0 || edgeResId <= 0) {
			// if resource id is illegal, return original bitmap
			return srcBitmap;
		}
		// resizemap size to bmpCnt*bmpCnt
		Bitmap maskBitmap = getBitmap(context, maskResId);
		Bitmap edgeBitmap = getBitmap(context, edgeResId);
		return createMaskBitmap(maskBitmap, edgeBitmap, srcBitmap, bmpCnt);
	}

	/**
	 * 缩放图片
	 * 
	 * @param maskBitmap
	 * @param bmpCnt
	 * @return
	 */
	private static Bitmap scaleBitmap(Bitmap maskBitmap, int bmpCnt) {
		Bitmap outBitmap = maskBitmap;
		// Only the width is compared, so an input already bmpCnt wide is returned unchanged even
		// if its height differs; otherwise extractThumbnail scales and center-crops it to bmpCnt
		// by bmpCnt.
		if(null != maskBitmap && maskBitmap.getWidth() != bmpCnt){
			outBitmap = ThumbnailUtils.extractThumbnail(maskBitmap, bmpCnt, bmpCnt);
		}
		return outBitmap;
	}
	
	/**
	 *  generate mask picture from source picture
	 * @param context
	 * @param maskResId
	 * @param edgeResId
	 * @param srcBitmapBuffer source picture by buffer format
	 * @return
	 */
	public static Bitmap createMaskBitmap(Context context, int maskResId,
			int edgeResId, byte[] srcBitmapBuffer){
		if (maskResId <= 0 || edgeResId <= 0) {
			// if resource id is illegal, return null
			return null;
		}
		
		Bitmap resultBitmap = null;
		
		// get mask picture
		Bitmap maskBitmap = getBitmap(context, maskResId);
		Bitmap edgeBitmap = getBitmap(context, edgeResId);
		
		resultBitmap = BitmapFactory.decodeByteArray(srcBitmapBuffer, 0, srcBitmapBuffer.length);
		
		if(resultBitmap != null){
			Bitmap bmp = createMaskBitmap(maskBitmap, edgeBitmap, resultBitmap);
			//recycle original bitmap
			resultBitmap.recycle();
			resultBitmap = bmp;
		}
		
		return resultBitmap;
	}
	
	/**
	 * 取掩码图片 只有资源ID 
	 * @param context
	 * @param maskResId
	 * @param edgeResId
	 * @param srcBitmap
	 * @return
	 */
	public static Bitmap createMaskBitmap(Context context, int maskResId,
			int edgeResId, Bitmap srcBitmap) {
		// get input parameters
		if (maskResId <= 0 || edgeResId <= 0) {
			// if resource id is illegal, return original bitmap
			return srcBitmap;
		}
		
		// get mask picture
		Bitmap maskBitmap = getBitmap(context, maskResId);
		Bitmap edgeBitmap = getBitmap(context, edgeResId);
		return createMaskBitmap(maskBitmap, edgeBitmap, srcBitmap);
	}

	/**
	 * generate mask picture from source picture
	 * 
	 * @param maskBitmap
	 * @param edgeBitmap
	 * @param srcBitmap
	 * @return
	 */
	private static Bitmap createMaskBitmap(Bitmap maskBitmap, Bitmap edgeBitmap, Bitmap srcBitmap) {
		// if mask picture or source picture is unavailable, return original bitmap
		if (maskBitmap == null || edgeBitmap == null || srcBitmap == null) {
			return srcBitmap;
		}

		// get mask picture width and height
		int width = maskBitmap.getWidth();
		int height = maskBitmap.getHeight();
		int srcWidth = srcBitmap.getWidth();

		Bitmap bm = srcBitmap;
		// if mask picture and source picture size is not equal, resize
		if (width != srcWidth) {
			// The loop below reads both pixel arrays with the mask's stride, so the source must
			// match the mask's size; e.g. a 200-wide source with a 100 by 100 mask becomes a 100
			// by 100 copy.
			bm = Bitmap.createScaledBitmap(srcBitmap, width, height, true);
		}

		// get mask picture pixels
		int[] maskBitmapPixels = new int[width * height];
		maskBitmap.getPixels(maskBitmapPixels, 0, width, 0, 0, width, height);

		// get source picture pixels
		int[] srcBitmapPixels = new int[width * height];
		bm.getPixels(srcBitmapPixels, 0, width, 0, 0, width, height);

		// Opaque black clears the pixel; an all-zero mask pixel leaves the source pixel untouched;
		// any other value keeps the source RGB and sets alpha to 0xFF minus the mask alpha. E.g.
		// mask alpha 0x40 gives 0xFF000000 - 0x40000000 = 0xBF000000, so result alpha is 0xBF, and
		// any opaque mask pixel also yields full transparency.
		for (int i = 0; i < maskBitmapPixels.length; i++) {
			// if mask pixel is black, set bitmap pixel is 0.
			if (maskBitmapPixels[i] == 0xFF000000) {
				srcBitmapPixels[i] = 0x00000000;
			} else if (maskBitmapPixels[i] != 0) {
				// set alpha
				int alpha = maskBitmapPixels[i] & 0xFF000000;
				alpha = 0xFF000000 - alpha;
				srcBitmapPixels[i] = srcBitmapPixels[i] & 0x00FFFFFF;
				srcBitmapPixels[i] = srcBitmapPixels[i] | alpha;
			}
		}
		
		//recycle the scaled copy; the caller's own bitmap stays usable
		if (bm != srcBitmap) {
			bm.recycle();
		}

		// generate bitmap
		Bitmap dstBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		dstBitmap.setPixels(srcBitmapPixels, 0, width, 0, 0, width, height);

		// The edge bitmap is drawn at the origin without scaling, over the masked pixels; in the
		// bmpCnt overloads it has already been cropped to the same square.
		final Canvas canvas = new Canvas(dstBitmap);
		canvas.drawBitmap(edgeBitmap, 0, 0, null);
		return dstBitmap;
	}
	
	/**
	 * 根据URL获取图片文件名
	 * @param url 网络路径
	 * @return 图片文件名
	 */
	public static String getFileNameByUrl(String url) {
		String fileName = "";
		if(!TextUtils.isEmpty(url)) {
			int last = url.indexOf("?");
			// no query part: take the name up to the end
			if (last < 0) {
				last = url.length();
			}
			int index = url.lastIndexOf("/", last);
			fileName = url.substring(index + 1, last);
		}
		return fileName;
	}

}
