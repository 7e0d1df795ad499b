/*
 * Wraps the outcome of one HTTP exchange so callers can read status, headers and body without
 * touching the connection again. The connection constructor reads headers, then status and
 * message, then the body, and marks the result as succeeded. The SocketException constructor marks
 * failure and keeps the exception; status stays Integer.MIN_VALUE and message, headers and body
 * stay null. Callers should check isSucceed before reading the other values.
 */
package jp.solvolin.blog_lite.framework.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//HttpURLConnectionから取得した結果を格納するラッパークラス
public class HttpResponse {
	//HTTPリクエストが成功したか
	private boolean _is_succeed = false;

	//HTTPリクエストが失敗した場合の例外
	private SocketException _exception = null;
	
	//HTTPレスポンスステータスコード
	private int _httpStatus = Integer.MIN_VALUE;

	//HTTPレスポンスメッセージ
	private String _httpMessage = null;

	//contentBody
	private String _contentBody = null;

	//HTTPヘッダ
	private Map<String, String> _httpHeader = null;

	/**
	 * An IOException from reading the headers, status or message goes to the caller; only a
	 * failure to open the body stream is caught below.
	 */
	public HttpResponse(HttpURLConnection httpCon)throws IOException {
		_is_succeed = true;

		//*************************** ヘッダ **************************//
		_httpHeader = convertResponseHeader(httpCon.getHeaderFields());

		//*************************** Status Code ***********************//
		_httpStatus = httpCon.getResponseCode();
		_httpMessage = httpCon.getResponseMessage();
		
		//*************************** Content Body ************************//
		try {
			// inputStreamDecoder catches its own read errors and returns null, so this catch only
			// handles getInputStream itself failing.
			_contentBody = inputStreamDecoder(httpCon.getInputStream());
		}catch(IOException e) {
			// HttpURLConnection.getInputStream throws for error statuses such as 404, so the body
			// comes from the error stream there.
			InputStream errorStream = httpCon.getErrorStream();
			//レスポンスボディが取得できない場合はnull
			_contentBody = (errorStream == null) ? null : inputStreamDecoder(errorStream);
		}
	}

	/**
	 * 通信エラー時用
	 */
	public HttpResponse(SocketException exception) {
		_is_succeed = false;
		_exception  = exception;
	}

	/**
	 * List<String> => String
	 *
	 * @param responseHeader
	 * @return 各ヘッダフィールドが持つ値を","区切りのStringに変換したMap
	 */
	private final Map<String, String> convertResponseHeader(Map<String, List<String>> responseHeader)
	{
		/*
		 * ex, "<HttpField>", ["a", "b", "c"];
		 *
		 *     "<HttpField>" => "a,b,c"
		 */

		if(responseHeader == null)
			return null;
				
		// A single builder is reused for every header field, which is why it is cleared after each
		// put.
		StringBuilder sb			= new StringBuilder();
		Map<String, String> newHeader = new HashMap<String, String >();
		
		for(Map.Entry<String, List<String>> e : responseHeader.entrySet()) {
			String field 		  = e.getKey();
			List<String> newValues = e.getValue();
		
			// Joins the values in list order; an empty value list gives "". The status line that
			// HttpURLConnection reports under a null key is kept, since HashMap accepts a null
			// key.
			for(int i = 0;i < newValues.size();i++){
				sb.append(newValues.get(i));
				if(i != newValues.size() - 1) {
					sb.append(",");
				}
			}
		
			newHeader.put(field, sb.toString());
		
			sb.setLength(0);
		}
	
		return newHeader;
	}

	/*
	 * ストリームをUTF-8の文字列として読み込む (読み込み失敗時はnull)
     */
	private final String inputStreamDecoder(InputStream stream){

		// Returns null when decoding or reading fails, after printing the stack trace; the stream
		// passed in is closed either way.
		InputStreamReader isr = null;
		BufferedReader    reader = null;
		String responseString = null;

		try{
			isr = new InputStreamReader(stream, "UTF-8");
			reader = new BufferedReader(isr);
			StringBuilder responseSb = new StringBuilder();
			String line = null;
			// readLine drops the line terminators and a newline is added after every line, so
			// "a\r\nb" becomes "a\nb\n", and any non-empty result ends with "\n".
			while((line = reader.readLine())!= null){
				responseSb.append(line).append("\n");
			}
			responseString = responseSb.toString();
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally {
			try {
				// Failures while closing are only printed and do not change the returned string.
				if(stream != null)
					stream.close();
				if(reader != null)
					reader.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		
		return responseString;
	}

	/**
	 * ********************************* Getter *********************************
	 */

	public int httpStatus() {
		// Integer.MIN_VALUE when the instance came from the SocketException constructor.
		return _httpStatus;
	}

	public String httpMessage() {
		return _httpMessage;
	}

	public Map<String, String> header() {
		// null for a failed response; otherwise maps each field to its comma-joined values.
		return _httpHeader;
	}

	public String contentBody() {
		return _contentBody;
	}

	public boolean isSucceed() {
		return _is_succeed;
	}
	
	public SocketException getFailReason() {
		// null for a response built from a connection.
		return _exception;
	}
}
