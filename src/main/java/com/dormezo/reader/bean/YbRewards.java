/*
 * Describes one gift given to a book: the book and its author, the YbDaoju name, unit and unit
 * price, how many were given and when.
 */
package com.dormezo.reader.bean;

/**
 * @Description:赠送记录实体类
 */
public class YbRewards {
    /**
     * Plain record with public fields and unchecked setters. daojuPrice and rewardsTime are
     * strings, so parse them before any arithmetic or ordering. number is an int with no range
     * check.
     */
    public  String bookName;
    /**
     * bookId is the numeric key of the book; bookName is display text and may be null.
     */
    public int bookId;
    public String daojuName;
    public String unit;
    /**
     * To get a total, parse daojuPrice and multiply it by number: a price of "5" with number 3
     * gives 15.
     */
    public String daojuPrice;
    public String authorName;
    public String rewardsTime;
    /**
     * number is 0 when never set.
     */
    public int number;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getDaojuName() {
        return daojuName;
    }

    public void setDaojuName(String daojuName) {
        this.daojuName = daojuName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDaojuPrice() {
        return daojuPrice;
    }

    public void setDaojuPrice(String daojuPrice) {
        this.daojuPrice = daojuPrice;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getRewardsTime() {
        return rewardsTime;
    }

    public void setRewardsTime(String rewardsTime) {
        this.rewardsTime = rewardsTime;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
