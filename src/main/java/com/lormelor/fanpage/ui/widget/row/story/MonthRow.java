/*
 * Shows one section title, such as a month label, in listitem_month. Reuse is keyed on the title
 * string: a view tagged with the same title is returned as is, and a different title overwrites
 * the tag id and the text.
 */
package com.lormelor.fanpage.ui.widget.row.story;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

public class MonthRow extends AbstractRow {

    /** The name of this row. */
    public static final String ROW_NAME =  "TopRow";

    String mSectionTitle;

    public MonthRow(String sectionTitle) {
        mSectionTitle = sectionTitle;
    }

    private static class ViewHolder {
        public TextView title;
    }

    private class Tag {
        public ViewHolder viewHolder;
        String id;
        public String getId() {
            return id;
        };

        public Tag(String id) {
            this.id = id;
        }
    }

    /**
     * Inflated only when no reusable view with this class's Tag is passed in.
     */
    int mLayoutId = R.layout.listitem_month;

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean openFullscreen) {
        View view = null;
        ViewHolder holder;
        String section = mSectionTitle;

        // Example: a view tagged "March" asked to show "April" gets its id set to "April" and
        // falls through to the setText below; a view already tagged "April" is returned at once.
        if (convertView != null && convertView.getTag() instanceof Tag) {
            // nuke if the id has now changed.
            if (((Tag)convertView.getTag()).getId().equals(section)) {
                return convertView;
            } else {
                ((Tag)convertView.getTag()).id = section;
                holder = ((Tag)convertView.getTag()).viewHolder;
            }

            view = convertView;
        } else {
            view = inflater.inflate(mLayoutId, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView)view.findViewById(R.id.date);
            // The font is set once when the view is inflated; later reuse only changes the text.
            FontsUtils.setFont(view.getContext(), "HelveticaNeue-Bd.ttf", holder.title);

            Tag tag = new Tag(section);
            view.setTag(tag);
            tag.viewHolder = holder;
        }
        holder.title.setText(section);
        return view;
    }

    @Override
    public boolean isTappable() {
        // A section title is only a divider, so taps on it are ignored.
        return false;
    }

    @Override
    public void onTapped() {
    }
}
