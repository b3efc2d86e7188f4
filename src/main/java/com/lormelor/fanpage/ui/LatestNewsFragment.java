/*
 * Shows the "Ultim'ora" feed of the home screen: it turns one API layout response into list rows
 * and adds ad banners between them. When the response has not been parsed yet, it is handed to a
 * background deserialize task and nothing is drawn. Otherwise the topic is stored, the refresh
 * spinner is stopped, and on the first page the list is rebuilt. That first page gets a top row
 * and the news boxes newer than the user's last access. Articles not already shown are then
 * appended, and the next-page cursor is stored or cleared. Any exception in this path ends in
 * onFailure.
 */
package com.lormelor.fanpage.ui;

import android.text.TextUtils;
import android.util.Log;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.LayoutContent;
import com.lormelor.fanpage.api.response.GetResponse;
import com.lormelor.fanpage.ui.event.HomeFragmentEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.row.TopRow;
import com.lormelor.fanpage.ui.widget.row.home.BannerRow;
import com.lormelor.fanpage.ui.widget.row.home.NewsBoxRow;
import com.lormelor.fanpage.ui.widget.row.recommended.ArticleRecommendedRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.UIUtils;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.appindexing.AppIndex;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class LatestNewsFragment extends HomeFragment{

    @Override
    void handleSuccess(FanpageApiController.ApiResponse response, LayoutContent mHomeContent) {
        Log.d("Debug",this+" handleSuccess "+((mTopic!=null)?mTopic.label:"")+" getUserVisibleHint "+mIsVisibleToUser);
        try {
            // adAdded is reset on every call, so the adLimit cap on banners applies to each page
            // handled, not to the whole list.
            adAdded = 0;
            //Parsing della risposta dell'api
            if (mHomeContent == null) {
                Log.d("Debug",this+" DeserializeResponseTask "+((mTopic!=null)?mTopic.id:""));
                // Without parsed content, the raw response goes to the task together with the
                // current topic's id and label. If mTopic is null here the call throws, and the
                // outer catch sends that to onFailure.
                DeserializeResponseTask task = new DeserializeResponseTask(mTopic.id, mTopic.label);
                task.execute(response);
                return;
            }

            // The parameter shadows the field of the same name, so it must be copied into the
            // field explicitly.
            this.mHomeContent = mHomeContent;
            mTopic = this.mHomeContent.topic;
            // Whatever label the server sent is overwritten with the fixed label for this tab.
            if (mTopic != null) mTopic.label = "Ultim'ora";

            if (mTopic != null && mTopic.url != null) {
                // The two events fire at most once per fragment: only while it is visible, before
                // any data is displayed, and before analyticsNotified is set.
                if (mIsVisibleToUser && !displayed && !analyticsNotified) {
                    analyticsNotified = true;
                    EventBus.getDefault().post(new TopicChangedEvent(mTopic, true));
                    EventBus.getDefault().post(new HomeFragmentEvent(mParentTopic,mTopic));
                }

                AppIndex.AppIndexApi.start(mClient, getAction());
            }

            //Disattivo lo swipe to refresh
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }

            cleanFooterViews();

            try {
                // With no stored next-page cursor, the adapter is cleared so the incoming rows
                // replace the list; otherwise new rows are appended. Errors from this block are
                // ignored.
                if (getNextData() == null) {
                    mAdapter.clear();
                }
                setListShown(true);
            } catch (Exception ignore) {
            }

            // A hidden fragment keeps its list hidden and builds no rows. Because displayed stays
            // false, the analytics events can still fire on a later visible call.
            if (!mIsVisibleToUser) {
                if (mList != null) {
                    setListShownNoAnimation(false);
                }
                return;
            }

            //Contenuti delle card
            GetResponse<Content> contents = mHomeContent.contents;

            //Calcolo l'istante dell'ultimo accesso all'app
            long time = FanpageAuthApi.getInstance(getContext()).getLastAccess();

            if (getNextData() == null) {

                mHomeContentAdapter.add(new TopRow(R.layout.listitem_top_home, null));

                //Calcolo i TopBox
                if (mHomeContent.news_boxes != null) {
                    for (int i = 0; i < mHomeContent.news_boxes.data.size(); i++) {
                        Picasso.with(getActivity()).load(UIUtils.getThumbUrl(mHomeContent.news_boxes.data.get(i).image.url,"300x100"));

                        Calendar calendarLastModified = Calendar.getInstance();
                        calendarLastModified.setTime(mHomeContent.news_boxes.data.get(i).lastModified);

                        Calendar calendarPostDate = Calendar.getInstance();
                        calendarPostDate.setTime(mHomeContent.news_boxes.data.get(i).postDate);

                        Log.d("Debug", "" + (calendarLastModified.getTimeInMillis() > time));

                        //Le prime 3 card si confrontano per data di modifica, le altre per data di pubblicazione
                        if ((i < 3 && (calendarLastModified.getTimeInMillis() > time)) || (i >= 3 && (calendarPostDate.getTimeInMillis() > time))) {
                            mHomeContentAdapter.add(new NewsBoxRow(mHomeContent.news_boxes.data.get(i), getActivity(), false));

                            // Each kept box is followed by a banner until adLimit banners have
                            // been added in this call.
                            if (adAdded < adLimit) {

                                adAdded++;
                                PublisherAdRequest adRequest = CommonUtilities.createAdRequestForFanpage(mHomeContent.topic.url, mHomeContent.topic.label, "home", null, false);
                                mHomeContentAdapter.add(new BannerRow(admobManager, R.layout.listitem_banner2, adRequest, true));
                            }

                        }
                    }
                }
            }

            //Calcolo gli articoli
            if (contents != null) {
                for (Content content : contents.data) {
                    // mArticlesIds persists across pages, so an article seen on an earlier page is
                    // skipped here.
                    if (!mArticlesIds.contains(content.id)) {
                        mArticlesIds.add(content.id);
                        int position = contents.data.indexOf(content);

                        mHomeContentAdapter.add(new ArticleRecommendedRow(content, getActivity(), R.layout.listitem_article_latest_news), true);
                        if (adAdded < adLimit) {
                            // position is the article's index within this page, duplicates
                            // included. Banners therefore follow indexes 3, 7, 11, that is the
                            // 4th, 8th and 12th entries, if those entries are new and the cap
                            // allows.
                            if (position > 0 && (position + 1) % 4 == 0) {
                                adAdded++;
                                PublisherAdRequest adRequest = CommonUtilities.createAdRequestForFanpage(mHomeContent.topic.url, mHomeContent.topic.label, "home", null, false);
                                mHomeContentAdapter.add(new BannerRow(admobManager, R.layout.listitem_banner3, adRequest, true));
                            }
                        }
                    }
                }
            }

            //Calcolo il paginamento
            if (contents != null && contents.pagination != null && contents.pagination.next != null && !TextUtils.isEmpty(contents.pagination.next)) {
                setNextData(contents.pagination.next);
            } else {
                removeNextData();
            }

            //Metto il displayed a true per indicare che i dati sono stati visualizzati
            displayed = true;
            // isFirstRequest only ever changes from true to false, and only on the first
            // successful display.
            isFirstRequest.compareAndSet(true, false);
            FanpageAuthApi.getInstance(getContext()).setHomeViewed(true);
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(e);
        }

    }

}
