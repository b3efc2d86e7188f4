/*
 * Opens search from the side menu, finds the SearchView anywhere in the window and submits two
 * queries: one with two matching titles and one with none.
 */
package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;

import org.junit.Test;

/** The menu's search row opens the search screen; its query box asks contents/compsearch. */
public class SearchTest extends AppTest {

    @Test
    public void searchShowsTheMatchingContentsOrTheNoResultsRow() throws Exception {
        MainActivity main = openMain(new Intent());
        tapMenu(main, "Cerca");
        assertTrue(waitFor(() -> view(main.getWindow().getDecorView(), SearchView.class) != null));
        SearchView box = view(main.getWindow().getDecorView(), SearchView.class);

        // The second argument submits the query, as the keyboard's search key would.
        box.setQuery("forno", true);
        assertTrue(waitFor(() -> shows(main, "Lasagne al forno")));
        assertTrue(shows(main, "Arrosto di vitello al forno"));
        assertTrue(shows(main, main.getString(R.string.search_title_results)));
        assertFalse(shows(main, "Spaghetti alla carbonara"));

        // A new query replaces the earlier results: the no-results row shows and the old matches
        // are gone.
        box.setQuery("zucchine", true);
        assertTrue(waitFor(() -> shows(main, "Nessun risultato per la tua ricerca")));
        assertFalse(shows(main, "Lasagne al forno"));
    }
}
