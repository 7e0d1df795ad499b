/*
 * Sends GET, form-encoded POST and multipart file-upload requests over HttpURLConnection, and
 * loads web images into views on background threads. The request methods copy the shared
 * requestHeader map onto each connection. They wrap the connection, or any failure, in an
 * HttpResponse and then clear the map, so headers must be set again before every request. get and
 * post keep their connection in the httpCon field so that stop can disconnect it. The image
 * loaders decode on a new thread and post the bitmap back through a Handler to the thread that
 * called them, while getImageResizeAutoFromURL picks a sample size from the image bounds and the
 * screen size.
 */
package jp.solvolin.blog_lite.framework.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.solvolin.blog_lite.framework.utility.BitmapResizeFactory;
import jp.solvolin.blog_lite.framework.utility.Dumper;

public class Http {
	private static final String GET = "GET";
	private static final String POST = "POST";

	/**
	 * Separates the parts of a multipart body; in the body it is written after "--", and the final
	 * delimiter also ends with "--".
	 */
	private static final String BOUNDARY = "-----------------------AjksaaDSdfjasdr048Osdfasd";

	/**
	 * Used both to URL-encode parameter values and to turn request bodies into bytes; the
	 * constructor fixes it to UTF-8.
	 */
	private String charset = null;
	/**
	 * Headers for the next request only: each request method copies them onto its connection and
	 * then clears this map, on success and on failure alike. It is public, so callers may also
	 * change it directly.
	 */
	public  Map<String,String> requestHeader = new HashMap<String, String>();

	/**
	 * Connection of the latest get or post, kept so stop can disconnect it; post_multipart uses a
	 * local connection of the same name instead.
	 */
	private HttpURLConnection httpCon = null;

	public Http() {
		//現在、UTF-8のみ対応
		charset = "UTF-8";
	}

	/**
	 * Joins several values into one comma-separated header value, e.g. ("Accept", "a", "b") stores
	 * "a,b"; a second call for the same field replaces the first.
	 */
	public void setRequestHeader(String field, String... newValues) {
		StringBuilder sb = new StringBuilder();
		for( int i=0; i < newValues.length; i++ ) {
			sb.append(newValues[i]);
			if( i != newValues.length-1 ) sb.append(",");
		}
		requestHeader.put(field, sb.toString());
	}
	/**
	 * Adopts the caller's map itself, so the clear after the next request also empties the
	 * caller's map.
	 */
	public void setRequestHeader(Map<String,String> requestHeader) {
		this.requestHeader = requestHeader;
	}

	/**
	 * Builds a fresh map from a response-style header map, joining each field's list with commas,
	 * e.g. a field with [x, y] becomes "x,y", and then replaces requestHeader with it.
	 */
	public void setRequestHeaderFromResponseHeader(Map<String,List<String>> requestHeader) {
		StringBuilder sb = new StringBuilder();
		Map<String,String> newHeader = new HashMap<String, String>();
		for( Map.Entry<String, List<String>> e : requestHeader.entrySet() ) {
			String field = e.getKey();
			List<String> newValues = e.getValue();

			for( int i=0; i < newValues.size(); i++ ) {
				sb.append(newValues.get(i));
				if( i != newValues.size()-1 ) sb.append(",");
			}
			newHeader.put(field, sb.toString() );
			// Empties the shared builder so the next field's values do not follow this field's.
			sb.setLength(0);
		}
		this.requestHeader = newHeader;
	}

	public String getRequestHeaderProperty(String field) {
		return this.requestHeader.get(field);
	}

	public void clearRequestHeader() {
		requestHeader.clear();
	}

	/**
	 * GET（単純ロジック）
	 */
	public final HttpResponse get(String url, Map<String, String> param) {
		HttpResponse res ;

		try {
			 //パラメータのエンコード
			StringBuilder sb = new StringBuilder();
			// Only the values are URL-encoded; keys go in as given. Each pair gets a leading "&",
			// e.g. {a: "x y"} yields "&a=x+y".
			for (Map.Entry<String, String> entry : param.entrySet()) {
				sb.append("&").append(entry.getKey()).append("=")
				.append(URLEncoder.encode(entry.getValue(), charset));
			}
			// If url has no query yet, "?" takes the place of the first "&". Otherwise the pairs
			// join the existing query through their leading "&".
			if(url.indexOf("?") == -1) {
				// With an empty map the builder is empty, so delete does nothing and the url ends
				// with a bare "?".
				sb.delete(0, 1);
				sb.insert(0, "?");
			}
			 //GETメソッドのURLにパラメータを付与
			url += sb.toString();

			URL urlobj = new URL(url);
			// Stored in the field rather than a local, so stop can reach it while the request
			// runs.
			httpCon = (HttpURLConnection) urlobj.openConnection();

			 //ヘッダの指定
			for( Map.Entry<String, String> e : requestHeader.entrySet() ) {
				httpCon.setRequestProperty( e.getKey(), e.getValue() );
			}

			 //リクエストメソッドの設定
			httpCon.setRequestMethod(GET);

			// HttpResponse is built from the live connection; disconnect is called only after its
			// constructor returns.
			res = new HttpResponse(httpCon);
			httpCon.disconnect();
		} catch (Exception e) {
			// Any exception, from a malformed url to an I/O error, becomes the cause of a
			// SocketException, so get returns an HttpResponse rather than throwing.
			res = new HttpResponse((SocketException) new SocketException().initCause(e));
		}

		// Runs after both paths, so headers set for this request do not carry over to the next
		// one.
		clearRequestHeader();

		return res;
	}

	/**
	 * 標準POSTロジック
	 * 本文：application/x-www-form-urlencoded;
	 */
	public final HttpResponse post( String url, Map<String,String> param ) {
		HttpResponse res ;

		try {
			URL urlobj = new URL(url);
			httpCon = (HttpURLConnection) urlobj.openConnection();

			 //ヘッダの指定
			requestHeader.put("Content-Type", "application/x-www-form-urlencoded" );
			requestHeader.put("Accept-Charset", charset );

			for( Map.Entry<String, String> e : requestHeader.entrySet() ) {
				httpCon.setRequestProperty( e.getKey(), e.getValue() );
			}

			//出力を許可する
			httpCon.setDoOutput(true);

			//リクエストメソッドの設定
			httpCon.setRequestMethod(POST);

			//POSTメソッドのパラメータ(BODY部)にパラメータを付与
			StringBuffer buf = new StringBuffer();
			// Builds the body as key=value pairs with encoded values, e.g. {a: "1", b: "x y"}
			// gives "a=1&b=x+y" once the leading "&" is removed; pair order follows the map's
			// iteration.
			for ( Map.Entry<String, String> entry : param.entrySet()) {
				buf.append("&").append(entry.getKey()).append("=")
				.append(URLEncoder.encode(entry.getValue(), charset));
			}
			// Drops the leading "&" of the first pair; on an empty map it does nothing and the
			// body is empty.
			buf.delete(0, 1);

			OutputStream out = httpCon.getOutputStream();
			//まとめて書き出し

			out.write(buf.toString().getBytes(charset));
			// The body is fully written and the stream closed before HttpResponse is built from
			// the connection.
			out.close();

			res = new  HttpResponse(httpCon);
			httpCon.disconnect();
		} catch (Exception e) {
			res = new HttpResponse((SocketException) new SocketException().initCause(e));
		}

		clearRequestHeader();

		return res;
	}

	/**
	 * Disconnects the connection left by the latest get or post and forgets it; with none stored
	 * it only logs. Connections opened by post_multipart are not stored, so this does not reach
	 * them.
	 */
	public void stop() {
		Dumper.d("--------disconnect----------");
		if ( httpCon != null) {
			Dumper.d("---------httpCon-----------"+ httpCon);
			httpCon.disconnect();
			httpCon = null;
		}
	}


	/**
	 * 画像（ファイル）アップロード用POST
	 */
	public HttpResponse post_multipart( String url, Map<String,String> param, String filePath ) {
		// Wraps the path in a File; a file that cannot be read ends up as a failed HttpResponse
		// through the catch in the File overload.
		return post_multipart(url, param, new File(filePath));
	}

	public HttpResponse post_multipart( String url, Map<String,String> param, File file ) {
		HttpResponse res;

		try {
			URL urlobj = new URL(url);
			HttpURLConnection httpCon = (HttpURLConnection) urlobj.openConnection();

			 //ヘッダの指定
			requestHeader.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY );

			for( Map.Entry<String, String> e : requestHeader.entrySet() ) {
				httpCon.setRequestProperty( e.getKey(), e.getValue() );
			}
			httpCon.setRequestMethod(POST);
			httpCon.setDoOutput(true);
			// Connects explicitly only after the method, headers and output flag are set, since
			// HttpURLConnection rejects these changes once connected.
			httpCon.connect();

			OutputStream out = httpCon.getOutputStream();
			// The part headers and the param values are written in charset.
			out.write(buildBoundaryMessage(param, file, charset).getBytes(charset));

			//バイナリデータ設置
			out.write( file2byte(file) );

			//フッタ
			StringBuilder sb = new StringBuilder();
			sb.append("\r\n").append("--").append(BOUNDARY).append("--").append("\r\n");
			out.write(sb.toString().getBytes());

			out.close();

			res = new  HttpResponse(httpCon);
			httpCon.disconnect();
		} catch (Exception e) {
			res = new HttpResponse((SocketException) new SocketException().initCause(e));
		}

		clearRequestHeader();

		return res;
	}


	/**
	 * マルチパートPOST時のマルチパートを構築する
	 */
	private final static  String buildBoundaryMessage(Map<String,String> param, File file, String charset) throws UnsupportedEncodingException {

		// Output: "--" plus BOUNDARY, then per parameter a Content-Disposition line, a blank line,
		// the value and another "--" plus BOUNDARY, then the file part's headers ending in a blank
		// line.
		StringBuffer sb = new StringBuffer();
        sb.append("--").append(BOUNDARY).append("\r\n");

        for (Map.Entry<String, String> e : param.entrySet()) {
            sb.append("Content-Disposition: form-data; name=\"")
            .append(e.getKey())
            .append("\"")
            .append("\r\n")
            .append("\r\n")
            .append(e.getValue())
            .append("\r\n")
            .append("--")
            .append(BOUNDARY)
            .append("\r\n");
        }

		//画像用ヘッダ
        String fileName = file.getName();
        // Guessed from the file name's extension; when no type is known the part falls back to
        // application/octet-stream.
        String mimeType = URLConnection.guessContentTypeFromName(fileName);

        // The form field name is the file name itself, and the same name is sent as the filename.
        sb.append("Content-Disposition: form-data; name=\"")
        .append(fileName)
        .append("\"; filename=\"")
        .append(fileName)
        .append("\"")
        .append("\r\n")
        .append("Content-Type: ")
        .append(mimeType == null ? "application/octet-stream" : mimeType)
        .append("\r\n\r\n");

        return sb.toString();
	}

	/**
	 * ファイルをbyte型にする
	 */
	private final static byte[] file2byte( File file ) {
	        // The whole file is held in memory. The length is cast to int, so files must stay
	        // under 2 GB. A read error is rethrown unchecked, so the upload fails.
	        byte[] bytesArray = new byte[(int) file.length()];
            FileInputStream fileInputStream = null;
            ByteArrayOutputStream byteArrayOs = new ByteArrayOutputStream();
            try {
                fileInputStream = new FileInputStream(file);
                while (fileInputStream.read(bytesArray) > 0) {
                    byteArrayOs.write(bytesArray);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                try {
                    byteArrayOs.close();
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return byteArrayOs.toByteArray();
	}

	/**
	 * Like getThreadImageBitmap, but also stores the bitmap in bitmaps under position, on the
	 * Handler's thread; noImage is stored when loading fails.
	 */
	public void getThreadImageBitmapListView(final int position, final ImageView iv, final String url, final Bitmap noImage, final HashMap<Integer, Bitmap> bitmaps) {
		Thread thread = new Thread(new Runnable() {
			// Created as a field of the Runnable, so it is built on the calling thread and binds
			// to that thread's Looper; callers must be on a Looper thread such as the UI thread,
			// and the posted work runs there.
			final Handler mHandler = new Handler();
			public void run() {
				// Download and decode run on the new thread, off the caller's thread.
				final Bitmap bm = getImageFromURL(url, noImage);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(bm);
						bitmaps.put(position, bm);
					}
				});
			}
		});
		thread.start();
	}


	/**
	 * 画像を別スレッドで読み込み
	 * @param url 画像URL
	 */
	public void getThreadImageBitmap(final ImageView iv, final String url, final Bitmap noImage) {
		// Same threading as the list variant: load on the new thread, then set the view through
		// the Handler on the caller's thread.
		Thread thread = new Thread( new Runnable() {
			final Handler mHandler = new Handler();
			public void run() {
				final Bitmap bm = getImageFromURL(url, noImage);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(bm);
					}
				});
			}
		});

		thread.start();
	}


	/**
	 * 画像を別スレッドで読み込み
	 * @param url 画像URL
	 */
	public void getThreadImageBitmapResize(final ImageView iv, final String url, final int size, final Bitmap noImage) {
		Thread thread = new Thread( new Runnable() {
			final Handler mHandler = new Handler();
			public void run() {
				// size becomes the decode sample size, e.g. 2 loads half the width and half the
				// height.
				final Bitmap bm = getImageFromURLResize(url, size, noImage);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(bm);
					}
				});
			}
		});

		thread.start();
	}


	/**
	 * 画像を別スレッドで読み込み
	 * @param url 画像URL
	 */
	public void getThreadImageBitmapResize(final ImageView iv, final String url, final int resizeWidth, final int resizeHeight, final Bitmap noImage) {
		Thread thread = new Thread( new Runnable() {
			final Handler mHandler = new Handler();
			public void run() {
				// Loads at full size; the resize to resizeWidth by resizeHeight happens inside the
				// posted Runnable, on the caller's thread.
				final Bitmap bm = getImageFromURL(url, noImage);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						BitmapResizeFactory factry = new BitmapResizeFactory(bm);
						iv.setImageBitmap(factry.resize(resizeWidth, resizeHeight));
					}
				});
			}
		});

		thread.start();
	}



	/**
	 * 画像を別スレッドで読み込み
	 * @param url 画像URL
	 */
	public void getThreadImageDrawable(final ImageButton iv, final String url, final Bitmap noImage) {
		// Same path as getThreadImageBitmap, for an ImageButton.
		Thread thread = new Thread( new Runnable() {
			final Handler mHandler = new Handler();
			public void run() {
				final Bitmap bm = getImageFromURL(url, noImage);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(bm);
					}
				});
			}
		});

		thread.start();
	}


	/**
	 * web上画像をbitmap型にする
	 */
	private final Bitmap getImageFromURL(String location, Bitmap noImage) {
		// Opened in the inner try but closed in the outer finally, so the stream is closed on
		// every return path.
		InputStream in = null;
		try{
			Bitmap result_bm = null;

			URL url = null;
			try{
				url = new URL(location);
			}catch (Exception e) {
				e.printStackTrace();
				// A malformed location yields the placeholder instead of an exception.
				return noImage;
			}
			URLConnection con = null;
			try{
				con = url.openConnection();
				con.connect();
				in = con.getInputStream();

				BitmapFactory.Options options = new BitmapFactory.Options();

				// decodeStream returns null for data it cannot decode; bm.copy then throws, and
				// the catch below returns noImage.
				Bitmap bm = BitmapFactory.decodeStream(in, null, options);

				// Keeps a mutable RGB_565 copy and recycles the decoded original, so only the copy
				// stays in memory.
				result_bm = bm.copy(Bitmap.Config.RGB_565, true);//絵をbitmap型に変更
				bm.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				return noImage;
			}

			return result_bm;

		}finally {
			try {
				if( in != null ) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * web上画像を縮小してbitmap型にする
	 */
	private Bitmap getImageFromURLResize(String location, int size, Bitmap noImage) {
		InputStream in = null;
		try{
			Bitmap result_bm = null;

			URL url = null;
			try{
				url = new URL(location);
			}catch (Exception e) {
				e.printStackTrace();
				return noImage;
			}
			URLConnection con = null;
			try{
					con = url.openConnection();
					con.connect();
					in = con.getInputStream();

					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at reduced size: 4 keeps one pixel in four per side, so a 2000x1000
					// image loads at about 500x250.
					options.inSampleSize = size;
					Bitmap bm = BitmapFactory.decodeStream(in, null , options);

					result_bm = bm.copy(Bitmap.Config.RGB_565, true);//絵をbitmap型に変更
					bm.recycle();
			}catch (Exception e) {
				e.printStackTrace();
				return noImage;
			}

			return result_bm;

		}finally {
			try {
				if( in != null ) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * web上画像のサイズを取得する
	 * @return outWidth, outHeight
	 */
	private HashMap<String, Integer> getImageFromURLSize(String location) {
		// Reads only the image bounds; an empty map means the url was malformed or the read failed
		// before both sizes were stored.
		InputStream in = null;
		try{
			URL url = null;
			HashMap<String,Integer> hm = new HashMap<String, Integer>();

			try{
				url = new URL(location);
			}catch (Exception e) {
				e.printStackTrace();
				return hm;
			}
			URLConnection con = null;
			try{
				con = url.openConnection();
				con.connect();
				in = con.getInputStream();

				BitmapFactory.Options options = new BitmapFactory.Options();

				// Bounds-only decode: no bitmap is built, only outWidth and outHeight are filled
				// in.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				hm.put("outWidth",options.outWidth);
				hm.put("outHeight",options.outHeight);
			} catch (Exception e) {
				e.printStackTrace();
				return hm;
			}

			return hm;

		}finally {
			try {
				if( in != null ) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * リサイズ倍率を自動算出する
	 */
	public int getImageResizeAutoFromURL(Context context, String location) {
		HashMap<String,Integer> hm_size = new HashMap<String, Integer>();
		HashMap<String,Integer> hm_disp = new HashMap<String, Integer>();

		int image_size = 1;

		hm_size = getImageFromURLSize(location);
		// context must be an Activity, because getDisplaySize casts it.
		hm_disp = getDisplaySize(context);
		// The size could not be read, so the image is taken at its own size.
		if (hm_size.isEmpty()) {
			return image_size;
		}

		// Only the longer side is compared with the matching screen side, e.g. a 2000x1000 image
		// on a 720 px wide screen gives 2000/720 + 1 = 3; an image that fits, or a square one,
		// keeps 1.
		if( hm_size.get("outWidth") > hm_size.get("outHeight") ) {
			if( hm_size.get("outWidth") > hm_disp.get("width") ) {
				image_size = (hm_size.get("outWidth") / hm_disp.get("width")) + 1 ;
			}
		}else if( hm_size.get("outHeight") > hm_size.get("outWidth") ) {
			if( hm_size.get("outHeight") > hm_disp.get("height") ) {
				image_size = (hm_size.get("outHeight") / hm_disp.get("height")) + 1 ;
			}
		}
		return image_size;
	}



	/**
	 * 画面サイズを取得(pix)
	 * @param context activitiyのcontext
	 * @return　width, height, width_dp, height_dp
	 */
	public HashMap<String,Integer> getDisplaySize(Context context) {
		// Casts to Activity, so any other Context throws ClassCastException.
		WindowManager windowManager = ((Activity)context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		HashMap<String, Integer> hm = new HashMap<String, Integer>();

		// width and height are in physical pixels; the _dp entries below are derived from them.
		hm.put("width", displayMetrics.widthPixels);
		hm.put("height", displayMetrics.heightPixels);
		// Pixels divided by scaledDensity, e.g. 720 px at 2.0 gives 360.
		hm.put("width_dp",(int)(displayMetrics.widthPixels / displayMetrics.scaledDensity) );
		hm.put("height_dp", (int)(displayMetrics.heightPixels / displayMetrics.scaledDensity) );

		return hm;
	}

}
