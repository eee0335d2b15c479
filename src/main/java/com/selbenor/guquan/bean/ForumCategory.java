/*
 * Pairs one board category's id and title with its list of Group entries.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 群组类别
 *
 *
 */
public class ForumCategory implements Serializable {

    private static final long serialVersionUID = -7521923518680455906L;
    private String fc_id; // 天涯分类ID
    private String fc_title; // 天涯分类标题
    private List<Group> fc_forums; // 天涯的列表

    public String getFc_id() {
        return fc_id;
    }

    public void setFc_id(String fc_id) {
        this.fc_id = fc_id;
    }

    public String getFc_title() {
        return fc_title;
    }

    public void setFc_title(String fc_title) {
        this.fc_title = fc_title;
    }

    /**
     * The accessors say fc_groups, but field-based mappers such as Gson use the field name, so the
     * JSON key is fc_forums. The getter hands back the stored list itself, so edits made by a
     * caller change this object.
     */
    public List<Group> getFc_groups() {
        return fc_forums;
    }

    public void setFc_groups(List<Group> fc_groups) {
        this.fc_forums = fc_groups;
    }

}
