/*
 * Renders a third-party sports widget in a WebView row. The page loads the widget's stylesheet and
 * script and defines the _optaParams configuration object. It then places a custom opta element
 * whose attributes come verbatim from mParams. The inflated view is cached in mView and reused
 * with its timers resumed until cleanView clears it.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lormelor.fanpage.R;

public class OptaRow extends ArticleAbstractRow {
	
	String mParams;
	View mView;

	public OptaRow(String params) {
		mParams = params;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {		
		// Returning the cached view keeps the widget's loaded state instead of reloading the page
		// on every bind.
		if(mView != null) {
			WebView webView = (WebView)mView.findViewById(R.id.webView);
			webView.resumeTimers();
			webView.onResume();
			webView.getSettings().setJavaScriptEnabled(true);						
			return mView;
		}

		mView = inflater.inflate(R.layout.listitem_article_opta, null);
		
		WebView webView = (WebView)mView.findViewById(R.id.webView);
        // Consuming every touch keeps the widget page from receiving scroll or tap events.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;                
            }
        });
        
		StringBuilder sb = new StringBuilder();
        sb.append("<html><head><link rel='stylesheet' href='//widget.cloud.opta.net/2.0/css/widgets.opta.css' type='text/css'>");
        sb.append("<script type='text/javascript' src='//widget.cloud.opta.net/2.0/js/widgets.opta.js'></script>");
        sb.append("<script>var bespokeClientFunction = function () {};");
        sb.append("var _optaParams = {custID: 'YOUR_OPTA_CUSTOMER_ID', language: 'it', timezone: '+1', callbacks: [bespokeClientFunction]};</script>");        
        sb.append("</head>");
        sb.append("<body>");        
        sb.append("<div style='width: 100%;'>");
        // mParams is appended unchanged between '<opta ' and '>', so it must already be a valid
        // attribute list. For example, a='1' b='2' produces <opta a='1' b='2'></opta>.
        sb.append("<opta ");
        sb.append(mParams);
        sb.append("></opta>");
        sb.append("</div>");
        sb.append("</body></html>");

        
        webView.getSettings().setJavaScriptEnabled(true);
        // The http base URL gives the protocol-relative stylesheet and script links in the head an
        // http scheme.
        webView.loadDataWithBaseURL("http://widget.cloud.opta.net", sb.toString(), "text/html", "utf-8", null);
		return mView;
	}	

	@Override
	public boolean isTappable() {		
		return false;
	}

	@Override
	public void onTapped() {
		
	}
	
	@Override
	public void cleanView() {
		mView = null;
	}	

}
