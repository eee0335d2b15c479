package com.selbenor.guquan.util;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.bean.UserStatus;
import com.selbenor.guquan.bean.UserStatusComment;
import com.selbenor.guquan.bean.UserStatusLike;

import java.util.Arrays;
import java.util.List;

/**
 * 文字处理
 */
public class StringUtil {

	/** [start, end)之间的文字用color显示 */
	public static SpannableStringBuilder getText(String text, int color, int start, int end) {
		// The span covers indices start to end-1, and both must lie within text; for example, text
		// "abc" with start 1 and end 3 colours "bc".
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/** 当前用户是否在版主中，moderatorIds以逗号分隔 */
	public static boolean isModerator(Context context, String moderatorIds) {
		User user = UserUtil.getMyUserProfile(context);
		// The user's id must exactly equal one comma-separated entry, so in "12, 34" the entry "
		// 34" does not match id "34". With no stored user the result is false.
		return user != null && Arrays.asList(moderatorIds.split(",")).contains(user.getU_id());
	}

	/**
	 * 泉友圈一条动态下的赞和评论，html。名字链接到gq://user，评论的图片链接到gq://img，
	 * 点评论调用js接口repeat.setRepeat回复
	 */
	public static String timeLineStr(UserStatus status, Context context) {
		StringBuilder html = new StringBuilder("<html><body style=\"margin:4px;font-size:13px;color:#333\">");
		List<UserStatusLike> likes = status.getQs_like_list();
		// The whole likes row is left out when the list is null or empty.
		if (likes != null && !likes.isEmpty()) {
			html.append("<div>赞 ");
			for (int i = 0; i < likes.size(); i++) {
				// The full-width comma goes before every name but the first, so three likes give
				// "A，B，C".
				html.append(i == 0 ? "" : "，").append(userLink(likes.get(i).getU_id(), likes.get(i).getU_nickname()));
			}
			html.append("</div>");
		}
		List<UserStatusComment> comments = status.getQs_comment_list();
		for (int i = 0; comments != null && i < comments.size(); i++) {
			UserStatusComment comment = comments.get(i);
			// The onclick passes the comment id, the status id, the nickname as a single-quoted
			// script string, and the comment's index in the list. Backslashes are doubled before
			// quotes are escaped, so the backslashes added for quotes are not doubled again. The
			// result is then HTML-encoded because it sits inside a double-quoted attribute.
			html.append("<div onclick=\"repeat.setRepeat(").append(comment.getQsc_id()).append(',')
					.append(status.getQs_id()).append(",'").append(escape(comment.getU_nickname() == null ? null
							: comment.getU_nickname().replace("\\", "\\\\").replace("'", "\\'")))
					.append("',").append(i).append(")\">").append(userLink(comment.getU_id(), comment.getU_nickname()));
			// A quoted comment adds " 回复 " and a link to the quoted user between the author and
			// the text.
			if (comment.getQsc_quote() != null) {
				html.append(" 回复 ").append(userLink(comment.getQsc_quote().getQscq_u_id(), comment.getQsc_quote().getQscq_u_name()));
			}
			html.append("：").append(escape(comment.getQsc_content()));
			if (!TextUtils.isEmpty(comment.getQsc_img())) {
				// Each ";"-separated entry adds one [图片] link, and every link carries the whole
				// encoded image string plus its own position. For example, "a;b" gives two links
				// with position=0 and position=1, both with the url "a;b" encoded.
				String[] images = comment.getQsc_img().split(";");
				for (int p = 0; p < images.length; p++) {
					html.append(" <a href=\"gq://img?url=").append(Uri.encode(comment.getQsc_img())).append("&position=")
							.append(p).append("\">[图片]</a>");
				}
			}
			html.append("</div>");
		}
		return html.append("</body></html>").toString();
	}

	private static String userLink(String u_id, String nickname) {
		return "<a href=\"gq://user?u_id=" + u_id + "\">" + escape(nickname) + "</a>";
	}

	private static String escape(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}
}
