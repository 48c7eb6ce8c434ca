/*
 * Holds one distance; the package-private field lets UserInfo's parcel reader set it directly.
 */
package com.calterio.wengweng.model.userinfo;

/**
 * Travelled distance of a user (km), the "mileage" object of UserInfo.
 */
public class Mileage {

    int distance;

    public int getDistance() {
        return distance;
    }
}
