/*
 * Hosts the drawer menu and the content canvas, turning bus events into screen changes, title and
 * menu updates, and analytics hits. onCreate fills the menu slot and calls loadDefaultHome, which
 * fetches the menu, picks the preferred area and shows the home tabs. It then opens what the
 * launch intent carries; if fragment state is saved when the answer comes, that work waits in
 * mPendingHome until onResumeFragments. Bus handlers are registered only between onStart and
 * onStop. The options menu and the FavoriteEvent handler share article(), which keeps the save
 * action's label in step with the article's userSaved flag.
 */
package com.lormelor.fanpage.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lormelor.fanpage.FanpageApplication;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdvertisingManager;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.message.SelectHomeMessage;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.event.AnalyticsEvent;
import com.lormelor.fanpage.ui.event.AnalyticsViewEvent;
import com.lormelor.fanpage.ui.event.AuthenticationRequired;
import com.lormelor.fanpage.ui.event.ClickActionEvent;
import com.lormelor.fanpage.ui.event.FavoriteEvent;
import com.lormelor.fanpage.ui.event.FollowActionEvent;
import com.lormelor.fanpage.ui.event.HomeFragmentEvent;
import com.lormelor.fanpage.ui.event.LoadDefaultHomeEvent;
import com.lormelor.fanpage.ui.event.LoadFavoriteEvent;
import com.lormelor.fanpage.ui.event.LoadFeedbackReportEvent;
import com.lormelor.fanpage.ui.event.LoadHomeEvent;
import com.lormelor.fanpage.ui.event.LoadMeteoEvent;
import com.lormelor.fanpage.ui.event.LoadMeteoSettingsEvent;
import com.lormelor.fanpage.ui.event.LoadRecommendedEvent;
import com.lormelor.fanpage.ui.event.PagedContentEvent;
import com.lormelor.fanpage.ui.event.PerformSearchEvent;
import com.lormelor.fanpage.ui.event.ShowAd;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.listener.FavoriteClickListener;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.TutorialsManager;
import com.lormelor.fanpage.util.UIUtils;
import com.google.android.gms.analytics.HitBuilders;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The main screen: the side menu (MenuFragment) and the content canvas where every screen is
 * loaded (UIUtils.loadFragment). It opens the screens the bus events ask for, forwards the
 * analytics events to the tracker, and opens what the intents from push, widgets and links carry.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * Recipient of the mailto intent built for LoadFeedbackReportEvent.
	 */
	private static final String FEEDBACK_ADDRESS = "feedback@newsportal.example";
	/**
	 * A plain item id for the save or unsave action, matched in onOptionsItemSelected; the
	 * settings item uses a resource id instead.
	 */
	private static final int MENU_SAVE = 1;

	/**
	 * Shared instance from getInstance, handed to fragments by getAdvertisingManager and used by
	 * the ShowAd handler.
	 */
	private AdvertisingManager mAdvertisingManager;
	private TutorialsManager mTutorialsManager;
	private DrawerLayout mDrawer;
	/**
	 * It must be added as the drawer listener, synced in onPostCreate and asked first in
	 * onOptionsItemSelected, so that the home button opens and closes the drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	/** The default home that came while this activity was stopped, shown when it resumes. */
	private Runnable mPendingHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mAdvertisingManager = AdvertisingManager.getInstance(this);
		mTutorialsManager = new TutorialsManager(this);
		mDrawer = (DrawerLayout) findViewById(R.id.drawer);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.app_name, R.string.app_name);
		mDrawer.addDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On a recreation the fragment manager restores both slots. The home is loaded again only
		// when no content screen was restored, as when the activity is turned before the menu has
		// answered.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.canvas_menu, new MenuFragment()).commit();
			// true keeps this first home out of the back stack, because showHome gets
			// addToBackStack false.
			loadDefaultHome(true, getIntent());
		} else if (current() == null) {
			// recreated before the default home had come
			loadDefaultHome(true, getIntent());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sets the drawer indicator to match the drawer's restored open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent then returns this intent, and a recreation before the home arrives hands it to
		// loadDefaultHome.
		setIntent(intent);
		// Opens on top of the current screen at once, without reloading the home.
		open(intent);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Fragment state is no longer saved here, so the home deferred by loadDefaultHome can be
		// committed; it runs once and is then dropped.
		if (mPendingHome != null) {
			mPendingHome.run();
			mPendingHome = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		// Events posted while stopped are not delivered later. The home from loadDefaultHome is a
		// callback, not an event, so it waits in mPendingHome instead.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.button_settings, Menu.NONE, "Impostazioni");
		// This is rebuilt after invalidateOptionsMenu in the FavoriteEvent handler. A null
		// userSaved counts as not saved, so the save label shows.
		Content article = article(getSupportFragmentManager());
		if (article != null)
			menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, Boolean.TRUE.equals(article.userSaved) ? "Rimuovi dai salvati" : getString(R.string.save))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// the search screen's query box
		if (current() instanceof SearchFragment) {
			// The action bar's themed context keeps the box styled like the bar.
			SearchView search = new SearchView(getSupportActionBar().getThemedContext());
			search.setIconified(false);
			search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// With SearchFragment on screen, the handler below reruns the search in place
					// instead of loading another screen.
					EventBus.getDefault().post(new PerformSearchEvent(query));
					return true;
				}

				@Override
				public boolean onQueryTextChange(String text) {
					// Returning false leaves typing to the default handling; only a submit
					// searches.
					return false;
				}
			});
			menu.add("Cerca").setActionView(search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Checked first so the home button toggles the drawer rather than reaching the items
		// below.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		if (item.getItemId() == R.id.button_settings) {
			load(AccountFragment.newInstance(), true);
			return true;
		}
		Content article = article(getSupportFragmentManager());
		// Looked up again rather than reused from menu creation, since the page on screen may have
		// changed. The item is ignored when no article shows.
		if (item.getItemId() == MENU_SAVE && article != null) {
			// Given the current saved state so that the tap does the opposite. The label changes
			// only when the matching FavoriteEvent arrives.
			new FavoriteClickListener(article.id, Boolean.TRUE.equals(article.userSaved), article.contentType, false)
					.onClick(findViewById(R.id.canvas_content));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public AdvertisingManager getAdvertisingManager() {
		return mAdvertisingManager;
	}

	/**
	 * The home area's tabs; then, at the start, what the intent carries opens above them.
	 */
	private void loadDefaultHome(final boolean withoutBackStack, final Intent intent) {
		final FanpageAuthApi authApi = FanpageAuthApi.getInstance(this);
		// home is set in onSuccess and read in onComplete. If the call fails, parsing throws or no
		// topic matches, it stays null, and showHome loads a home container with a null message.
		FanpageApiController.getInstance().getMenu(new FanpageApiController.APICallback() {
			SelectHomeMessage home;

			@Override
			public void onSuccess(FanpageApiController.ApiResponse response) {
				try {
					ArrayList<Topic> menu = FanpageApiController.getInstance().parseMenuResponse(response);
					// No preferred area yet (the account settings set it): the first area of the
					// menu, as the settings' area spinner shows it.
					if (authApi.getHomeTopic() == null && !menu.isEmpty())
						authApi.setHomeTopic(menu.get(0).id);
					// There is no break, so if two topics share the preferred id the last one
					// wins. Parent and children are the same topic: the area with no section
					// chosen.
					for (Topic topic : menu) {
						if (topic.id.equals(authApi.getHomeTopic())) {
							home = new SelectHomeMessage();
							home.parent = home.children = topic;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {
			}

			@Override
			public void onComplete() {
				// A finishing activity, such as one leaving for the login, gets no screen.
				if (isFinishing())
					return;
				Runnable show = new Runnable() {
					@Override
					public void run() {
						showHome(home, !withoutBackStack);
						if (intent != null)
							open(intent);
					}
				};
				// After onSaveInstanceState, load would drop the screen. Deferring keeps both the
				// home and the intent for onResumeFragments.
				if (getSupportFragmentManager().isStateSaved())
					mPendingHome = show;
				else
					show.run();
			}

			@Override
			public void onInsufficientPrivileges(int code) {
			}
		}, false);
	}

	/** A home already showing its tabs only moves to the asked one. */
	private void showHome(SelectHomeMessage message, boolean addToBackStack) {
		// Posting the message only reaches a container whose pager is built. A null message,
		// another screen or an unbuilt pager loads a new container instead.
		if (message != null && current() instanceof HomesContainerFragment && ((HomesContainerFragment) current()).pagerAdapter != null) {
			mDrawer.closeDrawers();
			EventBus.getDefault().post(message);
		} else {
			load(HomesContainerFragment.newInstance(message), addToBackStack);
		}
	}

	/**
	 * Opens what the intent carries: an article (push, latest news widget), a link to resolve
	 * (push, weather widget), the account page (weather widget with no locality yet).
	 */
	private void open(Intent intent) {
		// Checked in this order, so an article extra wins over a link and a link over the weather
		// flag. An intent with none of them, like the launcher's, opens nothing.
		Content content = intent.getParcelableExtra(ArticleFragment.EXTRA_ARTICLE_CONTENT);
		Uri data = intent.getData();
		if (content != null) {
			load(ArticleFragment.newInstance(content), true);
		} else if (data != null) {
			// the query may carry a follow action (fc, fa, ft), which ResolveFragment applies
			load(ResolveFragment.newInstance(data.buildUpon().encodedQuery(null).build().toString(), data.getEncodedQuery()), true);
		} else if (intent.hasExtra(AccountFragment.EXTRA_ACCOUNT_METEO)) {
			load(AccountFragment.newInstance(), true);
		}
	}

	private void load(Fragment fragment, boolean addToBackStack) {
		// The drawer closes even when the screen is then dropped.
		mDrawer.closeDrawers();
		// a screen asked for while this activity is stopped is dropped
		if (!getSupportFragmentManager().isStateSaved())
			UIUtils.loadFragment(getSupportFragmentManager(), fragment, addToBackStack);
	}

	/** The content of the article on screen (alone or the page shown of a pager), or null. */
	private static Content article(FragmentManager fm) {
		// Searches depth first through each fragment and its children. The first resumed
		// ArticleFragment with its menu visible wins, which skips pages a pager keeps off screen.
		for (Fragment f : fm.getFragments()) {
			if (f instanceof ArticleFragment && f.isResumed() && f.isMenuVisible())
				return ((ArticleFragment) f).mContent;
			// Only added fragments are searched, as getChildFragmentManager throws on a fragment
			// that is not attached.
			Content c = f.isAdded() ? article(f.getChildFragmentManager()) : null;
			if (c != null)
				return c;
		}
		return null;
	}

	private Fragment current() {
		// Null until the first screen is committed, which onCreate and onCreateOptionsMenu rely
		// on.
		return getSupportFragmentManager().findFragmentById(R.id.canvas_content);
	}

	/*
	 * Screens asked for on the bus
	 */

	public void onEventMainThread(LoadHomeEvent event) {
		SelectHomeMessage message = new SelectHomeMessage();
		message.parent = event.topic;
		// With no section given, the area itself is selected as its own child.
		message.children = event.children != null ? event.children : event.topic;
		showHome(message, !event.withoutBackStack);
	}

	public void onEventMainThread(LoadDefaultHomeEvent event) {
		// With no intent, a home asked for later opens nothing on top.
		loadDefaultHome(event.withoutBackStack, null);
	}

	public void onEventMainThread(LoadFavoriteEvent event) {
		load(new FavoriteContentsFragment(), true);
	}

	public void onEventMainThread(LoadRecommendedEvent event) {
		load(new RecommendedContentsFragment(), true);
	}

	public void onEventMainThread(PerformSearchEvent event) {
		if (current() instanceof SearchFragment) {
			mDrawer.closeDrawers();
			SearchFragment search = (SearchFragment) current();
			// The query is set before performSearch, which reads it.
			search.setmContentQuery(event.query);
			search.performSearch();
		} else {
			load(SearchFragment.newInstance(event.query), true);
		}
	}

	public void onEventMainThread(LoadMeteoEvent event) {
		load(MeteoFragment.newInstance(CommonUtilities.getMeteoLocation(this), CommonUtilities.getMeteoURL(this)), true);
	}

	public void onEventMainThread(LoadMeteoSettingsEvent event) {
		load(MeteoLocalityFragment.newInstance(), true);
	}

	/**
	 * The feedback is a mail, with the app version and the device in its subject.
	 */
	public void onEventMainThread(LoadFeedbackReportEvent event) {
		// Stays empty if the lookup fails, and the mail is still offered. Version 2.1 with code 40
		// gives 2.1.40.
		String version = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName + "." + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
		mail.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + getString(R.string.app_name) + " Android " + version
				+ " (" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ")");
		startActivity(Intent.createChooser(mail, "Feedback"));
	}

	public void onEventMainThread(AuthenticationRequired event) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra(LoginActivity.EXTRA_START_FACEBOOK_AUTH, true);
		startActivity(intent);
		// finish removes this screen, so going back from the login does not return to it.
		finish();
	}

	public void onEventMainThread(ShowAd event) {
		mAdvertisingManager.showAd();
	}

	/*
	 * Screen state
	 */

	public void onEventMainThread(TopicChangedEvent event) {
		// Falls back to the app name when the topic or its label is null.
		setTitle(event.topic != null && event.topic.label != null ? event.topic.label : getString(R.string.app_name));
	}

	/** The menu marks the area and section of the home page on screen. */
	public void onEventMainThread(HomeFragmentEvent event) {
		MenuFragment menu = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.canvas_menu);
		// Only events that carry a parent area move the menu's selection.
		if (menu != null && event.parent != null)
			menu.selectMenuItem(event.parent, event.topic);
	}

	/** A save or unsave of the article on screen sets its action to match. */
	public void onEventMainThread(FavoriteEvent event) {
		Content article = article(getSupportFragmentManager());
		// Saves of other contents are ignored. Any call type other than SAVE_FAVORITE marks the
		// article as not saved.
		if (article != null && article.id.equals(event.rawResponse.responseId)) {
			article.userSaved = event.rawResponse.networkCallType == NetworkCallType.SAVE_FAVORITE;
			// Rebuilds the options menu so that the action's label follows.
			invalidateOptionsMenu();
		}
	}

	public void onEventMainThread(PagedContentEvent event) {
		if (event.open)
			mTutorialsManager.startSfrenTutorial();
	}

	public void onEventMainThread(FollowActionEvent event) {
		if (event.isFollowing && event.isFirstFollow)
			mTutorialsManager.startFirstFollowTutorial();
	}

	/*
	 * Analytics
	 */

	public void onEvent(AnalyticsEvent event) {
		// A plain onEvent runs on the posting thread, so hits are sent without a switch to the
		// main thread.
		FanpageApplication.mGaTrackerFanpage.send(new HitBuilders.EventBuilder().setCategory(event.category)
				.setAction(event.action).setLabel(event.label).build());
	}

	public void onEvent(ClickActionEvent event) {
		FanpageApplication.mGaTrackerFanpage.send(new HitBuilders.EventBuilder().setCategory("Click")
				.setAction(event.entity).setLabel(event.label).build());
	}

	/** A screen view hit ("&t" screenview, "&cd" the screen name). */
	public void onEvent(AnalyticsViewEvent event) {
		Map<String, String> hit = new HashMap<>();
		hit.put("&t", "screenview");
		// With view Home and label Ricette the screen name is "Home - Ricette"; without a label it
		// is just the view.
		hit.put("&cd", event.label != null ? event.view + " - " + event.label : event.view);
		FanpageApplication.mGaTrackerFanpage.send(hit);
	}
}
