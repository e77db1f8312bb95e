/*
 * Holds one page of girls from a list answer: the main items, a separate list of recommended
 * girls, whether to show the party banner, and a count read as sent.
 */
package com.example.config.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of girls. */
public class GirlList implements Serializable {
    private ArrayList<Girl> itemList;
    private ArrayList<Girl> recGirlList;
    private Boolean showPartyBanner;
    private int count;

    public ArrayList<Girl> getItemList() { return itemList; }
    public void setItemList(ArrayList<Girl> itemList) { this.itemList = itemList; }
    public ArrayList<Girl> getRecGirlList() { return recGirlList; }
    public void setRecGirlList(ArrayList<Girl> recGirlList) { this.recGirlList = recGirlList; }
    /**
     * Boxed: null when the answer has no banner flag, and unboxing it then throws.
     */
    public Boolean getShowPartyBanner() { return showPartyBanner; }
    public void setShowPartyBanner(Boolean showPartyBanner) { this.showPartyBanner = showPartyBanner; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
