/*
 * A ListView that browses the file system for books. A stack of directory names defines the
 * current path, and addFiles refills fileList (the shown rows) and bookList (the book files) from
 * it. The inner adapter draws the rows and checks them against the static seleteds positions.
 * Clicks push or pop the stack and reload, or toggle a file's selection and report it to the
 * listener with the book count. Callers can instead fill the view with their own results through
 * inf_clearlist then setfileList.
 */
package com.dormezo.reader.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormezo.reader.Interface.YbOnFileBrowserListener;
import com.dormezo.reader.yueshu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Lists the current directory, starting at external storage. The null entry goes up a level, a
 * folder entry goes into it, and a book file entry toggles selection and reports to the listener.
 */
public class YbFileBrowser extends ListView implements AdapterView.OnItemClickListener
{
	private final String namespace = "http://com.dormezo.filemanager";

	/**
	 * Stays 0 when the attribute is absent, and getView sets an image only when the id is above
	 * zero.
	 */
	private int folderImageResId;
	private int otherFileImageResId;
	/**
	 * Rows in display order. Index 0 may be the null up entry, so any code that reads a row must
	 * check for null before calling File methods on it.
	 */
	private List<File> fileList = new ArrayList<File>();
	private List<File> bookList = new ArrayList<File>();
	/**
	 * Holds the absolute root at the bottom and then one folder name per level entered.
	 */
	private Stack<String> dirStack = new Stack<String>();
	private Map<String, Integer> fileImageResIdMap = new HashMap<String, Integer>();

	/**
	 * When true only directories are listed, so no row can ever be selected.
	 */
	private boolean onlyFolder = false;

	/**
	 * Static, so all YbFileBrowser instances share it. It holds positions in fileList, not files,
	 * so addFiles and inf_clearlist clear it with the list.
	 */
	public static List<Integer> seleteds= new ArrayList <Integer>();
	/**
	 * Count of book files in the listing, passed to the listener with every selection change.
	 */
	private int  book_count=0;
	private FileListAdapter fileListAdapter;
	/**
	 * The absolute root pushed first onto dirStack.
	 */
	private String sdcardDirectory = Environment.getExternalStorageDirectory().toString(); 
	
	public YbFileBrowser(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnItemClickListener(this);

		// Read from the custom namespace. A missing attribute gives 0 or false, and 0 means no
		// image is set.
		this.folderImageResId = attrs.getAttributeResourceValue(namespace, "folderImage", 0);
		this.otherFileImageResId = attrs.getAttributeResourceValue(namespace, "otherFileImage", 0);
		this.onlyFolder = attrs.getAttributeBooleanValue(namespace, "onlyFolder", false);

		// Reads extName1/fileImage1, extName2/fileImage2, and so on, until the first empty or
		// missing extension or zero resource. A gap ends the scan. Keys are matched against
		// getExtName output, so write "epub", not ".epub".
		int index = 1;
		while (true)
		{
			String extName = attrs.getAttributeValue(namespace, "extName" + index);
			int fileImageResId = attrs.getAttributeResourceValue(namespace, "fileImage" + index, 0);

			if ("".equals(extName) || extName == null || fileImageResId == 0)
			{
				break;
			}
			fileImageResIdMap.put(extName, fileImageResId);

			index++;

		}

		// Only the root entry is an absolute path. Later entries are single folder names.
		dirStack.push(sdcardDirectory);
		// Builds the root listing; the stack holds one entry here, so no up row is added.
		addFiles();
		fileListAdapter = new FileListAdapter(getContext());
		// Clears the shared static selection for every instance.
		fileListAdapter.UnSelected();
		this.setAdapter(fileListAdapter);
		
	}
	/**
	 * Leaves dirStack alone and does not notify the adapter, so call viewChange after refilling.
	 */
	public void inf_clearlist(){
		fileList.clear();
		seleteds.clear();
		bookList.clear();
	}
	/**
	 * Checks every non-null, non-directory row by position; for rows [null, folderA, a.txt,
	 * b.epub] it selects 2 and 3. The adapter is not notified here, so call viewChange to redraw.
	 */
	public void setAllChecked(){
		fileListAdapter.UnSelected();
		for(int i=0 ;i< fileList.size(); i++)
			if (fileList.get(i) != null && !fileList.get(i).isDirectory())
				fileListAdapter.addSelected(i);
	}
	/**
	 * Clears the shared selection without notifying the adapter.
	 */
	public void setAllUnChecked(){
		for(int i=0 ;i< fileList.size(); i++)
			fileListAdapter.UnSelected();
	}

	public void inf_addFiles(){
		addFiles();
	}
	/**
	 * bookList holds the book files of the current listing (addFiles) or of the last search
	 * (setfileList after inf_clearlist).
	 */
	public int inf_getSize(){
		return bookList.size();
	}
	/**
	 * Throws IndexOutOfBoundsException when i is outside 0 to inf_getSize() - 1.
	 */
	public File inf_File(int i){
		return bookList.get(i);
	}
	/**
	 * Appends to both lists. book_count becomes the full size of bookList. Always returns true.
	 */
	public boolean setfileList(List<File> filelist){
		// Nothing is cleared first, so calling this twice without inf_clearlist repeats the
		// entries. The adapter is not notified.
		for(int i=0;i<filelist.size(); i++){
			bookList.add(filelist.get(i));
			fileList.add(filelist.get(i));
		}
		book_count=bookList.size();
		return true;
	}
	public void viewChange(){
		fileListAdapter.notifyDataSetChanged() ;
	}
	/**
	 * Rebuilds fileList from the current directory. If listFiles returns null (not a directory or
	 * unreadable), fileList stays empty with no up entry.
	 */
	private void addFiles()
	{
		// The selection must be cleared with the rows, because it stores positions and those would
		// point at different files in the new listing.
		fileList.clear();
		seleteds.clear();
		bookList.clear();
		book_count=0;
		String path = getCurrentPath();
		// File.listFiles guarantees no order, so the rows follow whatever order the file system
		// returns.
		File[] files = new File(path).listFiles();
		if (files != null)
		{
			if (dirStack.size() > 1)
			{
				// The null entry at index 0 marks the "up" row. It appears only below the root.
				fileList.add(null);
			}

			for (File file : files)
			{
				// In folder-only mode, bookList and book_count are left untouched.
				if (this.onlyFolder)
				{
					if (file.isDirectory())
					{
						fileList.add(file);
					}
				}
				else
				{
					// Files that are neither folders nor .txt or .epub names are left out
					// entirely.
					if(file.isDirectory()||BookFormat(file.getName())){
						fileList.add(file);
					   if(BookFormat(file.getName())){
						 bookList.add(file);
						 book_count++;
					}
			      }
			    }
		      }
	    }
    }
	/**判断书籍的格式
	 *
	 */
	public boolean BookFormat(String filename){
		// Case-sensitive suffix test, so "a.TXT" is rejected. A directory named "x.txt" also
		// passes and is added to bookList.
		if(filename.endsWith(".txt")||filename.endsWith(".epub"))
		{
			return true;
		}

		return false;
	}
	/**
	 * Example: stack ["/sdcard", "Books"] gives "/sdcard/Books". The stack always keeps its root,
	 * so the path is never empty before the trailing slash is cut.
	 */
	private String getCurrentPath()
	{
		String path = "";
		for (String dir : dirStack)
		{
			path += dir + "/";
		}
		return path.substring(0, path.length() - 1);
	}

	/**
	 * "a.b.epub" gives "epub". A name with no dot gives "".
	 */
	private String getExtName(String filename)
	{
		int position = filename.lastIndexOf(".");
		return (position >= 0) ? filename.substring(position + 1) : "";
	}

	/**
	 * position indexes fileList directly because the adapter exposes fileList one to one.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		// The null entry exists only when the stack holds more than one entry, so this pop never
		// removes the root.
		if (fileList.get(position) == null)
		{
			dirStack.pop();
			addFiles();
			fileListAdapter.notifyDataSetChanged() ;
			if (onFileBrowserListener != null)
			{
				onFileBrowserListener.onDirItemClick(getCurrentPath());
			}
		}
		else if (fileList.get(position).isDirectory())
		{
			// Pushes only the name. getCurrentPath rebuilds the full path from the stack.
			dirStack.push(fileList.get(position).getName());
			addFiles();
			fileListAdapter.notifyDataSetChanged() ;
			if (onFileBrowserListener != null)
			{
				onFileBrowserListener.onDirItemClick(getCurrentPath());
			}
		}
		else
		{
			
			// Selection is toggled only while a listener is set. Without one, taps on files change
			// nothing.
			if (onFileBrowserListener != null)
			{
				// Kept in fields, so path and filename always hold the file tapped last.
				path = fileList.get(position).getAbsolutePath();
				filename = fileList.get(position).getName();
				if (fileListAdapter.isItemSelected(position))
				{
					// The Integer parameter boxes position, so List.remove(Object) runs and
					// removes that value rather than the element at that index; seleteds [5, 2]
					// with a tap on row 2 becomes [5].
					fileListAdapter.removeSelected(position);
					// book_count is the count from the last addFiles or setfileList.
					onFileBrowserListener.onFileItemClick(filename, path, false, book_count);
				}
				else{
					// addSelected does not check for duplicates, but this branch runs only when
					// the position is absent.
					fileListAdapter.addSelected(position);
					onFileBrowserListener.onFileItemClick(filename, path, true, book_count);
				}
				fileListAdapter.notifyDataSetChanged() ;
			}
		}
	}

	public void setOnFileBrowserListener(YbOnFileBrowserListener fileBrowserListener)
	{
		this.onFileBrowserListener = fileBrowserListener;

	}

	/**
	 * Reads the outer fileList and keeps no copy, so changes to it show after
	 * notifyDataSetChanged.
	 */
	private class FileListAdapter extends BaseAdapter
	{
		/**
		 * Reassigned from the row's tag on every getView, so the field only holds the row bound
		 * last.
		 */
		ViewHolder holder = null;
		private Context context;

		public FileListAdapter(Context context)
		{
			this.context = context;
		}

		public int getCount()
		{
			return fileList.size();
		}

		public Object getItem(int position)
		{
			return fileList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public void addSelected(int pos)
		{
			seleteds.add(pos);
		}

		public void UnSelected()
		{
			seleteds.clear();
		}

		public void removeSelected(Integer value)
		{
			if (seleteds.contains(value))
			{
				seleteds.remove(value);

			}

		}

		public boolean isItemSelected(int position)
		{
			return seleteds.contains(position);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater mInflater = LayoutInflater.from(context); 
			if (convertView == null)
			{
					// Inflated without a parent, so the layout params of the row's root are not
					// applied.
					convertView = mInflater.inflate(R.layout.yb_nativebook, null);
					holder = new ViewHolder();
					holder.ct = (CheckedTextView) convertView.findViewById(R.id.ct);
					convertView.setTag(holder);
			}
			if (convertView != null)
			{
				ImageView ivFile = (ImageView) convertView.findViewById(R.id.file_image);
				holder = (ViewHolder) convertView.getTag();
			 if (fileList.get(position) == null)
				{
					{
						if (folderImageResId > 0)
						{
							ivFile.setImageResource(folderImageResId);
						}
						holder.ct.setText("  返回上一级");
						
					}

				}
				else if (fileList.get(position).isDirectory())
				{
					if (folderImageResId > 0)
					{
						ivFile.setImageResource(folderImageResId);
					}
					holder.ct.setText("  " +fileList.get(position).getName());
					// Removes any check mark a recycled file row carried, so folder rows never
					// show a box.
					holder.ct.setCheckMarkDrawable(null);
					
				}
				else
				{
				
					// Takes the theme's multiple-choice check indicator on every bind, then
					// recycles the TypedArray.
					int[] attrs = new int[] { android.R.attr.listChoiceIndicatorMultiple };
					TypedArray ta = YbFileBrowser.this.getContext().getTheme().obtainStyledAttributes(attrs);
					Drawable drawableFromTheme = ta.getDrawable(0);
					

					holder.ct.setCheckMarkDrawable(drawableFromTheme);

					ta.recycle();
					holder.ct.setText("  " + fileList.get(position).getName());
					// Lookup is by extension without the dot. An unmapped extension falls back to
					// otherFileImage.
					Integer fileImageResIdInteger = fileImageResIdMap.get(getExtName(fileList.get(position).getName()));
					int fileImageResId = 0;
					if (fileImageResIdInteger != null && fileImageResIdInteger > 0)
					{
						fileImageResId = fileImageResIdInteger;
					}
					if (fileImageResId > 0)
					{
						ivFile.setImageResource(fileImageResId);
					}
					else
					{
						
						if (otherFileImageResId > 0)
						{
							ivFile.setImageResource(otherFileImageResId);
						}
						
					}

					// Checked state comes from the shared static selection, by position.
					if (seleteds.contains(position))
					{
						{
							holder.ct.setChecked(true);
						}
					}
					else
					{
						{
							holder.ct.setChecked(false);
						}
					}

				}

			}
			return convertView;

		}

		private class ViewHolder
		{
			CheckedTextView ct;
		}
	}

	/**
	 * While null, folder navigation still works and only the callbacks are skipped.
	 */
	private YbOnFileBrowserListener onFileBrowserListener;
	private String filename;
	private String path;
}
