/*
 * Mutable holder for one job entry: a user ID, a job description, a price kept as text, a Double
 * rating and an Integer RateNrs, each read and replaced through its own getter and setter without
 * any checks.
 */
package com.application.lpu;

public class JobList {
    private String UserID;
    private String JobDescription;
    /**
     * Price is stored as a String, so any arithmetic on it needs parsing first.
     */
    private String Price;
    /**
     * Rating and RateNrs are boxed, so either can be null, and unboxing a null would throw.
     */
    private Double Rating;
    private Integer RateNrs;

    public JobList(String UserID, String JobDescription, String Price, Double Rating, Integer RateNrs) {
        this.UserID = UserID;
        this.JobDescription = JobDescription;
        this.Price = Price;
        this.Rating = Rating;
        this.RateNrs = RateNrs;
    }

    public String getUserID() {
        return UserID;
    }

    public String getJobDescription() {
        return JobDescription;
    }

    public String getPrice() {
        return Price;
    }

    public Double getRating() {
        return Rating;
    }

    public Integer getRateNrs() {
        return RateNrs;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setJobDescription(String jobDescription) {
        JobDescription = jobDescription;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public void setRating(Double rating) {
        Rating = rating;
    }

    public void setRateNrs(Integer rateNrs) {
        RateNrs = rateNrs;
    }
}
