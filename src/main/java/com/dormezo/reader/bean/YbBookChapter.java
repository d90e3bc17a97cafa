package com.dormezo.reader.bean;

import java.io.File;
import java.io.Serializable;

/**
 * Serializable chapter record. Fields are public and also have getters and setters, so both routes
 * read and write the same state.
 */
public class YbBookChapter implements Serializable{
	/**
	 * Fixed serial version. Changing it makes chapters serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public int bookId; //bookid
	public int chapterId;//chapterID
	public int chapterNum;//第几节
	/**
	 * One field behind three accessor pairs: getIsFree/setIsFree, getIfFree/setIfFree and
	 * getPriceStatus/setPriceStatus.
	 */
	public int isFree;//是否付费
	public int chapterPrice; 	    //每节价格
	public int chapterSize;       	//章节内容大小
	public int downLoadSize;       	//文件下载大小
	public String timeLength;
	public String localChapterfilePath; //章节本地路径
	public String chapterUrl;      	   //章节网络路径
	public String addTime;
	public String editTime;
	public int chapterProgress;
	public int isdone;
	public int epubSpineSeqno;
	public boolean status=false;
	/**
	 * Progress is kept as text and starts at "0.1", not "0".
	 */
	public String progress="0.1";
	public int classify;		//章节类型
	/**
	 * The no-arg constructor leaves this null, and getBookName dereferences it. Attach a book with
	 * ini_Book or setBook first.
	 */
	private YbBook book;
	/**
	 * book must not be null. bookId is copied once and does not follow later changes to the book.
	 */
	public YbBookChapter(YbBook book){
		status=false; 
		this.book=book;
		this.bookId=book.getBookId();
	}
	
	public YbBookChapter(){
		status=false; 
	}
	public int chapterseno,volumeallindex,volumeseno;
	public int chapterallindex,chapterElementProgress;
	public int thisChapterIsOrdered;
	
	public String chapterOrderStatus;
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public int getClassify() {
		return classify;
	}
	public void setClassify(int classify) {
		this.classify = classify;
	}
	public YbBook getBook() {
		return book;
	}
	/**
	 * Replaces only the book and leaves bookId as it was. Use ini_Book to change both together.
	 */
	public void setBook(YbBook book) {
		this.book = book;
	}
	public int getIsFree() {
		return isFree;
	}
	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}
	public int getChapterseno() {
		return chapterseno;
	}
	public void setChapterseno(int chapterseno) {
		this.chapterseno = chapterseno;
	}
	public int getVolumeallindex() {
		return volumeallindex;
	}
	public void setVolumeallindex(int volumeallindex) {
		this.volumeallindex = volumeallindex;
	}
	public int getVolumeseno() {
		return volumeseno;
	}
	public void setVolumeseno(int volumeseno) {
		this.volumeseno = volumeseno;
	}
	public int getEpubSpineSeqno() {
		return epubSpineSeqno;
	}
	public void setEpubSpineSeqno(int epubSpineSeqno) {
		this.epubSpineSeqno = epubSpineSeqno;
	}
	public String getChapterOrderStatus() {
		return chapterOrderStatus;
	}
	public void setChapterOrderStatus(String chapterOrderStatus) {
		this.chapterOrderStatus = chapterOrderStatus;
	}
	public int getChapterallindex() {
		return chapterallindex;
	}
	public void setChapterallindex(int chapterallindex) {
		this.chapterallindex = chapterallindex;
	}
	public int getThisChapterIsOrdered() {
		return thisChapterIsOrdered;
	}
	public void setThisChapterIsOrdered(int thisChapterIsOrdered) {
		this.thisChapterIsOrdered = thisChapterIsOrdered;
	}
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Sets book and bookId together. book must not be null.
	 */
	public void ini_Book(YbBook book){
		this.book=book;
		this.bookId=book.getBookId();
		
	}
	public void setBookId(int BookId) {
		this.bookId = BookId;
		
	}
	public int getBookId() {
		return bookId;
	}
	
	public void setChapterId(int ChapterId) {
		this.chapterId = ChapterId;
	}
	
	public int getChapterId() {
		return chapterId;
	}
	
	public void setChapterNum(int ChapterNum) {
		this.chapterNum = ChapterNum;
	}
	
	public int getChapterNum() {
		return chapterNum;
	}
	
	public void setIfFree(int IfFree) {
		this.isFree = IfFree;
	}
	
	public int getIfFree() {
		return isFree;
	}
	
	public void setChapterPrice(int ChapterPrice) {
		this.chapterPrice = ChapterPrice;
	}
	
	public int getChapterPrice() {
		return chapterPrice;
	}
	
	public void setChapterSize(int chapterSize) {
		this.chapterSize = chapterSize;
	}
	
	public int getChapterSize() {
		return chapterSize;
	}
	
	public void setDownLoadSize(int DownLoadSize) {
		this.downLoadSize = DownLoadSize;
	}
	
	public int getDownLoadSize() {
		return downLoadSize;
	}
	
	public void setLocalChapterfilePath(String LocalChapterfilePath) {
		this.localChapterfilePath = LocalChapterfilePath;
		
	}
	
	public String getLocalChapterfilePath() {
		return localChapterfilePath;
	}
	/**
	 * True only when a path is set and the file has a length above 0. File.length gives 0 for a
	 * missing file, so a missing, empty or unset file all give false.
	 */
	public boolean getLocalChapterfile() {
		File file=null;
		boolean ischeck=false;
		if(localChapterfilePath !=null){	
				file= new File(localChapterfilePath);
		      if(file.length() >0)
		      {
		    	   ischeck=true;
		      	} 
		}

		return ischeck;
	}
	public void setChapterUrl(String ChapterUrl) {
		this.chapterUrl = ChapterUrl;
	}
	
	public String getChapterUrl() {
		return chapterUrl;
	}
	
	public void setAddTime(String AddTime) {
		this.addTime = AddTime;
	}
	
	public String getAddTime() {
		return addTime;
	}
	
	public void setEditTime(String EditTime) {
		this.editTime = EditTime;
	}
	
	public String getEditTime() {
		return editTime;
	}
	
	public void setChapterProgress(int ChapterProgress) {
		this.chapterProgress = ChapterProgress;
	}
	
	public int getChapterProgress() {
		return chapterProgress;
	}
	
	public void setStatus(boolean status) {
		this.status = status;
	}
	
	public boolean getStatus() {
		return status;
	}
	/**
	 * Throws NullPointerException while no book is attached.
	 */
	public String getBookName() {
		return book.getName();
	}
	/**
	 * Float price is separate from int chapterPrice. Neither setter updates the other.
	 */
	public float price;
	public void setPrice(float price) {
		this.price = price;
	}
	public float getPrice() {
		return price;
	}

	public void setPriceStatus(int ifFree) {
		this.isFree=ifFree;
	}
	public int getPriceStatus() {
		return isFree;
	}

	public String chapterName;
	public void setChapterName(String ChapterName) {
		chapterName=ChapterName;
	}
	public String getChapterName() {
		return chapterName;
	}
	public int chapterStatus;
	public int getChapterStatus() {
		return chapterStatus;
	}
	public void setChapterStatus(int chapterStatus) {
		this.chapterStatus = chapterStatus;
	}
	public String getTimeLength() {
		return timeLength;
	}
	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}
	public void setIsdone(int isdone) {
		this.isdone = isdone;
		
	}
	public int getIsdone() {
		return isdone;
	}
	
	public int getChapterElementProgress() {
		return chapterElementProgress;
	}
	public void setChapterElementProgress(int chapterElementProgress) {
		this.chapterElementProgress = chapterElementProgress;
	}
	
	
}
