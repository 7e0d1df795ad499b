/*
 * Converts blog body text between the editor's image tags, the HTML shown in a WebView preview,
 * and the form sent to the server. toTag writes a local image as a bracketed image tag keyed by
 * its last URI path segment. replaceTagToPreview turns that tag into a styled img tag, getImageUri
 * finds local img sources again, and replaceImageURItoImageURL swaps them for uploaded URLs. The
 * convert2 methods move emoji sources between bare "N.gif" names, "/images_e/" paths and full
 * server URLs. getPreviewHtml combines the body, its continuation and these conversions.
 */
package jp.solvolin.blog_lite.framework.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolin.blog_lite.R;

/**
 * DescriptionEditプレビュー用カプセル化クラス群
 *
 */
public class DescriptionEditHtmlConvert {

	//TODO imageタグ関連の文字列定数はまとめた方が良い
	private static final int __IMAGE_DEFAULT_ANGLE = 0;

	/**
	 * toPreviewTag places this right after the src value's closing quote with no space, and
	 * IMAGE_TAG_PATTERN depends on that exact text, so the two must change together.
	 */
	private static final String IMAGE_TAG_STYLE = "style=\"-webkit-border-radius:5px; -webkit-transform:rotate(0deg);\" />";

	/**
	 * The lazy group captures the src value up to the quote that is followed directly by the style
	 * attribute.
	 */
	private static final String IMAGE_TAG_PATTERN = "img src=\"([^<]*?)\"style=\"-webkit-border-radius:5px";

	/**
	 * contentURIを[[image:id:chooserType_001_2.jpg:size:高さ:deg:回転角度]] このようなタグに変換する
	 *
	 * @param contentUri
	 * @param imageSize
	 * @return
	 */
	public static String toTag(String contentUri, int imageSize){
		Dumper.d("--------contentURI--------" +  contentUri);
		Uri uri = Uri.parse(contentUri);
		// A URI whose last path segment is "42" with size 300 gives
		// [[image:id:42:size:300:deg:0]]; the angle is always 0 here.
		return String.format("[[image:id:%s:size:%d:deg:%d]]",
				uri.getLastPathSegment(),
				imageSize,
				__IMAGE_DEFAULT_ANGLE
		);
	}

	/**
	 * 省略形の絵文字タグを絵文字タグに置換する
	 */
	private static String replaceToImgTag(Context context, String editText)
	{
		// The two arrays are paired by index, so the short-form array must be at least as long as
		// the tag array or indexing throws.
		String[] pictogramTags = context.getResources().getStringArray(R.array.pictogram_tag);
		String[] pictogramTagOmits = context.getResources().getStringArray(R.array.pictogram_tag_omit);

		for(int i = 0;i < pictogramTags.length;i ++){
			// String.replace is literal, so short forms need no regex escaping.
			editText = editText.replace(pictogramTagOmits[i], pictogramTags[i]);
		}
		return editText;
	}

	/**
	 * compile preview html template for webview
	 *
	 * @params String previewHTML
	 * @retren String compiled template
	 */
	public static String previewTemplate(String previewHtml){
		// The click handler calls a JavaScript object named Context, which the WebView showing
		// this page must provide.
		return String.format("<html><body onclick=\"javascript:Context.showDescriptionEditActivity();\">%s</body></html>", previewHtml);
	}

	/**
	 * 画像タグをプレビュー用のタグに変換する
	 */
	public static String replaceTagToPreview(String uri, String previewHtml) {
		// quoteReplacement keeps any '$' or '\' in the URI literal; the matched size and angle are
		// discarded.
		return previewHtml.replaceAll(toTagRe(uri), Matcher.quoteReplacement(toPreviewTag(uri)));
	}

	/*
	 * IMAGE Tagを正規表現に変換
	 */
	public static String toTagRe(String uri) {
		Uri path = Uri.parse(uri);
		Dumper.d("-------image filename--------" + path.getLastPathSegment());
		// Pattern.quote makes dots in a name such as "a.jpg" match literally; the angle may be
		// negative.
		return "\\[\\[image:id:"
				+ Pattern.quote(path.getLastPathSegment())
				+ ":size:(\\d+):deg:(-?\\d+)\\]\\]";
	}

	/*
	 * 画像ファイルアップロード後HashMapで得た（key => imageUri, value => imageUrl)を使って
	 * previewHtmlのimageUriをimageUrlに置換する
	 */
	public static String replaceImageURItoImageURL(HashMap<String, String> uploaded, String previewHtml) {
		Dumper.d("--------uploaded---------" + uploaded);
		if(uploaded != null){
			for(Map.Entry<String, String> url : uploaded.entrySet()){
				Dumper.d("--------url.getkey------" + url.getKey());
				Dumper.d("--------url.getValue------" + url.getValue());
				// Each uploaded URI is replaced literally by its URL; a null map leaves the text
				// unchanged.
				previewHtml = previewHtml.replace(url.getKey(), url.getValue());
			}
		}
		return previewHtml;
	}

	/*
	 * IMAGE Tagをhtml imgタグに変換する
	 */
	@SuppressLint("DefaultLocale")
	public static String toPreviewTag(String uri) {
		return String.format("<img src=\"%s\"%s",
				uri,
				IMAGE_TAG_STYLE
		);
	}

	/**
	 * アップロードする前にローカル -> サーバーのimgタグ
	 *
	 * @memo
	 *     <img src="アイコン番号.gif"
	 *         ↓
	 *     <img src="/images_e/アイコン番号.gif"
	 */
	public static String convert2ServerEmoji(String previewHtml) {

		Dumper.d("----------サーバ側で絵文字表示----------" + previewHtml);
		// Matches only a src made of digits and ".gif", e.g. <img src="12.gif", not one that
		// already has a path.
		Pattern p = Pattern.compile("<img src=\"\\d+\\.gif\"");
		Matcher m = p.matcher(previewHtml);

		// The matcher keeps scanning the original text while previewHtml is rebuilt; the first
		// replace converts every copy of an emoji, so later matches of the same text change
		// nothing.
		while (m.find()) {
			Dumper.d("--------マッチ--------" + m.group());
			// The remainder keeps the closing quote, e.g. 12.gif" for the example above.
			String emojiName = m.group().replace("<img src=\"", "");
			previewHtml = previewHtml.replace(m.group(), "<img src=\"/images_e/"  + emojiName);
		}
		return previewHtml;
	}

	/**
	 * サーバーの絵文字URLをローカルのファイル名に変換する
	 */
	public static String convert2LocalEmojiFullPath(String previewHtml)
	{
		// Matches full server emoji URLs, including one with no digits before ".gif".
		Pattern p = Pattern.compile("http://blog.example/images_e/\\d*\\.gif");
		Matcher m = p.matcher(previewHtml);

		while (m.find()) {
			String value = m.group();
			Dumper.d("--------value-----------" + value);
			// Strips everything up to the file name, leaving e.g. 12.gif.
			String convertValue = value.replace("http://blog.example/images_e/", "");
			previewHtml = previewHtml.replace(value, convertValue);
			Dumper.d("---------convertValue----------" + convertValue);
			Dumper.d("--------value-replace----------" + previewHtml);
		}
		Dumper.d("------------previewHtml-----------" + previewHtml);

		return previewHtml;
	}

	/**
	 * 絵文字タグを変換(server -> local)
	 *
	 * @memo previewHtml => <img src="/images_e/アイコン番号.gif"
	 *         ↓ previewHtml => <img src="アイコン番号.gif"
	 */
	public static String convert2LocalEmojiRelativePath(String previewHtml)
	{
		// The pattern has no regex metacharacters, so replaceAll acts as a literal replace here.
		return previewHtml.replaceAll("<img src=\"/images_e/", "<img src=\"");
	}

	/**
	 * 続きを読むに表示するテキスト (空の場合はデフォルトの文言)
	 */
	private static String getBodyContinueText(String solvolinBodyContinueText){
		String defaultSolvolinBodyContinueText = "続きを読む";
		String bodyContinueText;
		// An empty string falls back to the default text; a null argument throws
		// NullPointerException.
		if(solvolinBodyContinueText.equals("")){
			bodyContinueText = defaultSolvolinBodyContinueText;
		}else{
			bodyContinueText = solvolinBodyContinueText;
		}
		return bodyContinueText;
	}

	public static String getPreviewHtml(String description, String mtTextMore, String solvolinBodyContinueText, ArrayList<String> uris, Context context)
	{
		/*
		 * previewHTMLの作り方
		 *     本文
		 *     <hr>
		 *     続きを読むテキスト
		 *     追記
		 */
		String previewHtml = description;
		// The separator and continuation text are added only when there is continuation text,
		// giving e.g. "body<hr>続きを読む\n\nmore".
		if(!mtTextMore.equals("")){
			previewHtml = description + "<hr>" + getBodyContinueText(solvolinBodyContinueText) + "\n\n" + mtTextMore;
		}

		Dumper.d("------------------------------------uris------------" + uris);
		if(uris != null){
			for(String uri : uris){
				Dumper.d("------------------------------------uri------------"+ uri);
				// Each local URI's bracketed tag becomes a preview img tag before pictogram short
				// forms are expanded.
				previewHtml = replaceTagToPreview(uri, previewHtml);
				Dumper.d("------------previewHtml------------" + previewHtml);
			}
		}

		previewHtml = replaceToImgTag(context, previewHtml);
		Dumper.d("-------------preview description--------------" +  previewHtml);
		// Strips the emoji path prefix, turns <br>, <br/> and <br /> into newlines, then turns
		// every newline into <br/>, so "a<br>b\nc" becomes "a<br/>b<br/>c".
		return previewHtml.replaceAll("<img src=\"/images_e/", "<img src=\"").replaceAll("<br\\s*/?>", "\n").replaceAll("\\n", "<br/>");
	}

	/**
	 *  get local Image URI (not starting with http://) from description
	 */
	public static ArrayList<String> getImageUri(String body) {
		Dumper.d("---------body--------" + body);

		String imageUri;
		ArrayList<String> uris = new ArrayList<String>();

		Pattern p = Pattern.compile(IMAGE_TAG_PATTERN);
		Matcher m = p.matcher(body);
		while (m.find()) {

			imageUri = m.group();
			Dumper.d("-------imageUri-first--------" + imageUri);
			// Strips the prefix and the style text, leaving only the src value.
			imageUri  = imageUri.replace("img src=\"", "").replace("\"style=\"-webkit-border-radius:5px", "");

			Pattern pattern  = Pattern.compile("^(http://)");
			Matcher matcher = pattern.matcher(imageUri);

			Dumper.d("-------imageUri-server or local--------" + imageUri);
			if (!matcher.find()) {
				Dumper.d("-------imageUri---------" + imageUri);
				uris.add(imageUri);
			}
		}
		return uris;
	}
}
