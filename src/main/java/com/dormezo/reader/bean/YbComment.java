package com.dormezo.reader.bean;

/**
 * Getters for ccontent, bookName and addTime never return null. When the field is null they write
 * a fixed string into it, so the field stays non-null afterwards. getCtypeName can return null.
 */
public class YbComment {
    public int bookId;
    public int commentId;
    public String bookName;
    public String addTime;
    public String ctypeName;
    public String ccontent;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getCcontent() {
        if (ccontent==null)
            ccontent="afd";
        return ccontent;
    }

    public void setCcontent(String ccontent) {
        this.ccontent = ccontent;
    }

    public String getCtypeName() {
        return ctypeName;
    }

    public void setCtypeName(String ctypeName) {
        this.ctypeName = ctypeName;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        if (bookName==null)
            bookName="123";
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAddTime() {
        if (addTime==null)
            addTime="123";
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
