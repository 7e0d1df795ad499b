/*
 * Chooses how a draft is saved, runs the save, and then notifies the caller. The constructor picks
 * an insert when postSets.draft_id is null and an update otherwise; apply runs that choice and
 * then calls the callback.
 */
package jp.solvolin.blog_lite.post_util;

import android.content.Context;

import jp.solvolin.blog_lite.framework.utility.Dumper;

/**
 * DBへの下書き保存の処理を振り分ける。
 *
 */
public class DraftSave {
	private static final String TAG = "DraftSave: ";
	
	//記事投稿に必要な情報
	private final PostSets postSets;
	//下書き保存後に実施するコールバック
	private Callback mCallback;
	
	/**
	 * 下書き保存後にCallbackを実行するためのインターフェイス
	 */
	public static interface Callback {
		void onResult();
	}

	//下書きを保存するクラス
	public DraftSaveRunnable draft_runnable;
	
	/**
	 * 下書き保存のオブジェクトを生成する。
	 * 下書き番号がなければ新規保存、あれば既存の下書きを更新する。
	 * @param context
	 * @param postSets　下書きの投稿内容
	 * @param mCallback　下書き保存後に呼び出すインターフェース
	 */
	public DraftSave(Context context, PostSets postSets, Callback mCallback) {
		// The choice is made once, here, so apply always uses the insert or update picked from
		// draft_id at construction.
		this.draft_runnable = (postSets.draft_id == null) ?new DraftInsertRunnable(context)
															: new DraftUpdateRunnable(context);
		this.postSets = postSets;
		this.mCallback = mCallback;
	}
	
	/**
	 * 下書きの保存を行い、保存後にコールバックを呼ぶ。
	 * @return 新規保存時は下書き番号、更新時はnull
	 */
	public Long apply() {
		Long draftid = draft_runnable.run(postSets);
		Dumper.d(TAG + "draftid " + draftid);
		
		// Called only after run returns, so the callback sees the saved row; if run throws, it is
		// not called.
		mCallback.onResult();
		return draftid;
	}
	
	/**
	 * 下書きを保存するためのインターフェイス
	 */
	public interface DraftSaveRunnable {
		Long run(PostSets sets);
	}
}
