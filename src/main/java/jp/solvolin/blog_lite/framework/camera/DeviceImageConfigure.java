/*
 * Shared constants for the camera, gallery and crop flow: the crop intent action and output-format
 * extra key, the request codes that onActivityResult switches on, the URI prefixes used to rewrite
 * file URIs, and the extensions and MIME types that name and classify image files.
 */
package jp.solvolin.blog_lite.framework.camera;

/**
 * アプリケーション用の設定情報<br/>
 * 定数はすべて大文字
 */
public interface DeviceImageConfigure {
	/** クロップ用インテント */
	String INTENT_ACTION_CROP = "com.android.camera.action.CROP";
	/** 出力フォーマット指定用のエクストラキー */
	String EXTRAS_OUTPUTFORMAT = "outputFormat";
	/** ギャラリーからの画像取得リクエストコード */
	int REQUESTCODE_GALLERY = 100000124;
	/** カメラからの取得リクエストコード */
	int REQUESTCODE_CAMERA = 100000123;
	/** クロッピングのリクエストコード */
	int REQUESTCODE_CROP = 100000125;
	/** ギャラリーから取得画像のクロッピングのリクエストコード */
	int REQUESTCODE_CROP_FROM_GALLERY = 100000126;
	/** カメラから取得画像のクロッピングのリクエストコード */
	int REQUESTCODE_CROP_FROM_CAMERA = 100000125;

	/**
	 * mold2FileURI replaces this prefix with SCHEME_CONTENT_PATH_PREFIX and keeps the rest of the
	 * URI.
	 */
	String SCHEME_FILE_PATH_PREFIX = "file:///external/";
	String SCHEME_CONTENT_PATH_PREFIX = "content://media/external/images/media/";
	public final static class Formats {
		/** PNGの拡張子 */
		public static final String EXTENSION_PNG_LOWER = ".png";
		/** PNGの拡張子 */
		public static final String EXTENSION_PNG_UPPER = ".PNG";
		/**
		 * The MIME strings double as format tags: they fill MediaStore's MIME_TYPE column and are
		 * stored in mCropFormat.
		 */
		public static final String PNG = "image/png";
		/** JPGの拡張子 */
		public static final String EXTENSION_JPG_LOWER = ".jpg";
		/** JPGの拡張子 */
		public static final String EXTENSION_JPG_UPPER = ".JPG";		
		/**
		 * JPG and JPEG are separate strings; getImageFileName gives ".jpg" for the first and
		 * ".jpeg" for the second.
		 */
		public static final String JPG = "image/jpg";
		/** JPEGの拡張子 */
		public static final String EXTENSION_JPEG_LOWER = ".jpeg";
		/**
		 * Among the shown code, the upper-case extensions are matched only by checkJpgPng.
		 */
		public static final String EXTENSION_JPEG_UPPER = ".JPEG";
		public static final String JPEG = "image/jpeg";
	}
	/**
	 * Holds three gallery package names and three crop activity class names as plain strings.
	 */
	public final static class GalleryInfo {
		public static final String[] APPS = new String[] { "com.android.gallery", 
															"com.cooliris.media",
															"com.google.android.gallery3d"
														 };
        public static final String[] KLAZZ = new String[] { "com.android.camera.CropImage",
        													"com.cooliris.media.CropImage",
        													"com.android.gallery3d.app.CropImage"
        													};
	}
	
}
