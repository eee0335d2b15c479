/*
 * Tests the coin grade query screens reached from the More tab under Robolectric. Graded coins and
 * query history rows are written straight into `server.store`, and `companies` opens the grading
 * company grid for both tests. Results are read from the HTML the result screen last loaded into
 * its WebView. The history test checks per-phone listing, re-running a query and deletion against
 * the stored rows.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.selbenor.guquan.bean.QueryHistory;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The coin grade query, from the More tab. */
public class GradeCoinQueryTest extends AppBase {

	/**
	 * Look up a graded coin by one number (PCGS) or two (NGC); an unknown number is refused; the
	 * result's picture opens and is saved.
	 */
	@Test
	public void lookUpGradedCoin() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 PNG serves as the coin picture, so that the saved file can be compared byte for
		// byte with what was uploaded.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Map<String, Object> coin = new LinkedHashMap<String, Object>();
		coin.put("gc_organization", "pcgs");
		coin.put("gc_code_no", "33445566");
		coin.put("gc_name", "孙像三鸟 壹圆");
		coin.put("gc_grade", "MS65");
		// `upload` stores the bytes and returns the value kept in gc_pic_url.
		coin.put("gc_pic_url", server.store.upload(png.toByteArray()));
		server.store.insert("graded_coin", "gc_id", coin);

		GradeCoinQueryListActivity list = companies();
		GridView grid = (GridView) list.findViewById(R.id.gv_query_list);
		assertEquals(7, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		GradeCoinQueryActivity query = next(list, GradeCoinQueryActivity.class);
		// The PCGS screen, the grid's first item, has no second number field.
		assertNull(query.findViewById(R.id.et_query_second_id));
		type(query, R.id.et_query_first_id, "99999999");
		click(query, R.id.btn_query_submit);
		// An unknown number is refused with a toast that names the number and the company.
		assertEquals("没有查到编号为99999999的PCGS评级币", ShadowToast.getTextOfLatestToast());
		type(query, R.id.et_query_first_id, "33445566");
		click(query, R.id.btn_query_submit);
		GradeCoinQueryResultActivity result = next(query, GradeCoinQueryResultActivity.class);
		String html = page(result);
		assertTrue(html.contains("孙像三鸟 壹圆") && html.contains("MS65"));

		WebView web = (WebView) result.findViewById(R.id.wv_coin_grade_query_result);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				html.replaceAll("(?s).*href=\"(gq://opendetail[^\"]+)\".*", "$1"));
		StatusImagesActivity images = next(result, StatusImagesActivity.class);
		click(images, R.id.btn_favorite);
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("图片已保存到"));
		// The toast's prefix 图片已保存到 is 6 characters long, so the rest of the text is the saved
		// file's path.
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(saved.substring(6)).toPath()));

		grid.performItemClick(null, 1, 1);
		GradeCoinQueryActivity ngc = next(list, GradeCoinQueryActivity.class);
		// NGC takes two numbers. The history row stores them joined by a hyphen, and it is the
		// third row (index 2), after the two PCGS submits.
		type(ngc, R.id.et_query_first_id, "4321987");
		type(ngc, R.id.et_query_second_id, "001");
		click(ngc, R.id.btn_query_submit);
		assertTrue(page(next(ngc, GradeCoinQueryResultActivity.class)).contains("袁世凯像 民国三年 壹圆"));
		assertEquals("4321987-001", server.store.table("query_history").get(2).get("gq_code_no"));
	}

	/** The queries made from this phone, newest first; one re-run with its numbers, each deleted in turn. */
	@Test
	public void queryHistory() {
		// Two rows come from device …001 and one from …002. Only …001's rows are expected on this
		// phone, newest first, so the 1400000200 row leads.
		history("860000000000001", "ngc", "4321987-001", "1400000000");
		history("860000000000002", "pcgs", "25467891", "1400000100");
		history("860000000000001", "pcgs", "11112222", "1400000200");
		GradeCoinQueryListActivity list = companies();
		click(list, R.id.btn_add);
		GradeQueryHistoryActivity history = next(list, GradeQueryHistoryActivity.class);
		idle();
		ListView rows = ((PullToRefreshListView) history.findViewById(R.id.lv_query_list)).getRefreshableView();
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("11112222", ((QueryHistory) rows.getAdapter().getItem(0)).getGq_code_no());

		// Row 1 is the NGC query. Reopening it splits 4321987-001 back into the two fields.
		rows.performItemClick(null, 1, 1);
		GradeCoinQueryActivity again = next(history, GradeCoinQueryActivity.class);
		assertEquals("4321987\n", texts(again.findViewById(R.id.et_query_first_id)));
		assertEquals("001\n", texts(again.findViewById(R.id.et_query_second_id)));
		click(again, R.id.btn_query_submit);
		assertTrue(page(next(again, GradeCoinQueryResultActivity.class)).contains("袁世凯像"));

		// Select all is pressed before row 0's select button is tapped. Deleting then removes only
		// 11112222 from the store, and the other phone's row survives.
		click(history, R.id.btn_select_all);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_select_button).performClick();
		click(history, R.id.btn_user_joined_forum_delete);
		assertEquals(1, rows.getAdapter().getCount());
		assertNull(server.store.find("query_history", "gq_code_no", "11112222"));
		assertEquals(3, server.store.table("query_history").size());
		assertFalse(server.store.find("query_history", "gq_code_no", "25467891") == null);

		// still editing: all selected and deleted; the emptied list shows its note, and drawing it asks for no new layout
		assertEquals("全选\n", texts(history.findViewById(R.id.btn_select_all)));
		click(history, R.id.btn_select_all);
		click(history, R.id.btn_user_joined_forum_delete);
		// A one-element array lets the anonymous observer count the change notifications.
		final int[] changes = { 0 };
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		assertEquals("您没有查询记录\n", texts(rows.getAdapter().getView(0, null, rows)));
		assertEquals(0, changes[0]);
	}

	/** The list of grading companies, from the More tab. */
	private GradeCoinQueryListActivity companies() {
		// More tab, then the 评级币查询 entry.
		Activity more = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "更多");
		clickText(more, "评级币查询");
		return next(more, GradeCoinQueryListActivity.class);
	}

	private void history(String device, String organization, String number, String time) {
		// gq_u_id is left empty, so these rows are tied only to the device id.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("gq_device_id", device);
		row.put("gq_u_id", "");
		row.put("gq_code_no", number);
		row.put("gq_query_organization", organization);
		row.put("gq_query_time", time);
		server.store.insert("query_history", "gq_id", row);
	}

	private static String page(GradeCoinQueryResultActivity result) {
		// The page's HTML is the data of the last loadDataWithBaseURL call on the result WebView.
		return shadowOf((WebView) result.findViewById(R.id.wv_coin_grade_query_result)).getLastLoadDataWithBaseURL().data;
	}
}
