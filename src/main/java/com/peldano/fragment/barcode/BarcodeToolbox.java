package com.peldano.fragment.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.peldano.RecdApplication;
import com.peldano.model.fusion.ID;
import com.peldano.mutable_shell.NetworkToolbox;
import com.peldano.retro.CmsRestClient;
import com.peldano.util.Guard;
import com.peldano.util.functional.Result;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.util.List;

/**
 * Static helpers for barcode images and CMS lookups. The network methods block, so they must run
 * off the UI thread.
 */
public class BarcodeToolbox {
	private final static String TAG = "BarcodeToolbox";

	/**
	 * Returns a solid-color ARGB_8888 bitmap. width and height must be positive, or
	 * Bitmap.createBitmap throws IllegalArgumentException.
	 */
	public static Bitmap CreateImage(int width, int height, int color) {

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		// modify canvas
		canvas.drawRect(0, 0, width, height, paint);
		return bitmap;
	}

	/**
	 * Encode a string as a code128 barcode and return an Android bitmap of that
	 * image.
	 * 
	 * @param textToEncode
	 *            The code128 barcode contents
	 * @param height
	 *            The height of the resulting bitmap
	 * @param width
	 *            The width of the resulting bitmap
	 * @return An ARGB_8888 bitmap
	 */
	public static Bitmap EncodeStringAsCode128BarcodeBitmap(String textToEncode, final int height, final int width) { // encoding
		BitMatrix bitMatrix;
		try {
			// For one-dimensional formats ZXing may return a matrix wider than requested when the
			// content needs more modules. For this reason the bitmap is sized from the matrix.
			// Empty or unencodable text throws IllegalArgumentException, which is not caught here.
			bitMatrix = new MultiFormatWriter().encode(textToEncode, BarcodeFormat.CODE_128, width, height, null);
		} catch (WriterException e) {
			// translate to a runtime exception that is simpler to handle
			throw new RuntimeException(e);
		}

		// convert the MultiFormatWriter generated bit matrix into an array of
		// ARGB pixels and copy it into a bitmap with setPixels.

		int barcodeWidth = bitMatrix.getWidth();
		int barcodeHeight = bitMatrix.getHeight();

		// Row-major packing: pixel (x, y) is at y * width + x. A 200x100 matrix gives 20000 ints.
		int[] codeBits = new int[barcodeWidth * barcodeHeight];
		for (int y = 0; y < barcodeHeight; y++) {
			int offset = y * barcodeWidth;
			for (int x = 0; x < barcodeWidth; x++) {
				codeBits[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap codeBitmap = Bitmap.createBitmap(barcodeWidth, barcodeHeight, Bitmap.Config.ARGB_8888);
		// The stride equals barcodeWidth to match the packing above.
		codeBitmap.setPixels(codeBits, 0, barcodeWidth, 0, 0, barcodeWidth, barcodeHeight);

		return codeBitmap;
	}

	/**
	 * Retrieve the barcode that is associated with the app user's public facing
	 * Fusion Token
	 * 
	 * @param progressAmount
	 *            The observer that will receive updates on the amount of
	 *            progress remaining
	 * @param currentContext
	 *            The current context, used to check the network connection
	 * @param fusionUrl
	 *            The fusion server url
	 * @param fusionToken
	 *            A public facing Fusion Token e.g. the authentication token
	 *            when oauth is enabled.
	 * @return The barcode that is associated with the specified Fusion Token
	 */
	public static Result<String> GetAppBarcodeFromCMS(ProgressAmount progressAmount, Context currentContext, String fusionUrl, String fusionToken) {
		Guard.AssertIsNotNull(progressAmount);
		String reason = "";
		List<ID> ids = null;
		Log.d("print", currentContext.toString());
		Log.d("print", fusionUrl);
		if (false == NetworkToolbox.IsConnectedToInternet(currentContext)) {
			reason = "App is not connected to the internet.";
			return new com.peldano.util.functional.Failure<>(reason);
		}

		try {
			Result<List<ID>> idResponseResult = CmsRestClient.GetCmsIDs(RecdApplication.getConfiguration().getSelectedSchool().school_id, fusionToken, fusionUrl);

			if (idResponseResult.isSuccess() == false) {
				reason = idResponseResult.getErrorMessage();
				return new com.peldano.util.functional.Failure<>(reason);
			}

			// update the IDs we got from the server
			ids = idResponseResult.getResult();
		} catch (IOException e) {
			// handle server timeout, api connection problems, other network issues
			Log.e(TAG, "GetAppBarcodeFromFusion: ", e);
			reason = "Please check the username and password and try again.";
			return new com.peldano.util.functional.Failure<>(reason);
		}

		// A null or empty list, or a null or empty barcode on the first ID, counts as "no
		// barcode". Later IDs are never checked.
		if (ids == null || ids.size() == 0 || ids.get(0).AppBarcodeIdNumber == null || ids.get(0).AppBarcodeIdNumber.isEmpty()) {
			reason = "There is no barcode yet set up for you.";
			return new com.peldano.util.functional.Failure<>(reason);
		}
		String barcode = ids.get(0).AppBarcodeIdNumber;

		// success. got barcode.
		return new com.peldano.util.functional.Success<String>(barcode);
	}

	/**
	 * Any successful ID lookup counts as a valid token, even one returning an empty list. Being
	 * offline also yields a Failure, which callers treat like an invalid token.
	 */
	public static Result<String> checkTokenStatus(Context currentContext, String fusionUrl, String fusionToken) {

		Log.d("print", currentContext.toString());
		Log.d("print", fusionUrl);
		if (false == NetworkToolbox.IsConnectedToInternet(currentContext)) {
			String reason = "App is not connected to the internet.";
			return new com.peldano.util.functional.Failure<>(reason);
		}

		try {
			Result<List<ID>> idResponseResult = CmsRestClient.GetCmsIDs(RecdApplication.getConfiguration().getSelectedSchool().school_id, fusionToken, fusionUrl);
			if (idResponseResult.isSuccess() == false) {
				String reason = idResponseResult.getErrorMessage();
				return new com.peldano.util.functional.Failure<>(reason);
			}
		} catch (IOException e) {
			// handle server timeout, api connection problems, other network issues
			Log.e(TAG, "GetAppBarcodeFromFusion: ", e);
			return new com.peldano.util.functional.Failure<>("The token is not valid.");
		}
		return new com.peldano.util.functional.Success<String>("The token is valid.");

	}

}
