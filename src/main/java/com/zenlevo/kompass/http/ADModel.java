/*
 * Gson target for the ad-slot response: a list of slots, each naming the ad, its image url and
 * size, and how a tap opens ad_link. Gson fills the fields by reflection from matching JSON keys,
 * so renaming a field breaks parsing. Keys missing from the JSON leave zero or null.
 */
package com.zenlevo.kompass.http;

import java.util.List;

/**
 * 广告接口的返回
 */
public class ADModel {
    /**
     * Stays null when the JSON has no ad_slots key.
     */
    private List<Ad_slots> ad_slots;

    public List<Ad_slots> getAd_slots() {
        return ad_slots;
    }

    public static class Ad_slots {
        private int id;
        private int ad_id;
        private int ad_image_id;
        private int type;
        private double width;
        private double height;
        private String ad_image_url;
        private int open_mode;
        private String ad_link;

        public int getId() {
            return id;
        }

        public int getAd_id() {
            return ad_id;
        }

        public int getAd_image_id() {
            return ad_image_id;
        }

        public int getType() {
            return type;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }

        public String getAd_image_url() {
            return ad_image_url;
        }

        public int getOpen_mode() {
            return open_mode;
        }

        public String getAd_link() {
            return ad_link;
        }
    }
}
