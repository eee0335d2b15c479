/*
 * Sends every server request the app makes and hands each reply back to a listener. Each public
 * method adds shared request fields to the caller's parameter map or multipart body, picks a fixed
 * endpoint, and passes the request to connect, connectWidthMultiPart or reqYunjiekou. Those three
 * run the HTTP call on an AsyncTask worker thread. Back on the main thread they optionally
 * DES-decrypt the body and report to the NetReceiveDelegate held in the delegate field, passing
 * this NetUtil so the receiver can read tag, position and paramsObject to tell requests apart. The
 * delegate is read only when a reply arrives, and JSON replies with one of five negative status
 * codes clear the stored session instead of reaching it.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.util.HttpUtil;
import com.selbenor.guquan.util.StaticValue;

import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

/**
 * The NetReceiveDelegate methods implemented here are empty, so results never land in this object
 * itself; they go only to whatever is stored in the delegate field.
 */
public class NetUtil implements NetReceiveDelegate {
	// module tag
	public enum Net_Tag {
		/**
		 * Nothing in this class reads these constants. A caller picks one with setTag before
		 * firing a request and can read it back with getTag from the NetUtil passed into its
		 * callback. Ordinals follow declaration order, so inserting an entry shifts every later
		 * ordinal.
		 */
		Tag_User_Nearby_List,
		Tag_User_Forum,
		Tag_Group,
		Tag_Home_Adv,
		Tag_Client_Home_Item,
		Tag_Home_Article,
		Tag_Home_Bottom_Item,
		Tag_Article_Category,
		Tag_Article,
		Tag_Reguser,
		Tag_VerifyPhoneNum,
		Tag_User_Login,
		Tag_Join_Forum,
		Tag_Group_Thread_List,
		Tag_Group_Forum_Member,
		Tag_MyDetail_INFO,
		Tag_Friend_List,
		Tag_Users_In_Tele_Book,
		Tag_Users_Guess_You_Know,
		Tag_Add_Attention,
		Tag_Cancel_Attention,
		Add_Item_Album,
		Tag_Album_List,
		Tag_Album_Item_List,
		Tag_Add_Item,
		Tag_Froum_Category,
		Group_Is_Favorite,
		Tag_Add_Thread,
		Tag_Add_Forum_Thread_Repeat,
		Tag_Joined_Forum_List,
		Tag_Delete_Joined_Forum,
		Tag_User_Publish_Thread,
		Tag_User_Paticipate_Thread,
		Tag_Favorite_Thread_List,
		Tag_Delete_Favorite_Thread,
		Tag_Check_Thread_Favorite,
		Tag_Add_Thread_To_Favorite,
		Tag_Delete_Item_Album,
		Tag_Save_Album,
		Tag_Delete_Item,
		Tag_My_Owner_Item_Album,
		Tag_Move_Item,
		Tag_User_Info,
		Tag_Edit_User_Info,
		Tag_Modify_User_Avatar,
		Tag_Save_Cover,
		Tag_Upload_Cover,
		Tag_User_Quques,
		Tag_Add_Status,
		Tag_Status_Comment,
		Tag_Add_Status_Comment,
		Tag_Verify_Code,
		Tag_Resend_Verify_Code,
		Tag_Is_Article_Favorite,
		Tag_Favorite_Article,
		Tag_Cancel_Favorite_Article,
		Tag_Add_Article_Comment,
		Tag_Article_Comment_List,
		Tag_Get_System_Message,
		Tag_Message_Detail,
		Tag_Mention_List,
		Tag_Get_MyPrivacy,
		Tag_Save_Privacy,
		Tag_Favorite_Article_List,
		Tag_Delete_Favorite_Article,
		Tag_Upload_Message_Image,
		Tag_Upload_Message_Voice,
		Tag_Login_With_Sns,
		Tag_Grade_Coin_Query,
		Tag_Cancel_Forbid_Message,
		Tag_Forbide_Message,
		Tag_Remark,
		Tag_Cancel_Forbid_Status,
		Tag_Forbide_Status,
		Tag_Cancel_Black,
		Tag_Set_Black,
		Tag_Push_Message,
		Tag_Config_User_Account,
		Tag_Join_Forum_Verify,
		Tag_PushCustomazition_Set,
		Tag_Save_MyPushSet,
		Tag_Check_Item_Favorite,
		Tag_Favorite_Item,
		Tag_Delete_Favorite_Item,
		Tag_Search_Thread,
		Tag_Get_Out_Group,
		Tag_Query_History,
		Tag_Item_Category,
		Tag_User_Unread_Message,
		Tag_Unread_Message_Count,
		Tag_Delete_Query_History,
		Tag_Get_User_Profile,
		Tag_Reset_Password,
		Tag_Search_User,
		Tag_All_System_Message,
		Tag_verifyUser_Account,
		Tag_Set_Message_Read,
		Tag_Get_Simple_User_Info,
		Tag_Status_Detail,
		Tag_Set_Mention_Read,
		Tag_Common_Upload,
		Tag_Modify_Password,
		Tag_Check_Edit,
		Tag_Delete_User_Thread,
		Tag_Save_Thread,
		Tag_Delete_User_Item,
		Tag_Check_Item_Edit,
		Tag_Save_Item,
		Tag_Get_Taobao_Shop,
		Tag_Shop_Activity,
		Tag_Get_Business_Entity,
		Tag_Get_Target_Near,
		Tag_Get_City_List,
		Tag_Get_View_History,
		Tag_Add_Shop_Notice,
		Tag_Get_User_Shop_Item,
		Get_Shop_Item_Category,
		Tag_Add_Shop_Item,
		Tag_Get_Shop_State,
		Tag_Get_Discovery_List,
		Tag_Shop_List,
		Tag_Get_Shop_Detail,
		Tag_Activity_List,
		Tag_Get_Activity_Detail,
		Tag_Get_Business_Entity_Detail,
		Tag_Save_Shop_Icon,
		Tag_Save_Personal_Shop,
		Tag_Get_Item_Category,
		Tag_Shop_Item,
		Tag_Add_Item_Category,
		Tag_Delete_Shop_Category,
		Tag_Delete_Item_Category,
		Tag_Edit_Item_Category,
		Tag_Upload_Main_Pic,
		Tag_Add_Commodity,
		Tag_Reply_Shop_Comment,
		Tag_Get_shop_Comment,
		Tag_Get_Shop_Announce,
		Tag_Edit_Shop_Notice,
		Tag_Delete_Shop_Announce,
		Tag_Clear_Shop_Announce,
		Tag_Near_Entity_List,
		Tag_Upload_Shop_Icon,
		Tag_Upload_Shop_Logo,
		Tag_Upload_License,
		Tag_Upload_Identify,
		Tag_Submit_Shop,
		Tag_Add_Shop_Comment,
		Tag_Remove_Visit_Item,
		Tag_Clear_Visit_History,
		Tag_Is_Shop_Favorite,
		Tag_Favorite_Shop,
		Tag_Shop_Cancel_Favorite,
		Tag_Favorite_Shop_List,
		Tag_Clear_Favorite_Shop,
		Tag_Is_Item_Favorite,
		Tag_Favorite_Item_List,
		Tag_Get_Time_Line,
		Tag_Like_Status,
		Tag_Unlike_Status,
		Tag_Delete_Status,
		Tag_User_ManageGroup,
		Tag_Trade_Situation,
		Tag_Web_Login,
		Tag_Search_Business_Entity,
		Tag_Like_Thread_Post,
		Tag_UnLike_Thread_Post,
		Tag_Like_Thread,
		Tag_UnLike_Thread,
		Tag_Get_Shop_Apply_Data,
		Tag_Clear_Shop_State_Cache,
		Tag_Pay_Fee,
		Tag_Share_Item_Choose,
		Tag_Share_To_Status,
		Tag_Delete_Commodity,
		Tag_clear_Commodity,
		Tag_Unread_Status_Count,
		Tag_Edit_Commodity,
		Tag_Activity_Image
	}
	
	/**
	 * Receiver for every result from this instance. When it is null, replies are still fetched and
	 * decrypted but then dropped. In connect and connectWidthMultiPart the session-clearing status
	 * check also sits inside the null test, so it is skipped as well.
	 */
	public NetReceiveDelegate delegate;
	/**
	 * Only the setter writes this and only the getter reads it; it exists purely as a label the
	 * callback receiver can inspect.
	 */
	public Net_Tag tag;
	/**
	 * Used for the telephony lookup, the UserUtil session writes and the Toast. Every pending
	 * AsyncTask captures this NetUtil, so the context stays referenced until that task's
	 * onPostExecute has run.
	 */
	public Context context;
	
	/**
	 * Caller-owned slot that no request method reads or writes. It lets the receiver, which gets
	 * this NetUtil back in its callback, carry an index alongside the request.
	 */
	private int position;
	/**
	 * Caller-owned payload with no use inside this class, available to the callback receiver
	 * through getParamsObject.
	 */
	private Object paramsObject;
	
	/**
	 * These accessors only move values in and out; they must be set before the request fires if
	 * the callback is to see them.
	 */
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public Object getParamsObject() {
		return paramsObject;
	}
	public void setParamsObject(Object paramsObject) {
		this.paramsObject = paramsObject;
	}
	// 初始化
	public NetUtil(Context c) {
		// Only the context is set here. The delegate and tag stay null until their setters run,
		// and a request sent with a null delegate produces no callback at all.
		context = c;
	}
	
	/**
	 * Mutates the caller's map in place, adding appcode, devicetype, v, deviceId and, when a
	 * global location exists, longitude and latitude. Map.put replaces earlier values, so a caller
	 * value under any of these keys is overwritten. The map must also be mutable, or put throws
	 * UnsupportedOperationException.
	 */
	private void appendParams(Map<String,String> params){
        params.put("appcode", "guquan");
        params.put("devicetype", StaticValue.DEVICE_TYPE);
        params.put("v", "1.0");
        // The telephony service is looked up again on every request. On Android, getDeviceId
        // throws SecurityException without the phone-state permission, which aborts the call
        // before any network work starts.
        TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = tm.getDeviceId();
        // The id is stored without a null check, so a null id becomes a null map value;
        // appendMultiPart, by contrast, skips a null id.
        params.put("deviceId", deviceid);
        // Location is read from the static field at call time. Concatenating with an empty string
        // gives the double's Java text form, so a longitude of 116.4 is sent as "116.4".
        if(GuQuanApplication.gloabLocation != null){
        	params.put("longitude", GuQuanApplication.gloabLocation.getLongitude() + "");
            params.put("latitude", GuQuanApplication.gloabLocation.getLatitude() + "");
		}
        
	}
	
	/**
	 * Multipart counterpart of appendParams, but it adds only deviceId and the coordinates, not
	 * appcode, devicetype or v. Each value is wrapped by UploadUtil.getStringBody before being
	 * added as a part.
	 */
	private void appendMultiPart(MultipartEntity multipartEntity){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		// A null device id is left out of the body instead of being sent as an empty or null part.
		if(deviceid != null){
			multipartEntity.addPart("deviceId", UploadUtil.getStringBody(deviceid));
		}
		// Without a recorded location, no longitude or latitude parts are added at all, rather
		// than empty ones.
		if(GuQuanApplication.gloabLocation != null){
			multipartEntity.addPart("longitude", UploadUtil.getStringBody(GuQuanApplication.gloabLocation.getLongitude() + ""));
			multipartEntity.addPart("latitude", UploadUtil.getStringBody(GuQuanApplication.gloabLocation.getLatitude() + ""));
		}
	}
	// get method interface
	// 获取附近的人
	public void memberNearBy(Map<String, String> params) {
		// The coordinates come only from appendParams, so while gloabLocation is still null this
		// nearby query reaches the server without any position.
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserLBS/nearbyUser";
		// Like every map-based method here, this returns at once; the reply arrives later on the
		// main thread through delegate.receiveSuccess or receiveFail.
		connect(u, params);
	}

	// 获取用户加入的群组
	public void currentUserForum(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/userJoinedForum";
		connect(u, params);
	}
	// 获取群组分类列表
	public void groupCategoryList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/groupCategoryList";
		connect(u, params);
	}
	
	// 获取群组列表
	public void groupList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/groupList";
		connect(u, params);
	}
	
	// 群组是否收藏
	public void groupIsFavorite(Map<String, String> params) {
		appendParams(params);
		// The reply reaches the delegate as the raw, possibly decrypted, JSON string; reading the
		// favorite flag from it is left to the receiver.
		String u = "http://www.appserver.example/Mobile/Favorite/isForumFavorited";
		connect(u, params);
	}
	
	// 获取首页广告数据
	public void getAdv(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Advertisement/getAdBlock";
		connect(u, params);
	}

	// 获取首页信息
	public void getHomeInfo(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/IndexData/indexData";
		connect(u, params);
	}

	// 获取首页文章
	public void getHomeArticle(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Article/lastestArticle";
		connect(u, params);
	}

	// 首页底部item
	public void getHomeBottomItems(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/homeRecommendItem";
		connect(u, params);
	}

	// 获取文章分类
	public void getArticleCategory(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Article/articleCategory";
		connect(u, params);
	}
	// 获取文章列表
	public void getArticleList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Article/articleList";
		connect(u, params);
	}
	// 文章是否收藏
	public void checkArticleFavorite(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/isArticleFavorited";
		connect(u, params);
	}
	// 文章收藏
	public void favoriteArticle(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/favoriteArticle";
		connect(u, params);
	}
	// 文章取消收藏
	public void cancelFavoriteArticle(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/deleteFavoriteArticle";
		connect(u, params);
	}
	// 获取收藏文章列表
	public void favoriteArticleList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/favoriteArticleList";
		connect(u, params);
	}
	// 添加文章评论
	public void addArticleComment(MultipartEntity multipartEntity) {
		// Multipart path: besides the caller's parts, only deviceId and coordinates are added, and
		// the body is sent through HttpUtil.doPostWithFiles instead of doGet.
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/Article/addComment";
		connectWidthMultiPart(u, multipartEntity);
	}
	// 获取文章评论
	public void articleCommentList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Article/commentList";
		connect(u, params);
	}
	
	// 通过原密码重设密码
	public void confirmPassword(MultipartEntity multipartEntity) {
		// Old and new password travel in the caller's multipart entity; nothing is added here
		// beyond deviceId and location.
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/UserAuth/confirmPassword";
		connectWidthMultiPart(u, multipartEntity);
	}
	// 重设密码
	public void reConfirmPassword(MultipartEntity multipartEntity) {
		// Despite its name this is the method that posts to the resetPassword endpoint, while
		// resetPassword below targets the check-phone step.
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/UserAuth/resetPassword";
		connectWidthMultiPart(u, multipartEntity);
	}


	// 验证手机号或邮箱
	public void verifyPhoneNum(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAuth/verifyPhoneNum";
		connect(u, params);
	}
	// 重置密码
	public void resetPassword(Map<String, String> params) {
		// Map-based, so the reply passes through connect's status check and a session-clearing
		// status never reaches the delegate.
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAuth/resetPasswordCheckPhone";
		connect(u, params);
	}	
	// 验证验证码
	public void verifyCode(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAuth/verifyCode";
		connect(u, params);
	}	
	// 重新发送验证码
	public void reSendVerifyCode(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAuth/resendVerifyCode";
		connect(u, params);
	}
	// 修改密码
	public void modifyPassword(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAuth/modifyPassword";
		connect(u, params);
	}	
	
	// 登录
	public void userLogin(Map<String, String> params) {
		// The login reply goes through the same status check as every other connect call. If it
		// carries one of the five listed negative codes, the stored session and profile are
		// blanked, the server's info text is shown, and the delegate hears nothing.
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAuth/loginUser";
		connect(u, params);
	}
	
	// webview自动登录
	public void webLogin(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/WebLogin/login";
		connect(u, params);
	}

	
	// 群分组
	public void forumCategory(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/groupCategoryTopList";
		connect(u, params);
	}

	// 加入群组
	public void joinForum(Map<String, String> params) {
		appendParams(params);
		// The join request lives under the Favorite endpoints even though the listing of groups
		// comes from the Group endpoints above.
		String u = "http://www.appserver.example/Mobile/Favorite/joinForum";
		connect(u, params);
	}

	// 群内文章
	public void thredIngroup(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/groupThreadList";
		connect(u, params);
	}
	
	// 搜索群组
	public void searchGroupResult(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/searchGroup";
		connect(u, params);
	}

	
	// 群成员列表
	public void forumMember(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/groupMember";
		connect(u, params);
	}
	
	// 发布帖子
	public void addThread(MultipartEntity multipartEntity) {
		// Posts the thread body, and any files the caller put into the entity, as multipart, so
		// the reply is handled by connectWidthMultiPart.
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/Group/addThread";
		connectWidthMultiPart(u, multipartEntity);
	}
	// 赞
	public void likeThreadPost(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/likeThreadPost";
		connect(u, params);
	}
	// 取消赞
	public void deleteLikeThreadPost(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/unlikeThreadPost";
		connect(u, params);
	}
	// 判断是否收藏
	public void checkThreadFavorite(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/isThreadFavorited";
		connect(u, params);
	}
	// 加收藏
	public void addThreadFavorite(Map<String, String> params) {
		appendParams(params);
		// This and cancelThreadFavorite below form a pair; the delegate cannot tell which one ran
		// except through tag or paramsObject.
		String u = "http://www.appserver.example/Mobile/Favorite/favoriteThread";
		connect(u, params);
	}
	// 取消收藏
	public void cancelThreadFavorite(Map<String, String> params) {
		appendParams(params);
		// Targets the same endpoint as deleteFavoriteThread further down, so changing the path in
		// one method leaves the other on the old one.
		String u = "http://www.appserver.example/Mobile/Favorite/deleteFavoriteThread";
		connect(u, params);
	}
	// 赞
	public void likeThread(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/likeThread";
		connect(u, params);
	}
	// 取消赞
	public void unLikeThread(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/unLikeThread";
		connect(u, params);
	}
	
	// 用户发帖
	public void threadUserPublish(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/publishThreadList";
		connect(u, params);
	}
	// 帖子详情
	public void threadDetailForEdit(Map<String, String> params) {
		appendParams(params);
		// Fetches the thread in the form the edit screen needs; saving the edited thread goes
		// through saveThread as multipart.
		String u = "http://www.appserver.example/Mobile/Group/threadDetailForEdit";
		connect(u, params);
	}
	// 编辑帖子
	public void saveThread(MultipartEntity multipartEntity) {
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/Group/saveThread";
		connectWidthMultiPart(u, multipartEntity);
	}
	
	
	// 用户参与的帖子
	public void threadUserJoin(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/joinedThreadList";
		connect(u, params);
	}

	// 添加评论
	public void addComment(MultipartEntity multipartEntity) {
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/Group/addComment";
		connectWidthMultiPart(u, multipartEntity);
	}

	// 我的详情
	public void myDetail(Map<String, String> params) {
		appendParams(params);
		// Reads the signed-in user's detail; userDetail below uses a different endpoint for other
		// users.
		String u = "http://www.appserver.example/Mobile/User/getUserDetailInfo";
		connect(u, params);
	}
	
	// 用户详情
	public void userDetail(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/User/getUserInfo";
		connect(u, params);
	}
	
	
	// 获取个人信息
	public void getMyProFile(Map<String, String> params) {
		appendParams(params);
		// Same endpoint as getUserInfo further down, so both methods return identical replies.
		String u = "http://www.appserver.example/Mobile/User/getMyProfile";
		connect(u, params);
	}
	
	// 已加入群组
	public void joinedForumList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/joinedForumList";
		connect(u, params);
	}
	// 管理的群
	public void manageGroupList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/managerGroup";
		connect(u, params);
	}
		
	// 收藏列表（帖子）
	public void favoriteThreadList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/favoriteThreadList";
		connect(u, params);
	}
	
	// 取消收藏（帖子）
	public void deleteFavoriteThread(Map<String, String> params) {
		appendParams(params);
		// Duplicates cancelThreadFavorite: the same endpoint and the same appended fields.
		String u = "http://www.appserver.example/Mobile/Favorite/deleteFavoriteThread";
		connect(u, params);
	}
	// 删除自己的帖子
	public void deleteUserOwnThread(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/deleteThread";
		connect(u, params);
	}
	// 删除文章收藏
	public void deleteFavoriteArticle(Map<String, String> params) {
		appendParams(params);
		// Same endpoint as cancelFavoriteArticle above.
		String u = "http://www.appserver.example/Mobile/Favorite/deleteFavoriteArticle";
		connect(u, params);
	}
	// 退出群
	public void deleteJoinedForum(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/deletejoinedForum";
		connect(u, params);
	}
		
	// 用户关系列表
	public void myFriendList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/friendList";
		connect(u, params);
	}
	// 通讯录好友
	public void getUsersInPhone(Map<String, String> params) {
		appendParams(params);
		// The contacts to compare must already be in params; only the shared device and location
		// fields are added here.
		String u = "http://www.appserver.example/Mobile/UserAssist/compareContacts";
		connect(u, params);
	}
	// 可能认识的人
	public void getGuessYouKnow(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/guessFriendList";
		connect(u, params);
	}
	// 增加关注
	public void addAttention(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/addAttention";
		connect(u, params);
	}
	// 取消关注
	public void cancelAttention(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/cancleAttention";
		connect(u, params);
	}
	// 屏蔽发言
	public void forbidStatus(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/forbidMessage";
		connect(u, params);
	}
	// 取消屏蔽发言
	public void cancelForbidStatus(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/cancleForbidStatus";
		connect(u, params);
	}
	// 加入黑名单
	public void setBlack(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/setBlack";
		connect(u, params);
	}
	// 取消黑名单
	public void cancelBlack(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/cancleBlack";
		connect(u, params);
	}
	// 备注
	public void remarkFriend(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/saveMarkName";
		connect(u, params);
	}
	// 藏品分类
	public void itemCategory(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/itemCategory";
		connect(u, params);
	}
	// 新建藏品夹
	public void addItemAlbum(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/addItemAlbum";
		connect(u, params);
	}
	// 创建藏品或往藏品夹放置藏品时需要获取藏品夹列表,
	public void itemAlbumList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/itemAlbumList";
		// Per the existing comment, callers use this list both when creating an item and when
		// placing one into an album; moving items uses myOwnerItemAlbumList instead.
		connect(u, params);
	}

	// 移动藏品中需要获取用户藏品夹列表
	public void myOwnerItemAlbumList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/itemOwnerItemAlbum";
		connect(u, params);
	}
		
	// 移动藏品
	public void moveItemAlbum(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/moveItemAlbum";
		connect(u, params);
	}
		
	// 获取藏品列表
	public void albumItemList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/itemList";
		connect(u, params);
	}
	
	// 添加藏品
	public void addItem(MultipartEntity multipartEntity) {
		appendMultiPart(multipartEntity);
		// Item creation is multipart so image files can travel with it; deleteItem and the album
		// calls stay map-based.
		String u = "http://www.appserver.example/Mobile/Item/addItem";
		connectWidthMultiPart(u, multipartEntity);
	}
	
	// 编辑藏品
	public void saveItem(MultipartEntity multipartEntity) {
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/Item/saveItem";
		connectWidthMultiPart(u, multipartEntity);
	}
	
	// 删除个人藏品
	public void deleteItem(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/deleteItem";
		connect(u, params);
	}
	// 分享藏品获取列表
	public void shareSelectItemList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/shareSelectItemList";
		connect(u, params);
	}
	// 店铺宝物
	public void shareSelectCommodity(Map<String, String> params) {
		appendParams(params);
		// Lists shop commodities for sharing from the PersonalShopItem endpoints, while
		// shareSelectItemList above lists collection items.
		String u = "http://www.appserver.example/Mobile/PersonalShopItem/shareSelectCommodityList";
		connect(u, params);
	}
	
	
	// 获取藏品编辑详情
	public void checkItemEdit(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/itemDetailForEdit";
		connect(u, params);
	}

	

	
	
	// 添加藏品评论
	public void addItemComment(MultipartEntity multipartEntity) {
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/Item/addItemComment";
		connectWidthMultiPart(u, multipartEntity);
	}


	// 删除藏品夹
	public void deleteAlbum(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/removeItemAlbum";
		connect(u, params);
	}

	// 保存藏品夹
	public void saveItemAlbum(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Item/saveItemAlbum";
		connect(u, params);
	}

	// 判断是否收藏
	public void isItemFavorite(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/isItemFavorited";
		connect(u, params);
	}
	// 加收藏
	public void favoriteItem(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/favoriteItem";
		connect(u, params);
	}
	
	// 取消收藏
	public void deleteFavoriteItem(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/deleteFavoriteItem";
		connect(u, params);
	}
	// 取消多个
	public void deleteMulFavoriteItem(Map<String, String> params) {
		appendParams(params);
		// Several item ids travel in one request; how they are packed into params is up to the
		// caller.
		String u = "http://www.appserver.example/Mobile/Favorite/deleteMultFavoriteItem";
		connect(u, params);
	}
	// 清空收藏
	public void clearFavoriteItem(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/clearFavoriteItem";
		connect(u, params);
	}
	// 获取收藏藏品列表
	public void favoriteItemList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/favoriteItemList";
		connect(u, params);
	}
	// 获取个人资料
	public void getUserInfo(Map<String, String> params) {
		appendParams(params);
		// Hits the same endpoint as getMyProFile.
		String u = "http://www.appserver.example/Mobile/User/getMyProfile";
		connect(u, params);
	}
	// 编辑用户资料
	public void editUserInfo(Map<String, String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/User/saveUserProfile";
		connect(u, params);
	}
	// 修改用户头像
	public void modifyUserAvatar(MultipartEntity multipartEntity){
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/User/modifyAvatar";
		connectWidthMultiPart(u, multipartEntity);
	}
	// 上传生活照片
	public void modifyLifePicture(MultipartEntity multipartEntity) {
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/User/uploadPhoto";
		connectWidthMultiPart(u, multipartEntity);
	}

	// 保存封面
	public void saveCover(Map<String, String> params) {
		appendParams(params);
		// Map-based cover save: it shares its endpoint with uploadCover, but the request goes
		// through doGet, so the server sees only text fields.
		String u = "http://www.appserver.example/Mobile/User/saveCover";
		connect(u, params);
	}
	// 上传封面
	public void uploadCover(MultipartEntity multipartEntity) {
		appendMultiPart(multipartEntity);
		// Same endpoint as saveCover, but sent as multipart so a new cover image can be attached.
		String u = "http://www.appserver.example/Mobile/User/saveCover";
		connectWidthMultiPart(u, multipartEntity);
	}
	
	
	// 获取状态列表
	public void getStatus(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/statusList";
		connect(u, params);
	}
	// 获取状态详情
	public void getStatusDetail(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/statusDetail";
		connect(u, params);
	}
	
	// 分享至状态
	public void shareToStatus(Map<String, String> params) {
		appendParams(params);
		// Uses the UserStatus endpoints, while the other status list and comment calls around it
		// use UserAssist.
		String u = "http://www.appserver.example/Mobile/UserStatus/shareToStatus";
		connect(u, params);
	}
	
	
	// 添加状态
	public void addStatus(MultipartEntity multipartEntity) {
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/UserAssist/addStatus";
		connectWidthMultiPart(u, multipartEntity);
	}
	// 获取状态评论
	public void getStatusComment(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/statusCommentList";
		connect(u, params);
	}
	// 添加状态评论
	public void addStatusComment(MultipartEntity multipartEntity) {
		// Multipart overload; Java picks it when the argument is a MultipartEntity and picks the
		// map overload below for a Map.
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/UserAssist/addStatusComment";
		connectWidthMultiPart(u, multipartEntity);
	}
	
	// 添加状态评论
	public void addStatusComment(Map<String, String> params) {
		// Map overload of addStatusComment aimed at the same endpoint, for comments with no
		// attached files.
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/addStatusComment";
		connect(u, params);
	}
	
	
	// 获取系统消息
	public void getSystemMessage(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/QueueMessage/systemMessageList";
		connect(u, params);
	}
	
	/**
	 * 获取用户与谁谁谁的聊天记录
	 * @param params
	 */
	public void messageList(Map<String, String> params) {
		// The conversation partner has to be supplied by the caller in params; nothing here
		// identifies it.
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/QueueMessage/messageList";
		connect(u, params);
	}
	
	// 获取系统消息详情
	public void getSystemMessageDetail(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/QueueMessage/messageDetail";
		connect(u, params);
	}
	// 删除消息
	public void deleteMessage(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/QueueMessage/deleteMessage";
		connect(u, params);
	}
	// 设置消息已读
	public void setMessageRead(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/QueueMessage/setMessageRead";
		connect(u, params);
	}
	
	// 获取@列表
	public void getMentionList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/QueueMessage/mentionList";
		connect(u, params);
	}
	// 删除@
	public void deleteMention(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/QueueMessage/deleteMentionMe";
		connect(u, params);
	}
	
	// 全部已读
	public void setMentionRead(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/QueueMessage/setMentionReaded";
		connect(u, params);
	}
	
	// 发送图片和语音
	public void sendChatMessage(MultipartEntity multipartEntity) {
		appendMultiPart(multipartEntity);
		// Image and voice chat messages share this single upload endpoint; which kind is being
		// sent depends on the caller's parts.
		String u = "http://www.appserver.example/Mobile/QueueMessage/uploadMessageFile";
		connectWidthMultiPart(u, multipartEntity);
	}
	
	// 发送推送
	public void pushMessage(Map<String, String> params) {
		appendParams(params);
		// Sends the push request as an ordinary map-based call, so its reply is also subject to
		// the session-clearing status check.
		String u = "http://www.appserver.example/Mobile/EjabberdOfflinePush/push";
		connect(u, params);
	}
	// 获取隐私设置
	public void getMyprivacy(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserPrivacy/getMyPrivacy";
		connect(u, params);
	}
	
	// 获取推送设置
	public void getPushInfo(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserPushCustomization/getMyPushCustomization";
		connect(u, params);
	}
	// 保存推送设置
	public void savePushInfo(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserPushCustomization/saveMyPushCustomization";
		connect(u, params);
	}
	
	
	// 保存隐私设置
	public void setMyprivacy(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserPrivacy/saveMyPrivacy";
		connect(u, params);
	}
	// sns登陆
	public void loginWithSns(MultipartEntity multipartEntity){
		appendMultiPart(multipartEntity);
		// SNS login goes multipart while userLogin is map-based, so this one gets only deviceId
		// and location appended, not appcode, devicetype or v.
		String u = "http://www.appserver.example/Mobile/UserAuth/loginWithSNS";
		connectWidthMultiPart(u, multipartEntity);
	}
	
	// 上传图片
	public void UploadImage(MultipartEntity multipartEntity){
		appendMultiPart(multipartEntity);
		// Generic image upload whose reply, once decoded, comes back through receiveSuccess like
		// every other multipart call.
		String u = "http://www.appserver.example/Mobile/Upload/uploadImage";
		connectWidthMultiPart(u, multipartEntity);
	}
	
	// 配置用户账号
	public void configUserAccount(Map<String, String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/User/configUserAccount";
		connect(u, params);
	}
	
	// 验证设备账号
	public void verifyDeviceAccount(Map<String, String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/User/verifyDeviceAccount";
		connect(u, params);
	}
	
	// 查询鉴定信息
	public void queryCoinGrade(MultipartEntity multipartEntity){
		appendMultiPart(multipartEntity);
		// The grade query is posted as multipart, while its history and deletion below are
		// map-based.
		String u = "http://www.appserver.example/Mobile/GradeCoinQuery/query";
		connectWidthMultiPart(u, multipartEntity);
	}
	
	// 搜索帖子
	public void searchThread(Map<String, String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Group/searchThread";
		connect(u, params);
	}
	
	// 鉴定记录
	public void queryHistory(Map<String, String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/GradeCoinQuery/history";
		connect(u, params);
	}
	
	// 删除鉴定记录
	public void deleteQueryHistory(Map<String, String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/GradeCoinQuery/delQueryHistory";
		connect(u, params);
	}
	
	
	// 获取交流的用户
	public void usersInfo(Map<String, String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/QueueMessage/friendLetterUserList";
		connect(u, params);
	}
	// 获取未读消息数量
	public void unReadMessageCount(Map<String, String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/QueueMessage/getUnreadMessageNum";
		connect(u, params);
	}
	
	// 状态未读数
	public void unreadStatusCount(Map<String, String> params) {
		appendParams(params);
		// Hits the UserStatus endpoints, separate from unReadMessageCount, which counts chat
		// messages.
		String u = "http://www.appserver.example/Mobile/UserStatus/unreadStatusCount";
		connect(u, params);
	}
	
	
	// 搜索用户
	public void searchUser(Map<String, String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserAssist/searchUser";
		connect(u, params);
	}
	
	//获取城市列表
	public void cityList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/City/getCities";
		connect(u, params);
	}
	// 获取店铺状态
	public void getShopState(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/shopState";

		// Shop state is requested with the full shared field set, including location when one is
		// known.
		connect(u, params);

	}
	// 获取我的店铺资料
	public void getPersonalShopDetail(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/getPersonalShopProfile";
		connect(u, params);
	}
	// 上传logo
	public void saveShopIcon(MultipartEntity multipartEntity) {
		appendMultiPart(multipartEntity);
		String u = "http://www.appserver.example/Mobile/PersonalShop/saveShopIcon";
		// Logo upload is multipart; the other profile fields are saved separately through
		// savePersonalShop.
		connectWidthMultiPart(u, multipartEntity);
	}
	// 保存店铺资料
	public void savePersonalShop(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/editPersonalShopProfile";
		connect(u, params);
	}
	// 获取商品类别
	public void getItemCategory(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShopItem/itemCategoryList";
		connect(u, params);
	}
	// 获取商品
	public void getItem(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShopItem/commodityItemList";
		connect(u, params);
	}
	// 增加商品类别
	public void addItemCategory(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShopItem/addItemCategory";
		connect(u, params);
	}
	// 删除商品类别
	public void closeItemCategory(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShopItem/deleteItemCategory";
		connect(u, params);
	}
	// 编辑商品类别
	public void editItemCategory(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShopItem/editItemCategory";
		connect(u, params);
	}
	// 编辑宝物
	public void editCommodity(Map<String, String> params) {
		appendParams(params);
		// Editing a commodity is map-based, so any image change must already be reflected in
		// params as text.
		String u = "http://www.appserver.example/Mobile/PersonalShopItem/editCommodity";
		connect(u, params);
	}
	// 增加宝物
	public void addCommondity(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShopItem/addCommodity";
		connect(u, params);
	}
	// 删除多个商品
	public void deleteMulCommodity(Map<String, String> params) {
		appendParams(params);
		// Several commodities are removed in one call; the id list format is whatever the caller
		// put in params.
		String u = "http://www.appserver.example/Mobile/PersonalShopItem/deleteCommodity";
		connect(u, params);
	}

	// 提交店铺
	public void submitShop(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/submitShopData";
		connect(u, params);
	}
	// 缴费
	public void payFee(Map<String, String> params) {
		appendParams(params);
		// The payment request itself is an ordinary map-based call with the shared device and
		// location fields.
		String u = "http://www.appserver.example/Mobile/PersonalShopApply/payFee";
		connect(u, params);
	}
	// 店铺申请数据
	public void getShopApplyData(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShopApply/getShopApplyData";
		connect(u, params);
	}
	// 清除店铺缓存
	public void clearPersonalShopCache(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/clearPersonalShopStateCache";
		// Asks the server to clear its shop state cache; no local state in this class changes.
		connect(u, params);
	}
	// 店铺留言
	public void getShopComment(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/shopCommentList";
		connect(u, params);
	}
	// 店铺回复
	public void replyShopComment(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/replyShopComment";
		connect(u, params);
	}
	// 添加留言
	public void addShopComment(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/addShopComment";
		connect(u, params);
	}
	// 获取店铺公告
	public void getShopAnnounce(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/shopAnnounceList";
		connect(u, params);
	}
	// 增加店铺公告
	public void addShopAnnounce(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/addShopAnnounce";
		connect(u, params);
	}
	// 编辑店铺公告
	public void editShopAnnounce(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/editShopAnnounce";
		connect(u, params);
	}
	// 删除店铺公告
	public void deleteShopAnnounce(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/deleteShopAnnounce";
		connect(u, params);
	}
	// 清空店铺公告
	public void clearShopAnnounce(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/PersonalShop/clearShopAnnounce";
		connect(u, params);
	}
	// 获取我收藏的店铺列表
	public void favoriteShopList(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/favoriteShopList";
		connect(u, params);
	}
	// 店铺是否收藏
	public void isShopFavorite(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/isShopFavorited";
		connect(u, params);
	}
	// 店铺收藏
	public void favoriteShop(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/favoriteShop";
		connect(u, params);
	}
	// 清空店铺收藏
	public void clearFavoriteShop(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/clearFavoriteShop";
		connect(u, params);
	}
	// 收藏取消店铺
	public void shopCancelFavorite(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Favorite/deleteFavoriteShop";
		connect(u, params);
	}

	
	
	// 发现页列表
	public void getDiscoveryList(Map<String, String> params) {
		// Adds the same fixed fields as appendParams but never adds longitude or latitude, so the
		// server gets no position here even when gloabLocation is set.
		params.put("appcode", "guquan");
		params.put("devicetype", StaticValue.DEVICE_TYPE);
		params.put("v", "1.0");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is put in unchecked, as in appendParams, and the same permission
		// requirement applies.
		String deviceid = tm.getDeviceId();
		params.put("deviceId", deviceid);
		String u = "http://www.appserver.example/Mobile/BusinessEntity/discoveryList";
		connect(u, params);
	}
	
	// 宝店
	public void discoveryShop(Map<String, String> params) {
		// Same inline field set as getDiscoveryList; any location filter must already be in
		// params.
		params.put("appcode", "guquan");
		params.put("devicetype", StaticValue.DEVICE_TYPE);
		params.put("v", "1.0");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		params.put("deviceId", deviceid);
		String u = "http://www.appserver.example/Mobile/BusinessEntity/shopList";
		connect(u, params);
	}
	// 店铺详情
	public void getShopDetail(Map<String, String> params) {
		// Shop detail also skips the location fields that appendParams would add.
		params.put("appcode", "guquan");
		params.put("devicetype", StaticValue.DEVICE_TYPE);
		params.put("v", "1.0");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		params.put("deviceId", deviceid);

		String u = "http://www.appserver.example/Mobile/BusinessEntity/shopDetail";
		connect(u, params);
	}
	// 商家活动列表
	public void getActivityList(Map<String, String> params) {
		// The activity list uses the inline fields without coordinates, while getActivityImage
		// below uses appendParams and does send them.
		params.put("appcode", "guquan");
		params.put("devicetype", StaticValue.DEVICE_TYPE);
		params.put("v", "1.0");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		params.put("deviceId", deviceid);
		String u = "http://www.appserver.example/Mobile/Activity/activityList";
		connect(u, params);
	}

	// 活动详情
	public void getActivityDetail(Map<String, String> params) {
		// Same location-free field set as getActivityList.
		params.put("appcode", "guquan");
		params.put("devicetype", StaticValue.DEVICE_TYPE);
		params.put("v", "1.0");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		params.put("deviceId", deviceid);
		String u = "http://www.appserver.example/Mobile/Activity/activityDetail";
		connect(u, params);
	}
	// 获取活动详情图片
	public void getActivityImage(Map<String, String> params) {
		// Unlike the activity list and detail calls, this one goes through appendParams and so
		// includes coordinates when known.
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/Activity/activityImages";
		connect(u, params);
	}
	// 状态时间线
	public void getTimeLine(Map<String, String> params) {
		appendParams(params);
		// The timeline and the like, unlike and delete calls below all use the UserStatus
		// endpoints with the full shared fields.
		String u = "http://www.appserver.example/Mobile/UserStatus/timeline";
		connect(u, params);
	}
	
	// 个人状态时间线
	public void getUserTimeLine(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserStatus/userTimeLine";
		connect(u, params);
	}
		
	// 点赞
	public void likeStatus(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserStatus/likeStatus";
		connect(u, params);
	}
	// 取消点赞
	public void unLikeStatus(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserStatus/unlikeStatus";
		connect(u, params);
	}
	// 删除状态
	public void deleteStatus(Map<String, String> params) {
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/UserStatus/deleteStatus";
		connect(u, params);
	}
	// 淘宝天猫页面
	public void getTaobaoList(Map<String,String>params){
		// This listing uses appendParams, unlike the business entity list methods after it, which
		// build their fields inline without location.
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/BusinessEntity/taobaoList";
		connect(u,params);
	}
	// 商家列表
	public void getBuinessEntity(Map<String,String>params){
		// The inline field set leaves out longitude and latitude; the entity list is requested
		// with no position unless the caller supplies one.
		params.put("appcode", "guquan");
		params.put("devicetype", StaticValue.DEVICE_TYPE);
		params.put("v", "1.0");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		params.put("deviceId", deviceid);
		String u = "http://www.appserver.example/Mobile/BusinessEntity/businessEntityList";
		connect(u,params);
	}
	// 商家详情
	public void getBuinessEntityDetail(Map<String,String> params){
		// The same location-free field set as getBuinessEntity.
		params.put("appcode", "guquan");
		params.put("devicetype", StaticValue.DEVICE_TYPE);
		params.put("v", "1.0");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		params.put("deviceId", deviceid);
		String u = "http://www.appserver.example/Mobile/BusinessEntity/businessEntityDetail";
		connect(u,params);
	}
	// 按店铺名字搜索
	public void searchEntity(Map<String,String> params){
		// The search text must be in params already; only the device fields are added here, with
		// no coordinates.
		params.put("appcode", "guquan");
		params.put("devicetype", StaticValue.DEVICE_TYPE);
		params.put("v", "1.0");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		params.put("deviceId", deviceid);
		String u = "http://www.appserver.example/Mobile/BusinessEntity/searchEntity";
		connect(u,params);
	}
	// 用户周边商家
	public void nearEntityList(Map<String,String> params){
		// Although this lists nearby entities, no coordinates are added here, so any position has
		// to be put into params by the caller.
		params.put("appcode", "guquan");
		params.put("devicetype", StaticValue.DEVICE_TYPE);
		params.put("v", "1.0");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		params.put("deviceId", deviceid);
		String u = "http://www.appserver.example/Mobile/BusinessEntity/nearEntityList";
		connect(u,params);
	}
	// 浏览历史
	public void getViewHistory(Map<String,String> params){
		// Visit history uses appendParams, so it carries location when one is known, unlike the
		// entity list calls above.
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/BusinessEntity/businessEntityVisitedList";
		connect(u,params);
	}
	// 删除浏览历史记录
	public void removeVisitItem(Map<String,String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/BusinessEntity/removeVisited";
		connect(u,params);
	}
	// 清空浏览记录
	public void clearVisit(Map<String,String> params){
		appendParams(params);
		String u = "http://www.appserver.example/Mobile/BusinessEntity/cleanVisitedList";
		connect(u,params);
	}
	// 交易行情
	public void tradeSituation(Map<String,String> params) {
		// The only request sent to a different host from all the others. No shared fields are
		// added, and the reply skips the status check because it goes through reqYunjiekou.
		String u = "http://api.yunjiekou.com/culturalartexchange/beijing";
		reqYunjiekou(u, params);
	}
	
	
	/**
	 * Runs a GET like connect and still decrypts when NOCRYPT is 0. It never parses the reply as
	 * JSON or checks status, so the delegate gets the text as is.
	 */
	private void reqYunjiekou(final String url, final Map<String, String> params) {

		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... param) {
				try {
					// Runs on the AsyncTask worker thread. An exception or an empty string both
					// lead to null, which onPostExecute reports as "error".
					String r = HttpUtil.doGet(url, params);
					if (!"".equals(r)) {
						return r;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						// NOCRYPT set to 0 means the body is decrypted before delivery; any other
						// value passes the raw text through.
						if (StaticValue.NOCRYPT == 0) {
							// 解密
							DES des = new DES();
							result = des.decrypt(result);
						}
						if (delegate != null) {
							delegate.receiveSuccess(NetUtil.this, result);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (delegate != null) {
							delegate.receiveFail(NetUtil.this,
									"des crypt error!");
						}
					}
				} else {
					if (delegate != null) {
						delegate.receiveFail(NetUtil.this, "error");
					}
				}

			}
		}.execute();

	}
	

	/**
	 * get 请求
	 * 
	 * @param url
	 * @param params
	 */
	private void connect(final String url, final Map<String, String> params) {

		// The request is built inside an anonymous AsyncTask that captures url, params and
		// NetUtil.this. execute is called with no arguments, so the varargs param in
		// doInBackground is always empty.
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... param) {
				try {
					// Runs on the worker thread. A null r also passes the check but returns null
					// anyway; an empty string r falls through to return null. Both end up as
					// receiveFail with "error".
					String r = HttpUtil.doGet(url, params);
					if (!"".equals(r)) {
						return r;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the main thread, which the Toast and the delegate
				// callbacks both rely on.
				super.onPostExecute(result);
				if (result != null) {
					try {
						// Decryption must come before the JSON parse; with NOCRYPT at 0, an
						// undecrypted body would fail to parse and be reported as a crypt error.
						if (StaticValue.NOCRYPT == 0) {
							// 解密
							DES des = new DES();
							result = des.decrypt(result);
						}
						if (delegate != null) {
							// JSON is parsed only when a delegate is set, so with no delegate a
							// bad body or a session-clearing status goes unnoticed.
							JSONObject jsonObject = new JSONObject(result);
							// getInt throws JSONException when status is missing or not numeric.
							// That exception lands in the catch below and is reported as "des
							// crypt error!".
							int status = jsonObject.getInt("status");
							// Any of these five values takes over the reply. The session and
							// profile are blanked, the server's info text is shown, and neither
							// receiveSuccess nor receiveFail is called, so the caller's loading
							// state is never told the request ended.
							if (status == -4 || status == -100 || status == -1 ||status ==-2||status == -3) {
								String info = jsonObject.getString("info");
								// Both stored values are overwritten with empty strings; session
								// first, then profile.
								UserUtil.setMySession(context, "");
								UserUtil.setMyUserProfile(context, "");
								// A duration of 1 equals Toast.LENGTH_LONG. A missing info key
								// makes getString throw before this line, skipping the toast.
								Toast.makeText(context, info, 1).show();
							} else {
								// Every status outside the five special values is passed on,
								// including other negative codes, as the decrypted JSON text.
								delegate.receiveSuccess(NetUtil.this, result);
							}
						}
					} catch (Exception e) {
						// Decrypt errors, malformed JSON and missing status or info keys all land
						// here with the same message, so the receiver cannot tell them apart by
						// text.
						e.printStackTrace();
						if (delegate != null) {
							delegate.receiveFail(NetUtil.this,
									"des crypt error!");
						}
					}
				} else {
					// Reached when doGet threw or returned an empty string.
					if (delegate != null) {
						delegate.receiveFail(NetUtil.this, "error");
					}
				}

			}
		}.execute();

	}
	
	/**
	 * multipart 请求
	 * 
	 * @param url
	 *            URL
	 * @param multipartEntity
	 *            参数
	 */
	private void connectWidthMultiPart(final String url,
			final MultipartEntity multipartEntity) {

		// Same flow as connect, except the body is posted through doPostWithFiles. The captured
		// entity is used instead of the empty varargs array.
		new AsyncTask<MultipartEntity, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(MultipartEntity... param) {
				try {
					// The entity already holds the parts added by appendMultiPart, because the
					// public multipart methods call that before this task is created.
					String r = HttpUtil.doPostWithFiles(url, multipartEntity);
					if (!"".equals(r)) {
						return r;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						// Decrypt first, then parse, exactly as in connect; the two methods must
						// stay in step if either changes.
						if (StaticValue.NOCRYPT == 0) {
							// 解密
							DES des = new DES();
							result = des.decrypt(result);
						}
						if (delegate != null) {
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("status");
							// The same five session-clearing status values as in connect; a change
							// to that list has to be made in both places.
							if (status == -4 || status == -100 || status == -1 ||status ==-2||status == -3) {
								String info = jsonObject.getString("info");
								UserUtil.setMySession(context, "");
								UserUtil.setMyUserProfile(context, "");
								Toast.makeText(context, info, 1).show();
							} else {
								delegate.receiveSuccess(NetUtil.this, result);
							}
						}
					} catch (Exception e) {
						// Crypt, JSON and missing-key failures all share this one message, as in
						// connect.
						e.printStackTrace();
						if (delegate != null) {
							delegate.receiveFail(NetUtil.this,
									"des crypt error!");
						}
					}
				} else {
					// An empty or failed POST reaches the delegate as "error".
					if (delegate != null) {
						delegate.receiveFail(NetUtil.this, "error");
					}
				}

			}
		}.execute();

	}

	/**
	 * Left empty; this instance is never registered as its own delegate anywhere here, so nothing
	 * calls it.
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {

	}

	/**
	 * Also empty; failures are delivered only to the delegate field.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
	}

	public NetReceiveDelegate getDelegate() {
		return delegate;
	}

	/**
	 * May be called after a request is fired but before its reply; onPostExecute reads the field
	 * at delivery time, so the latest value wins.
	 */
	public void setDelegate(NetReceiveDelegate delegate) {
		this.delegate = delegate;
	}

	public Net_Tag getTag() {
		return tag;
	}

	/**
	 * The tag is only stored; it does not change which endpoint any method hits.
	 */
	public void setTag(Net_Tag tag) {
		this.tag = tag;
	}
}
