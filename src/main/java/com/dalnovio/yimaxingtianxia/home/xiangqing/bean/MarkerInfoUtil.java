/*
 * Holds one map marker's coordinates, name and optional extras as fixed values: both constructors
 * set the fields once, and only getters read them back.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing.bean;

import java.io.Serializable;

/**
 * 地图标注点信息（店铺/停车场或搜索到的地点）
 */
public class MarkerInfoUtil implements Serializable {
    /**
     * Latitude and longitude are stored as given, with no range check; Serializable works here
     * because every field is a primitive or a String.
     */
    private double latitude;
    private double longitude;
    private String name;
    private String imgId;
    private String description;
    private String juli;
    private int cheweishu;
    private int cid;

    public MarkerInfoUtil(double latitude, double longitude, String name, String imgId, String description,
                          String juli, int cheweishu, int cid) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.imgId = imgId;
        this.description = description;
        this.juli = juli;
        this.cheweishu = cheweishu;
        this.cid = cid;
    }

    /**
     * Short form for a point that has only a position and a name: imgId, description and juli stay
     * null, and cheweishu and cid stay 0, so callers must handle those defaults.
     */
    public MarkerInfoUtil(double latitude, double longitude, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getImgId() {
        return imgId;
    }

    public String getDescription() {
        return description;
    }

    public String getJuli() {
        return juli;
    }

    public int getCheweishu() {
        return cheweishu;
    }

    public int getCid() {
        return cid;
    }
}
