/*
 * Full-screen loading dialog styled by Theme_LoadProgressBar, with its layout set as soon as it is
 * constructed.
 */
package jp.solvolin.blog_lite.wedgets;

import android.app.Dialog;
import android.content.Context;

import jp.solvolin.blog_lite.R;

/**
 * 
 * 通信中のプログレスバーダイアログ
 *
 */
public class LoadProgressBar extends Dialog{
	public LoadProgressBar(Context context){
		super(context, R.style.Theme_LoadProgressBar);
		setContentView(R.layout.load_progressbar);
	}
}
