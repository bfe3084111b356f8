/*
 * Holds one entry of the reward points history as eight String properties, each with a plain
 * getter and setter and no parsing or checks. The no-argument constructor and Serializable let the
 * object be filled field by field and passed whole through Java serialization.
 */
package com.bririnex.fashionsta.model;

import java.io.Serializable;

/**
 * One entry of the reward points history.
 */
public class RewardsModel implements Serializable {

    /**
     * Every value, the point figures and the time included, is kept as text and starts as null, so
     * a caller that does arithmetic or date handling must parse it and cope with null or
     * non-numeric values.
     */
    private String transaction_id;
    private String reward_id;
    private String title;
    private String point_amount;
    private String point_used;
    private String real_point;
    private String created_time;
    private String status;

    public RewardsModel() {
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoint_amount() {
        return point_amount;
    }

    public void setPoint_amount(String point_amount) {
        this.point_amount = point_amount;
    }

    public String getPoint_used() {
        return point_used;
    }

    public void setPoint_used(String point_used) {
        this.point_used = point_used;
    }

    public String getReal_point() {
        return real_point;
    }

    public void setReal_point(String real_point) {
        this.real_point = real_point;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
