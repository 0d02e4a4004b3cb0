/*
 * Holds one row of user data for lists. The full constructor fills the search-result fields such
 * as distance, price and rating. A shorter one fills identity, place and photo with a country. The
 * empty one leaves every field null or zero. Fields are set only by constructors and read through
 * getters.
 */
package com.application.lpu;

public class UsersFound {

    //Variables
    private String UserID;
    private String Name;
    private String Surname;
    private String JobDescription;
    private String City;
    private String Country;
    /**
     * Kilometres when built by the user search; 0.0 in ad rows.
     */
    private Double Distance;
    private String Price;
    private String Photopath;
    /**
     * 0.0, with a count of 0, when the job has no rating entry, as set by the user search.
     */
    private Double Rating;
    private int RatingNrs;

    //Constructor
    public UsersFound(String userID, String name, String surname, String jobDesc, String city, Double distance, String price, String photopath, Double rating, int ratingnrs){
        UserID = userID;
        Name = name;
        Surname = surname;
        JobDescription = jobDesc;
        City = city;
        Distance = distance;
        Price = price;
        Photopath = photopath;
        Rating = rating;
        RatingNrs = ratingnrs;
    }

    //Constructor with country
    public UsersFound(String userID, String name, String surname, String city, String country, String photopath){
        // Distance, price, job and rating stay null here, and RatingNrs stays 0.
        UserID = userID;
        Name = name;
        Surname = surname;
        City = city;
        Country = country;
        Photopath = photopath;
    }

    //Default constructor
    public UsersFound(){}

    //Getters
    public String getUserID() {
        return UserID;
    }

    public String getName() {
        return Name;
    }

    public String getSurname() {
        return Surname;
    }

    public String getJobDescription() {
        return JobDescription;
    }

    public String getCity() {
        return City;
    }

    public String getCountry() {
        return Country;
    }

    public Double getDistance() {
        return Distance;
    }

    public String getPrice() {
        return Price;
    }

    public String getPhotopath() {
        return Photopath;
    }

    public Double getRating() {
        return Rating;
    }

    public int getRatingNrs() {
        return RatingNrs;
    }
}
