/*
 * Base activity that the app's screens extend: it fixes portrait orientation, runs a set startup
 * sequence and offers shared helpers. Account data is kept as JSON in the private preferences file
 * "authdata_file". The key "authdata" holds a three-slot list written by addAccount. The key
 * "current_account" holds one entry, which setCurrentAccount copies out of that list and which
 * getCurrentAccount and getAccessToken read back. Other helpers show toasts and dialogs, read
 * device and SIM values through a TelephonyManager that is looked up once and kept, and hide the
 * soft keyboard.
 */
package jp.solvolin.blog_lite.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.framework.utility.ToastMaster;

import net.arnx.jsonic.JSON;

public abstract class BlogActivity_Base extends Activity{

    /**
     * Filled on first use by setTelephonyManager and reused after that; each SIM or device getter
     * calls that method first, so none of them reads the field before the lookup has run.
     */
    private TelephonyManager telephonyManager = null;

    /**
     * Subclasses hook in here in a fixed order: beforeInitialize, then initialize, then
     * afterInitialize. All three run after super.onCreate and the orientation lock, so overrides
     * can use the activity context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 画面を縦に固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 初期化前処理
        beforeInitialize();

    	// 利用前の準備処理
        initialize();

        // 初期化後処理
        afterInitialize();
    }

    /**
     * Reads the current account from preferences twice, once for the log line and once for the
     * result, and returns its "access_token" value; the result is null if the stored map has no
     * such key.
     */
    public String getAccessToken(){
    	// Only the email is logged; the token stays out of the log.
    	Dumper.d("-------getCurrentAccount--------"+getCurrentAccount().get("email"));
    	return getCurrentAccount().get("access_token");
    }

    /**
     * Returns the map decoded from the JSON string under "current_account", or null when that key
     * has never been written, which is the state before the first setCurrentAccount call.
     */
    @SuppressWarnings("unchecked")
	public Map<String, String> getCurrentAccount(){
    	SharedPreferences pref = getSharedPreferencesPrivate("authdata_file");
    	Dumper.d("-----pref-------" + pref);
    	Dumper.d("-----(pref.getString(PrefKeys.CURRENT_ACCOUNT, null) != null--------------"+(pref.getString("current_account", null) != null));
    	return (pref.getString("current_account", null) != null)
    	        ? (Map<String, String>)JSON.decode(pref.getString("current_account", null))
    	                : null;
    }

    /**
     * Copies one slot of the stored account list, re-encoded as JSON, into "current_account". With
     * no list stored the list is empty, so every index throws IOException. An index at or past the
     * list size, or a slot that decodes to null, also throws IOException. A negative index fails
     * inside accounts.get with IndexOutOfBoundsException.
     */
    @SuppressWarnings("unchecked")
    public void setCurrentAccount(int index) throws IOException{
        SharedPreferences pref = getSharedPreferencesPrivate("authdata_file");
    	String authJson = pref.getString("authdata", null);
        ArrayList<Map<String, String>> accounts = (authJson == null)
                ? new ArrayList<Map<String, String>>()
        		: (ArrayList<Map<String, String>>)JSON.decode(authJson, ArrayList.class);
        @SuppressWarnings("rawtypes")
		Map currentAccount = (index < accounts.size()) ? accounts.get(index) : null;
        if(currentAccount == null){
        	throw new IOException("AccountData["+index+"] is null.");
        }
        // commit writes synchronously, so getCurrentAccount sees the new account as soon as this
        // method returns.
        pref.edit().putString("current_account", JSON.encode(currentAccount)).commit();
    }

	/**
	 * When nothing is stored, this returns three empty maps so that addAccount can set slots 0 to
	 * 2. Otherwise it returns whatever list the stored JSON decodes to, without padding it.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Map<String, String>> getAccountList() {
		String authJson = getSharedPreferencesPrivate("authdata_file")
				.getString("authdata", null);
		ArrayList<Map<String, String>> arrayList;
		if (authJson == null) {
			arrayList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < 3; i++) {
				arrayList.add(new HashMap<String, String>());
			}
		} else {
			arrayList = (ArrayList<Map<String, String>>) JSON.decode(authJson);
		}
		return arrayList;
	}

    /**
     * 認証情報追加
     *
     * @param index アカウントリストのインデックス：ここでは0,1,2のいずれかが設定されること。
     * @param email
     * @param access_token
     */
	public final void addAccount(int index, String email, String access_token) {
		// 指定インデックスチェック
		if (index < 0 || index > 2)
			throw new RuntimeException("index only allow 0,1 or 2");
		// 新規アカウントデータ追加
		HashMap<String, String> authorizedData = new HashMap<String, String>();
		authorizedData.put("access_token", access_token);
		authorizedData.put("email", email);

		// 既存アカウントリスト読み込み
		ArrayList<Map<String, String>> accountList = getAccountList();
		// 既存アカウントリストは必ず３個有るはずなので[index]に置き換える。
		accountList.set(index, authorizedData);
		// 保存
		SharedPreferences pref = getSharedPreferencesPrivate("authdata_file");
		// Example: with nothing stored, addAccount(1, e, t) turns [{}, {}, {}] into [{},
		// {access_token=t, email=e}, {}] and commits that whole list under "authdata"; slots 0 and
		// 2 keep their previous contents.
		pref.edit().putString("authdata", JSON.encode(accountList))
				.commit();
	}
    /**
     * 初期化前処理：より具体的なインスタンス化などはコンストラクタに記述する。（あくまでContext参照等、よりオーバーライドしやすくなる）
     */
    protected void beforeInitialize(){
    }

    /**
     * 利用前の準備処理
     */
    protected abstract void initialize();

    /**
     * 初期化後処理
     */
    protected void afterInitialize(){
    }

    /**
     * super.onDestroy runs before the subclass's destraction hook.
     */
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	destraction();
    }

    /**
     * 終了処理
     */
    protected abstract void destraction();

    /**
     * The cast is unchecked: the type is inferred from the caller's assignment, so a mismatch
     * surfaces as a ClassCastException at the caller, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getViewById(int id) {
        return (T) findViewById(id);
    }

    public static void setActivityVisibility(View v, int state) {
        v.setVisibility(state);
    }

    public void showToast(String text) {
        ToastMaster.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int id) {
        ToastMaster.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text, int mode) {
        ToastMaster.makeText(this, text, mode).show();
    }

    public SharedPreferences getSharedPreferencesPrivate(String filename) {
        return getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    /**
     * The single "ok" button has an empty listener, so pressing it only closes the dialog. Title
     * and message both go through String.valueOf, so a null argument is shown as "null".
     */
    public final void alertDialog(Object title, Object message) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(String.valueOf(title));
        dlg.setMessage(String.valueOf(message));
        dlg.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dlg.show();
    }

    public final void alertDialog(Object message) {
        alertDialog(this, message);
    }

    /**
     * Shows the exception's simple class name as the title and its message as the body, then
     * prints the stack trace.
     */
    public final void alertDialog(Exception e) {
        alertDialog(e.getClass().getSimpleName(), e.getMessage());
        e.printStackTrace();
    }

    /**
     * The editor is committed synchronously on the calling thread, so the value is stored by the
     * time this method returns.
     */
    @SuppressLint("CommitPrefEdits")
    public void saveSharedPreferencePrivate(String filename, String key, String value) {
        Editor editor = getSharedPreferencesPrivate(filename).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Looks up the system service only while the field is still null; later calls reuse the cached
     * manager.
     */
    public final void setTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public final String getDeviceId_2() {
        setTelephonyManager();
        return telephonyManager.getDeviceId();

    }

    /**
     * SIMのオペレーター名を取得
     *
     */
    public final String SimOperatorName() {
        setTelephonyManager();
        return telephonyManager.getSimOperatorName();
    }

    public final String getTelephoneNumber() {
        setTelephonyManager();
        return telephonyManager.getLine1Number();
    }

    public final String getSimCountryIso() {
        setTelephonyManager();
        return telephonyManager.getSimCountryIso();
    }

    public final String getSimSerialNumber() {
        setTelephonyManager();
        return telephonyManager.getSimSerialNumber();
    }

    public final String getSubscriberId() {
        setTelephonyManager();
        return telephonyManager.getSubscriberId();
    }

    /**
     * 端末機種名を取得
     */
    public static final String getModelName() {
    	return Build.MODEL;
    }
    /**
     * 端末の製造者名を取得
     */
    public static final String getMakerName() {
    	return Build.BRAND;
    }

    /**
     * 端末のAndroidIdを取得
     */
    public final String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * WifiのMacAddressIdを取得
     */
    public final String getMacAddress(){
    	WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo =  manager.getConnectionInfo();

        return wifiInfo.getMacAddress();
    }
    /**
     * OSのバージョンを取得
     */
    public static final String getOsVersion(){
    	return Build.VERSION.RELEASE;
    }

    /**
     * SDKのバージョンを取得
     */
    @SuppressLint("NewApi")
	public static final int getSDKVersion(){
    	return Build.VERSION.SDK_INT;
    }

    /**
     * 端末IDをデバイスIdかMacAddressのどちらかから取得
     * @param is_deviceId
     */
    public final String getDeviceUniqueCode(boolean is_deviceId){
    	// true returns the telephony device ID; false returns the Wi-Fi MAC address from the
    	// current connection info.
    	return (is_deviceId) ? getDeviceId_2() : getMacAddress();
    }

    /**
     * キーボードを隠す
     * @param view　キーボード入力対象のView
     */
    public void hideKeyBord(View view) {
        // Asks the input method manager to hide the keyboard for the window that view is attached
        // to, passing 0 so no extra hide flags apply.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * キーボードを隠す（画面起動時）
     *
     */
    public void initialHideKeyBord(){
    	//画面起動時にInputMethodを表示させるのをやめる
    	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
