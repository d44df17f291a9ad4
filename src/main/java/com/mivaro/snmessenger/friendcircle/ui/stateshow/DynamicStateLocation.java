/*
 * Value object for a post's location: coordinates kept as strings, plus optional province, city
 * and district names. Its getters join the names into one address and rewrite scientific-notation
 * coordinates as plain decimals.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * location dynamic.
 *
 */
public class DynamicStateLocation {
    private String provience;
    private String city;
    private String district;
    private String mLat;
    private String mLng;
    
    public DynamicStateLocation(){
        
    }
    
    public DynamicStateLocation(String lat,String lng,String provience,String city,String district){
        this.mLat = lat;
        this.mLng = lng;
        this.provience = provience;
        this.district = district;
        this.city = city;
    }
    
    /**
     * Rounds a numeric string to one decimal place, so "39.94" gives "39.9"; a non-numeric string
     * throws NumberFormatException.
     */
    String change(String value) {
        DecimalFormat df = new DecimalFormat("0.0");
        Double data = Double.parseDouble(value);
        return df.format(data);
    }
    
    /**
     * get complete address.
     */
    public String getAddress(){
        StringBuilder builder = new StringBuilder();
        if (provience != null){
            builder.append(provience);
        }
        if (city != null){
            builder.append(city);
        }
        if (district != null){
            builder.append(district);
        }

        // Names are joined with no separator and null parts are skipped; if all are null or empty
        // the result is null rather than an empty string.
        return builder.toString().isEmpty() ? null : builder.toString();
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getLat() {
        // A value containing E, such as "1.2E-5", is reparsed and printed as "0.000012"; other
        // strings pass through unchanged, and getLng does the same. The value must have been set
        // first, since the no-argument constructor leaves it null.
        return mLat.contains("E") ? BigDecimal.valueOf(Double.parseDouble(mLat)).toPlainString() : mLat;
    }

    public String getLng() {
        return mLng.contains("E") ? BigDecimal.valueOf(Double.parseDouble(mLng)).toPlainString() : mLng;
    }

    public String getProvience() {
        return provience;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLat(String mLat) {
        this.mLat = mLat;
    }

    public void setLng(String mLng) {
        this.mLng = mLng;
    }

    public String setProvience(String provience) {
        this.provience = provience;
        return provience;
    }
}
