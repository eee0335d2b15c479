/*
 * Holds one super city's id, name, centre latitude and longitude, and pinyin spellings as strings
 * behind plain getters and setters. All six fields are transient, so Java serialization skips them
 * as well as Gson's default mapping. An instance of this class on its own therefore round-trips
 * with every field null.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 超级城市
 * 
 * 
 */
public class ExploreSuperCity implements Serializable {

    // transient: a subclass keeps these in fields of its own, and Gson takes no two fields of one name

    protected transient String dc_id;         // 超级城市id
    protected transient String dc_name;       // 超级城市名字
    protected transient String dc_center_latitude;       // 超级城市中心纬度
    protected transient String dc_center_longitude;      // 超级城市中心经度
    protected transient String dc_pinyin;                  // 超级城市汉语拼音
    protected transient String dc_first_char;                  // 超级城市汉语拼音首字母

    public String getDc_id() {
        return dc_id;
    }

    public void setDc_id(String dc_id) {
        this.dc_id = dc_id;
    }

    public String getDc_name() {
        return dc_name;
    }

    public void setDc_name(String dc_name) {
        this.dc_name = dc_name;
    }

    /**
     * Latitude and longitude are text, so any map or distance code must parse them and cope with
     * null or non-numeric values.
     */
    public String getDc_center_latitude() {
        return dc_center_latitude;
    }

    public void setDc_center_latitude(String dc_center_latitude) {
        this.dc_center_latitude = dc_center_latitude;
    }

    public String getDc_center_longitude() {
        return dc_center_longitude;
    }

    public void setDc_center_longitude(String dc_center_longitude) {
        this.dc_center_longitude = dc_center_longitude;
    }

    public String getDc_pinyin() {
        return dc_pinyin;
    }

    public void setDc_pinyin(String dc_pinyin) {
        this.dc_pinyin = dc_pinyin;
    }

    public String getDc_first_char() {
        return dc_first_char;
    }

    public void setDc_first_char(String dc_first_char) {
        this.dc_first_char = dc_first_char;
    }

}
