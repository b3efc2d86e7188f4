package android.support.v7.widget;

/**
 * Stand-in for the support library's RecyclerView, which the served floating action button
 * library (com.melnykov.fab 1.3.0) links to. The app's lists are androidx ones, so this only lets
 * that library's classes load.
 */
public class RecyclerView {

	/**
	 * The listener is dropped and never called, unlike RecyclerView's.
	 */
	public void setOnScrollListener(OnScrollListener listener) {
	}

	public abstract static class OnScrollListener {

		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}
}
