/*
 * Shows one web page in a WebView, after writing auth cookies, and routes in-page links by their
 * URL. newInstance stores the URL in the arguments. onAttach fetches the auth API and package
 * info, which onCreateView then needs for the cookies and the user-agent, so onAttach must run
 * first. onCreateView destroys any WebView left in the field, configures the new one and installs
 * a client that sends video and gallery links to their own fragments, live links into this
 * WebView, other site links to ResolveFragment and everything else to external apps. Load errors
 * replace the page with a retry panel, and the error and urlLoaded flags track the current load.
 */
package com.lormelor.fanpage.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.ui.event.AnalyticsViewEvent;
import com.lormelor.fanpage.ui.event.FragmentAttached;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLEncoder;

/**
 * Area Fragment
 * 
 * Mostra una pagina web in una WebView.
 */
public class AreaFragment extends Fragment {
	
	/**
	 * Argument key under which newInstance stores the page URL that onCreateView reads and loads.
	 */
	public static final String EXTRA_URL = "com.lormelor.fanpage.EXTRA_URL";
	public static final String EXTRA_AREA_INDEX = "com.lormelor.fanpage.EXTRA_AREA_INDEX";
	public static final String EXTRA_LOGO = "com.lormelor.fanpage.EXTRA_LOGO";

	/**
	 * Kept across view recreation. onCreateView destroys the previous instance before taking the
	 * new one from the freshly inflated layout.
	 */
	WebView mWebView;
	String mUrl;
	
	// Auth
	private FanpageAuthApi mFanpageAuthApi;

	View mProgressContainer;
	View mProgressBar;
	TextView mLoaderTextTitle;
	TextView mLoaderTextDescription;
	ImageButton mRefreshButton;
	
	/**
	 * Set when a page finishes with no prior error, and cleared by onReceivedError.
	 */
	boolean urlLoaded = false;

	/**
	 * Read when building the user-agent; stays null if the package lookup fails.
	 */
	private PackageInfo pInfo = null;
	
	/**
	 * Set by onReceivedError and reset at each intercepted navigation. While it is true,
	 * onPageFinished leaves urlLoaded false and the WebView hidden.
	 */
	boolean error = false;

	


	/**
	 * New area instance with url
	 * 
	 * @param url Url to load.
	 * @return A new instance of fragment AreaFragment.
	 */
	public static AreaFragment newInstance(String url) {
		AreaFragment frag = new AreaFragment();

		Bundle bundle = new Bundle();

		bundle.putString(EXTRA_URL, url);

		frag.setArguments(bundle);

		return frag;

	}

	public AreaFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
        {
			mFanpageAuthApi = FanpageAuthApi.getInstance(activity);
			
			try {
		        // A missing package is only logged; pInfo then stays null and the user-agent falls
		        // back to a fixed suffix.
		        pInfo = activity.getPackageManager()
		                .getPackageInfo(activity.getPackageName(), 0);
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		    }
			
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Cookies are written before any page load so the first request already carries them. This
		// reads mFanpageAuthApi, so it relies on onAttach having run.
		setupCookies();
		
		// webview resume
		UIUtils.resumeWebViews(getActivity());
		
		//builds the view
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		
		// URL
		mUrl = getArguments().getString(EXTRA_URL);
		
		// progress bar
		mProgressContainer = view.findViewById(R.id.canvas_content_progress);
		mProgressBar = view.findViewById(R.id.progress_content);

		mRefreshButton = (ImageButton) view.findViewById(R.id.button_refresh);
		mLoaderTextTitle = (TextView)view.findViewById(R.id.text_loading_title);
		mLoaderTextDescription = (TextView)view.findViewById(R.id.text_loading_subtitle);
		
		// se instanza preesistente
		if (mWebView != null) {
			// defensive detach
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			// The old WebView is detached and destroyed before the field is overwritten, so at
			// most one instance per fragment stays alive.
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		mWebView = (WebView) view.findViewById(R.id.webView);
		
		String newUserAgent = mWebView.getSettings().getUserAgentString();
		// Appends a fixed token followed by the app version with its dots removed, e.g. version
		// 3.4.1 gives 341. Without package info the digit 2 is used instead.
		newUserAgent += " FPITWVAND" + (pInfo==null? "2" : pInfo.versionName.replace(".", ""));
		
		Log.d("Debug", "newUserAgent "+ newUserAgent);
		
		// high priority rendering
		mWebView.getSettings().setRenderPriority(
		WebSettings.RenderPriority.HIGH);
		
		// cache mode (no cache)
		mWebView.getSettings().setCacheMode(
		WebSettings.LOAD_NO_CACHE);		
		
		// hardware acceleration (KitKat+), software otherwise
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		mWebView.getSettings().setUserAgentString(newUserAgent);
		
		mWebView.getSettings().setJavaScriptEnabled(true);

		// A wide viewport with overview mode lets the page lay out at its own declared width and
		// zoom out to fit the screen.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		
		
		mWebView.setVisibility(View.VISIBLE);
	
		
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Log.d("Debug", "shouldOverrideUrlLoading "+ url);
				
				// Each intercepted navigation starts with a cleared error flag so that its
				// onPageFinished can mark the page as loaded.
				error = false;
				
                // Video and gallery links open a dedicated fragment unless the URL equals the
                // page's own URL, compared ignoring case. In that case it falls through to the
                // later branches. Returning true keeps the WebView from loading the link itself.
                if (!url.equalsIgnoreCase(mUrl) && url.startsWith("http://media.newsportal.example/video/")){

                // VIDEO
    				VideoFragment frag = VideoFragment.newInstance(Uri.parse(url));
    				UIUtils.loadFragment(getActivity().getSupportFragmentManager(),
    						frag);
    				return true;

    				
                } else if (!url.equalsIgnoreCase(mUrl) && url.startsWith("http://media.newsportal.example/gallery/")) {

                	// GALLERY
    				GalleryFragment frag = GalleryFragment.newInstance(Uri.parse(url));
    				UIUtils.loadFragment(getActivity().getSupportFragmentManager(),
    						frag);
    				return true;
                	
                } 
                else if (UIUtils.isFanpageLiveLink(url)){
                	
                	if (view!=null){
                		// Live links are loaded explicitly into this WebView.
                		view.loadUrl(url);	
        			}
                	
                	return false;
                	
                	
                }else if (UIUtils.isFanpageLink(url)) {
                	
                	// Other site links are handed to ResolveFragment, pushed with the extra flag
                	// set. Returning false still lets this WebView go on with the navigation.
                	ResolveFragment resolveF = ResolveFragment.newInstance(url, null);
					UIUtils.loadFragment(getActivity().getSupportFragmentManager(), resolveF, true);
					
					return false;
                	
                	
                } else{
                	// EXTERNAL ACTION
    				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    				// Any other link goes to an external app via ACTION_VIEW. If no app can handle
    				// it, the tap is only logged, and returning true keeps the current page.
    				try {
    					view.getContext().startActivity(i);
    				} catch (ActivityNotFoundException e) {
    					Log.d("Debug", "No activity for " + url);
    				}
    				return true;
                }
            
			}
						
			public void onPageFinished(WebView view, String url)
			{
				// After an error this callback still fires, but the page stays hidden and
				// urlLoaded stays false.
				if (!error && view != null) {
					Log.d("Debug", "onPageFinished " + url);
					
					if(mWebView != null){
						mWebView.setVisibility(View.VISIBLE);
					}
					
					urlLoaded=true;	
				}
					

				super.onPageFinished(view,  url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				if (!error && view != null) {
					Log.d("Debug", "onPageStarted " + url);
				}
				
				super.onPageStarted(view, url, favicon);

			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					final String failingUrl) {

				// The load is marked failed first so a following onPageFinished won't show the
				// WebView again.
				error = true;
				
				urlLoaded = false;
				
				if (view!=null){
					Log.d("Debug", "Error "+ errorCode);
					
					if(mWebView != null){
						mWebView.setVisibility(View.GONE);
					}

					mLoaderTextTitle.setText("Ops!");
					mLoaderTextDescription.setText("Si \u00e8 verificato un errore nel caricamento.");
					mProgressBar.setVisibility(View.GONE);
					mRefreshButton.setVisibility(View.VISIBLE);
					
					mProgressContainer.setVisibility(View.VISIBLE);
					
					// A new listener is installed on each error and captures that error's failing
					// URL, so retry reloads the page that failed rather than mUrl.
					mRefreshButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Log.d("Debug", "retry "+ failingUrl);
							
							mWebView.loadUrl(failingUrl);
							
							mProgressContainer.setVisibility(View.GONE);
							
							if(mWebView != null){
								mWebView.setVisibility(View.VISIBLE);
							}

							
						}
					});

				}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
		});
		
		// Initial load of the argument URL. Loads started by loadUrl don't go through
		// shouldOverrideUrlLoading, so error is not reset here.
		mWebView.loadUrl(mUrl);
		
		
		// cambiamento di inhibit del topic
		EventBus.getDefault().post(new TopicChangedEvent(null, false));

    	// Posted on each view creation and tagged with the loaded URL.
    	EventBus.getDefault().post(
				new AnalyticsViewEvent("Area", mUrl));
		
		return view;
	}	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tells subscribers that this fragment's view exists; it is posted after onCreateView has
		// already started the load.
		EventBus.getDefault().post(new FragmentAttached());


	}
	

	@Override
	  public void onPause() {
	      super.onPause();
	      // Pauses the WebView's extra processing, such as JavaScript, while the fragment is not
	      // in the foreground.
	      mWebView.onPause();
	  }
	
	@Override
	public void onResume() {
		mWebView.onResume();
		super.onResume();


	}

	@Override
	public void onDestroy() {
		// Once destroyed, the field is nulled. onPause, onResume and onBackPressed use mWebView
		// without a check, so they must not run after this.
		if (mWebView != null) {
			// defensive detach
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}

		super.onDestroy();
	}

	/**
	 * Returns true when the caller should handle back itself. False means the WebView stepped back
	 * in its own history instead.
	 */
	public boolean onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return false;
		} else {
			return true;
		}
		
	}
	
	/**
	 * Gestione cookie del dominio
	 */
	protected void setupCookies() {

		// The leading dot scopes the cookies to the domain and its subdomains.
		String fanpageDomain = ".newsportal.example";

		CookieManager cManager = CookieManager.getInstance();
		cManager.setAcceptCookie(true);

		// HttpCookie defaults to version 1, whose toString wraps the value and attributes in
		// double quotes. Every quote is stripped before the string goes to CookieManager.
		HttpCookie cookie = new HttpCookie("o", "1");
		cookie.setDomain(fanpageDomain);
		cookie.setPath("/");
		cManager.setCookie(fanpageDomain,
				cookie.toString().replace("\"", ""));
		
		// Guests and higher roles get fp_ut with the URL-encoded string T=token&R=2, e.g. token
		// abc gives T%3Dabc%26R%3D2. Lower roles get fp_ut set to a literal pair of single quotes.
		if (mFanpageAuthApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_GUEST)) {
			// c'ho l'id taker
			
			try {
				String authToken = "T=" + mFanpageAuthApi.getAuthToken()
						+ "&R=2";
				String authUTQuery = URLEncoder.encode(authToken,
						"utf-8");

				cookie = new HttpCookie("fp_ut", authUTQuery);
				cookie.setDomain(fanpageDomain);
				cookie.setPath("/");
				cManager.setCookie(fanpageDomain,
						cookie.toString().replace("\"", ""));

			} catch (UnsupportedEncodingException e) {
				// An encoding failure is only logged, so whatever fp_ut cookie was already stored
				// stays in place.
				e.printStackTrace();
			}
			
			
			
		} else {
			// ruolo insufficiente, definizione valore vuoto
			cManager.setCookie(fanpageDomain, "fp_ut=''");
		}
		
		// Logged-in users get fp_ad with age and sex joined by a dot, e.g. age 30 gives 30.
		// followed by the sex value. Everyone else gets a pair of single quotes.
		if (mFanpageAuthApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_USER)) {
			// utente autenticato: eta' e sesso

			cookie = new HttpCookie("fp_ad", mFanpageAuthApi.getAuthAge() + "."
					+ mFanpageAuthApi.getAuthSex());
			cookie.setDomain(fanpageDomain);
			cookie.setPath("/");
			cManager.setCookie(fanpageDomain,
					cookie.toString().replace("\"", ""));
		} else {
			// ruolo insufficiente, definizione valore vuoto
			cManager.setCookie(fanpageDomain, "fp_ad=''");
		}
		
	}
	
}
