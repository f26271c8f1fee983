/*
 * Computes the great-circle distance between two coordinates in kilometres, using the haversine
 * formula on a sphere of radius EARTH_RADIUS and rounding to four decimals.
 */
package com.ds.utils;

public class MapUtils {
    private static final double EARTH_RADIUS = 6378.137;

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 计算两地经纬度之间距离（千米），保留四位小数
     */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to 4 decimals: 1.23456 km becomes 12345.6, rounds to 12346, and is returned as
        // 1.2346.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * 经纬度字符串格式为 "经度,纬度"
     */
    public static double distance(String point1, String point2) {
        // Each point must hold at least two comma-separated numbers, longitude first; otherwise
        // the indexing or the parsing throws.
        String[] values1 = point1.split(",");
        String[] values2 = point2.split(",");
        return distance(Double.valueOf(values1[0].trim()).doubleValue(), Double.valueOf(values1[1].trim()).doubleValue(),
                Double.valueOf(values2[0].trim()).doubleValue(), Double.valueOf(values2[1].trim()).doubleValue());
    }
}
