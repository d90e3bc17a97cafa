/*
 * Decodes the whole chapter into one string and cuts it into screen lines with
 * TextPaint.breakText. It then groups the lines into BookPages of as many lines as fit the height,
 * using Config's shared size and margins so AlignTextView draws the same lines. openbook must run
 * before any page turn. nextPage and prePage move bookModel.curPageIndex inside the chapter; at
 * the chapter's ends they hand a listener to the host callback instead. book_file and the Config
 * fields are static and shared by every instance.
 */
package com.renrevel.textreader.tool;

import android.content.Context;
import android.os.Handler;
import android.text.TextPaint;

import com.renrevel.lereader.LePluginCallback;
import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;
import com.renrevel.textreader.TxtReader;
import com.renrevel.textreader.activity.SlidingsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 章节分页：读入章节文件，按屏幕大小和当前字号分成页(bookModel)。
 * 翻过本章末页时向宿主(TxtReader.getCallback())要下一章，在首页向前翻时要上一章，
 * 宿主通过NewChapterListener.chapterReady交回章节，再以消息100(上一章)、101(下一章)、
 * 102(目录)转给handler在UI线程打开。每次翻页都通过notifyProgress告诉宿主本章已读的百分比。
 */
public class BookPageFactory {
	/** 打开上一章，跳到末页 */
	public static final int MSG_PRE_CHAPTER = 100;
	/** 打开下一章 */
	public static final int MSG_NEXT_CHAPTER = 101;
	/** 打开目录中选中的章节 */
	public static final int MSG_DIRECTORY = 102;

	/** 当前章节文件的路径，"setting"中记录页码的键以它开头 */
	public static String book_file = "";

	/** 接收章节消息100/101/102的handler */
	public Handler handler;

	/** 当前章节的分页 */
	public BookModel bookModel = new BookModel();

	/** 本章已发出的下一章请求数，打开新章节时清零；请求未回来之前不再重复请求 */
	public int count = 0;

	private Context mContext;
	private int mWidth;
	private int mHeight;
	/** 章节文件内容 */
	private byte[] m_mbBuf = new byte[0];
	private String m_strCharsetName = "UTF-8";
	/** 当前章节的进度，翻页时更新curProgress */
	private LeReadProgress readProgress;

	/**
	 * @param ctx SlidingsActivity
	 * @param width 屏幕宽(px)
	 * @param height 屏幕高(px)
	 */
	public BookPageFactory(Context ctx, int width, int height) {
		mContext = ctx;
		mWidth = width;
		mHeight = height;
		// Fills in margins and a default size now, since parseBook reads them from Config.
		Config.adjustConfig(ctx);
	}

	/**
	 * 读入章节文件并分页，位置在第一页。
	 */
	public void openbook(File file, LeReadProgress progress) throws IOException {
		// The whole file is held in memory, because the UTF-8 check needs every byte.
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		m_mbBuf = out.toByteArray();
		m_strCharsetName = getCharset(m_mbBuf);
		book_file = file.getPath();
		readProgress = progress;
		// A new chapter allows one more next-chapter request.
		count = 0;
		// parseBook only appends, so the previous chapter's pages are cleared first, and the
		// position returns to page 0.
		bookModel.clearAll();
		parseBook();
	}

	/**
	 * 带BOM的按BOM解码；合法的UTF-8按UTF-8；其余按GBK(中文txt常见编码)。
	 */
	private static String getCharset(byte[] buf) {
		// Looks for a UTF-16 byte order mark in the first two bytes.
		if (buf.length >= 2 && (buf[0] & 0xFF) == 0xFF && (buf[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		if (buf.length >= 2 && (buf[0] & 0xFF) == 0xFE && (buf[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		try {
			// A fresh decoder reports malformed input instead of replacing it, so any invalid
			// sequence throws and selects GBK. Empty input decodes without error and counts as
			// UTF-8.
			Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(buf));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}

	/**
	 * 按当前字号把章节文字分成页，加到bookModel(调用前由调用方清空)。至少有一页。
	 */
	public void parseBook() throws UnsupportedEncodingException {
		String text = new String(m_mbBuf, m_strCharsetName);
		// The UTF-16LE/BE decoders keep a byte order mark as U+FEFF, and a UTF-8 file may also
		// start with one, so it is removed from the text.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		// CRLF and lone CR both become LF, so the split below sees one paragraph per line.
		text = text.replace("\r\n", "\n").replace('\r', '\n');

		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTextSize(Config.fontSize);
		int visibleWidth = mWidth - Config.marginWidth * 2;
		int lineHeight = Config.lineHeight(Config.fontSize);
		// Example: height 1280, marginHeight 32 and font 36 give line height 54 and (1280-64)/54 =
		// 22 lines. There is at least 1 line even when a line is taller than the page.
		int lineCount = Math.max(1, (mHeight - Config.marginHeight * 2) / lineHeight);

		BookPage page = new BookPage();
		// split drops trailing empty strings, so blank lines at the end of the chapter add
		// nothing.
		for (String paragraph : text.split("\n")) {
			if (paragraph.length() == 0) {
				// 空行保留为段间距，但不放在页首
				if (page.lines.size() > 0) {
					page.addLine("", true);
				}
			}
			while (paragraph.length() > 0) {
				// Counts how many characters, measured forward, fit in the text width.
				int n = paint.breakText(paragraph, true, visibleWidth, null);
				if (n <= 0) {
					// A character wider than the line would give 0; taking one character keeps the
					// loop moving.
					n = 1;
				}
				String line = paragraph.substring(0, n);
				paragraph = paragraph.substring(n);
				// Only the last piece of a paragraph is marked as its end, so AlignTextView leaves
				// that line unstretched.
				page.addLine(line, paragraph.length() == 0);
				// A full page is closed mid-paragraph, and the rest of the paragraph continues on
				// a new page.
				if (page.lines.size() >= lineCount) {
					bookModel.addPage(page);
					page = new BookPage();
				}
			}
			// A blank spacer line can also fill the page.
			if (page.lines.size() >= lineCount) {
				bookModel.addPage(page);
				page = new BookPage();
			}
		}
		// An empty chapter still yields one empty page, so the model always has a page after
		// parsing.
		if (page.lines.size() > 0 || bookModel.getPageCount() == 0) {
			bookModel.addPage(page);
		}
	}

	/**
	 * 下一页；在末页时向宿主要下一章(消息101)。
	 */
	public void nextPage() {
		if (bookModel.isLastPage()) {
			// count stays at 1 until openbook resets it, so repeated swipes on the last page send
			// a single request per chapter.
			if (count == 0) {
				count++;
				LePluginCallback callback = TxtReader.getInstance().getCallback();
				if (callback != null) {
					callback.getNextChapter(chapterListener(MSG_NEXT_CHAPTER));
				}
			}
			return;
		}
		// Only a move inside the chapter reports progress.
		bookModel.curPageIndex++;
		notifyProgress();
	}

	/**
	 * 上一页；在首页时向宿主要上一章(消息100)。
	 */
	public void prePage() {
		if (bookModel.isFirstPage()) {
			LePluginCallback callback = TxtReader.getInstance().getCallback();
			if (callback != null) {
				callback.getPreChapter(chapterListener(MSG_PRE_CHAPTER));
			}
			return;
		}
		bookModel.curPageIndex--;
		notifyProgress();
	}

	/**
	 * 打开宿主的目录，选中的章节以消息102交回。
	 */
	public void directoryPage() {
		LePluginCallback callback = TxtReader.getInstance().getCallback();
		if (callback != null) {
			callback.getDirectoryChapter(chapterListener(MSG_DIRECTORY));
		}
	}

	public int getTextSize() {
		return Config.fontSize;
	}

	/**
	 * 设置字号(px)，由调用方重新分页。
	 */
	public void setTextSize(int size) {
		Config.fontSize = size;
	}

	/**
	 * 宿主可能在任意线程交回章节，转成消息交给handler。
	 */
	private NewChapterListener chapterListener(final int what) {
		return new NewChapterListener() {
			@Override
			public void chapterReady(LeReadProgress newReadProgress) {
				if (handler != null) {
					// The chapter travels as the message object, so opening it runs on the
					// handler's thread.
					handler.obtainMessage(what, newReadProgress).sendToTarget();
				}
			}
		};
	}

	/**
	 * 把本章已读百分比(到当前页末)写入curProgress，记下页码，并通知宿主。
	 */
	private void notifyProgress() {
		if (readProgress == null) {
			return;
		}
		int curPageIndex = bookModel.getCurPageIndex();
		// 向上取两位小数，SlidingsActivity按 百分比/100*页数 换算回来时正好落在这一页
		double percent = Math.ceil((curPageIndex + 1) * 10000.0 / bookModel.getPageCount()) / 100;
		// Locale.US keeps a dot as the decimal mark whatever the device locale.
		readProgress.curProgress = String.format(Locale.US, "%.2f", percent);
		// The key is the chapter path plus _curPageIndex; apply writes in the background.
		mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putInt(book_file + "_curPageIndex", curPageIndex).apply();
		LePluginCallback callback = TxtReader.getInstance().getCallback();
		if (callback != null) {
			// mContext must be a SlidingsActivity here, or the cast throws.
			callback.notifyProgress(((SlidingsActivity) mContext).bookName, readProgress);
		}
	}
}
