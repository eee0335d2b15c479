/*
 * Static helpers reach the forum tab's screens from MainActivity: searchScreen and groupPage tap
 * into the tab and return the activity that tap started, while page and pageView find a pager page
 * through the fragment tag that FragmentPagerAdapter gives it. The row readers build each row
 * afresh from the list's adapter, so they show the adapter's current data whether or not the list
 * has laid that row out. The instance helpers join, member and thread write or read rows of the
 * server's store in its forum_member and forum_thread tables, so they run before the screens that
 * load those rows are opened.
 */
package com.selbenor.guquan;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The forum tests' helpers: the forum tab's pages, the lists' rows, and the test's own groups and threads. */
public abstract class ForumBase extends AppBase {

	/** The forum tab's search screen. */
	static GroupSearchActivity searchScreen(MainActivity main) {
		GroupIndexActivity index = forumTab(main);
		click(index, R.id.btn_search_button);
		return next(index, GroupSearchActivity.class);
	}

	/** The group of the forum tab's page and row. */
	static GroupDetailActivity groupPage(GroupIndexActivity index, int page, int position) {
		// No row view is passed and the position is reused as the id, so the tab's item click
		// handling sees only the position.
		page(index, page).performItemClick(null, position, position);
		return next(index, GroupDetailActivity.class);
	}

	/** The titles of the threads a group's page lists (none when it shows its empty row). */
	static String threads(GroupDetailActivity detail) {
		ListView list = list(detail, R.id.iv_forum_post_list);
		List<String> titles = new ArrayList<String>();
		// The loop starts at 1, so the adapter's first row is never read as a thread. Rows without
		// a tv_post_title view, such as the empty row, are skipped, so a group with no threads
		// gives "[]".
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			TextView title = (TextView) row(list, i).findViewById(R.id.tv_post_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		// List.toString joins the titles as "[A, B]", which the caller can compare as one string.
		return titles.toString();
	}

	/** Taps the care (join / leave) button of the row. */
	static void care(ListView list, int position) {
		row(list, position).findViewById(R.id.btn_care).performClick();
		idle();
	}

	/** The list of a pull-to-refresh list view. */
	static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The forum tab's page at position, its list. */
	static ListView page(GroupIndexActivity index, int position) {
		return ((PullToRefreshListView) pageView(index, position).findViewById(R.id.prl_forum)).getRefreshableView();
	}

	static View pageView(GroupIndexActivity index, int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". The
		// page is found only after the pager has created it; before that findFragmentByTag gives
		// null and getView throws a NullPointerException.
		return index.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_group_items + ":" + position).getView();
	}

	/** The group title of a list's row. */
	static String title(ListView list, int position) {
		// The title is the first newline-separated piece of the row's texts; a row with no text
		// still gives an empty first piece.
		return texts(row(list, position)).split("\n")[0];
	}

	/** The row the list shows at position. */
	static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row, so no recycled row of the list
		// is touched.
		return list.getAdapter().getView(position, null, list);
	}

	static GroupIndexActivity forumTab(MainActivity main) {
		return (GroupIndexActivity) tab(main, "圈子");
	}

	/** The user's membership of the group: jf_status 1 joined, 2 in review. */
	Map<String, Object> join(Map<String, Object> user, String forumId, String status) {
		// A LinkedHashMap keeps the columns in the order they are put.
		Map<String, Object> member = new LinkedHashMap<String, Object>();
		member.put("jf_f_id", forumId);
		member.put("jf_u_id", user.get("u_id"));
		member.put("jf_status", status);
		member.put("jf_is_moderator", "0");
		member.put("jf_comment_count", "0");
		// The status is stored as given, so the caller chooses joined or in review; "jf_id" names
		// the key column the store fills in.
		return server.store.insert("forum_member", "jf_id", member);
	}

	Map<String, Object> member(Map<String, Object> user, String forumId) {
		for (Map<String, Object> member : server.store.table("forum_member")) {
			// The match uses equals on the stored values, so forumId must have the same type as
			// jf_f_id (join stores a String). The first matching row is returned, and null means
			// the user has no membership.
			if (member.get("jf_f_id").equals(forumId) && member.get("jf_u_id").equals(user.get("u_id"))) {
				return member;
			}
		}
		return null;
	}

	/** A thread of the author in the group, written and last replied to at those times (unix seconds). */
	Map<String, Object> thread(Map<String, Object> author, String forumId, String title, long written, long replied) {
		Map<String, Object> thread = new LinkedHashMap<String, Object>();
		thread.put("ft_f_id", forumId);
		thread.put("ft_u_id", author.get("u_id"));
		thread.put("ft_title", title);
		thread.put("ft_content", title + "的内容");
		// Times are stored as decimal strings, e.g. 1700000000 becomes "1700000000", the same form
		// as the other columns.
		thread.put("ft_create_time", String.valueOf(written));
		thread.put("ft_last_comment_time", String.valueOf(replied));
		thread.put("ft_is_top", "0");
		thread.put("ft_is_good", "0");
		thread.put("ft_status", "1");
		thread.put("ft_imgs", "");
		thread.put("ft_thumb", "");
		thread.put("ft_have_voice", "0");
		thread.put("ft_voice", "");
		thread.put("ft_voice_length", "");
		return server.store.insert("forum_thread", "ft_id", thread);
	}
}
