package com.peldano.fragment.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.mutable_shell.RuntimePermissionsToolbox;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.functional.Result;

/**
 * Shows the user's Code 128 barcode fetched from the CMS. If there is no token or the fetch fails,
 * it shows the embedded CMS login page instead, and a completed sign-in then triggers a new fetch.
 */
public class BarcodeFragment extends BaseFragment {
	public final static String TAG = "BarcodeFragment";

	private static final int BARCODE_WIDTH = 200;
	private static final int BARCODE_HEIGHT = 100;
	private TokenResponseHeadersToolbox.TokenResponseHeadersCallback mTokenCallback;
    /**
     * These three fields are read once when the fragment object is built. A school chosen after
     * that is not seen by this instance.
     */
    private final int currentSchoolId = RecdApplication.currentSchoolId();
	private final String FusionLoginServerApiEndpoint = "/sso/login/login-start.php?id=" + currentSchoolId;
	private final String fusionURL = RecdApplication.getConfiguration().getSelectedSchool().cms_url;
	/**
	 * 15 * 1000 = 15000 ms, so the barcode is refreshed every 15 seconds while it is shown.
	 */
	private final int millisecondsBetweenUpdatingBarcodeScreen = 15 * 1000;

	private String pageTitle = "";
	private ImageView barcodeImageView = null;
	private String barcodeForUser = "";
	private WebView barcodeWebview = null;
	private ProgressBar barcodeProgressBar = null;
	private Button backBtn = null;
	private Button fwdBtn = null;
	private Handler barcodeUpdateHandler = null;
	
	// demonstrates how to obtain a barcode for the user from the CMS service
	private void updateBarcodeUiUsingCmsDataFromUiThread() {
		Guard.AssertIsTrue(UiToolbox.isUiThread());
		hideEmbeddedWebBrowser();
		// AsyncTask.execute(Runnable) uses the shared serial executor, so this fetch waits behind
		// any other AsyncTask that is running.
		AsyncTask.execute(new Runnable() {	
			@Override
			public void run() {
				updateBarcodeUiUsingCmsData();
			}
		});
	}
	/**
	 * Runs off the UI thread because it does a blocking network call. Every view change is posted
	 * back with runOnUiThread.
	 */
	private void updateBarcodeUiUsingCmsData() {
		Guard.AssertIsTrue(false == UiToolbox.isUiThread());
		// get the API token that allows the app to retrieve data from the CMS service
		String userFusionToken = GlobalData.getUserFusionToken();
		// the user may have left the screen before this runs
		final Activity activity = getActivity();
		// getActivity() is null once the fragment is detached. There is then nothing to update.
		if (activity == null) {
			return;
		}

		// if the user token does not exist show the user the embedded web browser
		// so the user can login and obtain a user token that will allow
		// the app to retrieve data from the CMS service
		if (userFusionToken.isEmpty() == false) {
			Result<String> result = BarcodeToolbox.GetAppBarcodeFromCMS(new ProgressAmount() {
				@Override
				public void SetProgressAmount(Double amount) {
					// TODO update a progress bar on screen that indicates progress getting the
					// barcode
				}
			}, activity, fusionURL, userFusionToken);

			// A failed fetch falls through to the block below and reopens the login page.
			if (result.isSuccess()) {
				// store the barcode string for display and possibly other uses
				String barcode = result.getResult();
				Log.d(TAG, "updateBarcodeUiUsingCmsData: barcode = " + barcode);
				// update the UI so it displays the barcode
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SetUIBarcodeValue(barcode);
						hideEmbeddedWebBrowser();
						hideProgressBar();
					}
				});
				// This return is what keeps a successful fetch from also reopening the login
				// browser below.
				return;
			}
		}

		// if you get here the user's credentials do not exist at the CMS server
		// so just allow the user to enter them themself
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showEmbeddedWebBrowser();
				hideProgressBar();
			}
		});
	}
	/**
	 * Reloads the school's login start page on every call and re-enables the history buttons.
	 * onPageFinished then sets their enabled state from the web view history.
	 */
	private void showEmbeddedWebBrowser() {
		barcodeWebview.setVisibility(View.VISIBLE);
		barcodeWebview.loadUrl(fusionURL + FusionLoginServerApiEndpoint);

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setEnabled(true);
		fwdBtn.setVisibility(View.VISIBLE);
		fwdBtn.setEnabled(true);
	}
	/**
	 * The barcode counts as shown only while the web view is GONE; INVISIBLE counts as not shown.
	 * The timer and the screenshot handler both rely on this test.
	 */
	private boolean isBarcodeShown() {
				return (barcodeWebview.getVisibility() == View.GONE);
	}

	private void hideEmbeddedWebBrowser() {
		barcodeWebview.setVisibility(View.GONE);
		// Loading a blank page stops the login page instead of leaving it running while hidden.
		barcodeWebview.loadUrl("about:blank");

		backBtn.setVisibility(View.GONE);
		backBtn.setEnabled(false);
		fwdBtn.setVisibility(View.GONE);
		fwdBtn.setEnabled(false);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView: 0.1");
		Log.i(TAG, "onCreateView: 0.2");
		View view = inflater.inflate(R.layout.layout_frag_barcode, container, false);

		// setup button and other ui elements
		Button clearBtn = (Button) view.findViewById(R.id.clearBarcodesButton);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SetUIBarcodeValue treats any text containing this marker as "show the login
				// page" rather than encoding it.
				barcodeForUser = "barcodeCleared";

				SetUIBarcodeValue(barcodeForUser);
			}
		});

		// ensure we can read from external storage
		boolean isReadFromSDCardPermissionGranted = RuntimePermissionsToolbox.isPermissionGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
		// The caller must have granted this permission before the screen is built.
		Guard.AssertIsTrue(isReadFromSDCardPermissionGranted, "READ_EXTERNAL_STORAGE permssion has not been granted.");

		// figure out which school is being represented
		int schoolId = Integer.parseInt(RecdApplication.getConfiguration().getSelectedSchool().school_id);
		final Context currentContext = getContext();

		// setup a periodic time event for this fragment so we can regularly update the barcode
		barcodeUpdateHandler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				// ensure we are still alive and running
				if (null == getView()) {
					return;
				}
				// reschedule ourselves for the next bit of time
				barcodeUpdateHandler.postDelayed(this, millisecondsBetweenUpdatingBarcodeScreen);
				// do the thing that would be periodically done
				handleTimedRefreshOfBarcodeScreen();
			}
		};
		// The first tick comes 15 s after the view is created; onViewCreated does the initial
		// load.
		barcodeUpdateHandler.postDelayed(r, millisecondsBetweenUpdatingBarcodeScreen);
		Log.i(TAG, "onCreateView: 0.9");

		return view;
	}

	/**
	 * Skips the refresh while the login page is visible, so a sign-in in progress is not replaced.
	 */
	private void handleTimedRefreshOfBarcodeScreen() {
		if (isBarcodeShown()) {
			// refresh the barcode from the server
			updateBarcodeUiUsingCmsDataFromUiThread();
		}
	}
		/**
		 * context must be an Activity, or the cast below throws ClassCastException.
		 */
		private void handleScreenshotTaken(String path, String name, int id, Context context) {
			if (isBarcodeShown()) {
				// refresh the barcode
				updateBarcodeUiUsingCmsDataFromUiThread();
			}

			// display a toast message telling the user we noticed that they took a screenshot
			if (false == ((Activity) context).isFinishing()) {
				Toast.makeText(context, "Screenshot of barcode detected", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();	

	}

	@Override
	public void onDestroyView() {
		// a view made again from the back stack posts its own periodic update
		barcodeUpdateHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
	
	// The onViewCreated() method is called immediately after onCreateView() has finished.
	// At this point the initial fragment layout has been finished and is ready to be
	// deeply modified with code at runtime.
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i(TAG, "onViewCreated: 0.1");
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		Guard.AssertIsNotNull(args);
		// The title is required, and getScreenTitle asserts it is non-empty.
		Guard.AssertIsTrue(args.containsKey("EXTRA_TITLE"));
		pageTitle = args.getString("EXTRA_TITLE");
		initToolBar(view);

		// setup the progress bar used to blur the background while something is happening
		barcodeProgressBar = (ProgressBar) view.findViewById(R.id.indeterminateBar);
		// mutate() gives this bar its own drawable state. Without it the color filter would also
		// tint other views that share the same drawable resource.
		Drawable progress = barcodeProgressBar.getIndeterminateDrawable().mutate();
		progress.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		barcodeProgressBar.setProgressDrawable(progress); 

		barcodeImageView = (ImageView)view.findViewById(R.id.barcodeImageView);
		Guard.AssertIsNotNull(barcodeImageView);

		barcodeWebview = (WebView)view.findViewById(R.id.barcodeWebView);
		Guard.AssertIsNotNull(barcodeWebview);
		WebSettings webSettings = barcodeWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// fit the page content to the width of the view
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

        backBtn = (Button) view.findViewById(R.id.goBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				barcodeWebview.goBack();
			}
		});
        fwdBtn = (Button) view.findViewById(R.id.goForward);
		fwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				barcodeWebview.goForward();
			}
		});

		WebViewClient client = new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				//INSIDE HERE WE SHOW OUR LOADING BAR OR PROGRESS BAR WHEN THE WEBVIEW IS IN
				//THE PROCESS OF LOADING THE WEB PAGE
				barcodeProgressBar.setVisibility(View.VISIBLE);

			}
			// Syncs the back and forward buttons with the web view's history after each page.
			@Override
			public void onPageFinished(WebView view, String url) {
				//INSIDE HERE WE HIDE OUR LOADING BAR WHEN THE WEBVEW IS FINISHED LOADING THE WEBPAGE TO THE USER
				barcodeProgressBar.clearAnimation();
				barcodeProgressBar.setVisibility(View.GONE);

				if (view.canGoBack()) {
					backBtn.setEnabled(true);
				} else {
					backBtn.setEnabled(false);
				}

				if (view.canGoForward()) {
					fwdBtn.setEnabled(true);
				} else {
					fwdBtn.setEnabled(false);
				}
			}
			// Older API levels call only this String overload, so both overloads handle the
			// login-finish page.
			@Deprecated
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse webResourceResponse = null;
				// The web view calls this off the UI thread. For this reason gotHeadersHandler
				// posts its UI work with runOnUiThread.
				if (url.contains("login-finish.php")) {

					//Create an Object to hold the access token
                    TokenResponseHeadersToolbox tokenResponseHeaders = new TokenResponseHeadersToolbox();
					tokenResponseHeaders.mTokenResponseHeadersCallback = new gotHeadersHandler();
                    webResourceResponse = tokenResponseHeaders.accessResponseHeaders(url);

				} else {
					webResourceResponse = super.shouldInterceptRequest(view, url);
				}

				return webResourceResponse;
			}
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				final String url = request.getUrl().toString();
				if (url.contains("login-finish.php")) {
					//Create an Object to hold the access token
                    TokenResponseHeadersToolbox tokenResponseHeaders = new TokenResponseHeadersToolbox();
					tokenResponseHeaders.mTokenResponseHeadersCallback = new gotHeadersHandler();
					return  tokenResponseHeaders.accessResponseHeaders(url);
				}
				// null lets the web view load the request normally.
				return null;
			}

		};

		barcodeWebview.setWebViewClient(client);
		Log.i(TAG, "onViewCreated: 0.4");
		// show a blank white placeholder until the barcode is loaded

		Bitmap proxyImage = BarcodeToolbox.CreateImage(BARCODE_WIDTH, BARCODE_HEIGHT, Color.WHITE);
		barcodeImageView.setImageBitmap(proxyImage);
		Log.i(TAG, "onViewCreated: 0.6");
		// load the barcode from the CMS server
		updateBarcodeUiUsingCmsDataFromUiThread();
		Log.i(TAG, "onViewCreated: 0.9");
	}

	@Override
	protected String getScreenTitle() {
		Log.i(TAG, "getScreenTitle");
		// pageTitle is set from EXTRA_TITLE in onViewCreated. This method must not run before
		// that.
		Guard.AssertIsTrue(pageTitle.length() > 0);
		return pageTitle;
	}

	// set the bitmap barcode for textToEncode to the UI, or show the login
	// browser again when the barcode has been cleared
	private void SetUIBarcodeValue(final String textToEncode) {
		Guard.AssertIsTrue(false == textToEncode.isEmpty());
		Guard.AssertIsNotNull(barcodeImageView);
		Guard.AssertIsTrue(UiToolbox.isUiThread());
		if (textToEncode.contains("barcodeCleared")) {

			// Activity.runOnUiThread runs the action at once when already on the UI thread, so no
			// extra frame passes here.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showEmbeddedWebBrowser();
				}
			});
		} else {
			// Note the argument order: height comes before width.
			Bitmap barcodeBitmap = BarcodeToolbox.EncodeStringAsCode128BarcodeBitmap(textToEncode, BARCODE_HEIGHT, BARCODE_WIDTH);
			barcodeImageView.setImageBitmap(barcodeBitmap);
			barcodeImageView.setVisibility(View.VISIBLE);
		}

	}
	
	// demonstrates how to obtain the app barcode from the CMS service
	private void GetBarcodeFromCMSServer(final Context currentContext, final String fusionURL, final String fusionToken) {
		Log.d(TAG, "GetBarcodeFromFusionServer: 0.1");
		
		Log.d(TAG, "GetBarcodeFromFusionServer: 0.2");
		Guard.AssertIsNotNull(currentContext);
		Log.d(TAG, "GetBarcodeFromFusionServer: 0.3");
		// declare the AsyncTask that allows us to perform a network request off the
		// main thread (i.e. so we don't ANR)
		AsyncTask<Void, Double, Result<String>> asyncTask = new AsyncTask<Void, Double, Result<String>>() {
			// create a progress amount helper object so the GetAppBarcode api can set
			// the amount of progress.
			private ProgressAmount progressAmount = new ProgressAmount() {
				@Override
				public void SetProgressAmount(Double amount) {
					Log.d(TAG, "SetProgressAmount: 0.1");
					Log.d(TAG, "SetProgressAmount: " + amount);
					Log.d(TAG, "SetProgressAmount: 0.9");
				}
			};

			@Override
			protected Result<String> doInBackground(final Void... arg0) {
				Log.d(TAG, "doInBackground: 0.1");
				Result<String> barcodeResult = BarcodeToolbox.GetAppBarcodeFromCMS(progressAmount, currentContext, fusionURL, fusionToken);

				Log.d(TAG, "doInBackground: 0.9");
				return barcodeResult;
			}

			@Override
			protected void onPostExecute(final Result<String> barcodeResult) {
				Log.d(TAG, "onPostExecute: 0.1");
				// the asynctask is complete so hide the progress bar if it hasn't already been
				// hidden
				hideProgressBar();
				if (barcodeResult.isSuccess()) {
					Log.d(TAG, "onPostExecute: 0.21");
					// the barcode is ready so use it to create the barcode image and
					// populate the bitmap across the screen so the user can see it and
					// have someone scan it.
					barcodeForUser = barcodeResult.getResult();
					Log.d(TAG, "onPostExecute: 0.22");

					// render the barcode for the user
					Log.d(TAG, "onPostExecute: 0.25");
					SetUIBarcodeValue(barcodeForUser);
					Log.d(TAG, "onPostExecute: 0.29");
				} else {
					Log.d(TAG, "onPostExecute: 0.31");

					Log.d(TAG, "onPostExecute: 0.39");
				}
				Log.d(TAG, "onPostExecute: 0.5");

				Log.d(TAG, "onPostExecute: 0.6");
				Log.d(TAG, "onPostExecute: 0.9");
			}
		};
		Log.d(TAG, "GetBarcodeFromFusionServer: 0.8");
		asyncTask.execute();

		Log.d(TAG, "GetBarcodeFromFusionServer: 0.9");
	}



	/**
	 * Called from the web view's background thread when login-finish.php returns a token. The
	 * fetch starts before the browser is hidden. Hiding it lets the 15 s timer resume refreshing.
	 */
	class gotHeadersHandler implements TokenResponseHeadersToolbox.TokenResponseHeadersCallback {
		@Override
		public void ReceivedTokenSuccess(final String fusionToken) {
			// the user may have left the screen while the sign-in finished
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GetBarcodeFromCMSServer(activity, school.cms_url, fusionToken);

					hideEmbeddedWebBrowser();
				}
			});
		}
	}


}
