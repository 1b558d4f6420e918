/*
 * Shows a pull-to-refresh list of items fetched for the member in muid from a fixed endpoint.
 * onCreate builds the list view, its header and footer, and wires the two start listeners to
 * refresh() and loadMore(). Each of those runs getSpeCateNews in an AsyncTask that fills a private
 * rows list on the worker thread. Back on the main thread, onPostExecute merges rows into
 * mNewsData, which the adapter shares, and reports the returned status code to the list view.
 * LOADOVER is cleared when a task starts and set again at the end of onPostExecute, so a pull or
 * scroll during a fetch is ignored.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fenvivex.zdcar.R;
import com.fenvivex.zdcar.adapter.about_list_LazyAdapter;
import com.fenvivex.zdcar.base.BaseActivity;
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

public class myxiaoxi_main extends BaseActivity {

    /**
     * Keys under which each row map stores an item's id, title and full picture URL.
     */
    public static final String KEY_NAME = "title";
    public static final String KEY_ID = "id";
    public static final String KEY_PIC = "pic";

    /**
     * Endpoint POSTed to by both refresh and load-more; the request body is the same for both,
     * member_id only.
     */
    static final String URL ="http://www.carapp.example/api/membercard/getmyinfo";
    /** Next page number for load-more. */
    private int PAGE = 2;

    /** False while a fetch runs, so neither listener starts another. */
    private Boolean LOADOVER = true;

    /**
     * Status codes returned by getSpeCateNews: RESUCCESS, NONEWS and REERROR when firstTimes is
     * true, MORESUCCESS, NOMORENEWS and MOREERROR when it is false.
     */
    private final int RESUCCESS = 0;
    private final int MORESUCCESS = 1;
    private final int NONEWS = 2;
    private final int NOMORENEWS = 3;
    private final int REERROR = 4;
    private final int MOREERROR = 5;

    private ZrcListView mNewsList;
    private about_list_LazyAdapter mNewsListAdapter;
    /**
     * Backing list handed to the adapter in onCreate; only the onPostExecute callbacks change it,
     * so every edit happens on the main thread.
     */
    private ArrayList<HashMap<String, String>> mNewsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myxiaoxi);

        mNewsData = new ArrayList<HashMap<String, String>>();
        mNewsList = (ZrcListView) findViewById(R.id.lv_keshi);

        mNewsListAdapter = new about_list_LazyAdapter(this, mNewsData);
        mNewsList.setAdapter(mNewsListAdapter);
        float density = getResources().getDisplayMetrics().density;
        // 0 times any density is 0, so the list gets no extra top offset while refreshing.
        mNewsList.setFirstTopOffset((int)(0*density)); // 设置刷新时往下偏移

        // 设置下拉刷新的样式
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        mNewsList.setHeadable(header);
        // 设置加载更多的样式
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(0xff33bbee);
        mNewsList.setFootable(footer);

        // 下拉刷新事件回调
        mNewsList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("appdemo","refresh()");
                if (LOADOVER) {
                    refresh();
                }
            }
        });

        // 加载更多事件回调
        mNewsList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("appdemo","loadMore()");
                if (LOADOVER) {
                    loadMore();
                }
            }
        });

        mNewsList.setAdapter(mNewsListAdapter);
        mNewsList.refresh(); // 开始自动刷新

    }

    /**
     * Blocking POST of member_id=muid whose reply is parsed into row maps appended to newsList, so
     * it has to run off the main thread, as doInBackground does. firstTimes clears newsList first
     * and picks which family of status codes comes back: a success code when the JSON code is
     * "true", an empty code otherwise, an error code on a bad URL, an I/O failure or a JSON parse
     * error.
     */
    private int getSpeCateNews(int cid, List<HashMap<String, String>> newsList,int startnid,
                               Boolean firstTimes){
        int success ;
        if (firstTimes) {
            newsList.clear();
        }
        try {
            URL url =new URL(URL);
            System.out.println("url"+url);
            URLConnection connection =url.openConnection();
            // setDoOutput makes the connection send a request body, which for HTTP makes the
            // request a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");

            OutputStreamWriter out = new OutputStreamWriter(
                    connection.getOutputStream());
            out.write("member_id="+muid);
            out.flush();
            // The body has to be fully written and closed before getInputStream is called to read
            // the reply.
            out.close();
            System.out.println("member_id="+muid);
            InputStream in=connection.getInputStream();
            // Value of the Content-Encoding header, null when the server omits it; IOUtils then
            // decodes with the platform default charset.
            String contentEncooding =connection.getContentEncoding();
            String retStr = IOUtils.toString(in, contentEncooding);
            in.close();
            JSONObject json =new JSONObject(retStr);
            String retCode = json.getString("code");
            Log.i("appdemo","retStr"+retStr);
            // Only a code equal to the text "true" counts as data; any other value returns NONEWS
            // or NOMORENEWS and adds nothing to newsList.
            if ("true".equals(retCode)) {
                JSONArray newslist = json.getJSONArray("res");
                for (int i = 0; i < newslist.length(); i++) {
                    JSONObject news = (JSONObject) newslist.opt(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // A missing id, title or pic throws JSONException, so the call returns an
                    // error code, yet rows already added for earlier items stay in newsList and
                    // onPostExecute still shows them.
                    map.put(KEY_ID, news.getString("id"));
                    map.put(KEY_NAME, news.getString("title"));
                    // 去掉图片路径中的反斜杠
                    map.put(KEY_PIC, "http://www.carapp.example/" + news.getString("pic").replaceAll("\\\\", ""));
                    Log.i("dddd", "title" + news.getString("title"));
                    newsList.add(map);
                }
                if (firstTimes) {
                    success = RESUCCESS;
                } else {
                    success = MORESUCCESS;
                }
                return success;
            } else {
                if (firstTimes) {
                    success = NONEWS;
                } else {
                    success = NOMORENEWS;
                }
            }
        }catch (MalformedURLException e) {
            // All three failure types map the same way: REERROR on a first load, MOREERROR on a
            // load-more.
            e.printStackTrace();
            if (firstTimes) {
                success = REERROR;
            } else {
                success = MOREERROR;
            }
        }catch (IOException e) {
            e.printStackTrace();
            if (firstTimes) {
                success = REERROR;
            } else {
                success = MOREERROR;
            }
        }catch (JSONException e) {
            e.printStackTrace();
            if (firstTimes) {
                success = REERROR;
            } else {
                success = MOREERROR;
            }
        }

        // Reached only from the non-"true" branch and the catch blocks, each of which assigns
        // success, so the value is always set here.
        return success;
    }

    /**
     * Reloads from scratch by calling getSpeCateNews with firstTimes true on a worker thread, then
     * replaces the list contents.
     */
    public void refresh() {
        LOADOVER = false;
        new AsyncTask<Void, Void, Integer>() {
            // 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
            final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            @Override
            protected void onPostExecute(Integer result) {
                // Clearing before addAll replaces the list even on failure: on NONEWS, or on an
                // error before any row was parsed, rows is empty and the list ends up empty.
                mNewsData.clear();
                mNewsData.addAll(rows);
                mNewsListAdapter.notifyDataSetChanged();
                // Resets the load-more counter, so the next loadMore after a refresh passes 2.
                PAGE = 2;
                super.onPostExecute(result);
                // With firstTimes true only RESUCCESS, NONEWS and REERROR arrive here; both
                // failures end the refresh with the same 没有内容 text.
                switch (result) {
                    case RESUCCESS:
                        mNewsList.setRefreshSuccess("加载成功"); // 通知加载成功
                        break;
                    case MORESUCCESS:
                        mNewsList.setLoadMoreSuccess();
                        break;
                    case NONEWS:
                        mNewsList.setRefreshFail("没有内容");
                        break;
                    case NOMORENEWS:
                        mNewsList.stopLoadMore(); // 停止加载更多
                        break;
                    case REERROR:
                        mNewsList.setRefreshFail("没有内容");
                        break;
                    case MOREERROR:
                        mNewsList.stopLoadMore(); // 停止加载更多
                        break;
                    default:
                        break;
                }
                // Set last, after the list view has been told the outcome, so a new pull is
                // accepted only once this one has fully finished.
                LOADOVER = true;
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return getSpeCateNews(0, rows, 1, true);
            }
        }.execute();
    }


    /**
     * Fetches another batch with firstTimes false and appends it below the items already shown.
     */
    public void loadMore() {
        LOADOVER = false;
        new AsyncTask<Void, Void, Integer>() {
            // 后台线程只装进这个列表, 在主线程 (onPostExecute) 才换进适配器的列表
            final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            @Override
            protected void onPostExecute(Integer result) {
                // No clear here, so earlier items stay and the new batch goes at the end.
                mNewsData.addAll(rows);
                mNewsListAdapter.notifyDataSetChanged();
                // PAGE grows after every result, failures included; starting from 2, a failed and
                // then a successful load-more leave it at 4.
                PAGE += 1;
                super.onPostExecute(result);
                // Only MORESUCCESS, NOMORENEWS and MOREERROR reach this switch, so the footer is
                // either marked done or has its loading stopped.
                switch (result) {
                    case RESUCCESS:
                        mNewsList.setRefreshSuccess("加载成功");
                        mNewsList.startLoadMore(); // 开启LoadingMore功能
                        break;
                    case MORESUCCESS:
                        mNewsList.setLoadMoreSuccess();
                        break;
                    case NONEWS:
                        mNewsList.setRefreshFail("没有内容");
                        break;
                    case NOMORENEWS:
                        mNewsList.stopLoadMore(); // 停止加载更多
                        break;
                    case REERROR:
                        mNewsList.setRefreshFail("没有内容");
                        break;
                    case MOREERROR:
                        mNewsList.stopLoadMore(); // 停止加载更多
                        break;
                    default:
                        break;
                }

                LOADOVER = true;
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return getSpeCateNews(0, rows, PAGE, false);
            }
        }.execute();
    }
    /**
     * Left empty; the listeners are attached in onCreate.
     */
    @Override
    protected void initEvents() {

    }
    /**
     * Opens the cheku_add screen.
     */
    public void index_per(View view) {
        Intent intent1 = new Intent(this, cheku_add.class);
        startActivity(intent1);
    }
    public void btn_back(View view) {
        finish();
    }
    @Override
    protected void initViews() {

    }

}
