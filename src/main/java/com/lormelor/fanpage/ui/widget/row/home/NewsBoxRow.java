/*
 * Builds a home-feed row for a news box: a header image, the box title, up to three link titles
 * shown at once, and a "show all" control that appends the remaining links on click. `getView`
 * recycles a row view through a `Tag` that stores the bound box id and a `ViewHolder`. When the
 * tag already carries this box's id, the view is returned untouched. Taps on single links and on
 * the whole row both go through `openLink`. `openLink` routes by URL subdomain and the link's
 * `meta_data` origin to a fragment or to an external URL, posting `ShowAd` on the in-app paths.
 */
package com.lormelor.fanpage.ui.widget.row.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Link;
import com.lormelor.fanpage.api.model.NewsBox;
import com.lormelor.fanpage.conf.Config;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.ui.NewsBoxContentsFragment;
import com.lormelor.fanpage.ui.StoryFragment;
import com.lormelor.fanpage.ui.TopicFragment;
import com.lormelor.fanpage.ui.event.ClickActionEvent;
import com.lormelor.fanpage.ui.event.ShowAd;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class NewsBoxRow extends AbstractRow {

    /**
     * Links shown before "show all" when `mShowLink` is true; any extra links are held back behind
     * the button.
     */
    private static final int MAX_ARTICLES = 3;

    /**
     * Makes the entrance animation run at most once per row instance; it is set true after the
     * first full bind even when `animate` was false.
     */
    boolean mAlreadyAnimated = false;

    Context mContext;

    NewsBox mNewsBox;

    /**
     * When false, every link is first put in the hidden list, so the row starts with only the
     * "show all" button unless exactly one link exists.
     */
    boolean mShowLink;

    public NewsBoxRow(NewsBox newsBox, Context context, boolean show_link) {
        mContext = context;
        mNewsBox = newsBox;
        mShowLink = show_link;
    }

    public NewsBoxRow(NewsBox newsBox, Context context) {
        this(newsBox, context, true);
    }

    @Override
    public View getView(final LayoutInflater layoutInflater, View v, ViewGroup parent, boolean animate) {
        ViewHolder viewHolder;
        // A fresh view is inflated when nothing can be reused or when the reused view's tag is not
        // this class's `Tag`, such as a view built by another row type.
        if (v == null || !(v.getTag() instanceof Tag)) {
            v = layoutInflater.inflate(R.layout.listitem_home_newsbox, parent, false);
            // Creates a ViewHolder and store references to the child views
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) v.findViewById(R.id.title);
            viewHolder.showAllView = v.findViewById(R.id.show_all);
            viewHolder.imageView = (ImageView) v.findViewById(R.id.thumb);
            viewHolder.linksContainerView = (ViewGroup) v.findViewById(R.id.links_container);
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", viewHolder.titleView);
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", viewHolder.showAllView);

            Tag tag = new Tag(mNewsBox.id);
            v.setTag(tag);
            tag.viewHolder = viewHolder;

        } else if (((Tag) v.getTag()).getId().equals(mNewsBox.id)){
            return v;
        } else  {
            ((Tag) v.getTag()).id = mNewsBox.id;
            viewHolder = ((Tag) v.getTag()).viewHolder;
        }
        // Clears the previous box's thumbnail so a recycled view does not show it while Picasso
        // loads the new one.
        viewHolder.imageView.setImageDrawable(null);
        Picasso.with(mContext).load(UIUtils.getThumbUrl(mNewsBox.image.url, "300x100")).into(viewHolder.imageView);
        viewHolder.titleView.setText(mNewsBox.title);

        ArrayList<Link>mainArticles = new ArrayList<Link>();
        final ArrayList<Link>hiddenArticles = new ArrayList<Link>();
        // Removing all children and hiding the button resets a recycled view, including links
        // appended by an earlier "show all" click.
        viewHolder.linksContainerView.removeAllViews();
        viewHolder.showAllView.setVisibility(View.GONE);
        if (mNewsBox.links != null) {
            viewHolder.linksContainerView.setVisibility(View.VISIBLE);
            for(final Link link : mNewsBox.links) {

                // Example with `mShowLink` true: 5 links give 3 shown and 2 hidden, so the button
                // appears; 4 links give 3 and 1, and the rule below shows all 4.
                if (mainArticles.size() < MAX_ARTICLES && mShowLink)
                    mainArticles.add(link);
                else
                    hiddenArticles.add(link);
            }

            // show alone hidden article
            if (hiddenArticles.size() == 1)  {
                // A button that reveals a single link is not worth it, so a lone hidden link is
                // moved to the visible list and no button is shown.
                mainArticles.add(hiddenArticles.get(0));
                hiddenArticles.clear();
            }
            for(final Link article : mainArticles) {
                View articleView = getArticleView(article, layoutInflater);
                viewHolder.linksContainerView.addView(articleView);
            }
            if (hiddenArticles.size() > 0) {
                viewHolder.showAllView.setVisibility(View.VISIBLE);
                final ViewHolder viewHolderFinal = viewHolder;
                final ViewHolder viewHolderFinal1 = viewHolder;
                // The click appends the hidden links after the visible ones and then hides the
                // button, so they are added only once until the next rebind resets the container.
                viewHolder.showAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for(Link link : hiddenArticles) {
                            View articleView = getArticleView(link, layoutInflater);
                            viewHolderFinal.linksContainerView.addView(articleView);
                        }
                        viewHolderFinal1.showAllView.setVisibility(View.GONE);

                    }
                });
            }

        } else {
            viewHolder.linksContainerView.setVisibility(View.GONE);
        }
        if (!mAlreadyAnimated && animate)
            v.startAnimation(getRowAnimation());
        mAlreadyAnimated = true;

        return v;
    }

    /**
     * Inflates without a parent, so the caller must add the view to a container itself; clicking
     * the title opens the link through `openLink`.
     */
    View getArticleView(final Link link, LayoutInflater layoutInflater) {
        View articleView = layoutInflater.inflate(R.layout.listitem_home_newsbox_content, null);
        TextView contentTitle = (TextView) articleView.findViewById(R.id.title);
        contentTitle.setText(link.title);
        FontsUtils.setFont(mContext, "Merriweather-LightItalic.ttf", contentTitle);
        articleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(link);
            }
        });
        return articleView;
    }

    @Override
    public void onTapped() {
        // Posts the click event with the box title, then wraps the box's own url and `meta_data`
        // in a `Link` so a whole-row tap follows the same routing as a single link.
        EventBus.getDefault().post(new ClickActionEvent("newsbox", mNewsBox.title));
        Link link = new Link();
        link.url = mNewsBox.url;
        link.meta_data = mNewsBox.meta_data;

        openLink(link);


    }

    /**
     * Requires `mContext` to be a `FragmentActivity`, and a `MainActivity` on the "youmedia" path,
     * because of the casts below; the subdomain is group 1 of `Config.PATTERN_FANPAGE_SUBDOMAIN`.
     */
    void openLink(Link link) {
        // link.url uses the subdomain

        Matcher m = Config.PATTERN_FANPAGE_SUBDOMAIN.matcher(link.url);
        if (m.find()) {
            String subdomain = m.group(1);
            if (subdomain.equals("youmedia")) {
                // this is an outborder -> force ad
                EventBus.getDefault().post(new ShowAd());
                UIUtils.openYouMediaLink(mContext, ((FragmentActivity) mContext).getSupportFragmentManager(), Uri.parse(link.url), ((MainActivity) mContext).getAdvertisingManager());
            } else {
                // internal deep link
                if (link.meta_data != null) {
                    String meta_data_origin = link.meta_data.origin;
                    EventBus.getDefault().post(new ShowAd());
                    // "category" and "author" open a `TopicFragment` with the id and origin;
                    // "story" prefixes the id, so id "42" opens "sto-42"; any other origin opens
                    // the box contents with this link.
                    if (meta_data_origin.equals("category") || meta_data_origin.equals("author")) {
                        UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), TopicFragment.newInstance(link.meta_data.id, meta_data_origin));
                    } else if (meta_data_origin.equals("story")) {
                        StoryFragment storyFragment = StoryFragment.newInstance("sto-" + link.meta_data.id);
                        UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), storyFragment);
                    } else {
                        UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), NewsBoxContentsFragment.newInstance(mNewsBox, link));
                    }
                } else {
                    // A matching URL without `meta_data` cannot be routed in-app and is opened
                    // externally.
                    UIUtils.openExternalUrl(mContext, link.url);
                }
            }
        } else {
            // A URL that does not match the pattern is opened externally with no ad event.
            UIUtils.openExternalUrl(mContext, link.url);
        }


    }

    private static class ViewHolder {
        public TextView titleView;
        public ImageView imageView;
        public ViewGroup linksContainerView;
        public View showAllView;
    }

    /**
     * Holds the id of the box currently bound to the view and that view's holder; the id is
     * overwritten when the view is rebound to another box.
     */
    private class Tag {
        String id;
        public ViewHolder viewHolder;

        public Tag(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
