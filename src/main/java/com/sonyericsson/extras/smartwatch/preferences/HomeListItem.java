/*
 * Holds one home-menu row: an icon resource id and its title text.
 */
package com.sonyericsson.extras.smartwatch.preferences;

class HomeListItem {
    public int icon;
    public String title;
    
    public HomeListItem() {
        
    }
    public HomeListItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
