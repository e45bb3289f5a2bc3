/*
 * Wraps the xUtils HTTP client for one remote service: it holds the base addresses and endpoint
 * paths, sends requests synchronously or with callbacks, and turns JSON replies into the model
 * objects. Relative paths are joined to HTTP_BASEURL at call time in send and sendSync, and most
 * endpoint methods pass through sendGet into send. The synchronous getters return a body string
 * that a private parser turns into a Page, ListNote or ListShouc, and parse errors are rethrown to
 * the caller. Each request builds a fresh HttpUtils, so no client state is shared between calls.
 */
package com.dorberel.app.zsk.net;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dorberel.app.zsk.activity.MainActivity;
import com.dorberel.app.zsk.model.ANV06;
import com.dorberel.app.zsk.model.ANV06Group;
import com.dorberel.app.zsk.model.ANV09;
import com.dorberel.app.zsk.model.ANV09Group;
import com.dorberel.app.zsk.model.ListItem;
import com.dorberel.app.zsk.model.ListNote;
import com.dorberel.app.zsk.model.ListShouc;
import com.dorberel.app.zsk.model.Page;
import com.dorberel.app.zsk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VstHttpUtils
{

    private static final String Tag = "VstHttpUtils";

    /**
     * Not final, and read only when a URL is built, so a value assigned later applies to every
     * request made after the change.
     */
    public static String HTTP_BASEURL = "https://203.0.113.10/vstapp/vsd/";
    /**
     * Used only by getVer, whose version file lives outside the HTTP_BASEURL tree.
     */
    public static String HTTP_ZONE_BASEURL = "https://203.0.113.10/vstapp/";

    public final static String LOGIN_URL = "yhgl/ans02Action_login";

    public static final String SELECT_TMBQ_URL = "zsgl/zsglAction_searchAnv03CacheLabel";
    public static final String SELECT_YCBQ_URL = "zsgl/anv03Action_searchAnv03CacheLabel";
    public static final String SELECT_TM_URL = "zsgl/anv03Action_selectAnv03Cache";
    public static final String SELECT_NOTE_URL = "zsgl/anv09Action_selectMyAnv09s";
    public static final String SELECT_TM_NOTE_URL = "zsgl/anv09Action_selectAnv09sByAnv03id";
    public static final String SHARE_DETAIL_URL = "zsgl/anv03Action_sendEmailAnv03";
    public static final String REGISTER_URL = "yhgl/ans02Action_regsiter";
    public static final String SELECT_LABEL_URL = "zsgl/anv02Action_selectMyAnv02";

    public static final String REGISTER_LOGIN_URL = "yhgl/ans02Action_regsiterLogin";

    public static final String LOGOUT_URL = "yhgl/ans02Action_exitLogin";

    public static final String DEL_NOTE_URL = "zsgl/anv09Action_deleteAnv09ByAnv09id";
    public static final String SHARE_NOTE_URL = "zsgl/anv09Action_sendEmailAnv09";
    public static final String DEL_SC_URL = "zsgl/anv06Action_deleteAnv06";
    public static final String SAVE_LABEL_URL = "zsgl/anv02Action_insertAnv02";
    public static final String MOVE_LABEL_URL = "zsgl/anv02Action_updateAnv11Cnv1101";

    public static final String SELECT_SC_URL = "zsgl/anv06Action_selectMyAnv06";
    public static final String SELECT_SHOUCLABEL_URL = "zsgl/anv02Action_seletePerAnv02";
    public static final String SELECT_SYTM_URL = "yhgl/ans02Action_selectRecommendAnv03";
    public static final String INSERT_SC_URL = "zsgl/anv06Action_insertAnv06";
    public static final String SELECT_SHOUCMORELABEL_URL = "zsgl/anv02Action_markPerAnv02";

    public static final String SELECT_HOTKEY_URL = "zsgl/anv05Action_selectHotAnv05";
    public static final String SELECT_KEYWORD_URL = "zsgl/anv05Action_selectAnv05List";

    public static final String INSERT_NOTE_URL = "zsgl/anv09Action_insertAnv09Selective";

    /**
     * Builds a new client per request with response text decoded as UTF-8, so changing the charset
     * here affects every call in this class.
     */
    private static HttpUtils newHttp()
    {
        HttpUtils http = new HttpUtils();
        http.configResponseTextCharset("utf-8");
        return http;
    }

    /** 检查更新 */
    public static void getVer(RequestCallBack<?> callBack) throws HttpException
    {
        // Unlike send, this uses the zone base and adds no timestamp parameter.
        newHttp().send(HttpRequest.HttpMethod.GET, HTTP_ZONE_BASEURL + "apk/vstzsk/ver.json", callBack);
    }

    /** 热门关键字 */
    public static HttpHandler<?> getHotKeys(RequestCallBack<?> callBack) throws HttpException
    {
        return sendGet(SELECT_HOTKEY_URL, null, callBack);
    }

    /** 关键字 */
    public static HttpHandler<?> getkeyword(RequestParams params, RequestCallBack<?> callBack) throws HttpException
    {
        return sendGet(SELECT_KEYWORD_URL, params, callBack);
    }

    public static String sendSync(HttpMethod method, String url, RequestParams params) throws HttpException
    {
        // Blocks the calling thread until the response stream is available, so it must not run on
        // the UI thread; the stream is then read fully into a string.
        ResponseStream res = newHttp().sendSync(method, HTTP_BASEURL + url, params);
        return StringUtils.convertStreamToString(res.getBaseStream());
    }

    public static HttpHandler<?> send(HttpMethod method, String url, RequestParams params, RequestCallBack<?> callBack) throws HttpException
    {
        // Endpoints called with no parameters still need an object for the timestamp below.
        if (params == null)
        {
            params = new RequestParams();
        }
        // The current millisecond time as a query parameter makes repeated identical requests
        // carry differing URLs, for example Atime=1700000000000 on one call and a larger value on
        // the next.
        params.addQueryStringParameter("Atime", System.currentTimeMillis() + "");
        return newHttp().send(method, HTTP_BASEURL + url, params, callBack);
    }

    /**
     * post同步请求
     * 
     * @param url
     * @param params
     * @return
     * @throws HttpException
     */
    public static String sendPostSync(String url, RequestParams params) throws HttpException
    {
        return sendSync(HttpMethod.POST, url, params);
    }

    /**
     * get同步请求
     * 
     * @param url
     * @param params
     * @return
     * @throws HttpException
     */
    public static String sendGetSync(String url, RequestParams params) throws HttpException
    {
        return sendSync(HttpMethod.GET, url, params);
    }

    public static HttpHandler<?> sendGet(String url, RequestParams params, RequestCallBack<?> callBack) throws HttpException
    {
        return send(HttpMethod.GET, url, params, callBack);
    }

    public static HttpHandler<?> sendPost(String url, RequestParams params, RequestCallBack<?> callBack) throws HttpException
    {
        // Unlike send, params must not be null here, and url is sent as given without the base
        // prefix, so callers pass a complete address.
        params.addQueryStringParameter("_time", System.currentTimeMillis() + "");
        return newHttp().send(HttpMethod.POST, url, params, callBack);
    }

    public static HttpHandler<?> deleteNote(RequestParams params, RequestCallBack<?> callBack) throws HttpException
    {
        return sendGet(DEL_NOTE_URL, params, callBack);
    }

    

    public static HttpHandler<?> sharedetail(RequestParams params, RequestCallBack<?> callBack) throws HttpException
    {
        return sendGet(SHARE_DETAIL_URL, params, callBack);
    }

    public static HttpHandler<?> sharenote(RequestParams params, RequestCallBack<?> callBack) throws HttpException
    {
        return sendGet(SHARE_NOTE_URL, params, callBack);
    }

    public static HttpHandler<?> deletemyshouc(RequestParams params, RequestCallBack<?> callBack) throws HttpException
    {
        return sendGet(DEL_SC_URL, params, callBack);
    }

    public static HttpHandler<?> getshouclabel(RequestParams params, RequestCallBack<?> callBack) throws HttpException
    {
        return sendGet(SELECT_SHOUCLABEL_URL, params, callBack);
    }
    
    /**
     * Reads the same endpoint as getTmSearchList and parses it the same way.
     */
    public static Page getNoteData(RequestParams params) throws Exception
    {

        return parseJSONString(sendGetSync(SELECT_TM_URL, params));
    }
    
    public static Page getTmSearchList(RequestParams params) throws Exception
    {
        return parseJSONString(sendGetSync(SELECT_TM_URL, params));
    }
    
    /**
     * Walks the "anv03s" array into ListItem objects and reads the required "total". Each item
     * field is set only when its key is present, so missing keys leave the ListItem defaults,
     * while a missing array or total throws. Example:
     * {"anv03s":[{"ANV03ID":"7","CNV301":"a"}],"total":25} yields Page(25, one item with id "7"
     * and title "a").
     */
    private static Page parseJSONString(String jsonstring) throws JSONException
    {
        ArrayList<ListItem> list = new ArrayList<ListItem>();
        int total = 0;
        try
        {
            JSONObject obj = new JSONObject(jsonstring);
            JSONArray anv03s = obj.getJSONArray("anv03s");
            int length = anv03s.length();

            for (int i = 0; i < length; i++)
            {
                JSONObject itemJson = anv03s.getJSONObject(i);

                ListItem item = new ListItem();
                if (itemJson.has("ANV03ID"))
                    item.setTmid(itemJson.getString("ANV03ID"));
                if (itemJson.has("CNV301"))
                    item.setTitle(itemJson.getString("CNV301"));
                if (itemJson.has("CNV308"))
                    item.setDate(itemJson.getString("CNV308"));
                // getInt also accepts numeric strings such as "1" but throws on text that is not a
                // number, which aborts the whole parse.
                if (itemJson.has("CNV313"))
                    item.setReadFlag(itemJson.getInt("CNV313"));
                if (itemJson.has("ANV06COUNT"))
                    item.setMakeFlag(itemJson.getInt("ANV06COUNT"));
                if (itemJson.has("ANV09COUNT"))
                    item.setANV09COUNT(itemJson.getInt("ANV09COUNT"));
                list.add(item);
            }

            total = obj.getInt("total");

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Rethrown after printing, so callers of getNoteData, getTmSearchList and getTmList
            // see the failure instead of an empty page.
            throw e;
        }
        return new Page(total, list);
    }


    /**
     * Fetches the label list with a callback. The start, loading and failure callbacks are empty,
     * so a network error produces no visible effect.
     */
    public static void queryBq(final MainActivity activity, RequestParams params) throws HttpException
    {
        sendGet(SELECT_TMBQ_URL, params, new RequestCallBack<String>() {

            @Override
            public void onStart()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                String json = responseInfo.result;

                try
                {
                    JSONObject obj = new JSONObject(json);
                    JSONArray labels = obj.getJSONArray("labels");
                    int length = labels.length();
                    // Parallel arrays: index i holds a label's CNV201 text in bqs and its ANV02ID
                    // in bqvalues, so both must keep the same order.
                    String[] bqs = new String[length];
                    String[] bqvalues = new String[length];
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject label = labels.getJSONObject(i);
                        String anv02id = label.getString("ANV02ID");
                        String cnv201 = label.getString("CNV201");
                        bqs[i] = cnv201;
                        bqvalues[i] = anv02id;
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
            }
        });
    }

    /**
     * Sends directly rather than through send, so no timestamp is added and params are passed
     * unchanged, even when null.
     */
    public static void insertNote(final Activity context, RequestParams params)
    {
        String url = HTTP_BASEURL + INSERT_NOTE_URL;
        newHttp().send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                String json = responseInfo.result;

                try
                {
                    JSONObject obj = new JSONObject(json);
                    String result = obj.getString("result");
                    // Only the exact string "1" counts as success; any other value, a reply that
                    // is not JSON, or a transport failure all show the same failure toast.
                    if ("1".equals(result))
                    {
                        Toast.makeText(context, "加入笔记成功!", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(context, "不好意思，加入笔记失败!", Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(context, "不好意思，加入笔记失败!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Toast.makeText(context, "不好意思，加入笔记失败!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 收藏或取消收藏
     * 
     * @param params
     * @param type
     *            0:收藏 1：取收藏
     * @param callBack
     * @throws Exception
     */
    public static void sc(RequestParams params, int type, RequestCallBack<?> callBack) throws Exception
    {
        try
        {
            String url = INSERT_SC_URL;
            if (type == 1)
            {
                url = DEL_SC_URL;
            }
            sendGet(url, params, callBack);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.v(Tag, "e", e);
        }
    }
    
    /**
     * Like sc, it prints and swallows send errors instead of passing them to the caller.
     */
    public static void getmorelabel(RequestParams params, RequestCallBack<?> callBack) throws Exception{
    	try
        {
            sendGet(SELECT_SHOUCMORELABEL_URL, params, callBack);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 获取推荐数据
     * 
     * @param params
     * @return
     * @throws Exception
     */
    public static Page getTmList(RequestParams params) throws Exception
    {
        // Sent as POST through sendSync, so the request blocks and carries no timestamp parameter.
        return parseJSONString(sendPostSync(SELECT_SYTM_URL, params));
    }
    
    /**
     * Builds ten local ANV09 items without any request: ids run from "0" to "9", each with the
     * same date and a text ending in its index.
     */
    public static List<ANV09> getnotedatalist() throws HttpException{
    	List<ANV09> list = new ArrayList<ANV09>();
    	for (int i = 0; i < 10; i++)
        {
            ANV09 item = new ANV09("2015-5-5", "提交工伤保险待遇标准提交工伤保险待遇标准提交工伤保险待遇标准提交工伤保险待遇标准" + i);
            item.setAnv09id(i+"");
            item.setCnv902("2015-5-5");
            item.setCnv901("提交工伤保险待遇标准提交工伤保险待遇标准提交工伤保险待遇标准提交工伤保险待遇标准" + i);
            item.setCne001("1");
            list.add(item);
        }
    	return list;
    }
    
    /**
     * 获取用户笔记数据
     * 
     * @param params
     * @return
     * @throws Exception
     */
    public static ListNote getNoteDataList(RequestParams params) throws Exception
    {
        // Both note getters share parseListNote and differ only in endpoint.
        return parseListNote(sendPostSync(SELECT_TM_NOTE_URL, params));
    }
    
    /**
     * 获取我的笔记数据
     * 
     * @param params
     * @return
     * @throws Exception
     */
    public static ListNote getMyNoteDataList(RequestParams params) throws Exception
    {
        return parseListNote(sendPostSync(SELECT_NOTE_URL, params));
    }
    
    /**
     * Parses notes grouped by period: each element of "anv09s" holds an "ny" object whose "YM"
     * labels the group and an "anv09" array of notes. Every key is read with get, so one missing
     * field throws and no partial result is returned. Example: one group with YM "2015-05" and two
     * notes, plus total 2, gives ListNote(2, one group of two ANV09).
     */
    private static ListNote parseListNote(String jsonstring) throws JSONException
    {
        List<ANV09Group> groupList = new ArrayList<ANV09Group>();
        int total = 0;
        try
        {
            JSONObject obj = new JSONObject(jsonstring);
            JSONArray anv09s = obj.getJSONArray("anv09s");
            for (int i = 0; i < anv09s.length(); i++)
            {
                ANV09Group noteGroup = new ANV09Group();
                List<ANV09> items = new ArrayList<ANV09>();
                JSONObject group = anv09s.getJSONObject(i);
                String ym = group.getJSONObject("ny").getString("YM");
                JSONArray anv09 = group.getJSONArray("anv09");
                for (int j = 0; j < anv09.length(); j++)
                {
                    JSONObject itemJson = anv09.getJSONObject(j);
                    ANV09 listItem = new ANV09();
                    listItem.setAnv09id(itemJson.getString("ANV09ID"));
                    // The note's date comes from the "DD" key and is stored in cnv902; CNV901
                    // holds the note text.
                    listItem.setCnv902(itemJson.getString("DD"));
                    listItem.setCnv901(itemJson.getString("CNV901"));
                    items.add(listItem);
                }
                noteGroup.setGroup(items);
                noteGroup.setYm(ym);
                groupList.add(noteGroup);
            }
            // total comes from the server and is not compared with the number of parsed items.
            total = obj.getInt("total");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            throw e;
        }
        return new ListNote(total, groupList);
    }
    
    /**
     * 获取我的收藏数据
     * 
     * @param params
     * @return
     * @throws Exception
     */
    public static ListShouc getMyShoucDataList(RequestParams params) throws Exception
    {
        return parseListShouc(sendPostSync(SELECT_SC_URL, params));
    }
    
    /**
     * Mirrors parseListNote for favourites: groups from "anv06s", each with "ny"."YM" and an
     * "anv06" item array, and all keys are required.
     */
    private static ListShouc parseListShouc(String jsonstring) throws JSONException{
        List<ANV06Group> groupList = new ArrayList<ANV06Group>();
        int total = 0;
        try
        {
            JSONObject obj = new JSONObject(jsonstring);
            JSONArray anv06s = obj.getJSONArray("anv06s");
            for (int i = 0; i < anv06s.length(); i++)
            {
                ANV06Group group = new ANV06Group();
                List<ANV06> items = new ArrayList<ANV06>();
                JSONObject anv06 = anv06s.getJSONObject(i);
                String ny = anv06.getJSONObject("ny").getString("YM");
                JSONArray anv06Items = anv06.getJSONArray("anv06");
                for(int j =0;j<anv06Items.length();j++){
                	JSONObject itemJson = anv06Items.getJSONObject(j);
                    ANV06 listItem = new ANV06();
                    listItem.setAnv03id(itemJson.getString("ANV03ID"));
                    listItem.setCnv301(itemJson.getString("CNV301"));
                    // The item's "DD" value goes into cnv601, while ANV03ID links the favourite to
                    // the entry it refers to.
                    listItem.setCnv601(itemJson.getString("DD"));
                    listItem.setAnv06id(itemJson.getString("ANV06ID"));
                    // getInt here throws on a missing or non-numeric count, unlike
                    // parseJSONString, which skips an absent ANV09COUNT.
                    listItem.setANV09COUNT(itemJson.getInt("ANV09COUNT"));
                    items.add(listItem);
                }
                group.setList(items);
                // The group's year-month label is stored through setData, the counterpart of setYm
                // in the note groups.
                group.setData(ny);
                groupList.add(group);
            }
            total = obj.getInt("total");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            throw e;
        }
        return new ListShouc(total, groupList);
    }
}
