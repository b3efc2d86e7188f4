/*
 * Base for article rows: keeps the row's view through a weak reference, which getWeakView returns
 * as null if it was never set or has been collected, and offers an empty destroy hook.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.view.View;

import com.lormelor.fanpage.ui.widget.row.AbstractRow;

import java.lang.ref.WeakReference;

public abstract class ArticleAbstractRow extends AbstractRow {
	
	WeakReference<View> mView;

	public void setWeakView(View view) {
		mView = new WeakReference<View>(view);
	}
	
	public View getWeakView() {
		return (mView != null) ? mView.get() : null;
	}

    public void destroy() {
    }
	
}
