/*
 * Holds a hint's text, its resource label and a similarity score; HintsAdapter.filter builds
 * scored copies and sorts them by that score.
 */
package com.application.lpu;

public class Hints {
    private String hintResLabel, hint;
    private int similarity;

    public Hints(String hintResLabel, String hint, int similarity) {
        this.hintResLabel = hintResLabel;
        this.hint = hint;
        this.similarity = similarity;
    }

    public String getHintResLabel() {
        return hintResLabel;
    }

    public String getHint() {
        return hint;
    }

    public int getSimilarity() {
        return similarity;
    }
}
