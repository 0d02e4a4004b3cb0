/*
 * Stand-in for the showcase library's ShowcaseConfig (uk.co.deanwild.materialshowcaseview is not
 * served here): settings a sequence gives each of its items.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
