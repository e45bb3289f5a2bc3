/*
 * Saves search keywords and reads them back newest first, ordered by the stime column in
 * descending order.
 */
package com.dorberel.app.zsk.db;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dorberel.app.zsk.model.HomeKeyWord;
import com.dorberel.app.zsk.util.StringUtils;

import java.util.List;

/**
 * 搜索关键词数据库操作类
 */
public class KeyWordDao extends BaseDao {
    public static void saveKeyWord(HomeKeyWord entry) throws DbException {
    	
        saveOrUpdate(entry);
    }

    public static List<HomeKeyWord> selectAll(String keyword) throws DbException {
    	Selector s = null;
    	// An empty keyword returns the latest five rows; otherwise cnv501 is matched as a prefix,
    	// so the keyword "ab" becomes the pattern "ab%" and matches "abc" but not "cab".
    	if(StringUtils.isEmpty(keyword)) {
    		s=Selector.from(HomeKeyWord.class).orderBy("stime", true).limit(5);
    	} else {
    		s=Selector.from(HomeKeyWord.class).where("cnv501", "like", keyword + "%").orderBy("stime", true).limit(5);
    	}  
        
        return (List<HomeKeyWord>)select(s);
    }
    
    public static List<HomeKeyWord> selectForOrder() throws DbException {
    	Selector s = Selector.from(HomeKeyWord.class).orderBy("stime", true);
        
        return (List<HomeKeyWord>)select(s);
    }
}
