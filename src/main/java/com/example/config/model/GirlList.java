package com.example.config.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of girls. */
public class GirlList implements Serializable {
    private ArrayList<Girl> itemList;

    public ArrayList<Girl> getItemList() { return itemList; }
    public void setItemList(ArrayList<Girl> itemList) { this.itemList = itemList; }
}
