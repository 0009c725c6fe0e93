/*
 * Callback taking a progress amount; GetAppBarcodeFromCMS requires a non-null instance.
 */
package com.peldano.fragment.barcode;

public interface ProgressAmount {
	public void SetProgressAmount(final Double progress);
};
