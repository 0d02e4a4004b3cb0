/*
 * Plain data for one drawer menu entry: icon ID, name, and group and has-children flags; the
 * constructor takes isgroup before hasChild.
 */
package com.application.lpu;

public class NavigationDrawerItem {
    public int iconID;
    public String menuName;
    public boolean hasChildren;
    public boolean isGroup;

    public NavigationDrawerItem(int icon, String menuname, boolean isgroup, boolean hasChild){
        super();

        iconID = icon;
        menuName = menuname;
        isGroup = isgroup;
        hasChildren = hasChild;
    }
}
