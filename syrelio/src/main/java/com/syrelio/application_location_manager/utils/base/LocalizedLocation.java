/*
 * Extends an Android Location with extra record fields: an ID, battery and sync state strings, an
 * address and an analysis delay. It can render the whole record as one readable line. It is built
 * from a provider name or a copied Location, and setLocationToLocal later overwrites only
 * latitude, longitude, provider and time, leaving accuracy and other fields as they were.
 */
package com.syrelio.application_location_manager.utils.base;

import android.location.Location;

import java.util.Date;

public class LocalizedLocation extends Location {
    private int primaryID;
    private String battery_stat;
    private String address;
	/**
	 * Starts as "NOT SYNCED" and keeps that value until setSyncStat replaces it.
	 */
	private String syncStat = "NOT SYNCED";
	private long delayForAnalysis;
	private String showString;

	public LocalizedLocation(String provider) {
		super(provider);
	}

	public LocalizedLocation(Location l) {
		super(l);
	}

	public int getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(int primaryID) {
		this.primaryID = primaryID;
	}

	public String getBattery_stat() {
		return battery_stat;
	}

	public void setBattery_stat(String battery_stat) {
		this.battery_stat = battery_stat;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSyncStat() {
		return syncStat;
	}

	public void setSyncStat(String syncStat) {
		this.syncStat = syncStat;
	}

	public long getDelayForAnalysis() {
		return delayForAnalysis;
	}

	public void setDelayForAnalysis(long delayForAnalysis) {
		this.delayForAnalysis = delayForAnalysis;
	}

	public void setLocationToLocal(Location l) {
		this.setLatitude(l.getLatitude());
		this.setLongitude(l.getLongitude());
		this.setProvider(l.getProvider());
		this.setTime(l.getTime());
		
	}

	public String getShowString() {
		// Rebuilt from the current fields on every call, so showString only ever holds the text
		// from the latest call; the time is formatted in the device's default locale and time
		// zone.
		this.showString="Location Received :: : Provider : "+this.getProvider()+" : Latitude : "+this.getLatitude()+" : Longitude : "+this.getLongitude()+" : Accuracy : "+this.getAccuracy()+" : Time : "+new Date(this.getTime()).toLocaleString()+" : BATTERY STATE :"+this.battery_stat+" : SYNCED STATE :"+this.syncStat;
		return this.showString;
	}



}
