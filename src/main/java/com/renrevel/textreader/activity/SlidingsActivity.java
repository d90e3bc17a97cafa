/*
 * Full-screen Android activity that shows a plain-text book one page at a time in a SlidingLayout.
 * onCreate takes the book file, a LeReadProgress and the book name from the intent extras, builds
 * the layout and its three overlay menus, and restores style values from the "setting"
 * preferences. It then opens the book on a worker thread with BookLoadTask; when that finishes, it
 * jumps to the saved percentage and installs a BookPageAdapter and a slider. The adapter reads and
 * moves the one page model held in pagefactory.bookModel, so screen taps, volume keys, the
 * progress bar and the handler's chapter messages all act on that shared model. Each of them
 * redraws by installing a fresh adapter through setPagerModel.
 */
package com.renrevel.textreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.renrevel.lereader.LeReadProgress;
import com.renrevel.textreader.R;
import com.renrevel.textreader.libsliding.SlidingAdapter;
import com.renrevel.textreader.libsliding.SlidingLayout;
import com.renrevel.textreader.libsliding.slider.OverlappedSlider;
import com.renrevel.textreader.libsliding.slider.PageSlider;
import com.renrevel.textreader.tool.BookPage;
import com.renrevel.textreader.tool.BookPageFactory;
import com.renrevel.textreader.tool.BrightnessTools;
import com.renrevel.textreader.tool.Config;
import com.renrevel.textreader.widget.AlignTextView;
import com.renrevel.textreader.widget.BrightMenu;
import com.renrevel.textreader.widget.OnSeekBarChangeListener;
import com.renrevel.textreader.widget.ReadStyleMenu;
import com.renrevel.textreader.widget.SettingMenu;

import java.io.File;
import java.io.IOException;

/**
 * Implements the three menu listener interfaces so the setting, brightness and style menus report
 * clicks and seek bar events back here by view ID.
 */
@SuppressLint("WorldWriteableFiles")
public class SlidingsActivity extends Activity implements SettingMenu.OnSettingMenuListener, OnSeekBarChangeListener,
        ReadStyleMenu.OnReadStyleMenuListener {

    /**
     * Static reference to the most recently created instance, set first in onCreate; the handler
     * and menu code reach this activity's fields through it.
     */
    public static SlidingsActivity self;

    /**
     * Drawable resource used as the background of each page's text view, while flbg is the
     * background of the outer frame; both are restored from preferences and changed together by
     * the style buttons.
     */
    public int bg;

    public String bookName;

    /**
     * Editor on spref, created in iniLayoutData; switchSlidingMode and setBackGroud commit through
     * it, so it is null until iniLayoutData has run.
     */
    public SharedPreferences.Editor ed;

    public int flbg;

    public FrameLayout layout_bg;

    /**
     * Owns bookModel, the current chapter's page list and current index; every page move in this
     * activity goes through it.
     */
    public BookPageFactory pagefactory;

    public ReadStyleMenu readStyleMenu;

    /**
     * Battery text written by BatteryReceiver, e.g. level 45 of scale 100 gives "45%".
     */
    public String levelString;

    /**
     * Root view inflated in iniLayoutData; the three menus are added to it as children on top of
     * the page area.
     */
    FrameLayout slidingLayout;

    /**
     * In MSG_PRE_CHAPTER, true opens the previous chapter at its first page and false at its last
     * page; computePrevious sets it back to false.
     */
    boolean isClickPreBtn = false;

    // 翻页样式切换标志
    public boolean mPagerMode = true;

    /**
     * Made visible only in BookLoadTask.onPostExecute, after the book has been opened and paged.
     */
    public SlidingLayout mSlidingLayout;

    public BrightMenu myBrightMenu;

    public SettingMenu mySettingMenu;

    /**
     * Tracks the setting menu so a middle tap can toggle it and the menu key can close it.
     */
    public boolean isSettingMenuShown = false;

    /**
     * Day or night flag restored from the "isday" preference and flipped by the sun and moon
     * button.
     */
    public boolean isday = true;

    /**
     * Progress passed in the intent; curProgress is a percentage string, and an empty string means
     * no saved position.
     */
    LeReadProgress readProgress;

    public int textColor;

    /**
     * Private "setting" preferences holding bg, flbg, textColor, isday and mPagerMode.
     */
    public SharedPreferences spref;

    /**
     * Holds only the text view inflated most recently, because getView overwrites it for every
     * page it builds.
     */
    AlignTextView tv_content;

    /**
     * BookLoadTask : 用于加载书本的异步任务. doInBackground(): 任务执行阶段, onPostExecute():
     * 任务结束阶段
     *
     */
    class BookLoadTask extends AsyncTask<File, Integer, String> {

        /**
         * Opens the book off the UI thread; params[0] is the file taken from the intent extras in
         * onCreate.
         */
        @Override
        protected String doInBackground(File... params) {
            try {
                pagefactory.openbook(params[0], readProgress);
            } catch (IOException e) {
                e.printStackTrace();
                // An unread file leaves the layout hidden and the model unpaged.
                return null;
            }
            // "over" is the success marker that onPostExecute checks before it shows anything.
            return "over";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ("over".equals(result)) {
                mSlidingLayout.setVisibility(View.VISIBLE);
                // Converts the saved percentage to a page index: "50" with 200 pages gives m = 100
                // and current page 99, while "0.3" with 200 pages gives 0.6, truncated to m = 0,
                // so page 0.
                if (!readProgress.curProgress.equals("")) {
                    double curpro = Double.parseDouble(readProgress.curProgress);
                    int m = (int) ((float) curpro / 100 * pagefactory.bookModel.getPageCount());
                    if (m == 0) {
                        pagefactory.bookModel.setCurPage(0);
                    } else {
                        pagefactory.bookModel.setCurPage(m - 1);
                    }
                } else {
                    pagefactory.bookModel.setCurPage(0);
                }
                // Installs the first adapter and slider; because mPagerMode starts true, a fresh
                // start uses OverlappedSlider.
                switchSlidingMode();
            }
        }
    }

    /**
     * 监测电池电量变化
     */
    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the battery level once, from the ACTION_BATTERY_CHANGED broadcast.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 获取当前电量
                int level = intent.getIntExtra("level", 0);
                // 电量的总刻度
                int scale = intent.getIntExtra("scale", 100);
                // 把它转成百分比
                levelString = (level * 100) / scale + "%";
                // The receiver removes itself after the first reading, so each getBatteryProgress
                // call yields a single update.
                unregisterReceiver(this);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on that thread's looper. iniPageFactory hands it to the page factory, and it answers the
     * factory's MSG_ codes, each carrying in msg.obj a LeReadProgress for the chapter to open.
     */
    public Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            Animation animation = null;
            switch (msg.what) {
                // 打开章节并跳转到末页
                case BookPageFactory.MSG_PRE_CHAPTER:

                    // Plays a slide-in animation on the page area before it reopens the previous
                    // chapter.
                    animation = AnimationUtils.loadAnimation(SlidingsActivity.self, R.anim.push_right_in);
                    mSlidingLayout.setAnimation(animation);
                    mSlidingLayout.startAnimation(animation);
                    LeReadProgress readProgress = (LeReadProgress) msg.obj;
                    File file = readProgress.file;
                    try {
                        pagefactory.openbook(file, readProgress);
                        int m = spref.getInt(BookPageFactory.book_file + "_curPageIndex", 0);
                        if (m == pagefactory.bookModel.getPageCount() - 1) {
                        }
                        // Picks the entry page of the reopened chapter, first or last, from
                        // isClickPreBtn.
                        if (isClickPreBtn)
                            pagefactory.bookModel.setCurPage(0);
                        else {
                            pagefactory.bookModel.setCurPage(pagefactory.bookModel.getPageCount() - 1);
                        }
                        setPagerModel();
                        // Sets the bar's maximum to pageCount - 1 so that its progress maps
                        // one-to-one to page indices, e.g. 30 pages gives 0 to 29.
                        mySettingMenu.readProgress_seekbar.setMax(self.pagefactory.bookModel.getPageCount() - 1);
                        mySettingMenu.readProgress_seekbar.setProgress(self.pagefactory.bookModel.getCurPageIndex());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // 加载下一章
                case BookPageFactory.MSG_NEXT_CHAPTER:
                    LeReadProgress readProgress_next = (LeReadProgress) msg.obj;
                    // A null msg.obj is ignored, and the current chapter stays on screen.
                    if (readProgress_next != null) {
                        File file_next = readProgress_next.file;
                        try {
                            pagefactory.openbook(file_next, readProgress_next);
                            // The next chapter always starts at its first page, and the bar is
                            // reset to match.
                            pagefactory.bookModel.setCurPage(0);
                            setPagerModel();
                            mySettingMenu.readProgress_seekbar.setMax(self.pagefactory.bookModel.getPageCount() - 1);
                            mySettingMenu.readProgress_seekbar.setProgress(0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // 跳转到相应的目录
                case BookPageFactory.MSG_DIRECTORY:
                    LeReadProgress readProgress_directory = (LeReadProgress) msg.obj;
                    if (readProgress_directory != null) {
                        File file_directory = readProgress_directory.file;
                        try {
                            // Opens the chapter chosen from the directory and starts it at page 0;
                            // if openbook throws, the adapter and bar are left unrefreshed.
                            pagefactory.openbook(file_directory, readProgress_directory);
                            pagefactory.bookModel.setCurPage(0);
                            setPagerModel();
                            mySettingMenu.readProgress_seekbar.setMax(self.pagefactory.bookModel.getPageCount() - 1);
                            mySettingMenu.readProgress_seekbar.setProgress(self.pagefactory.bookModel.getCurPageIndex());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }

        };

    };

    @SuppressLint("WorldWriteableFiles")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that the handler and listener code can reach this instance
        // through self.
        self = this;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras(); // 获取intent里面的bundle对象
        File file = (File) bundle.get("file");
        readProgress = (LeReadProgress) bundle.get("readProgress");
        bookName = (String) bundle.get("bookName");
        // 初始化布局
        iniLayoutData();
        // 加载PageFactory
        iniPageFactory();
        // spref is only created inside iniLayoutData, so these preference reads must come after
        // that call.
        bg = spref.getInt("bg", R.drawable.txtreader_bg_defaultpaper);
        flbg = spref.getInt("flbg", R.drawable.txtreader_bg_defaultpaper);
        layout_bg.setBackgroundResource(flbg);
        textColor = spref.getInt("textColor", Color.BLACK);
        isday = spref.getBoolean("isday", true);

        // Loading is asynchronous: the page area gets no adapter until onPostExecute runs.
        BookLoadTask loadTask = new BookLoadTask();
        try {
            loadTask.execute(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化参数
     *
     */
    private void iniLayoutData() {
        // Android requires window features to be requested before setContentView, so these two
        // calls must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        slidingLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_slidings, null);
       
        setContentView(slidingLayout);
        layout_bg = (FrameLayout) slidingLayout.findViewById(R.id.framelayout);
        mSlidingLayout = (SlidingLayout) slidingLayout.findViewById(R.id.sliding_container);
        mSlidingLayout.setOnTapListener(new SlidingLayout.OnTapListener() {

            @Override
            public void onSingleTap(MotionEvent event) {

                int sw, sx;
                // Splits the screen width into thirds: with a width of 1080, a tap at x > 720 goes
                // forward, x <= 360 goes back, and 360 < x < 720 toggles the setting menu; x = 720
                // exactly does nothing.
                sw = getResources().getDisplayMetrics().widthPixels;
                sx = (int) event.getX();
                if (sx > sw * 2 / 3)
                    mSlidingLayout.slideNext();
                if (sx <= sw / 3)
                    mSlidingLayout.slidePrevious();

                if (sx < sw * 2 / 3 && sx > sw * 1 / 3) {
                    // 是否显示目录栏等
                    if (isSettingMenuShown) {
                        hideSettingMenu();
                    } else {
                        showSettingMenu();
                        // Resynchronises the progress bar with the model each time the menu opens.
                        mySettingMenu.readProgress_seekbar.setMax(self.pagefactory.bookModel.getPageCount() - 1);
                        mySettingMenu.readProgress_seekbar.setProgress(self.pagefactory.bookModel.getCurPageIndex());
                    }
                }
            }

        });
        // 对设置栏,背景,电量等进行初始化
        mySettingMenu = (SettingMenu) addsettingView();
        mySettingMenu.setonSettingMenuListener(this);
        mySettingMenu.setOnSeekBarChangeListener(this);
        // The setting menu starts hidden; hideSettingMenu needs mySettingMenu to exist already,
        // which addsettingView guarantees.
        hideSettingMenu();
        spref = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
        ed = spref.edit();
        // 对亮度栏,背景样式栏进行初始化
        myBrightMenu = (BrightMenu) addbrightView();
        myBrightMenu.setOnSeekBarChangeListener(this);
        // Brightness and style menus start gone and are shown only from setting menu buttons.
        myBrightMenu.setVisibility(View.GONE);
        readStyleMenu = (ReadStyleMenu) addstyleView();
        readStyleMenu.setOnReadStyleMenuListener(this);
        readStyleMenu.setVisibility(View.GONE);
        // 获取电量
        getBatteryProgress();
    }

    private void iniPageFactory() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The factory lays pages out against the full display size in pixels.
        pagefactory = new BookPageFactory(this, dm.widthPixels, dm.heightPixels);
        pagefactory.handler = mHandler;
    }

    private void switchSlidingMode() {
        // Chooses the slider from the current mode and then flips and stores the flag, so a true
        // mode installs OverlappedSlider and saves false.
        if (mPagerMode) {
            mSlidingLayout.setAdapter(new BookPageAdapter());
            mSlidingLayout.setSlider(new OverlappedSlider());
        } else {
            mSlidingLayout.setAdapter(new BookPageAdapter());
            mSlidingLayout.setSlider(new PageSlider());
        }
        mPagerMode = !mPagerMode;
        ed.putBoolean("mPagerMode", mPagerMode);
        ed.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The value from super is ignored; this method returns true for every key except Back
        // while an overlay is open.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (isSettingMenuShown)
                hideSettingMenu();
        }

        // Volume down pages forward and volume up pages back, matching the right and left tap
        // zones.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mSlidingLayout.slideNext();
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mSlidingLayout.slidePrevious();
        }

        // Back hides the first visible overlay in the order brightness, setting, style, and
        // returns false, so only one overlay closes per press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (myBrightMenu != null && myBrightMenu.isShown()) {
                myBrightMenu.setVisibility(View.INVISIBLE);
                return false;
            } else if (mySettingMenu != null && mySettingMenu.isShown()) {
                mySettingMenu.setVisibility(View.INVISIBLE);
                return false;
            } else if (readStyleMenu != null && readStyleMenu.isShown()) {
                readStyleMenu.setVisibility(View.INVISIBLE);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 重新设置文本内容
     */
    public void setPagerModel() {
        if (mPagerMode == false)
            mSlidingLayout.setAdapter(new BookPageAdapter());
        else
            mSlidingLayout.setAdapter(new BookPageAdapter());
    }

    /**
     * Adds the menu as the root's last child, so it draws above the page area.
     */
    public View addsettingView() {
        mySettingMenu = new SettingMenu(this);
        slidingLayout.addView(mySettingMenu);
        return mySettingMenu;
    }

    @SuppressLint("NewApi")
    public View addbrightView() {
        myBrightMenu = new BrightMenu(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        slidingLayout.addView(myBrightMenu);

        return myBrightMenu;
    }

    @SuppressLint("NewApi")
    public View addstyleView() {
        readStyleMenu = new ReadStyleMenu(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        slidingLayout.addView(readStyleMenu);
        return readStyleMenu;
    }

    /*
     * 隐藏设置栏
     */
    public void hideSettingMenu() {
        mySettingMenu.setVisibility(View.GONE);
        isSettingMenuShown = false;
    }

    /*
     * 显示设置栏
     */
    public void showSettingMenu() {
        // Creates and adds the menu if it was never built, then marks it shown.
        if (mySettingMenu != null) {
            mySettingMenu.setVisibility(View.VISIBLE);
        } else {
            addsettingView();
        }
        isSettingMenuShown = true;
    }

    /**
     * 设置电池进度
     *
     */
    public void getBatteryProgress() {
        // 注册广播监听电池电量变化
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        BatteryReceiver batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * 设置栏的键盘点击
     *
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onButtonClick(int ID) {
        // Dispatches on the ID of the view clicked in the setting menu.
        if (ID == mySettingMenu.tv_sun_moon.getId()) {
            if (isday) {
                isday = false;
                mySettingMenu.day2night();
            } else {
                isday = true;
                mySettingMenu.night2day();
            }
        } else if (ID == mySettingMenu.nextChapter.getId()) {
            // Puts the model on its last page before nextPage and clears the factory's count; the
            // previous-chapter branch mirrors this with index 0 and prePage.
            pagefactory.bookModel.curPageIndex = pagefactory.bookModel.getPageCount() - 1;
            pagefactory.nextPage();
            pagefactory.count = 0;
        } else if (ID == mySettingMenu.preChapter.getId()) {
            pagefactory.bookModel.curPageIndex = 0;
            pagefactory.prePage();
        } else if (ID == mySettingMenu.img_back.getId()) {
            self.finish();
        } else if (ID == mySettingMenu.tv_cataLog.getId()) {
            hideSettingMenu();
            pagefactory.count = 0;
            // Hides the menu, clears count, and asks the factory to open the directory page.
            pagefactory.directoryPage();
        } else if (ID == mySettingMenu.tv_bright.getId()) {
            hideSettingMenu();
            myBrightMenu.setVisibility(View.VISIBLE);
        } else if (ID == mySettingMenu.tv_textFont_color.getId()) {
            hideSettingMenu();
            // Shows the factory's current text size in the style menu before it opens.
            readStyleMenu.sizeView.setText(pagefactory.getTextSize() + "");
            readStyleMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置栏中滚动条的点击
     *
     */
    @Override
    public void onStopTracking(int ID) {
        // On release, the bar's value becomes the page index: with 50 pages the maximum is 49, and
        // a progress of 20 moves to page index 20, then the adapter is rebuilt.
        if (ID == mySettingMenu.readProgress_seekbar.getId()) {
            mySettingMenu.readProgress_seekbar.setMax(pagefactory.bookModel.getPageCount() - 1);
            int pro = mySettingMenu.readProgress_seekbar.getProgress();
            pagefactory.bookModel.setCurPage(pro);
            setPagerModel();
        } else if (ID == myBrightMenu.brightSeekBar.getId()) {// 设置亮度
            // Applies the brightness bar's progress through BrightnessTools when the drag ends.
            BrightnessTools.setBrightness(this, myBrightMenu.brightSeekBar.getProgress());
        }
    }

    /**
     * 滚动条发生变化调用这里
     *
     */
    @Override
    public void onProgressChanged(int ID) {
        if (ID == mySettingMenu.readProgress_seekbar.getId()) {
            // During a drag only the maximum is refreshed; the page changes when onStopTracking
            // runs.
            mySettingMenu.readProgress_seekbar.setMax(pagefactory.bookModel.getPageCount() - 1);
        } else if (ID == myBrightMenu.brightSeekBar.getId()) {

        }
    }

    /**
     * 当读取进度条触摸时调用这里
     *
     */
    @Override
    public void onStartTrackingTouch(int ID) {
        if (ID == mySettingMenu.readProgress_seekbar.getId()) {
            // The bar is set to the current page index when a drag starts.
            mySettingMenu.readProgress_seekbar.setProgress(pagefactory.bookModel.getCurPageIndex());
        } else if (ID == myBrightMenu.brightSeekBar.getId()) {

        }
    }

    public int getCurrentProgress() {
        // curProgress must hold a number here; Float.parseFloat throws NumberFormatException on an
        // empty string.
        Float progress = Float.parseFloat(readProgress.curProgress);
        // Truncates to an int after adding a tiny epsilon, so a float such as 41.9999995 becomes
        // 42 rather than 41.
        return (int) (progress + 0.000001);
    }

    /**
     * 样式菜单中的字体和背景颜色变化
     *
     */
    @Override
    public void onButtonStyleClick(int ID) {
        // Size buttons are delegated to the style menu; each background button sets both
        // backgrounds and a paired text color, then persists and redraws through setBackGroud.
        if (ID == readStyleMenu.big_size.getId()) {
            readStyleMenu.bigSize();
        } else if (ID == readStyleMenu.small_size.getId()) {
            readStyleMenu.smallSize();
        } else if (ID == readStyleMenu.read_style_bg1.getId()) {
            bg = R.drawable.txtreader_bg_1;
            flbg = R.drawable.txtreader_bg_1;
            textColor = Color.argb(0xFF, 89, 101, 109);
            setBackGroud();
        } else if (ID == readStyleMenu.read_style_bg2.getId()) {
            bg = R.drawable.txtreader_bg_2;
            flbg = R.drawable.txtreader_bg_2;
            textColor = Color.argb(0xFF, 69, 50, 17);
            setBackGroud();
        } else if (ID == readStyleMenu.read_style_bg3.getId()) {
            bg = R.drawable.txtreader_bg_3;
            flbg = R.drawable.txtreader_bg_3;
            textColor = Color.argb(0xFF, 213, 226, 232);
            setBackGroud();
        } else if (ID == readStyleMenu.read_style_bg4.getId()) {
            bg = R.drawable.txtreader_bg_4;
            flbg = R.drawable.txtreader_bg_4;
            textColor = Color.argb(0xFF, 147, 139, 136);
            setBackGroud();
        }
    }

    /**
     * @function：设置背景
     * @return void
     */
    public void setBackGroud() {
        // commit writes the preferences synchronously before the redraw, and the adapter is
        // rebuilt last so that new pages pick up bg and textColor in getView.
        ed.putInt("bg", bg);
        ed.putInt("flbg", flbg);
        ed.putInt("textColor", textColor);
        ed.commit();
        layout_bg.setBackgroundResource(flbg);
        setPagerModel();
    }

    /**
     * Adapts bookModel to the sliding layout; prevPageIndex remembers the index as it stood just
     * before the last computeNext.
     */
    class BookPageAdapter extends SlidingAdapter<BookPage> {
        int prevPageIndex;

        @SuppressWarnings("deprecation")
        @SuppressLint({"InflateParams", "ResourceAsColor"})
        @Override
        public View getView(View contentView, BookPage data) {
            // Inflates a fresh view for every page, without reusing contentView, and styles it
            // from Config.fontSize in pixels and the current textColor and bg.
            View v = getLayoutInflater().inflate(R.layout.sliding_content, null);
            tv_content = (AlignTextView) v.findViewById(R.id.alignTv);
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.fontSize);
            tv_content.setTextColor(textColor);
            tv_content.setBackgroundResource(bg);
            tv_content.setData(data);

            return v;
        }

        @Override
        public boolean hasNext() {
            // Away from page 0, m is lowered to prevPageIndex when prevPageIndex is smaller. For
            // example, with 10 pages, current index 9 and prevPageIndex 8, m becomes 8 and hasNext
            // returns true.
            int m = pagefactory.bookModel.getCurPageIndex();
            int n = pagefactory.bookModel.getPageCount();
            if (m != 0) {
                if (m <= prevPageIndex) {
                } else {
                    m = prevPageIndex;
                }
            }
            // Without the lowering, the last page yields false: with 10 pages and index 9, 9 < 9
            // fails.
            return m < n - 1 ? true : false;
        }

        @Override
        public void computeNext() {
            // Records the index before advancing, which hasNext then compares against.
            prevPageIndex = pagefactory.bookModel.getCurPageIndex();
            pagefactory.nextPage();
        }
        @Override
        public void computePrevious() {
            // Clears the flag before paging back, so a chapter reopened from here through
            // MSG_PRE_CHAPTER starts at its last page.
            isClickPreBtn = false;

            pagefactory.prePage();
        }

        @Override
        public BookPage getNext() {
            // Returns null on the last page, so no next view is built.
            return pagefactory.bookModel.isLastPage() ? null : pagefactory.bookModel.getNextPage();
        }

        @Override
        public boolean hasPrevious() {
            return pagefactory.bookModel.isFirstPage() ? false : true;
        }

        @Override
        public BookPage getPrevious() {
            // Returns null at index 0, which is also where hasPrevious returns false.
            return pagefactory.bookModel.getCurPageIndex() != 0 ? pagefactory.bookModel.getPrePage() : null;
        }

        @Override
        public BookPage getCurrent() {
            return pagefactory.bookModel.getCurPage();


        }


    }
}
