/*
 * Saves the article in PostSets as a new row in the draft table and returns the id the insert
 * produced. The content comes from editRequest when newRequest is null, otherwise from newRequest.
 * DraftSave picks this class when PostSets has no draft_id.
 */
package jp.solvolin.blog_lite.post_util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import jp.solvolin.blog.DaoMaster;
import jp.solvolin.blog.DaoSession;
import jp.solvolin.blog.Draft;
import jp.solvolin.blog.DraftDao;

/**
 * 新規下書きをDBに下書きテーブルに保存する。
 *
 */
public class DraftInsertRunnable implements DraftSave.DraftSaveRunnable {
	private final Context context;
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public DraftInsertRunnable(Context context) {
		this.context = context;
	}

	@Override
	public Long run(PostSets sets) {
		Draft draft;
		// When newRequest is null the edit request is used and its id is stored with the draft; a
		// new article stores null there, so the draft can later tell the two apart.
		if (sets.newRequest == null) {
			assert (sets.editRequest.subject != null && sets.editRequest.body != null && sets.editRequest.blog_id != null): "sets is invalid.";
			draft = new Draft(null, sets.editRequest.subject, sets.editRequest.body, sets.editRequest.blog_id
					, sets.editRequest.category_id, sets.editRequest.id, new Date());
		}else{
			assert (sets.newRequest.subject != null && sets.newRequest.body != null && sets.newRequest.blog_id != null): "sets is invalid.";
			draft = new Draft(null, sets.newRequest.subject, sets.newRequest.body, sets.newRequest.blog_id
					, sets.newRequest.category_id, null, new Date());
		}
		DaoMaster.DevOpenHelper helper =
		new DaoMaster.DevOpenHelper(context, "blog-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession daoSession = daoMaster.newSession();
		DraftDao draftDao = daoSession.getDraftDao();
		// The Draft is built with a null key, so the insert assigns a new row id, which is
		// returned.
		long draftid = draftDao.insert(draft);
		db.close();
		return draftid;
	}

}
