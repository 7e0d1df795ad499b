/*
 * Overwrites an existing draft row, found by postSets.draft_id, with the article's current
 * subject, body, blog, category and a new timestamp. It runs when DraftSave sees a draft_id and,
 * unlike the insert path, returns null.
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
 * 既存の下書きをDBの下書きテーブルで更新する。
 *
 */
public class DraftUpdateRunnable implements DraftSave.DraftSaveRunnable {
	private final Context context;
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public DraftUpdateRunnable(Context context) {
		this.context = context;
	}

	@Override
	public Long run(PostSets sets) {
		assert (sets.draft_id != null): "draftID is null";
		Draft draft;
		if (sets.newRequest == null) {
			// The key is sets.draft_id, so update targets the existing row; when newRequest is
			// null the edit request's fields and article id fill it.
			draft = new Draft(sets.draft_id, sets.editRequest.subject, sets.editRequest.body, sets.editRequest.blog_id
					, sets.editRequest.category_id, sets.editRequest.id, new Date());
		}else{
			draft = new Draft(sets.draft_id, sets.newRequest.subject, sets.newRequest.body, sets.newRequest.blog_id
					, sets.newRequest.category_id, null, new Date());
		}
		DaoMaster.DevOpenHelper helper =
		new DaoMaster.DevOpenHelper(context, "blog-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession daoSession = daoMaster.newSession();
		DraftDao draftDao = daoSession.getDraftDao();
		// Rewrites every column of the row from the Draft, including the article id, which is null
		// on the new-article branch.
		draftDao.update(draft);
		db.close();
		//更新時は下書き番号を返さない
		return null;
	}
}
