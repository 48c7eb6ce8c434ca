/*
 * Shifts a latitude/longitude pair by an offset built from a polynomial and sine terms. convertLat
 * scales the degrees by 3686400 into integers. ws84_gcj02 turns them back into degrees and
 * computes offsets with Transform_yj5 and Transform_yjy5 on the coordinates taken relative to
 * (105, 35). Transform_jy5 and Transform_jyj5 then scale those offsets by latitude, and the sum is
 * rescaled. convertLat divides the result back into degrees. Sines come from yj_sin2 rather than
 * Math.sin, and the _casm fields are instance state that each call updates.
 */
package com.calterio.wengweng.common.gpsconvert;

class GPSConvert {
   
    double _casm_rr=0.0;
    double  _casm_f=0.0;
    double  _casm_t1=0.0,_casm_t2=0.0;
    double _casm_x1=0.0,_casm_y1=0.0,_casm_x2=0.0,_casm_y2=0.0;
    
    GPSPoint convertLat(double lat, double lng) {
        GPSPoint gp = new GPSPoint();
        // The int cast truncates toward zero; for example 116.3 becomes 428728320. Values up to
        // about ±582 degrees fit in an int.
        int wg_lng = (int)(lng * 3686400);
        int wg_lat = (int)(lat * 3686400);
        int wg_h = 0;
        int wg_week = 0;
        int wg_time = 0;
        // Height is passed as 0, under the 5000 limit, so the returned point is never null here.
        gp = ws84_gcj02(wg_lng, wg_lat, wg_h, wg_week, wg_time);
        double tempx = gp.lng;
        double tempy = gp.lat;
        tempx /= 3686400.0;
        tempy /= 3686400.0;        
        gp.lng = tempx;
        gp.lat = tempy;
        return gp;
    }
    
    private GPSPoint ws84_gcj02(int wg_lng, int wg_lat, int wg_heit, int wg_week,int wg_time) {
        GPSPoint point = null;
        // A height above 5000 returns null rather than a point.
        if(wg_heit > 5000)
            return point;
        
        double x_l = wg_lng/3686400.0;
        double y_l = wg_lat/3686400.0;
        
        point = new GPSPoint();
        point.lng = wg_lng;
        point.lat = wg_lat;
        double t1_t2 = 0;
        
        // seconds since the previous sample; more than 2 minutes starts a new measurement
        _casm_t2 = wg_time;
        // convertLat always passes time 0, and _casm_t1 starts at 0, so t1_t2 stays 0 and only the
        // first branch runs on those calls.
        t1_t2= (_casm_t2-_casm_t1)/1000.00;
        // Each branch raises _casm_f by 3, and the speed check below runs only when it is exactly
        // 3.
        if(t1_t2 <= 0){
            _casm_t1  = _casm_t2;
            _casm_f+=1;
            _casm_x1  = _casm_x2;
            _casm_f+=1;
            _casm_y1  = _casm_y2;
            _casm_f+=1;
        }else if(t1_t2 > 120){
            
            if(_casm_f==3){
                _casm_f=0;
                _casm_x2 = wg_lng;
                _casm_y2 = wg_lat;
                
                double x1_x2=_casm_x2-_casm_x1;
                double y1_y2=_casm_y2-_casm_y1;
                // Distance in scaled units divided by seconds; above 3185 the point is returned
                // with the input coordinates unshifted.
                if((Math.sqrt(x1_x2*x1_x2 +y1_y2*y1_y2)/t1_t2)>3185.00){ 
                    return point;
                }
            }
            
            _casm_t1  = _casm_t2;
            _casm_f+=1;
            _casm_x1  = _casm_x2;
            _casm_f+=1;
            _casm_y1  = _casm_y2;
            _casm_f+=1;
            
        }
        
        // The offsets come out in metre-like units and are converted into degree deltas that
        // depend on latitude y_l.
        double x_add = Transform_yj5(x_l-105.0,y_l-35.0);
        double y_add = Transform_yjy5(x_l-105.0,y_l-35.0);
        double x_tempLocal = Transform_jy5(y_l,x_add);
        double y_tempLocal = Transform_jyj5(y_l,y_add);
        x_tempLocal = x_tempLocal+x_l;
        y_tempLocal = y_tempLocal+y_l;
        point.lng= x_tempLocal*3686400.0 ;
        point.lat = y_tempLocal*3686400.0 ;
        
        return point;
    }
    
    private double Transform_yj5(double x,double y){ 
        double tt = (300.00 + x + 2*y + 0.1*x*x + 0.1*x*y + 0.1*Math.sqrt(Math.sqrt(x*x)));
               tt += ((20.00*yj_sin2(18.849555921538762*x)) + (20.00*yj_sin2(6.283185307179588*x)))*0.6667; 
               tt += ((20.00*yj_sin2(3.141592653589794*x)) + (40.00*yj_sin2(1.047197551196598*x)))*0.6667; 
               tt += ((150.00*yj_sin2(0.2617993877991495*x)) + (300.00*yj_sin2(0.1047197551196598*x)))*0.6667;   
        return tt;
    } 
    
    private double Transform_yjy5(double x,double y){
        double tt = (-100.00 + 2.0*x + 3.0*y + 0.2*y*y + 0.1*x*y + 0.2*Math.sqrt(Math.sqrt(x*x)));
               tt += ((20.00*yj_sin2(18.849555921538762*x)) + (20.00*yj_sin2(6.283185307179588*x)))*0.6667; 
               tt += ((20.00*yj_sin2(3.141592653589794*y)) + (40.00*yj_sin2(1.047197551196598*y)))*0.6667; 
               tt += ((160.00*yj_sin2(0.2617993877991495*y)) + (320.00*yj_sin2(0.1047197551196598*y)))*0.6667;
        return tt;
    }
    
    private double Transform_jy5(double x,double xx){
        double a=6378245.0;
        double ee=0.00669342;
        // 0.0174532925199433 converts the latitude from degrees to radians before the sine is
        // taken.
        double sqrt_magic=Math.sqrt(1-ee*yj_sin2(x* 0.0174532925199433) * yj_sin2(x* 0.0174532925199433));
        double dLon=180.00*xx / (a / sqrt_magic * Math.cos(x* 0.0174532925199433) * 3.1415926);
        return dLon;
    }
    
    private double Transform_jyj5(double x,double yy){
        double a=6378245.0;
        double ee= 0.00669342;
        double magic=1-yj_sin2(x* 0.0174532925199433) * ee *yj_sin2(x* 0.0174532925199433);
        double M = a * (1 - ee) / (magic* Math.sqrt(magic));
        double dLat = 180.00*yy/(3.1415926*M);
        return dLat;
    }
    
    // sine via range reduction and a Taylor series
    private double yj_sin2(double x) {
        int ff,intX;
        double tt,ss,s2;
        ff=0;
        
        // sin(-x) = -sin(x), so the sign is stored in ff and the work is done on |x|.
        if(x<0.0){
            x = -x;
            ff=1;
        }
        // Removes whole turns of 2π, leaving tt in [0, 2π).
        intX = (int) (x/6.28318530717959);
        tt = x- intX*6.28318530717959;
        // sin(t) = -sin(t-π) folds the range to [0, π]; for example x=4 gives tt≈0.858 with the
        // sign flipped, about -0.757.
        if(tt>Math.PI){ 
            tt-= Math.PI;
            if(ff==1) {
                ff=0;
            }else if(ff==0) {
                ff=1;
            }
        }
        
        // A Taylor series with odd terms up to x^11 on [0, π]; the error is largest near π.
        x=tt;
        ss=x;
        s2=x;
        tt= x*x;	
        
        s2*=tt;
        ss-=0.166666666666667*s2;
        
        s2*=tt;
        ss+=0.00833333333333333*s2;
        
        s2*=tt;
        ss-=0.000198412698412698*s2;
        
        s2*=tt;
        ss+=2.75573192239859e-06*s2;
        
        s2*=tt;
        ss-=2.50521083854417e-08*s2;
        
        if(ff==1) {
            ss=-ss;
        }
        
        return ss;
    }

/**
 * Updates _casm_rr as rr*a+c and keeps the fractional part of half of it; from 0 the first call
 * gives 453806245, and halving leaves 0.5.
 */
private double random_yj(){
    double casm_a = 314159269.00;
    double casm_c = 453806245.00;
    _casm_rr =_casm_rr*casm_a+casm_c;
    double t=(int)(_casm_rr/2.0);
    _casm_rr = _casm_rr-t*2.0;
    _casm_rr =_casm_rr/2.0;
    
    return _casm_rr;
}
}
