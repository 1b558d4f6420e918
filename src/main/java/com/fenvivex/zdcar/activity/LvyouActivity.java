/*
 * Shows two tabbed lists of travel entries, zijia on page 0 and tese on page 1, in a ViewPager,
 * each a ZrcListView with pull-to-refresh and load-more. A pull starts zijiarefresh/teserefresh or
 * zijialoadMore/teseloadMore, which call getSpeCateNews on an AsyncTask to POST a category id and
 * parse the JSON reply into HashMap rows. On the main thread they then merge those rows into the
 * adapter's list and close the list's header or footer according to the returned result code. One
 * LOADOVER flag is shared by both lists, so a refresh or load-more started while any load runs is
 * turned away. The ZIJIAFIRST and TESEFIRST flags make selecting a page refresh it until its first
 * refresh succeeds, and a broadcast receiver held between onCreate and onDestroy refreshes both
 * lists on request.
 */
package com.fenvivex.zdcar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.adapter.lvyou_tese_list_LazyAdapter;
import com.fenvivex.zdcar.adapter.lvyou_zijia_list_LazyAdapter;
import com.fenvivex.zdcar.base.BaseActivity;
import com.fenvivex.zdcar.base.ManageActivity;
import com.fenvivex.zdcar.refresh.SimpleFooter;
import com.fenvivex.zdcar.refresh.SimpleHeader;
import com.fenvivex.zdcar.refresh.ZrcListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LvyouActivity extends BaseActivity {

    public LinearLayout main_layout;
    /**
     * True until a zijia refresh returns RESUCCESS; while true, selecting page 0 asks the list to
     * refresh again. TESEFIRST below does the same for the tese list and page 1.
     */
    private Boolean ZIJIAFIRST = true;
    private Boolean TESEFIRST = true;
    /** Next page number for load-more. */
    private int zijiaPAGE = 2;
    /**
     * Starts at 2 because a refresh fetches page 1; teserefresh resets it to 2, and each
     * teseloadMore passes the current value and then adds one, e.g. 2 and then 3.
     */
    private int tesePAGE = 2;
    /** One flag for both lists: false while any load runs, so no refresh or load-more starts. */
    private Boolean LOADOVER = true;
    /**
     * Result codes from getSpeCateNews. The RE and NONEWS codes come back when firstTimes is true
     * (refresh), the MORE codes when it is false (load-more), so each caller only ever receives
     * its own three.
     */
    private final int RESUCCESS = 0;
    private final int MORESUCCESS = 1;
    private final int NONEWS = 2;
    private final int NOMORENEWS = 3;
    private final int REERROR = 4;
    private final int MOREERROR = 5;
    private ZrcListView mzijiaList;
    private ZrcListView mteseList;
    private TextView btn_zijia, btn_tese;
    private View iv_hot_zijia, iv_hot_tese;
    private lvyou_tese_list_LazyAdapter mteseListAdapter;
    private lvyou_zijia_list_LazyAdapter mzijiaListAdapter;
    /**
     * Backing lists shared with the two adapters. They are changed only in onPostExecute on the
     * main thread, and the tese item click reads mteseData by list position.
     */
    private ArrayList<HashMap<String, String>> mteseData, mzijiaData;
    /**
     * Page views inflated in onCreate, with view1 holding the zijia list and view2 the tese list;
     * their order in the pager's views list makes them page 0 and page 1.
     */
    View view1;
    View view2;

    private int currIndex = 0;// 当前页卡编号
    private ViewPager mViewPager;// 页卡内容
    private TextView mPage0;
    private TextView mPage1;

    /**
     * One endpoint serves both lists; the cate_id form field, CAT_ZIJIAID or CAT_TESEID, picks
     * which entries come back.
     */
    static final String URL = "http://www.carapp.example/api/membercard/getzijiacateinfo";
    /**
     * JSON field names that are also used as HashMap keys, so the adapters and the tese click
     * handler look up row values by these same strings.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_PIC = "pic";
    public static final String KEY_DES = "des";
    public static final String KEY_CATEID = "cate_id";
    public static final String CAT_TESEID = "2";
    public static final String CAT_ZIJIAID = "4";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lvyou);

        btn_zijia = (TextView) findViewById(R.id.tv_tit_zijia);
        btn_tese = (TextView) findViewById(R.id.tv_tit_tese);
        iv_hot_zijia = (View) findViewById(R.id.iv_hot_zijia);
        iv_hot_tese = (View) findViewById(R.id.iv_hot_tese);
        mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // These ids are the same ones used for btn_zijia and btn_tese, so they are the same views,
        // and the later setOnClickListener calls replace these listeners with equal ones.
        mPage0 = (TextView) findViewById(R.id.tv_tit_zijia);
        mPage1 = (TextView) findViewById(R.id.tv_tit_tese);
        mPage0.setOnClickListener(new MyOnClickListener(0));
        mPage1.setOnClickListener(new MyOnClickListener(1));
        btn_zijia.setOnClickListener(new MyOnClickListener(0));
        btn_tese.setOnClickListener(new MyOnClickListener(1));

        LayoutInflater mLi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view1 = mLi.inflate(R.layout.lvyou_zijia_info_view, null);
        view2 = mLi.inflate(R.layout.lvyou_tese_info_view, null);

        final ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);

        // Pager over the fixed two-view list. The page objects are the views themselves, which is
        // why isViewFromObject compares by identity and destroyItem removes the view at that
        // position.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }
        };
        mViewPager.setAdapter(mPagerAdapter);

        // px is two density-independent pixels in screen pixels, e.g. 3.0 on a density-1.5 screen,
        // although both lists multiply it by 0 for their top offset.
        DisplayMetrics d = this.getResources().getDisplayMetrics();
        float px = 2 * d.density;
        // The same header and footer instances are handed to both lists below.
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(0xff33bbee);

        //zijia
        mzijiaData = new ArrayList<HashMap<String, String>>();
        mteseData = new ArrayList<HashMap<String, String>>();

        mzijiaList = (ZrcListView) view1.findViewById(R.id.lv_shenghuo);
        mzijiaListAdapter = new lvyou_zijia_list_LazyAdapter(LvyouActivity.this, mzijiaData);//加载资讯
        mzijiaList.setAdapter(mzijiaListAdapter);

        mteseList = (ZrcListView) view2.findViewById(R.id.lv_gongzuo);
        mteseListAdapter = new lvyou_tese_list_LazyAdapter(LvyouActivity.this, mteseData);//加载资讯
        mteseList.setAdapter(mteseListAdapter);

        mzijiaList.setFirstTopOffset((int) (0 * px));
        mzijiaList.setHeadable(header);
        mzijiaList.setFootable(footer);
        //监听下拉事件
        mzijiaList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("fenvivex", "refresh()");
                // When another load holds LOADOVER, the pull is closed straight away as failed
                // with no message, and no request is made.
                if (LOADOVER) {
                    zijiarefresh();
                } else {
                    mzijiaList.setRefreshFail(null); // 另一个加载还没结束, 这次不加载
                }
            }
        });
        //监听上拉事件
        mzijiaList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("fenvivex", "loadMore()");
                // A turned-away load-more is closed as succeeded without any rows being added.
                if (LOADOVER) {
                    zijialoadMore();
                } else {
                    mzijiaList.setLoadMoreSuccess(); // 另一个加载还没结束, 这次不加载
                }
            }
        });
        // The adapter is set a second time, after the header, footer and listeners are attached.
        mzijiaList.setAdapter(mzijiaListAdapter);

        mteseList.setFirstTopOffset((int) (0 * px));
        mteseList.setHeadable(header);
        mteseList.setFootable(footer);
        //监听下拉事件
        mteseList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("fenvivex", "refresh()");
                if (LOADOVER) {
                    teserefresh();
                } else {
                    mteseList.setRefreshFail(null); // 另一个加载还没结束, 这次不加载
                }
            }
        });
        //监听上拉事件
        mteseList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("fenvivex", "loadMore()");
                if (LOADOVER) {
                    teseloadMore();
                } else {
                    mteseList.setLoadMoreSuccess(); // 另一个加载还没结束, 这次不加载
                }
            }
        });
        mteseList.setAdapter(mteseListAdapter);

        //获取第一页的资讯
        mzijiaList.refresh();

        //监听资讯列表的点击事件
        mzijiaList.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // Zijia rows open nothing; a tap only shows a toast.
                showCustomToast("建设中！");
            }

        });

        //监听资讯列表的点击事件
        mteseList.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // Copies the tapped row's fields into the extras under upper-case keys, adds TYPE,
                // and opens lvyou_info. position indexes mteseData directly.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ID", mteseData.get(position).get("id"));
                bundle.putSerializable("TITLE", mteseData.get(position).get("title"));
                bundle.putSerializable("DES", mteseData.get(position).get("des"));
                bundle.putSerializable("PIC", mteseData.get(position).get("pic"));
                bundle.putSerializable("CATEID", mteseData.get(position).get("cate_id"));
                bundle.putSerializable("TYPE", "特色游");
                intent.putExtras(bundle);
                intent.setClass(LvyouActivity.this, lvyou_info.class);
                startActivity(intent);

            }

        });

        ManageActivity.addActiviy("MainActivity", LvyouActivity.this);

        //广播接收器 刷新页面
        IntentFilter intentFilter1 = new IntentFilter();
        // Only this action reaches MyBroadcastReciver. The registration made here is undone in
        // onDestroy, so each created activity adds and removes exactly one registration.
        intentFilter1.addAction("com.fenvivex.imdo");
        this.registerReceiver(mBroadcastReciver, intentFilter1);
    }

    public void add_main(View v)
    {
        
    }
    
    public void btn_back(View v)
    {
        // Closes this screen.
        finish();
    }
    

  
    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }
    
    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate and runs before super.onDestroy.
        unregisterReceiver(mBroadcastReciver);
        super.onDestroy();
    }

    /**
     * mLoadingDialog comes from BaseActivity. A null text leaves its current label as it was
     * before it is shown.
     */
    public void showLoadingDialog1(String text) {
        if (text != null) {
            mLoadingDialog.setText(text);
        }
        mLoadingDialog.show();
    }

    /**
     * Dismisses only while showing, so calling it twice is harmless.
     */
    public void dismissLoadingDialog1() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

    }

    /**
     * Click handler bound to a page index. A tap switches the pager to that page, and when the
     * page changes, MyOnPageChangeListener.onPageSelected runs.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {

            // Page 0 is zijia and page 1 is tese, following the order of the views list in
            // onCreate. The selected tab title turns red and the other gray, and only the selected
            // tab's indicator stays visible.
            switch (arg0) {
                case 0:
                    // The page is refreshed only until its first successful refresh; after that,
                    // switching back keeps the rows already loaded.
                    if (ZIJIAFIRST)
                        mzijiaList.refresh();
                    btn_zijia.setTextColor(getResources().getColor(R.color.red));
                    btn_tese.setTextColor(getResources().getColor(R.color.gray));
                    iv_hot_zijia.setVisibility(View.VISIBLE);
                    iv_hot_tese.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    if (TESEFIRST)
                        mteseList.refresh();
                    btn_zijia.setTextColor(getResources().getColor(R.color.gray));
                    btn_tese.setTextColor(getResources().getColor(R.color.red));
                    iv_hot_zijia.setVisibility(View.INVISIBLE);
                    iv_hot_tese.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            currIndex = arg0;
        }
    }

    // 按分类异步加载列表数据
    private int getSpeCateNews(int cid, List<HashMap<String, String>> newsList, int startnid, Boolean firstTimes, String lx) {
        // A true firstTimes marks a refresh: it clears the target list and selects the
        // RESUCCESS/NONEWS/REERROR codes. A false firstTimes appends and selects the MORE codes.
        if (firstTimes) {
            newsList.clear();
        }

        try {
            URL url = new URL(URL);
            System.out.println("url" + url);
            // 设定链接参数
            URLConnection urlConnection = url.openConnection();
            // Opening the connection for output and writing to its output stream makes an HTTP
            // request a POST that carries the form body.
            urlConnection.setDoOutput(true);
            urlConnection
                    .setRequestProperty("content-type",
                            "application/x-www-form-urlencoded");
            // 发送数据
            OutputStreamWriter out = new OutputStreamWriter(
                    urlConnection.getOutputStream());
            // The body is the single field cate_id with lx as its value, e.g. cate_id=4 for the
            // zijia list.
            out.write("cate_id=" + lx);
            out.flush();
            out.close();
            System.out.println("cate_id=" + lx);
            // 获取返回数据
            InputStream inputStream = urlConnection.getInputStream();

            String encoding = urlConnection.getContentEncoding();
            // Reads the whole response into one string before it is parsed.
            String retStr = IOUtils.toString(inputStream, encoding);
            inputStream.close();
            // 将返回的JSON字符串转换成JSONObject对象
            JSONObject jsonObject = new JSONObject(retStr);
            // A missing code field makes getString throw JSONException, which the catch below
            // turns into an error code. Only the string true counts as success; any other value is
            // treated as having no entries.
            String retCode = jsonObject.getString("code");
            Log.i("fenvivex", "retStr" + retStr);

            if ("true".equals(retCode)) {

                // Each element of res becomes one row. A missing key throws JSONException and
                // returns an error code, but rows already added to newsList stay there.
                JSONArray newslist = jsonObject.getJSONArray("res");
                for (int index = 0; index < newslist.length(); index++) {
                    JSONObject newsObject = (JSONObject) newslist.opt(index);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put(KEY_ID, newsObject.getString(KEY_ID));
                    hashMap.put(KEY_TITLE, newsObject.getString(KEY_TITLE));
                    // Every backslash is removed from the picture path and the site root is put in
                    // front, e.g. a pic of up\/a.jpg becomes the root followed by up/a.jpg.
                    hashMap.put(KEY_PIC, "http://www.carapp.example/" + newsObject.getString(KEY_PIC).replaceAll("\\\\", ""));
                    Log.i("fenvivex", "pic=" + "http://www.carapp.example/" + newsObject.getString(KEY_PIC).replaceAll("\\\\", ""));
                    hashMap.put(KEY_DES, newsObject.getString(KEY_DES));
                    hashMap.put(KEY_CATEID, newsObject.getString(KEY_CATEID));

                    newsList.add(hashMap);

                }
                // A success reply with an empty res still returns RESUCCESS or MORESUCCESS; only a
                // code other than true gives NONEWS or NOMORENEWS.
                if (firstTimes) {
                    //第一次成功
                    return RESUCCESS;

                } else {
                    //更多成功
                    return MORESUCCESS;
                }

            } else {
                if (firstTimes) {
                    //第一次 没有新闻
                    return NONEWS;

                } else {
                    //更多没有新闻
                    return NOMORENEWS;
                }
            }
        } catch (MalformedURLException e) {
            // URL, network and parse failures all map to the same pair of error codes, chosen by
            // firstTimes.
            e.printStackTrace();
            if (firstTimes) {
                return REERROR;
            } else {
                return MOREERROR;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (firstTimes) {
                return REERROR;
            } else {
                return MOREERROR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (firstTimes) {
                return REERROR;
            } else {
                return MOREERROR;
            }
        }
    }

    //自驾下拉刷新
    public void zijiarefresh() {
        // Cleared on the main thread before the task goes to putAsyncTask and set back only at the
        // end of onPostExecute, so the list listeners turn away new requests for the whole load.
        LOADOVER = false;
        this.putAsyncTask(new AsyncTask<Void, Void, Integer>() {
            // 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
            final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // rows is a new list, so the clear inside getSpeCateNews has nothing to remove. A
                // refresh always asks as page 1.
                int re = getSpeCateNews(0, rows, 1, true, CAT_ZIJIAID);
                // Resets the load-more counter so the next zijialoadMore passes page 2. This write
                // runs on the background thread.
                zijiaPAGE = 2;
                return re;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // The shown rows are replaced with whatever was collected, even on NONEWS or
                // REERROR, so a failed refresh leaves only rows parsed before the failure, often
                // none.
                mzijiaData.clear();
                mzijiaData.addAll(rows);
                mzijiaListAdapter.notifyDataSetChanged();

                // With firstTimes true, only RESUCCESS, NONEWS or REERROR arrive here, and these
                // decide how the header closes.
                switch (result) {
                    case RESUCCESS:
                        // Only a successful refresh clears ZIJIAFIRST, so a failed one is tried
                        // again the next time page 0 is selected.
                        ZIJIAFIRST = false;
                        mzijiaList.setRefreshSuccess("加载成功");
                        break;
                    case MORESUCCESS:
                        mzijiaList.setLoadMoreSuccess();
                        break;
                    case NONEWS:
                        mzijiaList.setRefreshFail("没有内容");
                        break;
                    case NOMORENEWS:
                        mzijiaList.stopLoadMore();
                        break;
                    case REERROR:
                        mzijiaList.setRefreshFail("没有内容");
                        break;
                    case MOREERROR:
                        mzijiaList.stopLoadMore();
                        break;
                    default:
                        break;
                }

                // Set last, so that no new load can start until the list state above has been
                // settled.
                LOADOVER = true;

            }
        });
    }

    //自驾上拉刷新
    public void zijialoadMore() {
        // Same LOADOVER gate as zijiarefresh.
        LOADOVER = false;
        this.putAsyncTask(new AsyncTask<Void, Void, Integer>() {
            // 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
            final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // Passes the current page and advances it afterwards, whatever the result, e.g. 2
                // on the first load-more after a refresh, which leaves 3 for the next.
                int re = getSpeCateNews(0, rows, zijiaPAGE, false, CAT_ZIJIAID);
                zijiaPAGE++;
                return re;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Appends rather than replaces, which keeps the earlier pages. After MOREERROR,
                // rows parsed before the failure are appended too.
                mzijiaData.addAll(rows);
                mzijiaListAdapter.notifyDataSetChanged();

                // With firstTimes false, only MORESUCCESS, NOMORENEWS or MOREERROR arrive. Success
                // closes the footer so another load-more can follow, and the other two call
                // stopLoadMore.
                switch (result) {
                    case RESUCCESS:
                        mzijiaList.setRefreshSuccess("加载成功");
                        mzijiaList.startLoadMore();
                        break;
                    case MORESUCCESS:
                        mzijiaList.setLoadMoreSuccess();
                        break;
                    case NONEWS:
                        mzijiaList.setRefreshFail("没有内容");
                        break;
                    case NOMORENEWS:
                        mzijiaList.stopLoadMore();
                        break;
                    case REERROR:
                        mzijiaList.setRefreshFail("没有内容");
                        break;
                    case MOREERROR:
                        mzijiaList.stopLoadMore();
                        break;
                    default:
                        break;
                }

                LOADOVER = true;

            }
        });

    }

    //特色下拉刷新
    public void teserefresh() {
        // Works like zijiarefresh for the tese list, using CAT_TESEID, tesePAGE and TESEFIRST. It
        // shares the same LOADOVER gate, so a running zijia load also turns away a tese pull.
        LOADOVER = false;
        this.putAsyncTask(new AsyncTask<Void, Void, Integer>() {
            // 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
            final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int re = getSpeCateNews(0, rows, 1, true, CAT_TESEID);
                // Runs on the background thread, so the next teseloadMore asks for page 2.
                tesePAGE = 2;
                return re;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // As in zijiarefresh, a failed refresh still replaces the shown rows with whatever
                // was collected.
                mteseData.clear();
                mteseData.addAll(rows);
                mteseListAdapter.notifyDataSetChanged();

                switch (result) {
                    case RESUCCESS:
                        // Clearing TESEFIRST stops onPageSelected from refreshing page 1 again.
                        TESEFIRST = false;
                        mteseList.setRefreshSuccess("加载成功");
                        break;
                    case MORESUCCESS:
                        mteseList.setLoadMoreSuccess();
                        break;
                    case NONEWS:
                        mteseList.setRefreshFail("没有内容");
                        break;
                    case NOMORENEWS:
                        mteseList.stopLoadMore();
                        break;
                    case REERROR:
                        mteseList.setRefreshFail("没有内容");
                        break;
                    case MOREERROR:
                        mteseList.stopLoadMore();
                        break;
                    default:
                        break;
                }

                // Released only after the list state has been updated.
                LOADOVER = true;

            }
        });
    }

    //特色上拉刷新
    public void teseloadMore() {
        // Appends the next tese page under the same LOADOVER gate.
        LOADOVER = false;
        this.putAsyncTask(new AsyncTask<Void, Void, Integer>() {
            // 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
            final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // tesePAGE advances after each request whether or not it succeeded.
                int re = getSpeCateNews(0, rows, tesePAGE, false, CAT_TESEID);
                tesePAGE++;
                return re;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // New rows go after the rows already shown.
                mteseData.addAll(rows);
                mteseListAdapter.notifyDataSetChanged();

                switch (result) {
                    case RESUCCESS:
                        mteseList.setRefreshSuccess("加载成功");
                        mteseList.startLoadMore();
                        break;
                    case MORESUCCESS:
                        mteseList.setLoadMoreSuccess();
                        break;
                    case NONEWS:
                        mteseList.setRefreshFail("没有内容");
                        break;
                    case NOMORENEWS:
                        mteseList.stopLoadMore();
                        break;
                    case REERROR:
                        mteseList.setRefreshFail("没有内容");
                        break;
                    case MOREERROR:
                        mteseList.stopLoadMore();
                        break;
                    default:
                        break;
                }

                LOADOVER = true;

            }
        });

    }

    //************内部类*****************
    private MyBroadcastReciver mBroadcastReciver = new MyBroadcastReciver();

    /**
     * Reacts only to the com.fenvivex.imdo action. Any of the five listed mudi values asks both
     * lists to refresh, and other values are only logged.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fenvivex.imdo")) {
                String mudi = intent.getStringExtra("mudi");
                if ("rwaddnewok".equals(mudi)) {
                    //执行服务后 刷新 列表数据
                    mzijiaList.refresh();
                    mteseList.refresh();
                } else if ("rwdel".equals(mudi)) {
                    //执行服务 单个取消 刷新 列表数据
                    mzijiaList.refresh();
                    mteseList.refresh();
                } else if ("rwshenqing".equals(mudi)) {
                    mzijiaList.refresh();
                    mteseList.refresh();
                } else if ("rwqueding".equals(mudi)) {
                    //执行服务 确定 刷新 列表数据
                    mzijiaList.refresh();
                    mteseList.refresh();
                } else if ("rwjieshou".equals(mudi)) {
                    //执行服务 接收 刷新 列表数据
                    mzijiaList.refresh();
                    mteseList.refresh();
                }

                // Logged for every mudi value, including ones that trigger no refresh.
                Log.i("fenvivex", "mudi" + mudi);
            }
        }
    }
}
