/*
 * Shows the user's bookshelf as a pull-to-refresh grid whose items come from LeReaderData's shelf
 * data, with the grid's last cell always acting as an "add book" slot that switches to the book
 * store. Tapping a book either opens it from cached chapters, asks the server for its chapter
 * list, or opens the Wo chapter screen, and the replies come back to mHandler, which opens the
 * chapter or purchase flow. A header menu and a bottom popup drive an edit mode: the static
 * isBox_show flag makes ShelfAdapter show check boxes, the adapter tracks the checked books, and
 * checkedIndex relabels the popup buttons. onResume records the return from reading, re-sorts and
 * syncs the shelf, and fills the "recently read" strip. The static mAdapter, mPopupWindow, window
 * and isBox_show are shared by all instances of this fragment.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrevel.lereader.LeReadProgress;
import com.dormezo.pulltorefresh.library.ILoadingLayout;
import com.dormezo.pulltorefresh.library.PullToRefreshBase;
import com.dormezo.pulltorefresh.library.PullToRefreshGridView;
import com.dormezo.reader.Interface.BookSupplyerId;
import com.dormezo.reader.Interface.CheckBoxListener;
import com.dormezo.reader.Interface.FragmentId;
import com.dormezo.reader.Interface.LeFragControlActivity;
import com.dormezo.reader.Interface.LeMessageHandler;
import com.dormezo.reader.data.ChapterController;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.sliding.LeSearchLocalbookActivity;
import com.dormezo.reader.util.DialogUtil;
import com.dormezo.reader.util.FileUtils;
import com.dormezo.reader.util.ImageDownLoader;
import com.dormezo.reader.view.CustomDialog;
import com.dormezo.reader.woread.WoChapterActivity;
import com.dormezo.reader.woread.WoReadApi;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The fragment is also the CheckBoxListener handed to its ShelfAdapter, so each check-box change
 * reports the number of checked books back through checkedIndex.
 */
@SuppressLint("HandlerLeak")
public class LeBookShelfFragment extends Fragment implements CheckBoxListener {

    private View shelfView;
    /**
     * Static, so it points at the adapter of the most recently created view; onCreateView replaces
     * it each time.
     */
    public static ShelfAdapter mAdapter;
    private PullToRefreshGridView mBookShelf;
    /**
     * Bottom popup with the delete and select-all buttons; built in initPopwindow and shown while
     * edit mode is on.
     */
    public static PopupWindow mPopupWindow;
    private ImageDownLoader mImagedownLoader;
    private WoReadApi leReaderApi = null;

    /**
     * Edit-mode flag: getView shows check boxes only while it is true, and the header button, the
     * menu entry and the delete button each flip it.
     */
    public static boolean isBox_show = false;
    /**
     * The book tapped most recently; cases 121 and 1130 of mHandler read it when the chapter reply
     * arrives, so it must be set before a chapter request is sent.
     */
    public LeBook book;
    public ArrayList<Boolean> list = new ArrayList<Boolean>();

    LinearLayout reading_layout;
    TextView shelf_bookname, shelf_chaptername, shelf_ourthname;
    ImageView reading_imageview;
    RadioButton book_store;
    TextView textView, select_No_All;
    View layoutpopVindow;
    ImageView imgView;
    /**
     * Only read by dismiss(), which closes it after a delay.
     */
    Dialog dialog;

    private LeMessageHandler messageHandler = null;

    /**
     * Receives replies from the image loader, LeMessageHandler and WoReadApi, all of which are
     * given this handler; every case runs on the main thread, so it may touch views directly.
     */
    public Handler mHandler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    String imgUrl = (String) msg.obj;
                    if (imgUrl != null && imgUrl.length() > 0) {
                        // getView tags each cover with its thumbnail URL plus "iv", so a finished
                        // download finds its cell by that tag; a cell scrolled out or recycled
                        // returns null and is skipped.
                        ImageView imgView = (ImageView) mBookShelf.findViewWithTag(imgUrl + "iv");
                        if (imgView != null) {
                            // The bitmap is read back from the loader's cache rather than from the
                            // message, so nothing is drawn unless the download has landed in the
                            // cache.
                            Bitmap bitmap = mImagedownLoader.showCacheBitmap(imgUrl);
                            if (bitmap != null) {
                                imgView.setImageBitmap(bitmap);
                                TextView tv = (TextView) mBookShelf.findViewWithTag(imgUrl + "tv");
                                if (tv != null)
                                    tv.setText("");
                            }
                        }
                    }
                }
                break;
                case 1130:
                    Intent intent;
                    Bundle bundle;
                    try {
                        List<BookChapter> chapterlist = null;
                        // Parses a Wo chapter-list reply for the tapped book; WoChapterActivity
                        // opens only when at least one chapter came back, and a JSON error only
                        // prints the trace.
                        chapterlist = getWoMessageHandler().parseWoChapterList(book.getBookId(), msg);
                        if (chapterlist.size() > 0) {
                            intent = new Intent();
                            bundle = new Bundle();
                            bundle.putSerializable("book", book);
                            intent.putExtra("bundle", bundle);
                            intent.setClass(getActivity(), WoChapterActivity.class);
                            getActivity().startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 20:
                    break;
                // Reply to sendGetChapter, sent from the grid tap when the local database had no
                // chapters for the book.
                case 121: { // 获取到章节信息
                    List<BookChapter> chapterlist = null;
                    try {
                        // On a parse error the method returns at once, so super.handleMessage is
                        // not reached for this message.
                        chapterlist = getMessageHandler().parseChapter(msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        return;
                    }

                    // Each chapter is written to the chapter table before opening, so the next tap
                    // on this book finds a non-empty list and skips the network request.
                    for (int i = 0; i < chapterlist.size(); i++) {
                        LeReaderData.getInstance().shelfData.chapterDao.updateChapter(chapterlist.get(i));
                    }

                    // The shared chapter list is replaced before ChapterController runs, since the
                    // reader screens work from this global list.
                    LeReaderData.chapterList = chapterlist;
                    if (chapterlist.size() != 0) {
                        BookChapter bookChapter;
                        // charIndex is 1-based, and 0 means not started: charIndex 0 opens chapter
                        // 0, charIndex 3 opens chapter 2; a charIndex past the list opens the last one.
                        if (book.getCharIndex() > chapterlist.size()) {
                            book.setCharIndex(chapterlist.size());
                        }
                        if (book.getCharIndex() == 0) {
                            bookChapter = chapterlist.get(0);
                        } else {
                            bookChapter = chapterlist.get(book.getCharIndex() - 1);
                        }
                        // 是否免费
                        if (bookChapter.isFree != 0) {
                            ChapterController catorg = new ChapterController(
                                    chapterlist, Math.max(book.getCharIndex(), 1), book);
                            catorg.isBuyChapter(getActivity(), book, bookChapter);
                        } else {
                            ChapterController.openChapter(getActivity(), chapterlist, book);
                        }
                    } else {
                        return;
                    }
                }
                break;
                case 211:
                    // 显示提示信息
                    Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT).show();
                    break;
                // Reply to syncShelfBook(mHandler, 212) from onResume; only a LoginResp with pret
                // 0 and perrcode 1000 shows the login prompt, anything else is ignored.
                case 212:
                    if (msg.obj != null) {
                        LeMessageHandler.LoginResp lp = (LeMessageHandler.LoginResp) msg.obj;
                        if (lp.pret == 0) {

                            if (lp.perrcode == 1000) // 未登录或者登录超时
                                Helper.toast(LeReaderData.getInstance().context, "您尚未登录或登录已超时，重新登录可以在云端保存阅读进度，方便您下次继续阅读呦～");
                        }
                    }

                    break;
            }

            // Runs after every case except the early returns in case 121.
            super.handleMessage(msg);
        }

    };

    /**
     * Plain main-thread handler used only to post the delayed dialog dismissal.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The header and popup are wired before the grid, because the grid's click listeners read
        // reading_layout, book_store and the popup fields.
        shelfView = (View) inflater.inflate(com.dormezo.reader.yueshu.R.layout.le_fragment_bookshelf,
                container, false);
        reading_layout = (LinearLayout) shelfView.findViewById(R.id.reading_layout);
        reading_imageview = (ImageView) shelfView.findViewById(R.id.reading_imgview);
        shelf_bookname = (TextView) shelfView.findViewById(R.id.shelf_bookname);
        shelf_ourthname = (TextView) shelfView.findViewById(R.id.shelf_ourthname);
        shelf_chaptername = (TextView) shelfView.findViewById(R.id.shelf_chaptername);
        iniHeadView();
        initPopwindow();
        // Looked up in the activity's view, not the fragment's, so the hosting activity's layout
        // must contain this radio button by the time the view is created.
        book_store = (RadioButton) getActivity()
                .findViewById(R.id.bookstore);
        mBookShelf = (PullToRefreshGridView) shelfView.findViewById(R.id.fg_bookShelf);
        // Only pulling down from the top triggers a refresh; onResume later turns pulling on or
        // off according to login state.
        mBookShelf.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mAdapter = new ShelfAdapter(this);
        mBookShelf.setAdapter(mAdapter);

        mBookShelf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A tap first closes an open header menu, then the activity's side layout, and
                // only when neither is visible does it act on the tapped cell.
                if (window != null && window.isShowing()) {
                    window.dismiss();
                } else {
                    if (LeMainFgActivity.self.layout.isShown()) {
                        LeMainFgActivity.self.layout.setVisibility(View.GONE);
                    } else {
                        int nShelfIndex = arg2;
                        // The last cell is the add-book slot: with 3 books getBookCount returns 4,
                        // so a tap on index 3 leaves edit mode, closes the bottom popup and checks
                        // the book store tab.
                        if (nShelfIndex >= LeReaderData.getInstance().shelfData.getBookCount() - 1) {
                            book_store.setChecked(true);
                            isBox_show = false;
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            book = LeReaderData.getInstance().shelfData.getBook(nShelfIndex);
                            // The tapped book and its cached chapters are published globally
                            // before any of the open paths below run.
                            LeReaderData.smoothReadBook = book;
                            List<BookChapter> chapterlist = LeReaderData.getInstance().shelfData.chapterDao.getChapterListByBookId(book.getBookId());
                            LeReaderData.chapterList = chapterlist;
                            if (book != null && book.classify != BookSupplyerId.WOREAD) {
                                // A negative id with no stored chapters is handled as a local
                                // file: one chapter pointing at the book's file is created, saved
                                // and opened straight away through LeReadProgress.
                                if (book.bookId < 0 && chapterlist.size() == 0) {
                                    BookChapter bookChapter = new BookChapter();
                                    bookChapter.localChapterfilePath = book.localBookfile;
                                    bookChapter.chapterNum = 1;
                                    bookChapter.bookId = book.bookId;
                                    chapterlist.add(bookChapter);
                                    LeReaderData.chapterList = chapterlist;
                                    LeReaderData.getInstance().shelfData.chapterDao.addChapterToDB(chapterlist);
                                    // The shelf is reloaded after the chapter insert so shelf data
                                    // matches the database before the reader opens.
                                    LeReaderData.getInstance().shelfData.loadData();
                                    LeReadProgress lrp = new LeReadProgress();
                                    File file = new File(book.getLocalBookfile());
                                    lrp.file = file;
                                    lrp.curProgress = bookChapter.progress;
                                    ChapterController cr = new ChapterController(chapterlist, 1, book);
                                    cr.openbook(getActivity(), book.name, lrp);
                                } else if (chapterlist.size() == 0) {
                                    // No cached chapters: with a network the request is sent and
                                    // case 121 of mHandler opens the book on reply; without one a
                                    // "check the network" toast is shown.
                                    try {
                                        if (Helper.isNetworkConnected(getActivity())) {
                                            FileUtils.getNetWork(getActivity());
                                            getMessageHandler().sendGetChapter(book);
                                        } else {
                                            Helper.toast(getActivity(), "请检查网络！！！");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (chapterlist.size() > 0) {
                                    BookChapter bookChapter;
                                    // A charIndex past the cached list opens the last chapter.
                                    if (book.getCharIndex() > chapterlist.size()) {
                                        book.setCharIndex(chapterlist.size());
                                    }
                                    if (book.getCharIndex() == 0) {
                                        bookChapter = chapterlist.get(0);
                                    } else {
                                        bookChapter = chapterlist.get(book.getCharIndex() - 1);
                                    }
                                    // 是否免费
                                    if (bookChapter.isFree != 0) {
                                        ChapterController catorg = new ChapterController(
                                                chapterlist, Math.max(book.getCharIndex(), 1), book);
                                        catorg.isBuyChapter(getActivity(), book, bookChapter);
                                    } else {
                                        ChapterController.openChapter(getActivity(), chapterlist, book);
                                    }
                                }
                            } else {
                                // Wo books: a logged-in user either fetches the chapter list,
                                // whose reply case 1130 of mHandler handles, or opens
                                // WoChapterActivity directly when chapters are already stored.
                                try {
                                    List<BookChapter> list1 = LeReaderData.getInstance().shelfData.chapterDao
                                            .getChapterListByBookId(book.bookId);
                                    if (LeReaderData.getInstance().user.isLogin()) {

                                        if (list1.size() == 0) {
                                            // Arguments are passed as strings as they stand, with
                                            // the book id turned to text by concatenation.
                                            getWoMessageHandler().GetChapterList(book.bookId + "", "1", "15");
                                        } else {
                                            Intent intent = new Intent(getActivity(),
                                                    WoChapterActivity.class);

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("book", book);
                                            intent.putExtra("bundle", bundle);
                                            startActivity(intent);
                                        }
                                    } else {
                                        // Not logged in: a "log in first" toast, then the login
                                        // fragment through LeFragControlActivity with flg set to
                                        // FragmentId.LOGIN.
                                        Helper.toast(getActivity(),
                                                "要先登录哦");
                                        Intent intent = new Intent(getActivity(),LeFragControlActivity.class);
                                        intent.putExtra("flg", FragmentId.LOGIN);
                                        getActivity().startActivity(intent);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

        mBookShelf.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Formats the current date and time in abbreviated form for the pull header's
                // last-updated label.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL
                );
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });
        mBookShelf.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The long-pressed position is mapped straight to a shelf book; the add-book
                // slot's entry has an id that takes the else branch below.
                final LeBook book = LeReaderData.getInstance().shelfData.getBook(arg2);
                // A book whose id is -100 gets no delete dialog; the long press checks the book
                // store tab instead.
                if (book.bookId != -100) {
                    String strDelPrompt = "确定要删除《";
                    strDelPrompt += book.name;
                    strDelPrompt += "》这本书吗？";
                    final CustomDialog.Builder customBuilder = new
                            CustomDialog.Builder(getActivity());
                    customBuilder.setMessage(strDelPrompt);
                    customBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface v, int which) {
                                    v.dismiss();
                                }
                            }
                    ).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface v, int which) {

                            // Deletes the book, reloads the shelf and then redraws the grid, in
                            // that order, so getCount and getView see the shorter list.
                            LeReaderData.getInstance().shelfData.delBook(book);
                            LeReaderData.getInstance().shelfData.loadData();
                            mAdapter.notifyDataSetChanged();
                            // getLastBook holds a book id as text; after a delete the
                            // recently-read strip stays visible only if that book is still on the
                            // shelf.
                            if (LeReaderData.getInstance().shelfData.getLastBook() != null && LeReaderData.getInstance().shelfData.getLastBook().length() > 0) {

                                reading_layout.setVisibility(View.VISIBLE);
                                String strLastBook = LeReaderData.getInstance().shelfData.getLastBook();
                                int bookid = Integer.parseInt(strLastBook);
                                LeBook leBook = LeReaderData.getInstance().shelfData.getBookById(bookid);
                                if (leBook == null) {
                                    reading_layout.setVisibility(View.GONE);
                                }
                            }
                            Helper.toast(getActivity(), "成功删除图书");
                            v.dismiss();
                        }
                    });
                    Dialog dialog = customBuilder.create();
                    dialog.show();

                } else {
                    book_store.setChecked(true);
                }
                // Returning true consumes the long press, so no item click fires after it.
                return true;
            }
        });

        return shelfView;
    }

    @SuppressLint("ResourceAsColor")
    private void iniHeadView() {
        shelfView.findViewById(R.id.left_shelf).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Visibility is set before the animation starts, so the layout is already hidden
                // or shown while it slides.
                if (LeMainFgActivity.self.layout.isShown()) {
                    LeMainFgActivity.self.layout.setVisibility(View.GONE);
                    Animation animationNext = AnimationUtils
                            .loadAnimation(getActivity(), R.anim.push_left_out);
                    LeMainFgActivity.self.layout.setAnimation(animationNext);
                    LeMainFgActivity.self.layout.startAnimation(animationNext);
                } else {
                    LeMainFgActivity.self.layout.setVisibility(View.VISIBLE);
                    Animation animationNext = AnimationUtils
                            .loadAnimation(getActivity(), R.anim.push_right_in);
                    LeMainFgActivity.self.layout.setAnimation(animationNext);
                    LeMainFgActivity.self.layout.startAnimation(animationNext);
                }

            }
        });
        shelfView.findViewById(R.id.right_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (LeMainFgActivity.self.layout.isShown()) {
                    LeMainFgActivity.self.layout.setVisibility(View.GONE);
                } else {
                    // When the bottom popup is open the right button closes it and flips edit
                    // mode; isBox_show = !isBox_show has the same effect as this conditional.
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        isBox_show = !isBox_show ? true : false;
                        mAdapter.notifyDataSetChanged();
                    } else if (window != null && window.isShowing()) {
                        window.dismiss();
                    } else {
                        // The menu is rebuilt on each open and shown 30 pixels left of the
                        // button's lower edge.
                        makePopupWindow(getActivity()).showAsDropDown(arg0, -30, 0);
                    }
                }

            }
        });
    }

    /**
     * Builds the bottom edit-mode popup once per view; both buttons and their handlers live in
     * this layout and are relabelled by checkedIndex.
     */
    public void initPopwindow() {
        layoutpopVindow = LayoutInflater.from(getActivity()).inflate(
                R.layout.popwindow_shelf, null);
        mPopupWindow = new PopupWindow(layoutpopVindow,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a null background the popup draws only its layout's own background.
        mPopupWindow.setBackgroundDrawable(null);
        textView = (TextView) layoutpopVindow.findViewById(R.id.textview_del);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Takes the adapter's live checked list; the confirm handler below iterates it
                // later, after the dialog is shown.
                final List<LeBook> list = mAdapter.getFilesChecked();
                // With nothing checked the button reads "取消" and only leaves edit mode; with 2
                // checked it reads "删除(2)" and the dialog asks to delete 2 items.
                if (list.size() > 0) {
                    CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                            getActivity());
                    customBuilder.setTitle("温馨提示")
                            .setMessage("确定删除所选的" + list.size() + "项吗？")
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each book is deleted, the shelf reloaded and the
                                    // recently-read strip rechecked inside the loop, so positions
                                    // are recomputed after every single delete.
                                    for (int i = 0; i < list.size(); i++) {
                                        final LeBook book = list.get(i);
                                        LeReaderData.getInstance().shelfData.delBook(book);
                                        LeReaderData.getInstance().shelfData.loadData();
                                        mAdapter.notifyDataSetChanged();
                                        if (LeReaderData.getInstance().shelfData.getLastBook() != null && LeReaderData.getInstance().shelfData.getLastBook().length() > 0) {
                                            reading_layout.setVisibility(View.VISIBLE);
                                            String strLastBook = LeReaderData.getInstance().shelfData.getLastBook();
                                            int bookid = Integer.parseInt(strLastBook);
                                            LeBook leBook = LeReaderData.getInstance().shelfData.getBookById(bookid);
                                            if (leBook == null) {
                                                reading_layout.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                    CustomDialog dialog = customBuilder.create();
                    dialog.show();
                }
                // Runs right after the dialog is shown, not after it is answered, so edit mode
                // ends and the popup closes whichever button is chosen.
                isBox_show = !isBox_show;
                mAdapter.notifyDataSetChanged();
                mPopupWindow.dismiss();
            }
        });

        select_No_All = (TextView) layoutpopVindow.findViewById(R.id.textview_all);
        select_No_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Does nothing when only the add-book slot is present, i.e. the shelf holds no
                // books.
                if (LeReaderData.getInstance().shelfData.getBookCount() - 1 != 0) {
                    // The button's own label tracks the state: "全选" selects all real books,
                    // anything else clears the selection; checkedIndex sets the final label either
                    // way.
                    if (select_No_All.getText().equals("全选")) {
                        select_No_All.setText("取消选择");
                        mAdapter.selectAll();
                    } else {
                        select_No_All.setText("全选");
                        mAdapter.selectNothing();
                    }
                }
            }
        });

    }

    @Override
    @SuppressLint("SdCardPath")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment add its "add local book" entry to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment leaves edit mode if the bottom popup was still open.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            isBox_show = false;
        }

        // Pull-to-refresh is offered only to a logged-in user, and the pull labels are set each
        // time it is enabled.
        if (LeReaderData.getInstance().user.isLogin()) {
            mBookShelf.setPullToRefreshEnabled(true);
            initIndicator();
        } else {
            mBookShelf.setPullToRefreshEnabled(false);
        }

        // lastReadProgress is set when the user returns from reading; the last book gets a new
        // recent time, a status of 2 unless it is 1, and is saved, re-sorted and synced, with the
        // sync reply going to case 212.
        if (LeReaderData.getInstance().shelfData.lastReadProgress != null) {
            String strLastBook = LeReaderData.getInstance().shelfData.getLastBook();
            if (strLastBook != null) {
                LeBook bookshelf = LeReaderData.getInstance().shelfData.getBookById(Integer.parseInt(strLastBook));
                if (bookshelf != null) {
                    bookshelf.setRecentTime(System.currentTimeMillis());
                    if (bookshelf.getStatus() != 1)
                        bookshelf.setStatus(2);
                    LeReaderData.getInstance().shelfData.shelfDao.updateBook(bookshelf);
                    LeReaderData.getInstance().shelfData.loadData();
                    LeReaderData.getInstance().shelfData.sort();
                    LeReaderData.getInstance().shelfData.syncShelfBook(mHandler, 212);
                }
                // Cleared once a last-book id exists, so this block runs once per return from
                // reading.
                LeReaderData.getInstance().shelfData.lastReadProgress = null;
            }
        }

        // The shelf is reloaded on every resume, so books added elsewhere, such as by the
        // local-book search, show up here.
        LeReaderData.getInstance().shelfData.loadData();
        mAdapter.notifyDataSetChanged();
        if (LeReaderData.getInstance().shelfData.getLastBook() != null
                && LeReaderData.getInstance().shelfData.getLastBook().length() > 0) {
            reading_layout.setVisibility(View.VISIBLE);
            String strLastBook = LeReaderData.getInstance().shelfData.getLastBook();
            int bookid = Integer.parseInt(strLastBook);
            final LeBook book = LeReaderData.getInstance().shelfData.getBookById(bookid);
            if (book == null) {
                reading_layout.setVisibility(View.GONE);
            } else {
                List<BookChapter> chapterlist = LeReaderData.getInstance().shelfData.chapterDao.getChapterListByBookId(book.bookId);
                BookChapter bookChapter = null;
                // Same local-file chapter creation as the grid tap, so the strip can show a
                // chapter name for a local book that was never opened.
                if (book.bookId < 0 && chapterlist.size() == 0) {
                    bookChapter = new BookChapter();
                    bookChapter.localChapterfilePath = book.localBookfile;
                    bookChapter.chapterNum = 1;
                    bookChapter.bookId = book.bookId;
                    chapterlist.add(bookChapter);
                    LeReaderData.chapterList = chapterlist;
                    LeReaderData.getInstance().shelfData.chapterDao.addChapterToDB(chapterlist);
                    LeReaderData.getInstance().shelfData.loadData();
                } else {
                    // Picks the chapter to show: charIndex 0 gives index 0, and with 5 chapters
                    // charIndex 7 gives the last one because 5 <= 6, while charIndex 3 gives index
                    // 2.
                    if (book.getCharIndex() == 0) {
                        bookChapter = chapterlist.get(book.getCharIndex());
                    } else if (chapterlist.size() <= book.getCharIndex() - 1) {
                        bookChapter = chapterlist.get(chapterlist.size() - 1);
                    } else {
                        bookChapter = chapterlist.get(book.getCharIndex() - 1);
                    }
                }
                shelf_bookname.setText(book.name);
                shelf_chaptername.setText(bookChapter.getChapterName());
                Bitmap bitmap = null;
                // A fresh loader per resume; the 100 passed here is the message code that case 100
                // of mHandler handles when a cover finishes loading.
                mImagedownLoader = new ImageDownLoader(LeReaderData.getInstance().DataPath, mHandler, 100);
                if (book.thumbnail != null) {
                    bitmap = mImagedownLoader.showCacheBitmap(book.thumbnail);
                }
                if (bitmap != null) {
                    if (reading_imageview != null)
                        reading_imageview.setImageBitmap(bitmap);
                } else {
                    // Without a cached thumbnail the strip shows the default cover.
                    if (reading_imageview != null) {
                        Bitmap bmpDefault = BitmapFactory.decodeResource(getResources(), R.drawable.book_cover_default);
                        reading_imageview.setImageBitmap(bmpDefault);
                    }
                }
                // The listener captures this resume's book, so the strip always opens the book
                // found during the latest resume.
                reading_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (LeMainFgActivity.self.layout.isShown()) {
                            LeMainFgActivity.self.layout.setVisibility(View.GONE);
                        } else {
                            ChapterController.openRecentBook(getActivity(), book);
                        }
                    }
                });
            }
        } else {
            reading_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Created lazily with mHandler so that chapter replies reach cases 121 and 212; the same
     * instance is reused for later requests.
     */
    LeMessageHandler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new LeMessageHandler(mHandler);
        }
        return messageHandler;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 here is what onOptionsItemSelected matches to open the local book search.
        menu.add(0, 1, 0, "添加本地书籍");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Intent intent = new Intent(getActivity(), LeSearchLocalbookActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initIndicator() {
        // Only the pull-from-start labels are set, matching the PULL_FROM_START mode set in
        // onCreateView.
        ILoadingLayout startLabels = mBookShelf.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("你可劲拉，拉...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("好嘞，正在同步..."); // 刷新时
        startLabels.setReleaseLabel("你敢放，我就敢同步..."); // 下来达到一定距离时，显示的提示
    }

    /**
     * Lazily builds one WoReadApi bound to mHandler, so Wo replies arrive at case 1130.
     */
    WoReadApi getWoMessageHandler() {
        if (leReaderApi == null) {
            leReaderApi = new WoReadApi(null);
            leReaderApi.setHandler(mHandler);
        }
        return leReaderApi;
    }

    /**
     * Grid adapter over the shared shelf data; position getBookCount()-1 is always drawn as the
     * add-book slot, and in edit mode it tracks which books are checked.
     */
    class ShelfAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Position to checked flag; a missing key reads as false, so clearing the map unchecks
         * every cell.
         */
        protected SparseBooleanArray map = new SparseBooleanArray();
        /**
         * The checked books themselves, read by the delete button; kept in step with map by
         * onClick, selectAll and selectNothing.
         */
        protected List<LeBook> filesChecked = new ArrayList<LeBook>();
        public CheckBoxListener listener;

        public ShelfAdapter(CheckBoxListener listener) {
            this.listener = listener;
        }

        public List<LeBook> getFilesChecked() {
            return filesChecked;
        }

        /**
         * Resets every position to unchecked, but only when a non-null list is passed.
         */
        public void setFilesChecked(List<LeBook> filesChecked) {
            this.filesChecked = filesChecked;
            map.clear();
            int size = LeReaderData.getInstance().shelfData.getBookCount();
            if (filesChecked != null) {
                for (int i = 0; i < size; i++) {
                    map.put(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            // The count includes the trailing add-book slot, which shelf data reports as its last
            // entry.
            return LeReaderData.getInstance().shelfData.getBookCount();
        }

        @Override
        public Object getItem(int position) {
            return LeReaderData.getInstance().shelfData.getBook(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"NewApi", "ResourceAsColor"})
        @Override
        public View getView(int position, View view, ViewGroup arg2) {

            View contentView = view;
            if (view == null) {
                contentView = LayoutInflater
                        .from(getActivity().getApplicationContext())
                        .inflate(R.layout.le_bookshelf_list_item, null);
            }

            CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.item_checkBox);

            // Check boxes appear only in edit mode and only when at least one real book exists;
            // the position tag lets onClick map the box back to its book.
            if (isBox_show && (LeReaderData.getInstance().shelfData.getBookCount() - 1) > 0) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnClickListener(this);
                checkBox.setTag(Integer.valueOf(position));
                // The checked state is restored from map on every bind, because recycled cells
                // keep the previous box's state.
                checkBox.setChecked(map.get(position));
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // The cover is stored in the fragment field, not a local, so it always refers to the
            // most recently bound cell.
            imgView = (ImageView) contentView.findViewById(R.id.book_iv);
            TextView bookName = (TextView) contentView.findViewById(R.id.book_name);
            TextView bookProgress = (TextView) contentView.findViewById(R.id.book_progress);
            // The add-book slot gets the add cover and blank texts; its check box is hidden by
            // onClick if it is ever tapped.
            if (position >= (LeReaderData.getInstance().shelfData.getBookCount() - 1)) {
                imgView.setImageResource(R.drawable.addbook_default);
                bookName.setText("");
                bookProgress.setText("");

            } else {
                final LeBook book = LeReaderData.getInstance().shelfData.getBook(position);
                // Only books with a positive id show progress: charIndex 3 shows "第3章" (chapter
                // 3), 0 shows "未读" (unread); the tags here are what case 100 of mHandler searches
                // for.
                if (book.getBookId() > 0) {
                    bookProgress.setVisibility(View.VISIBLE);
                    if (imgView != null)
                        imgView.setTag(book.thumbnail + "iv");
                    if (bookName != null)
                        bookName.setTag(book.name + "tv");

                    if (mImagedownLoader == null)
                        mImagedownLoader = new ImageDownLoader(LeReaderData.getInstance().DataPath, mHandler, 100);

                    if (book.charIndex != 0) {
                        bookProgress.setText("第" + book.charIndex + "章");
                    } else {
                        bookProgress.setText("未读");
                    }
                } else {
                    bookProgress.setVisibility(View.GONE);
                }
                Bitmap bitmap = null;
                if (book.thumbnail != null) {
                    // Wo covers load asynchronously into the view; other covers are only read from
                    // cache here, and a miss falls back to the default cover.
                    if (book.classify == BookSupplyerId.WOREAD) {
                        mImagedownLoader.loadBitmapByAsynckTast(imgView, book.thumbnail);
                    } else {
                        bitmap = mImagedownLoader.showCacheBitmap(book.thumbnail);
                    }
                }
                if (bitmap != null) {
                    if (imgView != null)
                        imgView.setImageBitmap(bitmap);
                    if (bookName != null)
                        bookName.setText(book.name);
                } else {
                    if (bookName != null) {
                        bookName.setText(book.name);
                        // A book with a name gets the default cover; one without a name gets an
                        // empty image.
                        if (book.name != null) {
                            if (imgView != null) {
                                Bitmap bmpDefault = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.book_cover_default);
                                imgView.setImageBitmap(bmpDefault);
                            }
                        } else {
                            imgView.setImageBitmap(null);
                        }
                    }
                }
            }

            return contentView;
        }

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            Integer vtag = (Integer) checkBox.getTag();
            // The add-book slot can never be checked: its flag is forced false and its box hidden.
            if (vtag == LeReaderData.getInstance().shelfData.getBookCount() - 1) {
                map.put(vtag, false);
                checkBox.setVisibility(View.GONE);
            } else {
                // Flips the flag and adds or removes the book in filesChecked, then reports the
                // new count so the popup labels update.
                map.put(vtag, !map.get(vtag.intValue()) ? true : false);
                if (map.get(vtag.intValue())) {
                    filesChecked.add(LeReaderData.getInstance().shelfData
                            .getBook(vtag.intValue()));
                } else {
                    filesChecked.remove(LeReaderData.getInstance().shelfData
                            .getBook(vtag.intValue()));
                }
                listener.checkedIndex(filesChecked.size());
            }

        }

        /**
         * Checks every real book, skipping the add-book slot, and rebuilds filesChecked from
         * scratch in shelf order.
         */
        public void selectAll() {
            filesChecked.clear();
            for (int i = 0; i < LeReaderData.getInstance().shelfData.getBookCount() - 1; i++) {
                map.put(i, true);
                filesChecked.add(LeReaderData.getInstance().shelfData.getBook(i));
            }
            notifyDataSetChanged();
            listener.checkedIndex(filesChecked.size());
        }

        /**
         * Unchecks every real book and leaves filesChecked empty, then reports a count of 0 so the
         * delete button reads "取消" again.
         */
        public void selectNothing() {
            filesChecked.clear();
            for (int i = 0; i < LeReaderData.getInstance().shelfData.getBookCount() - 1; i++) {
                map.put(i, false);
                filesChecked.remove(LeReaderData.getInstance().shelfData.getBook(i));
            }
            notifyDataSetChanged();
            listener.checkedIndex(filesChecked.size());
        }
    }

    @Override
    public int checkedIndex(int ind) {
        if (ind == 0) {
            textView.setText("取消");
        } else {
            textView.setText("删除(" + ind + ")");
        }
        if (ind == (LeReaderData.getInstance().shelfData.getBookCount() - 1)) {
            select_No_All.setText("取消选择");
        } else {
            select_No_All.setText("全选");
        }
        return ind;
    }

    /**
     * Static handle to the header menu so the grid tap and the header button can close it if it is
     * showing.
     */
    public static PopupWindow window;

    @SuppressLint("ResourceAsColor")
    private PopupWindow makePopupWindow(Context cx) {
        window = new PopupWindow(cx);
        TextView b1 = new TextView(getActivity());
        b1.setText("书架整理");
        b1.setTextSize(20);
        b1.setTextColor(R.color.white);
        b1.setPadding(20, 30, 10, 20);
        b1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView b2 = new TextView(getActivity());
        b2.setText("本地导入");
        b2.setTextSize(20);
        b2.setTextColor(R.color.white);
        b2.setPadding(20, 10, 10, 20);
        b2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.addView(b1);
        linearLayout.addView(b2);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(R.color.bg_gray);

        window.setContentView(linearLayout);
        window.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.white));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches enabled and a background set, so a tap outside closes the
        // menu.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);

        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                window.dismiss();
                // The edit-mode flip and the map clearing happen before the bottom popup is shown,
                // so every check box starts out unchecked.
                isBox_show = !isBox_show;
                mAdapter.notifyDataSetChanged();
                mAdapter.map.clear();
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    // Rebuilds the bottom popup if it is missing, then resets both labels and the
                    // checked list before showing it at the bottom of the screen.
                    if (mPopupWindow == null) {
                        initPopwindow();
                    }
                    textView.setText("取消");
                    select_No_All.setText("全选");
                    mAdapter.filesChecked.clear();
                    mPopupWindow.showAtLocation(layoutpopVindow, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                window.dismiss();
                Intent intent = new Intent(getActivity(), LeSearchLocalbookActivity.class);
                startActivity(intent);
            }
        });
        return window;
    }

    /**
     * Refresh task: the background step only sleeps two seconds, then the UI-thread step redraws
     * the grid and ends the pull-to-refresh animation.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // An interruption just ends the wait early; the refresh still completes in
                // onPostExecute.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //更新数据适配器
            mAdapter.notifyDataSetChanged();
            // 上拉和下拉的刷新结束
            mBookShelf.onRefreshComplete();
        }
    }

    /**
     * Posts a runnable that closes dialog after three seconds; a null dialog at that moment is
     * skipped.
     */
    private void dismiss() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    DialogUtil.dismissDialog(dialog);
            }
        };

        handler.postDelayed(runnable, 3 * 1000);// 打开定时器，执行操作
    }
}
