/*
 * Longitude and latitude pair, written by GPSConvert and read through getters.
 */
package com.calterio.wengweng.common.gpsconvert;

public class GPSPoint
{
    double lng;
    double lat;
    
    public double getLng(){ 
        return lng;
    }
    public double getLat(){
        return lat;
    }
}
