/*
 * A menu row for a topic that can expand to list its subtopics. getView binds the topic's colour
 * bullet and uppercased label, rebuilds one child view per descendant plus a footer in the
 * subtopics container, and applies the row's menuExpanded and subTopicHighlighted state; those
 * fields live on the row, not the view, so the state survives view recycling. The expand button
 * toggles menuExpanded and shows or hides the container at once, swapping the button icon when its
 * rotation animation ends. Tapping the row, or a subtopic child, posts a LoadHomeEvent on the
 * EventBus.
 */
package com.lormelor.fanpage.ui.widget.row.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.event.LoadHomeEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

import de.greenrobot.event.EventBus;

public class TopicRow extends AbstractRow {
    Context mContext;
    Topic mTopic;
    /**
     * Set from outside; a subtopic whose id matches is drawn selected, and while null the title
     * can show as activated instead.
     */
    public Topic subTopicHighlighted;
    public boolean menuExpanded = false;
    /**
     * Loaded once per row; closeAnimation, loaded from rotate_open_button, plays when the menu
     * expands and openAnimation when it collapses.
     */
    Animation closeAnimation;
    Animation openAnimation;

    public static class ViewHolder {
        public ViewGroup subtopicsContainerView;
        public TextView title;
        public View channelColor;
        public ImageButton actionMenuButton;
    }

    public class Tag {
        public ViewHolder viewHolder;
        private String id;

        public Tag(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

    }

    public TopicRow(Context mContext, Topic topic) {
        this.mContext = mContext;
        this.mTopic = topic;

        closeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_open_button);
        openAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_close_button);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean isSelected) {
        ViewHolder viewHolder;
        if (convertView == null || !(convertView.getTag() instanceof Tag)) {

            convertView = inflater.inflate(R.layout.listitem_menu_channel, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.actionMenuButton = (ImageButton) convertView.findViewById(R.id.action_menu);
            viewHolder.channelColor = convertView.findViewById(R.id.channel_color);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.subtopicsContainerView = (ViewGroup) convertView.findViewById(R.id.subtopics_container);

            // The id comes from the topic bound when the view is inflated; a reused view keeps the
            // Tag it already has.
            Tag tag = new Tag(mTopic.id);
            tag.viewHolder = viewHolder;
            convertView.setTag(tag);

            FontsUtils.setFont(mContext, "Lato-Regular.ttf", viewHolder.title);
        } else {
            viewHolder = ((Tag) convertView.getTag()).viewHolder;
        }

        if (mTopic.color != 0) {
            Drawable bulletColor = viewHolder.channelColor.getBackground();
            if (bulletColor instanceof GradientDrawable) {
                // mutate gives this view its own drawable state, so setting the colour does not
                // change other views sharing the same background drawable.
                GradientDrawable customShape = (GradientDrawable) bulletColor.mutate();
                customShape.setColor(mTopic.color);
            }
        }
        if (mTopic.label != null) viewHolder.title.setText(mTopic.label.toUpperCase());

        // A reused view may still hold another topic's subtopics; clearing first stops children
        // from piling up across binds.
        viewHolder.subtopicsContainerView.removeAllViews();
        if (mTopic.descendants.isEmpty()) {
            viewHolder.actionMenuButton.setVisibility(View.GONE);
        } else {
            viewHolder.actionMenuButton.setVisibility(View.VISIBLE);
            // Populate subtopics
            viewHolder.subtopicsContainerView.setVisibility(View.GONE);
            // Each child carries its descendant's id as a String tag, which
            // highlightSelectedChildrenTopic reads back.
            for (Topic descendant : mTopic.descendants) {
                View child = getSubtopicView(mTopic, descendant, inflater, viewHolder.subtopicsContainerView);
                viewHolder.subtopicsContainerView.addView(child);
            }
            // Add divisor
            View divisor = inflater.inflate(R.layout.listitem_menu_subtopic_footer, viewHolder.subtopicsContainerView, false);
            viewHolder.subtopicsContainerView.addView(divisor);
        }

        viewHolder.subtopicsContainerView.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);

        // Highlight active subchild or topic
        highlightSelectedChildrenTopic(viewHolder.subtopicsContainerView, subTopicHighlighted);
        // Example: expanded with no subtopic highlighted activates the title; a highlighted
        // subtopic or a collapsed menu deactivates it.
        viewHolder.title.setActivated(subTopicHighlighted == null && menuExpanded);
        // On rebind the icon is set directly from the state, without animation.
        viewHolder.actionMenuButton.setImageResource(menuExpanded ? R.drawable.button_menu_close : R.drawable.button_menu_open);

        final ViewHolder holder = viewHolder;

        // A new listener replaces the old one on every bind, so a reused view's button acts on
        // this row's state and holder.
        viewHolder.actionMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuExpanded = !menuExpanded;

                // The container changes visibility immediately, while the icon changes only when
                // the animation ends.
                holder.subtopicsContainerView.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);
                if (menuExpanded) {
                    closeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // clearAnimation removes the finished rotation from the button before
                            // the close icon replaces the image.
                            holder.actionMenuButton.clearAnimation();
                            holder.actionMenuButton.setImageResource(R.drawable.button_menu_close);
                        }
                    });
                    holder.actionMenuButton.startAnimation(closeAnimation);
                } else {
                    openAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            holder.actionMenuButton.clearAnimation();
                            holder.actionMenuButton.setImageResource(R.drawable.button_menu_open);
                        }
                    });
                    holder.actionMenuButton.startAnimation(openAnimation);
                }
            }
        });
        return convertView;
    }

    /**
     * Children with a null tag are skipped; every other child is selected when its tag equals
     * selected's id ignoring case, e.g. tag "news" against id "NEWS", and deselected otherwise,
     * including when selected is null. Any non-null tag must be a String or the cast throws.
     */
    protected void highlightSelectedChildrenTopic(ViewGroup viewGroup, Topic selected) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            String tag = (String) viewGroup.getChildAt(i).getTag();
            Log.d("TopicRow", "id " + tag);
            if (tag != null) {
                if (selected != null && tag.equalsIgnoreCase(selected.id)) {
                    Log.d("TopicRow", "id activated true");
                    viewGroup.getChildAt(i).setSelected(true);
                } else {
                    Log.d("TopicRow", "id activated false");
                    viewGroup.getChildAt(i).setSelected(false);
                }
            }
        }
    }

    @Override
    public void onTapped() {
        // The same topic is passed as both parent and target, unlike a subtopic tap, which passes
        // the parent and the child.
        EventBus.getDefault().post(new LoadHomeEvent(mTopic, mTopic, true, false, false));
    }


    /**
     * Builds one subtopic child: its tag holds the child's id for highlighting, and its click
     * posts LoadHomeEvent with the parent topic and this child.
     */
    private View getSubtopicView(final Topic parentTopic, final Topic children, LayoutInflater inflater, ViewGroup
            container) {
        View view = inflater.inflate(R.layout.listitem_menu_subtopic, container, false);
        view.setTag(children.id);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(children.label);
        FontsUtils.setFont(mContext, "Lato-Regular.ttf", title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new LoadHomeEvent(parentTopic, children, true, false, false));
            }
        });
        return view;
    }
}
