/*
 * Wraps a location client: the constructor sets it up for high-accuracy GPS fixes with address
 * lookup and registers a listener that copies each non-null result into this object's fields.
 * locationAddress starts the client and requests a fix. Callers read the last stored values
 * through the getters, so they must call locationAddress and wait for the callback, or the
 * coordinates stay at their starting 0. The listener stops the client after each non-null result,
 * so every new fix needs another locationAddress call.
 */
package com.mivaro.snmessenger.friends;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.statistics.StatisticsProcessor;

public class Location {
    private static final String tag = "LocationClient";
    String count;
    String time;
    int errCode;
    /**
     * Stays 0 until a callback brings a latitude whose absolute value exceeds 0.01;
     * LocationFriends treats a latitude below 1 as no fix.
     */
    private double latitude = 0;
    private double lontitude = 0;
    float radius;
    String province; // 省
    String city; // 市
    String district; // 区
    String address; // 地址
    float speed; // 速度
    int satellite; // 获取卫星数
    String info;

    private final int UPDATE_TIME = 5000;
    private String poi;

    public String getPoi() {
		return poi;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}

	LocationClient locationClient = null;
	
	int mLocationCounts = 0;
	
	public LocationClient getLocationClient() {
		return locationClient;
	}

	public Location(LocationClient lc) {
		locationClient = lc;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 是否打开GPS
		option.setCoorType("bd09ll"); // 设置坐标系
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setProdName("SnMessenger");
		option.setScanSpan(UPDATE_TIME); // 每隔5000ms 回调一次
		option.setIsNeedAddress(true);
		option.setTimeOut(60000);
		locationClient.setLocOption(option);
		
		locationClient.registerLocationListener(new BDLocationListener() {
			
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {// 返回数据不为空
					time = location.getTime();
					errCode = location.getLocType();
					double lat = location.getLatitude();
					double lon = location.getLongitude();
					// Coordinates near zero are taken as a failed fix, so the previous latitude
					// and longitude are kept: lat 0.0 leaves both fields unchanged, while lat
					// 32.05 updates both.
					if(Math.abs(lat)>0.01){//如果经纬度为正常数据
						setLatitude(lat);
						setLontitude(lon);
					}
					
					radius = location.getRadius();
					// GPS fixes fill only speed and satellite count, and network fixes fill only
					// the address fields, so each group keeps the values from whichever earlier
					// fix last set it.
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						speed = location.getSpeed();
						satellite = location.getSatelliteNumber();
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						address = location.getAddrStr();
						province = location.getProvince();
						city = location.getCity();
						district = location.getDistrict();
						// Passes longitude before latitude, each multiplied by one million; for
						// example, 118.5 becomes the string 1.185E8.
						StatisticsProcessor.setLocation(province, city, district, location.getStreet(), 
								String.valueOf(lon * 1E06), String.valueOf(1E06 * lat));
					}
					
					mLocationCounts ++;
					count = String.valueOf(mLocationCounts); 
					// Built from the raw callback values, so it records coordinates even when the
					// check above rejected them.
					info = lat + "_" + lon;
					LogX.d(tag, "BAIDU onReceiveLocation() = " + province + city + district);
					// Stopping here ends the periodic updates configured by setScanSpan until
					// locationAddress restarts the client.
					locationClient.stop();
				}
			}
		}); 
	}
	
	public void locationAddress() {
		if (locationClient != null) {
			// Restarts the client that the listener stopped and asks for a fix; the result arrives
			// later through the listener, not as a return value.
			locationClient.start(); 
			locationClient.requestLocation();
			
		}
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getCount() {
		return count;
	}

	public String getDistrict() {
		return district;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getInfo() {
		return info;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLontitude() {
		return lontitude;
	}

	public String getProvince() {
		return province;
	}

	public float getRadius() {
		return radius;
	}

	public int getSatellite() {
		return satellite;
	}

	public float getSpeed() {
		return speed;
	}

	public String getTime() {
		return time;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLontitude(double lontitude) {
		this.lontitude = lontitude;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setSatellite(int satellite) {
		this.satellite = satellite;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
