/*
 * Holds the data behind one rating-comment row: who wrote it, when, for which job description, the
 * star score and the text. RatingAdapter reads these fields to build the row and overwrites the
 * score and comment in place after an edit, so the list entry and the row it feeds stay in step.
 */
package com.application.lpu;

public class RatingComment {

    // Dati di ogni cella RATING_COMMENT delle recyclerview dedicate al rating

    private String Timestamp;
    private String UserID;
    private String Name;
    private String Surname;
    private String Jobdescription;
    /**
     * Whole stars; RatingAdapter uses this value minus one as an index into the fragment's
     * per-star counters.
     */
    private int Rating;
    private String Comment;

    public RatingComment(String timestamp, String userID, String name, String surname, String jobdescription, int rating, String comment){
        this.Timestamp = timestamp;
        this.UserID = userID;
        this.Name = name;
        this.Surname = surname;
        this.Jobdescription = jobdescription;
        this.Rating = rating;
        this.Comment = comment;
    }

    public String getTimestamp(){ return this.Timestamp; }
    public String getUserID(){ return this.UserID; }
    public String getName(){ return this.Name; }
    public String getSurname(){ return this.Surname; }
    public String getJobdescription(){ return this.Jobdescription; }
    public int getRating(){ return this.Rating; }
    public String getComment(){ return this.Comment; }

    public void setTimestamp(String timestamp) { this.Timestamp = timestamp; }
    public void setUserID(String userID) { this.UserID = userID; }
    public void setName(String name) { this.Name = name; }
    public void setSurname(String surname) { this.Surname = surname; }
    public void setJobdescription(String jobdescription) {this.Jobdescription = jobdescription;}
    public void setRating(int rating){ this.Rating = rating; }
    public void setComment(String comment){ this.Comment = comment; }

}
