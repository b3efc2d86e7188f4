/*
 * Runs TopicActionDAO against a default Realm the way its callers use it. Queued follow actions
 * keyed by id are saved, replaced and deleted, and populateMapWithTopic turns the queue into a map
 * from url to followed state. A list read before a transaction then shrinks as its entries are
 * deleted inside transactions. The table is cleared first so rows from earlier runs don't count,
 * and the Realm is closed at the end.
 */
package com.lormelor.fanpage.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lormelor.fanpage.persistence.dao.TopicActionDAO;
import com.lormelor.fanpage.persistence.model.TopicAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicActionDAOTest {

	/**
	 * Builds an unmanaged TopicAction; save stores it under its id.
	 */
	private static TopicAction action(String id, String url, boolean followed) {
		TopicAction a = new TopicAction();
		a.setId(id);
		a.setUrl(url);
		a.setFollowed(followed);
		return a;
	}

	@Test
	public void queuedFollowsOverrideTheServerUntilTheSyncSendsThem() {
		// Realm.init must run before getDefaultInstance can be used.
		Realm.init(RuntimeEnvironment.getApplication());
		Realm realm = Realm.getDefaultInstance();
		TopicActionDAO dao = new TopicActionDAO();
		dao.clear(TopicAction.class, realm);

		// CategoriesAdapter: a tap queues the new state; a second tap on the same topic discards it.
		dao.save(action("1", "/cronaca", true), realm);
		// Deleting needs the object found by its key; afterwards the same key finds nothing.
		dao.delete(dao.findByPrimaryKey(TopicAction.class, "1", realm), realm);
		assertNull(dao.findByPrimaryKey(TopicAction.class, "1", realm));
		dao.save(action("2", "/sport", true), realm);
		dao.save(action("3", "/meteo", true), realm);
		// Saving the same topic again replaces its action.
		dao.save(action("3", "/meteo", false), realm);

		Map<String, Boolean> expected = new HashMap<>();
		expected.put("/sport", true);
		expected.put("/meteo", false);
		// Only ids 2 and 3 remain, and the later save of id 3 with false wins over the first one.
		assertEquals(expected, dao.populateMapWithTopic(realm));

		// SynchFollowService: a sent topic is deleted, a failed one is kept with one more retry,
		// and the list it read tells whether to reschedule.
		List<TopicAction> list = dao.list(TopicAction.class, realm);
		// The array keeps references to both objects while the list changes under them.
		TopicAction[] topics = list.toArray(new TopicAction[list.size()]);
		realm.beginTransaction();
		topics[0].deleteFromRealm();
		topics[1].setRetry(topics[1].getRetry() + 1);
		// topics[1] is id 3, as the retry check below shows. Its retry goes from 0 to 1 inside the
		// same transaction that deletes id 2.
		realm.copyToRealmOrUpdate(topics[1]);
		realm.commitTransaction();
		// The list read before the transaction follows the deletes: it drops from 2 to 1 here and
		// to 0 after the second delete.
		assertEquals(1, list.size());
		assertEquals(1, dao.findByPrimaryKey(TopicAction.class, "3", realm).getRetry());

		realm.beginTransaction();
		topics[1].deleteFromRealm();
		realm.commitTransaction();
		assertEquals(0, list.size());
		realm.close();
	}
}
