/*
 * Base AsyncTask that shows a LoadProgressBar while the background work runs. setup must be called
 * before execute: it stores the activity and message and builds the dialog, and onPreExecute then
 * shows that dialog. onPostExecute and onCancelled both close the dialog and drop the reference,
 * so a later dismiss call does nothing.
 */
package jp.solvolin.blog_lite.framework.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.wedgets.LoadProgressBar;

/**
 * ProgressDialog表示付きAsyncTask
 * ＜メモ＞
 * ・targetActivity以外、遅延セットアップ出来るようにリファクタリングしているが、どの処理においても、targetActivityセットアップ時にセット出来るのが妥当な実装だとは思う。。。
 * （時と場合により柔軟に、targetActivityを途中でセットアップ出来るようにしている。。）
 *
 *          <Params, Progress, Result>の型は、それぞれ、doInBackground()、onProgressUpdate()、onPostExecute()用の引数型・戻り値型になる。
 */
public abstract class AsyncTaskWithWaitDialog<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    // targetActivity — 重複セットアップ禁止用ロック
    private boolean locked = false;

    // 進捗ダイアログ表示先のActivity
    private Activity targetActivity = null;

    // 進捗ダイアログメッセージ
    private String waitMessage = null;

    // 進捗ダイアログ
    private LoadProgressBar waitDialog = null;

    /**
     * 初期化処理
     */
    public void setup(Activity targetActivity, String waitMessage) {
        // Only a non-null activity sets the lock. setup may therefore be called first with null
        // and again later with a real activity, but any call after a non-null one throws.
        if (locked)
            throw new RuntimeException("targetActivity set twice.");
        if (targetActivity != null)
            locked = true;
        this.targetActivity = targetActivity;
        this.waitMessage = waitMessage;

        // 待機ダイアログ設定
        setupWaitDialog();
    }

    /**
     * 待機ダイアログ設定
     *
     * <pre>
     * ・派生クラスで追加で設定が必要な場合、オーバーライドし、さらに必要な設定後、super.setupWaitDialog()を呼び出す。
     * （異なるレイアウトを使用したい、タイトルを表示しないなど）
     * ・本処理は、setup()が呼び出された時点で実施される。
     * </pre>
     */
    protected void setupWaitDialog() {
        // Activityに紐づいたDialog生成 : targetActivity以外、遅延セットアップ出来るようにリファクタリング
    	waitDialog = new LoadProgressBar(targetActivity);
    }

    /**
     * 待機ダイアログ取得
     *
     */
    public LoadProgressBar getWaitDialog() {
        return waitDialog;
    }

    @Override
    protected void onPreExecute() {
        // 進捗ダイアログ表示
        showWaitDialog();
    }

    @Override
    protected void onPostExecute(Result _result) {
        // 進捗ダイアログを閉じる
        dismissWaitDialog();
    }

    @Override
    protected void onCancelled() {
        destoroy();
    }

    /**
     * 待機ダイアログ表示
     */
    private void showWaitDialog() {
        // setup must have run before this, or waitDialog is still null here.
        waitDialog.show();
    }

    /**
     * 待機ダイアログ表示を閉じる
     */
    public void dismissWaitDialog() {
    	Dumper.d("--------disimissWaitDialog--------" + waitDialog);
        // Because the reference is cleared after dismissing, a second call, or a call made after
        // onCancelled, skips the dialog entirely.
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * 終了処理
     */
    private void destoroy(){
        // Unlike dismissWaitDialog, this path dismisses only when the dialog is actually showing,
        // but it clears the reference in either case.
        if(waitDialog != null){
        	if(waitDialog.isShowing())waitDialog.dismiss();
        	waitDialog = null;
        }
    }
}
