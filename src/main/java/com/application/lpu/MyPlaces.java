/*
 * Mutable holder for one place: city and country as JSON objects, the area as text, and the
 * latitude and longitude as boxed doubles, each with a plain getter and setter.
 */
package com.application.lpu;

import org.json.JSONObject;

public class MyPlaces {

    private JSONObject City;
    private String Area;
    private JSONObject Country;

    /**
     * Boxed Doubles can be null, and unboxing a null into a double throws NullPointerException.
     */
    private Double lat;
    private Double lng;

    public MyPlaces(JSONObject city, String area, JSONObject country, Double lat, Double lng) {
        City = city;
        Area = area;
        Country = country;
        this.lat = lat;
        this.lng = lng;
    }

    public JSONObject getCity() {
        return City;
    }

    public void setCity(JSONObject city) {
        City = city;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    public JSONObject getCountry() {
        return Country;
    }

    public void setCountry(JSONObject country) {
        Country = country;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
