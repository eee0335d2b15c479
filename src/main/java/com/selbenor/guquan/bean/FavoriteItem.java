/*
 * Joins one favourite record with a full copy of the saved item. The fi_ fields record who saved
 * which item, when, and whether the save is live. The i_ fields carry the item's seller, category,
 * price, sale mode, auction times, location, fees, counts and status. Every value is a String set
 * and read through plain accessors with no conversion, so callers must parse amounts in fen, unix
 * timestamps and status codes.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 收藏物品
 * 
 * 
 */
public class FavoriteItem implements Serializable {

    /**
     * Fixed stream version; changing it stops previously serialized favourites from being read
     * back.
     */
    private static final long serialVersionUID = 5340715481643935625L;
    private String fi_id;  // 收藏物品的ID
    /**
     * Names the same item as i_id, from the favourite side; nothing here checks that the two
     * match.
     */
    private String fi_i_id;  // 收藏物品的物品ID
    private String fi_status; // 状态 -1 已删除 0 待清理 1 正常
    /**
     * A unix timestamp as text; parse it with Long.parseLong before building a date, and expect a
     * NumberFormatException on empty input.
     */
    private String fi_time;  // 收藏物品的时间,unix时间戳
    private String fi_u_id; // 收藏物品用户ID
    private String i_id;  // 物品ID
    /**
     * The default "0" is a real value, not null, so a test for a linked auction must check for "0"
     * as well as for null.
     */
    private String i_ia_id;  // 物品相关的拍卖ID,默认为0
    private String i_u_id;  // 物品所属的用户ID
    private String i_ic_id;  // 物品所属物品分类ID
    private String i_title;  // 物品标题
    private String i_desc; // 物品描述
    private String i_thumb;  // 物品缩略图
    /**
     * Amount in fen: "1250" is 1250 / 100 = 12.50 yuan; dividing as integers would drop the .50.
     */
    private String i_price;  // 物品价格,单位是分
    /**
     * Codes "1" and "2" select fixed price or auction; any other string passes through unchecked.
     */
    private String i_sell_type; // 物品售卖类型 1 固定价格 2 拍卖
    private String i_create_time;  // 物品创建时间,unix时间戳
    private String i_list_time; // 物品上架时间,unix时间戳
    /**
     * Unlike the create and list times, these two carry no stated format in this class, so don't
     * assume unix seconds when parsing them.
     */
    private String i_auction_start_time;  // 物品拍卖开始时间
    private String i_auction_end_time; // 物品拍卖结束时间
    /**
     * One counter serves both comments and bids, so this field alone cannot tell the two apart.
     */
    private String i_comment_count; // 商品评论数以及竞拍数量
    /**
     * Both coordinates default to "0", so 0,0 is the unset default and map code should treat it as
     * no position rather than as a real place.
     */
    private String i_location_longitude;  // 物品位置信息 经度,默认为0
    private String i_location_latitude; // 物品位置信息 纬度,默认为0
    private String i_location;  // 物品所在位置的文字描述
    /**
     * Zero means free postage, so a fee of "0" is a valid setting, not a missing value; "1500" is
     * 15.00 yuan.
     */
    private String i_post_fee; // 邮费,单位是分,0表示包邮
    private String i_express_fee;  // 快递费,单位是分
    private String i_ems_fee;  // EMS费用,单位是分
    /**
     * Bid step in fen: with a price of "10000" and an increment of "500", one step above is 10000
     * + 500 = 10500 fen, or 105.00 yuan.
     */
    private String i_increment;  // 物品的每次加价金额,单位是分
    private String i_is_grading; // 是否已经评价 0 未评价 1 已评价
    private String i_is_promise_true; // 是否举报 0 未举报 1 已举报
    private String i_view_count;  // 物品浏览次数
    private String i_public;  // 物品是否学术委员会公开 1 公开 0 非公开
    /**
     * A status of -1 still allows trading while the item is hidden in the client, so "deleted"
     * here does not mean gone; 4 marks a finished deal.
     */
    private String i_status;  // 物品状态 -1删除,仍能交易，在客户端不可见 0 下线 1 正常，7天期自然流 露出 2 竞拍中 3 已结束拍卖 4 交易完成 5 审 核中
    private String i_images; // 物品图片

    public String getFi_id() {
        return fi_id;
    }

    public void setFi_id(String fi_id) {
        this.fi_id = fi_id;
    }

    public String getFi_i_id() {
        return fi_i_id;
    }

    public void setFi_i_id(String fi_i_id) {
        this.fi_i_id = fi_i_id;
    }

    public String getFi_status() {
        return fi_status;
    }

    public void setFi_status(String fi_status) {
        this.fi_status = fi_status;
    }

    public String getFi_time() {
        return fi_time;
    }

    public void setFi_time(String fi_time) {
        this.fi_time = fi_time;
    }

    public String getFi_u_id() {
        return fi_u_id;
    }

    public void setFi_u_id(String fi_u_id) {
        this.fi_u_id = fi_u_id;
    }

    public String getI_id() {
        return i_id;
    }

    public void setI_id(String i_id) {
        this.i_id = i_id;
    }

    public String getI_ia_id() {
        return i_ia_id;
    }

    public void setI_ia_id(String i_ia_id) {
        this.i_ia_id = i_ia_id;
    }

    public String getI_u_id() {
        return i_u_id;
    }

    public void setI_u_id(String i_u_id) {
        this.i_u_id = i_u_id;
    }

    public String getI_ic_id() {
        return i_ic_id;
    }

    public void setI_ic_id(String i_ic_id) {
        this.i_ic_id = i_ic_id;
    }

    public String getI_title() {
        return i_title;
    }

    public void setI_title(String i_title) {
        this.i_title = i_title;
    }

    public String getI_desc() {
        return i_desc;
    }

    public void setI_desc(String i_desc) {
        this.i_desc = i_desc;
    }

    public String getI_thumb() {
        return i_thumb;
    }

    public void setI_thumb(String i_thumb) {
        this.i_thumb = i_thumb;
    }

    public String getI_price() {
        return i_price;
    }

    public void setI_price(String i_price) {
        this.i_price = i_price;
    }

    public String getI_sell_type() {
        return i_sell_type;
    }

    public void setI_sell_type(String i_sell_type) {
        this.i_sell_type = i_sell_type;
    }

    public String getI_create_time() {
        return i_create_time;
    }

    public void setI_create_time(String i_create_time) {
        this.i_create_time = i_create_time;
    }

    public String getI_list_time() {
        return i_list_time;
    }

    public void setI_list_time(String i_list_time) {
        this.i_list_time = i_list_time;
    }

    public String getI_auction_start_time() {
        return i_auction_start_time;
    }

    public void setI_auction_start_time(String i_auction_start_time) {
        this.i_auction_start_time = i_auction_start_time;
    }

    public String getI_auction_end_time() {
        return i_auction_end_time;
    }

    public void setI_auction_end_time(String i_auction_end_time) {
        this.i_auction_end_time = i_auction_end_time;
    }

    public String getI_comment_count() {
        return i_comment_count;
    }

    public void setI_comment_count(String i_comment_count) {
        this.i_comment_count = i_comment_count;
    }

    public String getI_location_longitude() {
        return i_location_longitude;
    }

    public void setI_location_longitude(String i_location_longitude) {
        this.i_location_longitude = i_location_longitude;
    }

    public String getI_location_latitude() {
        return i_location_latitude;
    }

    public void setI_location_latitude(String i_location_latitude) {
        this.i_location_latitude = i_location_latitude;
    }

    public String getI_location() {
        return i_location;
    }

    public void setI_location(String i_location) {
        this.i_location = i_location;
    }

    public String getI_post_fee() {
        return i_post_fee;
    }

    public void setI_post_fee(String i_post_fee) {
        this.i_post_fee = i_post_fee;
    }

    public String getI_express_fee() {
        return i_express_fee;
    }

    public void setI_express_fee(String i_express_fee) {
        this.i_express_fee = i_express_fee;
    }

    public String getI_ems_fee() {
        return i_ems_fee;
    }

    public void setI_ems_fee(String i_ems_fee) {
        this.i_ems_fee = i_ems_fee;
    }

    public String getI_increment() {
        return i_increment;
    }

    public void setI_increment(String i_increment) {
        this.i_increment = i_increment;
    }

    public String getI_is_grading() {
        return i_is_grading;
    }

    public void setI_is_grading(String i_is_grading) {
        this.i_is_grading = i_is_grading;
    }

    public String getI_is_promise_true() {
        return i_is_promise_true;
    }

    public void setI_is_promise_true(String i_is_promise_true) {
        this.i_is_promise_true = i_is_promise_true;
    }

    public String getI_view_count() {
        return i_view_count;
    }

    public void setI_view_count(String i_view_count) {
        this.i_view_count = i_view_count;
    }

    public String getI_public() {
        return i_public;
    }

    public void setI_public(String i_public) {
        this.i_public = i_public;
    }

    public String getI_status() {
        return i_status;
    }

    public void setI_status(String i_status) {
        this.i_status = i_status;
    }

    /**
     * The images come as one string; this class does not split it into separate images.
     */
    public String getI_images() {
        return i_images;
    }

    public void setI_images(String i_images) {
        this.i_images = i_images;
    }

}
