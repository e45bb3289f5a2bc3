/*
 * Search screen where the user either types a term or picks hot labels, then opens ListActivity.
 * Each non-empty trimmed edit sends a server keyword lookup and cancels an unfinished earlier one.
 * The response is merged with locally saved matching keywords into KeyWordData, deduplicated, and
 * shown in the list under the box. Hot labels are fetched once at creation into HotWordData and
 * shown in a ViewPager with indicator dots. The search button passes the typed text and saves it
 * as history. The hot-search button passes the comma-joined ids of the selected labels.
 */
package com.dorberel.app.zsk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.adapter.HomeSearchBaseadapter;
import com.dorberel.app.zsk.adapter.LabelPagerAdapter;
import com.dorberel.app.zsk.db.KeyWordDao;
import com.dorberel.app.zsk.model.ANV05;
import com.dorberel.app.zsk.model.HomeKeyWord;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.service.MainService;
import com.dorberel.app.zsk.util.ToastUilt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签列表 activity_label
 *
 */
@SuppressLint("ResourceAsColor")
public class LabelActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton img_return;

    View labelView;

    private View contentView;// 内容布局

    LabelPagerAdapter hotWordAdapter;

    private ImageView imageView;

    /**
     * Indicator dots, created only when the hot labels arrive; null until then.
     */
    private ImageView[] imageViews;

    private LinearLayout viewGroup;

    private AutoCompleteTextView Search_autoTextView;
    private ArrayAdapter<HomeKeyWord> arr_adapter;

    HttpUtils httpUtils = null;

    /**
     * Latest keyword request, kept so that the next keystroke can cancel it while it is still
     * running.
     */
    HttpHandler<?> handler = null;

    private Button btn_hot_search;

    private ListView listkeyword;

    /**
     * Filled by the hot-label callback and shared with LabelPagerAdapter, whose selection flags
     * getHotWords reads.
     */
    private ArrayList<ANV05> HotWordData = new ArrayList<ANV05>();

    private HomeSearchBaseadapter SearchBaseadapter;

    private Button btn_Search;

    private int count;

    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always show
     * the toast.
     */
    private long exitTime = 0;
    private String inputKeyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_label);

        Search_autoTextView = findViewById(R.id.Search_autoTextView);
        img_return = findViewById(R.id.img_return);

        btn_Search = findViewById(R.id.btn_Search);
        listkeyword = findViewById(R.id.listkeyword);
        btn_hot_search = findViewById(R.id.btn_hot_search);
        img_return.setOnClickListener(this);

        btn_Search.setOnClickListener(this);

        btn_hot_search.setOnClickListener(this);
        // KeyWordData starts empty and is filled later by searchKeyWordJSONString.
        SearchBaseadapter = new HomeSearchBaseadapter(this, KeyWordData);
        listkeyword.setAdapter(SearchBaseadapter);

        initTextView();
        initView();

        // Tapping a suggestion copies it into the box with the cursor at its end and hides the
        // list; an empty word is ignored.
        listkeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SelectKeyWord = KeyWordData.get(position).getCnv501();
                if (!SelectKeyWord.equals("")) {
                    Search_autoTextView.setText(SelectKeyWord);
                    Search_autoTextView.setSelection(SelectKeyWord.length());
                    listkeyword.setVisibility(View.GONE);
                }
            }
        });

        MainService.addActivity(this);
    }

    private void initTextView() {

        arr_adapter = new ArrayAdapter<HomeKeyWord>(
                LabelActivity.this,
                android.R.layout.simple_list_item_1,
                KeyWordData);
        Search_autoTextView.setAdapter(arr_adapter);
        Search_autoTextView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position is in the dropdown's filtered list, so the word comes from
                        // the adapter, not from KeyWordData.
                        SelectKeyWord = arr_adapter.getItem(position).getCnv501();
                        if (!SelectKeyWord.equals("")) {
                            Search_autoTextView.setText(SelectKeyWord);
                            Search_autoTextView.setSelection(SelectKeyWord
                                    .length());
                            listkeyword.setVisibility(View.GONE);
                        }
                    }
                });
        // Tapping the box shows the list if it already has entries, then reloads it with saved
        // history, because both null arguments take the history path of searchKeyWordJSONString.
        Search_autoTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = Search_autoTextView.getText().toString();

                if (KeyWordData.size() > 0) {
                    listkeyword.setVisibility(View.VISIBLE);
                }

                Search_autoTextView.setFocusableInTouchMode(true);
                if (name.equals("")) {

                }
                try {
                    searchKeyWordJSONString(null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Search_autoTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every edit shows the list, but a lookup starts only for non-empty trimmed text,
                // so clearing the box leaves the current entries in place.
                listkeyword.setVisibility(View.VISIBLE);
                inputKeyWord = Search_autoTextView.getText().toString().trim();
                try {
                    if (!inputKeyWord.equals("")) {
                        HomeSearchKeyWord(inputKeyWord);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_return:
                LabelActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                break;
            case R.id.btn_Search:
                // The text is sent as typed, without trimming, and is stored as history through
                // KeyWordDao after ListActivity starts; a DbException is only printed.
                String name = Search_autoTextView.getText().toString();
                Intent intent = new Intent(LabelActivity.this,
                        ListActivity.class);
                intent.putExtra("searchWord", name);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);

                HomeKeyWord word = new HomeKeyWord();
                word.setCnv501(name);
                try {
                    KeyWordDao.saveKeyWord(word);

                } catch (DbException e) {
                    e.printStackTrace();
                }

                break;

            case R.id.btn_hot_search:
                Intent intent1 = new Intent(LabelActivity.this,
                        ListActivity.class);
                // The value is "" when no label is selected.
                String names = getHotWords();
                intent1.putExtra("anv05ids", names);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                break;
            default:
                break;
        }
    }

    /**
     * 获取搜索的关键词
     */
    public void HomeSearchKeyWord(final String keyword) throws Exception {
        // Only a request that is still pending or loading is cancelled; a finished, failed or
        // cancelled handler is simply replaced.
        if (handler != null
                && handler.getState() != HttpHandler.State.FAILURE
                && handler.getState() != HttpHandler.State.SUCCESS
                && handler.getState() != HttpHandler.State.CANCELLED) {
            handler.cancel();
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cnv501Like",
                keyword);
        // The callback keeps the keyword it was sent for, so the response is merged with local
        // matches for that same text.
        handler = VstHttpUtils.getkeyword(params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

                Log.i("onLoading", count + "次");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    searchKeyWordJSONString(responseInfo.result, keyword);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                Log.i("onStart", count + "次");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("onFailure", count + "次");
            }
        });
    }

    /**
     * Rebuilds KeyWordData in place. Local matches from KeyWordDao.selectAll come first when
     * keyword is non-null. Then come the server words when value is non-null, otherwise the
     * ordered history. Because local entries are added first, a word returned by both sources
     * keeps its local position after deduplication.
     */
    private void searchKeyWordJSONString(String value, String keyword) throws Exception {
        KeyWordData.clear();
        if (keyword != null) {
            List<HomeKeyWord> list = KeyWordDao.selectAll(keyword);
            if (list != null) {
                KeyWordData.addAll(list);
            }
        }
        if (value != null) {
            // A response without "anv05s" throws JSONException to the caller after the list has
            // already been cleared. optString turns a missing "cnv501" into "".
            JSONArray anv05s = new JSONObject(value).getJSONArray("anv05s");

            final int length = anv05s.length();

            for (int i = 0; i < length; i++) {
                JSONObject anv05 = anv05s.getJSONObject(i);
                HomeKeyWord item = new HomeKeyWord(anv05.optString("cnv501"));

                KeyWordData.add(item);
            }
        } else {
            List<HomeKeyWord> history = KeyWordDao.selectForOrder();
            if (history != null) {
                KeyWordData.addAll(history);
            }
        }
        // LinkedHashSet drops entries that HomeKeyWord's equals and hashCode treat as equal and
        // keeps the first of each in the order the list was built in.
        removeDuplicate();
        SearchBaseadapter.notifyDataSetChanged();
    }

    /**
     * Handed to both adapters when they are built, so it is always refilled in place rather than
     * replaced.
     */
    private List<HomeKeyWord> KeyWordData = new ArrayList<HomeKeyWord>();

    private String SelectKeyWord = "";

    /**
     * Works on KeyWordData itself so that adapters holding the list see the result.
     */
    public void removeDuplicate() {
        LinkedHashSet<HomeKeyWord> h = new LinkedHashSet<HomeKeyWord>(KeyWordData);
        KeyWordData.clear();
        KeyWordData.addAll(h);
    }

    private void initView() {
        initkeywordData();
        ViewPager vpager = findViewById(R.id.vPager);
        viewGroup = findViewById(R.id.viewGroup2);
        hotWordAdapter = new LabelPagerAdapter(this, HotWordData);
        vpager.setAdapter(hotWordAdapter);
        // 50 pixels of margin between pager pages; each page change updates the dots.
        vpager.setPageMargin(50);
        vpager.setOnPageChangeListener(new PointPageChangeListener());
    }

    /**
     * On success, parses "anv05s" using the upper-case keys CNV501 and ANV05ID. getString throws
     * on a missing key, which stops the loop, keeps the labels already added, and skips the notify
     * and the dot creation. Labels are appended without clearing.
     */
    private void initkeywordData() {

        try {
            VstHttpUtils.getHotKeys(new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println("------" + error);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;
                    try {
                        JSONArray labels = new JSONObject(json)
                                .getJSONArray("anv05s");
                        for (int i = 0; i < labels.length(); i++) {
                            JSONObject label = labels.getJSONObject(i);
                            ANV05 anv = new ANV05();
                            anv.setCnv501(label.getString("CNV501"));
                            anv.setAnv05id(label.getString("ANV05ID"));
                            HotWordData.add(anv);
                        }
                        hotWordAdapter.notifyDataSetChanged();

                        initCirclePoint();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        } catch (HttpException e) {
            e.printStackTrace();
        }

    }

    /**
     * Prepends each selected id, so the output order is reversed: selected ids 3, 7, 9 build ",3",
     * then ",7,3", then ",9,7,3", and the leading comma is cut to give "9,7,3".
     */
    public String getHotWords() {
        String hots = "";
        for (ANV05 item : HotWordData) {
            if (item.getSelected() == 1) {
                hots = "," + item.getAnv05id() + hots;
            }
        }
        if (hots.length() > 0) {
            hots = hots.substring(1);
        }

        return hots;
    }

    private void initCirclePoint() {
        // One dot for each started group of 24 hot labels, with the first dot highlighted.
        int num = getcount(HotWordData.size(), 24);
        imageViews = new ImageView[num];
        for (int i = 0; i < num; i++) {

            imageView = new ImageView(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
            layoutParams.setMargins(0, 0, 10, 0);
            imageView.setLayoutParams(layoutParams);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.all_jindu1);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.all_jindu2);
            }
            viewGroup.addView(imageViews[i]);
        }

    }

    /**
     * Ceiling division: 48 labels give 2, 49 give 2 plus remainder 1, so 3; 0 gives 0.
     */
    private int getcount(int data, int limit) {
        int count = data / limit;
        int count1 = data % limit;
        if (count1 > 0)
            count++;
        return count;
    }

    private final class PointPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Highlights the dot at position with all_jindu1 and sets every other dot to all_jindu2;
         * for position 1 of 3 the dots read jindu2, jindu1, jindu2.
         */
        @Override
        public void onPageSelected(int position) {
            System.out.println("onPageSelected");
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position]
                        .setBackgroundResource(R.drawable.all_jindu1);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.all_jindu2);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    // 返回监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second back press within 2000 ms of the previous one finishes the screen and calls
        // System.exit(0), which ends the whole process. An earlier press shows a toast and records
        // the time. Back is always consumed, and other keys fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUilt.showToast(LabelActivity.this
                        .getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();

            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

}
