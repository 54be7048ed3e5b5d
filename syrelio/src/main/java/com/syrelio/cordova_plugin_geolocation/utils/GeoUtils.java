package com.syrelio.cordova_plugin_geolocation.utils;

/**
 * Converts between WGS decimal degrees, MMI grid values and pixel positions on a map image centred
 * on an origin point.
 */
public class GeoUtils {
	
	
	/**
	 * @param touchX		x coordinates of the point on the map
	 * @param touchY		y coordinates of the point on the map
	 * @param originX 		x coordinates of the center point of the map
	 * @param originY 		y coordinates of the center of the map
	 * @return	coordinates of the touched point on the map in native MMI format
	 */
	public static double [] doPixelToPoint(int touchX,int touchY,double originX,double originY,double inchmetter, int mapImgHtPx, int mapImgWdPx) {
		double bx = originX, by = originY;
		// Axes are swapped: the touchY offset from half the width drives x. Example: width 800 and
		// touchY 300 give 100, so bx = originX + 100 * inchmetter.
		double iDiffX = (((double) mapImgWdPx / 2) - (double) touchY);
		double iDiffY = (((double) mapImgHtPx/ 2) - (double) touchX);
		bx += (iDiffX * (inchmetter)); // touch Y offset converted to mtrs on x
		by -= (iDiffY * (inchmetter)); // touch X offset converted to mtrs on y
		double[] points = new double[2];
		points[0] = bx;
		points[1] = by;
		return points;
	}
	
	/**
	 * @param touchX		x coordinates of the point on the map
	 * @param touchY		y coordinates of the point on the map
	 * @param originX 		x coordinates of the center point of the map
	 * @param originY 		y coordinates of the center of the map
	 * @return	coordinates of the touched point on the map in WGS format
	 */
	public static double [] doPixelToPointInWGS(int touchX,int touchY,double originX,double originY,double inchmetter, int mapImgHtPx, int mapImgWdPx) {
		// Converts the returned array in place rather than allocating a new one.
		double []mmilatlng =  doPixelToPoint(touchX,touchY,originX,originY,inchmetter,mapImgHtPx,mapImgWdPx);
		mmilatlng[0] = getWGSFromMMILat(mmilatlng[0]);
		mmilatlng[1] = getWGSFromMMILon(mmilatlng[1]);
		return mmilatlng;
	}
	
	/**
	 * @param mapImgHeight	height of the size of the image that is rooted
	 * @param mapImgWidth	width of the size of the image that is rooted 
	 * @param bx			x coordinates of the geo-point
	 * @param by			y coordinates of the geo-point
	 * @param oreginX		x coordinates of the center point of the map
	 * @param originY		y coordinates of the center of the map
	 * @param inchmetter	towerResolution in meter
	 * @return		pixel points of the geo-point in map in pixel resolution
	 */
	public static int[] doPointToPixel(double bx,double by,double oreginX,double originY,double inchmetter, int mapImgHeight, int mapImgWidth) {
		// Index 0 is the row (y) and index 1 the column (x). Example: height 600, originY - by =
		// 50 and inchmetter 1 give y = 250.
		double y = (mapImgHeight / 2.0) - ((originY - by) / inchmetter);
		double x = (mapImgWidth / 2.0) + ((oreginX - bx) / inchmetter);
		int pixelPoints[] = new int[2];
		pixelPoints[0] = (int) (round(y));
		pixelPoints[1] = (int) (round(x));
		return pixelPoints;
	}
	
	/**
	 * @param mapImgHeight	height of the size of the image that is rooted
	 * @param mapImgWidth	width of the size of the image that is rooted 
	 * @param bx			x coordinates of the geo-point
	 * @param by			y coordinates of the geo-point
	 * @param oreginX		x coordinates of the center point of the map
	 * @param originY		y coordinates of the center of the map
	 * @param inchmetter	towerResolution in meter
	 * @return		pixel points of the geo-point in map in pixel resolution
	 */
	public static int[] doPointToPixelInWSG(double bx,double by,double oreginX,double originY,double inchmetter, int mapImgHeight, int mapImgWidth) {
		// bx is treated as the WGS latitude and by as the longitude before projecting.
		double mmilat = getMMILat(bx);
		double mmilon = getMMILon(by);
		return doPointToPixel(mmilat,mmilon,oreginX,originY,inchmetter,mapImgHeight,mapImgWidth);
	}
	
	public static double round(double value){
		// Rounds halves toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
		return Math.floor(value + 0.5);
	}
	

	/**
	 * @param lat1	latitude of point 1
	 * @param lon1  longitude of point 1 
	 * @param lat2  latitude of point 2
	 * @param lon2	longitude of point 2
	 * @return distance between two pair of lat/lon points in meter
	 */
	public static double getDistanceBetweenLatLonPair(double lat1, double lon1,
			double lat2, double lon2) {
		// Haversine formula with a mean Earth radius of 6371 km, scaled to metres. Example: 1
		// degree of latitude gives about 111195 m.
		int R = 6371;
		double Lat = Math.toRadians(lat2 - lat1);
		double Lon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(Lat / 2) * Math.sin(Lat / 2)
				+ Math.cos(Math.PI * lat1 / 180)
				* Math.cos(Math.PI * lat2 / 180) * Math.sin(Lon / 2)
				* Math.sin(Lon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double d = R * c;
		d = d * 1000; // in meter
		return d;
	}
	
	/**
	 * @param mlat1	latitude of point 1 in MMI
	 * @param mlon1  longitude of point 1  in MMI
	 * @param mlat2  latitude of point 2  in MMI
	 * @param mlon2	longitude of point 2  in MMI
	 * @return distance between two pair of lat/lon points in meter
	 */
	public static double getDistanceBetweenLatLonPairMMI(double mlat1,
			double mlon1, double mlat2, double mlon2) {
		// Same haversine, after converting each MMI value back to WGS degrees.
		double lat1 = getWGSFromMMILat(mlat1);
		double lon1 = getWGSFromMMILon(mlon1);
		double lat2 = getWGSFromMMILat(mlat2);
		double lon2 = getWGSFromMMILon(mlon2);
		int R = 6371;
		double Lat = (lat2 - lat1) * Math.PI / 180;
		double Lon = (lon2 - lon1) * Math.PI / 180;
		double a = Math.sin(Lat / 2) * Math.sin(Lat / 2)
				+ Math.cos(Math.PI * lat1 / 180)
				* Math.cos(Math.PI * lat2 / 180) * Math.sin(Lon / 2)
				* Math.sin(Lon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double d = R * c;
		d = d * 1000; // in meter
		return d;
	}
	
	/**
	 * @param centerLat
	 *            Map center latitude in MMI
	 * @param centerLon
	 *            Map center longitude in MMI
	 * @param mlat1
	 *            latitude of point 1 in MMI
	 * @param mlon1
	 *            longitude of point 1 in MMI
	 * @param mlat2
	 *            latitude of point 2 in MMI
	 * @param mlon2
	 *            longitude of point 2 in MMI
	 * @param towerResolution
	 *            resolution of the tower in meter
	 * @param mapImgWidth
	 *            width of the map
	 * @param mapImgHeight
	 *            height of the map
	 * @return Linear distance between two pair of mmi lat/lon points in meter
	 */
	public static double getDistanceBetweenLatLonPairMMI(double centerLat,
			double centerLon, double mlat1, double mlon1, double mlat2,
			double mlon2, double towerResolution, int mapImgWidth, int mapImgHeight) {
		// Measured between rounded pixel positions, so the value is in image pixels, with up to
		// half a pixel of rounding per coordinate.
		int[] latlong1 = GeoUtils.doPointToPixel(mlat1, mlon1, centerLat,
				centerLon, towerResolution, mapImgWidth, mapImgHeight);
		int[] latlong2 = GeoUtils.doPointToPixel(mlat2, mlon2, centerLat,
				centerLon, towerResolution, mapImgWidth, mapImgHeight);
		double xDis = latlong2[0] - latlong1[0];
		double yDis = latlong2[1] - latlong1[1];
		return Math.sqrt(xDis * xDis + yDis * yDis);
	}

	/**
	 * @param centerLat
	 *            Map center latitude in MMI
	 * @param centerLon
	 *            Map center longitude in MMI
	 * @param lat1
	 *            latitude of point 1 in WGS
	 * @param lon1
	 *            longitude of point 1 in WGS
	 * @param lat2
	 *            latitude of point 2 in WGS
	 * @param lon2
	 *            longitude of point 2 in WGS
	 * @param towerResolution
	 *            resolution of the tower in meter
	 * @param mapImgWidth
	 *            width of the map
	 * @param mapImgHeight
	 *            height of the map
	 * @return Linear distance between two pair of WGS lat/lon points in meter
	 */
	public static double getDistanceBetweenLatLonPairWGS(double centerLat,
			double centerLon, double lat1, double lon1, double lat2,
			double lon2, double towerResolution, int mapImgWidth, int mapImgHeight) {
		double mlat1, mlon1, mlat2, mlon2;
		mlat1 = getMMILat(lat1);
		mlon1 = getMMILon(lon1);
		mlat2 = getMMILat(lat2);
		mlon2 = getMMILon(lon2);
		return getDistanceBetweenLatLonPairMMI(centerLat, centerLon, mlat1,
				mlon1, mlat2, mlon2, towerResolution, mapImgWidth, mapImgHeight);
	}

	/**
	 * @param wgslat
	 *            wgs latitude in DD(Degree Degimals)
	 * @return mmi lat in MMI(Meter Minute)
	 */
	public static double getMMILat(double wgslat)
	{
		double LatBoundaryLowerLSB = 4521000;
		double LatBoundaryMiddleLSB = 3000000;
		double mmilat = 0;
		// Algebraically this reduces to wgslat * 6.99999998E06 / 62.9525 + 3000000, since the
		// +4096 - 4096 cancels. Example: 0 gives 3000000.
		wgslat = (LatBoundaryLowerLSB - wgslat * 6.99999998E06 / 62.9525) / 1000;
		double ss = (wgslat + 4096) - 4096;
		mmilat = LatBoundaryLowerLSB - (ss * 1000) + LatBoundaryMiddleLSB;
		return mmilat;
	}

	/**
	 * @param wgslon
	 *            wgs longitude in DD(Degree Degimals)
	 * @return mmi lon in MMI(Meter Minute)
	 */
	public static double getMMILon(double wgslon)
	{		
		double LonBoundaryLowerLSB = 6999999 ;
		double LonBoundaryUpperLSB = 10000000 ;
		double mmilon = 0;
		// This and the next two lines reduce to wgslon * 425000.04 / 3.82212 - 10000000. Example:
		// 0 gives -10000000.
		mmilon = wgslon * 425000.04 / 3.82212;
		double ss= ((mmilon - LonBoundaryLowerLSB) / 1000 + 4096) - 4096;
		mmilon = LonBoundaryLowerLSB + (ss * 1000) - LonBoundaryUpperLSB;
		return (mmilon);
	}
	
	/**
	 * @param mmilat
	 *            mmi latitude in MME(Meter Minute)
	 * @return WGS lat in DD(Degree Degimals)
	 */
	public static double getWGSFromMMILat(double mmilat)
	{
		double wgslat = 0;
		// The exact inverse of getMMILat up to floating-point rounding: (mmilat - 3000000) *
		// 62.9525 / 6.99999998E06.
		wgslat = (8617000 - (7521000 - mmilat + 4096 * 1000) / 1000.0 * 1000) * 62.9525 / 6.99999998E06;
		return wgslat;	
	}

	/**
	 * @param mmilon
	 *            mmi longitude in MMI(Meter Minute)
	 * @return wgs lon in DD(Degree Degimals)
	 */
	public static double getWGSFromMMILon(double mmilon)
	{	
		double LonBoundaryLowerLSB = 6999999;
		double LonBoundaryUpperLSB = 10000000;
		double wgslong = 0;
		// The inverse of getMMILon up to rounding: (mmilon + 10000000) * 3.82212 / 425000.04.
		wgslong = (((LonBoundaryUpperLSB + mmilon - LonBoundaryLowerLSB + 4096 * 1000) / 1000) * 1000
				- 4096 * 1000 + LonBoundaryLowerLSB) * 3.82212 / 425000.04;
		return wgslong;
	}
	
	/**
	 * @param height
	 *            height of the map
	 * @param width
	 *            width of the map
	 * @param minlat
	 *            min latitude of the map
	 * @param minlon
	 *            min longitude of the map
	 * @param maxlat
	 *            max latitude of the map
	 * @param maxlon
	 *            max longitude of the map
	 * @param blat
	 *            blat latitude of point to be pixeled
	 * @param blon
	 *            blon longitude of point to be pixeled 
	 * @return pixel points of the given number in double array shuffle for any given long and lat in the given range
	 */
	public static int[] pointToPixel(double height,double width,double minlat,double minlon,double maxlat,double maxlon,double blat,double blon){
		// All bounds and the point are converted to MMI first, so the bounds and point must be
		// given in WGS degrees.
		minlat = GeoUtils.getMMILat(minlat);
		minlon = GeoUtils.getMMILon(minlon);
		
		maxlat = GeoUtils.getMMILat(maxlat);
		maxlon = GeoUtils.getMMILon(maxlon);
		
		blat = GeoUtils.getMMILat(blat);
		blon = GeoUtils.getMMILon(blon);
		
		double minplat = minlat;
		double minplon = minlon;
		// The smaller corner becomes the origin, so bounds may be given in either order.
		if(minlat < maxlat){
			minplat = minlat;
		}else{
			minplat = maxlat;
		}
		
		if(minlon < maxlon){
			minplon = minlon;
		}else{
			minplon = maxlon;
		}
		
		
		double latdiff = 0;
		double londiff = 0;
		
		// latdiff is the absolute latitude span whichever bound is larger. The same holds for
		// londiff below.
		if(minlat>maxlat){
			latdiff = minlat-minplat;
		}else{
			latdiff = maxlat-minplat;
		}
		
		if(minlon>maxlon){
			londiff = minlon-minplon;	
		}else{
			londiff = maxlon-minplon;
		}
		
		double bandlatdiff = blat - minplat;
		double pixe = bandlatdiff/latdiff;
		
		// Measured from the bottom, so larger latitudes map to smaller pixel rows. Example: height
		// 100 at 25% of the span gives 75.
		double lheight = height - (pixe*height);
		
		double bandlondiff = blon - minplon;
		double lpixe = bandlondiff/londiff;
		
		double lwidth = lpixe*width;
		
		// Returned as {x, y}, the reverse of doPointToPixel, and truncated, not rounded. A zero
		// span divides by zero: NaN casts to 0 and infinity to Integer.MAX_VALUE.
		return new int[]{(int) lwidth, (int) lheight};
	}
	

}
