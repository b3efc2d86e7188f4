/*
 * Checks how MergeAdapter joins two ImprovedAbstractRowAdapter sections into one list. Positions
 * run through the first section's header and rows, then the second section's rows, because the
 * second section has no header. The nested Row and Section classes give each position a fixed view
 * and a fixed tappable flag, so items, views, enabled state and view types can be compared by
 * identity. setUp builds the same merge before each test. The last test also registers an observer
 * that counts the change notifications reaching the merged list when a section is cleared or
 * grows.
 */
package com.lormelor.fanpage.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormelor.fanpage.ui.widget.row.AbstractRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MergeAdapterTest {

	/**
	 * A row that builds one TextView in its constructor and returns it from getView whatever
	 * convertView is passed, so tests can assertSame against what the merged adapter returns.
	 */
	static class Row extends AbstractRow {
		final View view;
		final boolean tappable;

		Row(Context context, boolean tappable) {
			view = new TextView(context);
			this.tappable = tappable;
		}

		@Override
		public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {
			return view;
		}

		@Override
		public boolean isTappable() {
			return tappable;
		}

		/**
		 * Tapping does nothing; only the tappable flag matters to these tests.
		 */
		@Override
		public void onTapped() {
		}
	}

	/**
	 * A section whose header is optional: a null header makes hasHeaderView false, which is how
	 * the second section ends up with no header position.
	 */
	static class Section extends ImprovedAbstractRowAdapter {
		final View header;

		Section(Context context, View header) {
			super(context, LayoutInflater.from(context));
			this.header = header;
		}

		@Override
		public boolean hasHeaderView() {
			return header != null;
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent) {
			return header;
		}

		@Override
		public boolean isEnabled(int position) {
			// Enabled state comes straight from the row's tappable flag, so the merged adapter's
			// isEnabled can be checked against how each Row was built.
			return getItem(position).isTappable();
		}
	}

	Context context;
	View header;
	Section first;
	Section second;
	Row a1, a2, b1, b2;
	MergeAdapter merge;
	ViewGroup parent;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		parent = new FrameLayout(context);
		header = new TextView(context);
		first = new Section(context, header);
		second = new Section(context, null);
		a1 = new Row(context, true);
		a2 = new Row(context, false);
		b1 = new Row(context, true);
		b2 = new Row(context, true);
		// first holds a1 (tappable) and a2 (not tappable); second holds b1 and b2 (both tappable).
		first.add(a1);
		first.add(a2);
		second.add(b1);
		second.add(b2);
		// The order of the addAdapter calls sets the order of positions: first's header and rows
		// come before second's rows.
		merge = new MergeAdapter(context);
		merge.addAdapter(first);
		merge.addAdapter(second);
	}

	@Test
	public void positionsRunThroughHeaderThenEachSection() {
		// first has a header plus 2 rows and second has 2 rows, so the count is 3 + 2 = 5.
		assertEquals(5, merge.getCount());
		// The header position has no item.
		assertNull(merge.getItem(0));
		assertSame(a1, merge.getItem(1));
		assertSame(a2, merge.getItem(2));
		assertSame(b1, merge.getItem(3));
		assertSame(b2, merge.getItem(4));
		// The header position yields the section's own header view; row positions yield each Row's
		// own view, whichever section it is in.
		assertSame(header, merge.getView(0, null, parent));
		assertSame(a1.view, merge.getView(1, null, parent));
		assertSame(b2.view, merge.getView(4, null, parent));
	}

	@Test
	public void headerIsDisabledAndRowsKeepTheirSectionsState() {
		// Position 0 is the header, 1 is a1 (tappable), 2 is a2 (not tappable) and 3 is b1
		// (tappable).
		assertFalse(merge.isEnabled(0));
		assertTrue(merge.isEnabled(1));
		assertFalse(merge.isEnabled(2));
		assertTrue(merge.isEnabled(3));
		// A single disabled position is enough to make this false.
		assertFalse(merge.areAllItemsEnabled());
	}

	@Test
	public void eachSectionAndHeaderHasItsOwnViewType() {
		// Rows of one section share a view type that differs from the header's and from other
		// sections' types, and every type must stay below getViewTypeCount, as ListView requires.
		int header = merge.getItemViewType(0);
		int firstRows = merge.getItemViewType(1);
		int secondRows = merge.getItemViewType(3);
		assertEquals(firstRows, merge.getItemViewType(2));
		assertNotEquals(header, firstRows);
		assertNotEquals(firstRows, secondRows);
		assertNotEquals(header, secondRows);
		assertTrue(secondRows < merge.getViewTypeCount());
	}

	@Test
	public void emptySectionHidesItsHeaderAndChangesReachTheList() {
		// A one-element array, so the anonymous observer can change the count.
		final int[] changes = { 0 };
		merge.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// Clearing first notifies once. With no rows left its header goes too, so position 0
		// becomes b1 and the count falls from 5 to 2.
		first.clear();
		assertEquals(1, changes[0]);
		assertEquals(2, merge.getCount());
		assertSame(b1, merge.getItem(0));
		assertTrue(merge.isEnabled(0));

		// The boolean chooses whether to notify: false adds without a change event and true sends
		// one. The count of 4 includes the row added without notice.
		second.add(new Row(context, true), false);
		assertEquals(1, changes[0]);
		second.add(new Row(context, true), true);
		assertEquals(2, changes[0]);
		assertEquals(4, merge.getCount());
	}
}
