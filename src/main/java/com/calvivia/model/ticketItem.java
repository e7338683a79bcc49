package com.calvivia.model;

/**
 * One rating option of a ticketGroup: its label, the rate sent for it and its emoji drawable.
 */
public class ticketItem {
    private String itemName, itemRate;
    /**
     * emoji holds a drawable resource id and is 0 until set. itemRate is kept as text, the form in
     * which it is sent.
     */
    private int emoji;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemRate() {
        return itemRate;
    }

    public void setItemRate(String itemRate) {
        this.itemRate = itemRate;
    }

    public int getEmoji() {
        return emoji;
    }

    public void setEmoji(int emoji) {
        this.emoji = emoji;
    }
}
