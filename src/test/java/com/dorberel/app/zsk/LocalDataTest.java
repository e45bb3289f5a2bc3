/*
 * Exercises the DAOs directly against the database the app creates, with no activity involved. It
 * covers search history, the user's and other channels, stored articles as UIHelper.itemChange
 * sees them, and the home image table. Small helpers map model lists to their names so a whole
 * list compares in one assertion.
 */
package com.dorberel.app.zsk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorberel.app.zsk.db.ANV05Dao;
import com.dorberel.app.zsk.db.HomeImageDao;
import com.dorberel.app.zsk.db.KeyWordDao;
import com.dorberel.app.zsk.db.LabelDao;
import com.dorberel.app.zsk.db.TmDao;
import com.dorberel.app.zsk.model.HomeImage;
import com.dorberel.app.zsk.model.HomeKeyWord;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.model.ListItem;
import com.dorberel.app.zsk.util.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local tables through the DAOs, on the database the app opens for itself. */
public class LocalDataTest extends AppTestBase {

    private static List<String> words(List<HomeKeyWord> list) {
        List<String> out = new ArrayList<String>();
        for (HomeKeyWord w : list) {
            out.add(w.getCnv501());
        }
        return out;
    }

    private static List<String> names(List<LabelItem> list) {
        List<String> out = new ArrayList<String>();
        for (LabelItem l : list) {
            out.add(l.getName());
        }
        return out;
    }

    @Test
    public void searchHistoryIsNewestFirstFiveAtMostAndMatchesByPrefix() throws Exception {
        // 5 ms between saves gives each word its own time, which fixes the order.
        for (String w : new String[] {"社保", "工伤", "社保卡", "年休假", "加班费", "劳动合同"}) {
            KeyWordDao.saveKeyWord(new HomeKeyWord(w));
            Thread.sleep(5);
        }
        // Saving "社保" again moves it to the front instead of adding a row.
        KeyWordDao.saveKeyWord(new HomeKeyWord("社保"));

        // Seven saves of six words list only the five newest, so "工伤", now the oldest, drops out.
        assertEquals(Arrays.asList("社保", "劳动合同", "加班费", "年休假", "社保卡"), words(KeyWordDao.selectAll("")));
        assertEquals(Arrays.asList("社保", "社保卡"), words(KeyWordDao.selectAll("社")));
        assertEquals(Arrays.asList("年休假"), words(KeyWordDao.selectAll("年")));
        // selectForOrder returns all six rows. The cap of five therefore applies to selectAll
        // only, and the repeat made no seventh row.
        assertEquals(6, KeyWordDao.selectForOrder().size());
    }

    @Test
    public void savedChannelsAreTheOnlyOnesStored() throws Exception {
        LabelItem mine = new LabelItem("9", 0, "重点关注", "sy_wdbq", "01", "", 0);
        // Clears the stored channels first, so only the one saved here can be counted.
        LabelDao.deleteAllChannel();
        LabelDao.saveUserChannel(new ArrayList<LabelItem>(Arrays.asList(mine)));
        assertEquals(Arrays.asList("重点关注"), names(LabelDao.getUserChannel()));
        // getMyLabel returns the same single channel as getUserChannel here.
        assertEquals(Arrays.asList("重点关注"), names(LabelDao.getMyLabel()));
        assertEquals(0, LabelDao.getOtherChannel().size());
        // the other channels stored beside them are not the user's
        LabelDao.saveOtherChannel(new ArrayList<LabelItem>(Arrays.asList(new LabelItem("10", 0, "稍后再读", "sy_wdbq", "01", "", 0))));
        assertEquals(Arrays.asList("重点关注"), names(LabelDao.getUserChannel()));
        assertEquals(Arrays.asList("稍后再读"), names(LabelDao.getOtherChannel()));
    }

    @Test
    public void aStoredArticleShowsTheReadMark() throws Exception {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.main_activity_list_item, null);
        ListItem read = new ListItem();
        read.setTmid("7");
        read.setTitle("劳动合同的订立");

        // The article has not been stored yet, so no background is set.
        UIHelper.itemChange(row, read, "7", false);
        ImageView mark = (ImageView) row.findViewById(R.id.list_img);
        assertNull(mark.getBackground());

        TmDao.saveOrUpdate(read);
        View other = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.main_activity_list_item, null);
        // This item has no tmid set and still gets x1, because the lookup goes by the id "7"
        // passed in, not by the item.
        UIHelper.itemChange(other, new ListItem(), "7", false);
        assertEquals(R.drawable.x1, shadowOf(((ImageView) other.findViewById(R.id.list_img)).getBackground()).getCreatedFromResId());
    }

    @Test
    public void homeImagesAreReplacedWhole() throws Exception {
        HomeImageDao.saveAll(Arrays.asList(new HomeImage("工伤", 1), new HomeImage("社保", 2)));
        // ANV05Dao writes the table HomeImageDao reads and replaces every row, so only "年休假" with
        // id 5 remains.
        ANV05Dao.saveAll(Arrays.asList(new HomeImage("年休假", 5)));

        List<HomeImage> all = HomeImageDao.selectAll();
        assertEquals(1, all.size());
        assertEquals("年休假", all.get(0).getCnv501());
        assertEquals(Integer.valueOf(5), all.get(0).getAnv05id());
    }
}
