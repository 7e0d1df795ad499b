/*
 * Runs a take-or-pick-then-crop flow for the activities that extend this class. A photo is shot by
 * the camera app into a timestamped file in the app's external storage folder, or picked from the
 * gallery, and is then registered in or resolved through MediaStore so that subclasses get a
 * content URI from getImageUri. openCropping hands that image to the system crop action, and
 * resultCrop downscales the cropped file on a background task so that its longer side fits
 * IMAGE_SIZE_X or IMAGE_SIZE_Y. onActivityResult sends each returned request code to its result
 * handler, and the handlers call the subclass hooks cameraExecuteFinish, galleryExecuteFinish or
 * croppingExecuteFinish. Paths, URIs and the crop format are kept in fields shared by these steps
 * and are saved to and restored from the instance-state bundle, because the activity can be
 * recreated while another app is in front.
 */
package jp.solvolin.blog_lite.framework.camera;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.framework.BlogActivity_Base;
import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.wedgets.LoadProgressBar;

/**
 * 
 * カメラ、カメラロールから画像を取得し、リサイズした後、ファイルを保存、そのURLを取得します.
 */
public abstract class Activity_WithDeviceImageUtils extends BlogActivity_Base implements DeviceImageConfigure {
	/** カメラ画像保持用パス情報キー */
	private static final String CAMERA_IMAGE_DIR_PATH_KEY = "camera_image_path";
	/** カメラ画像保持用ファイル名キー */
	private static final String CAMERA_IMAGE_FILENAME_KEY = "camera_image_name";
	/** カメラ、ギャラリーからの画像取得後しての画像URLキー */
	private static final String CAMERA_FILE_URI_KEY = "camera_file_uri";
	/** カメラ、ギャラリーからの画像取得後しての画像URI */
	private static final String CONTENT_URI_KEY = "content_uri";
	/** クロピングした画像を保持するディレクトリ名キー */
	private static final String CROPED_IMAGE_DIRNAME_KEY = "croped_image_path";
	/** クロピングした画像を保持するファイル名キー */
	private static final String CROPED_IMAGE_FILENAME_KEY = "croped_image_name";
	/** 取得した画像のフォーマットキー */
	private static final String CROP_FORMAT_KEY = "crop_format";
	//画像サイズ
	public static int IMAGE_SIZE_X = 300;
	/**
	 * Together with IMAGE_SIZE_X, these are the bounds used by resizeBitmap: the longer side of a
	 * larger image is scaled down to X when the image is wider than tall, and to Y otherwise. They
	 * are public and not final, so a change applies to every later resize in the process.
	 */
	public static int IMAGE_SIZE_Y = 300;
	/** カメラから取得した画像のパス文字列 */
	private String mCameraImagePath;
	/** カメラから取得した画像ファイル名 */
	private String mCameraImageName;
	/** カメラから取得した画像のディレクトリーパス */
	private String mCameraDirImagePath;
	/** カメラ、ギャラリーからの画像取得後しての画像のURI */
	private Uri mCameraGalleryContentURI;
	/** クロピングインテント */
	private Intent mCroppingIntent;
	/** ファイルURI */
	private Uri mCropFileUri;
	/** クロピングした画像ファイルパス文字列 */
	private String mCropImagePath;
	/** クロピング後のフォーマット */
	private String mCropFormat;
	/**
	 * MIME type set by setCameraListner and read by genImageFileName. It must be one of
	 * Formats.PNG, JPG or JPEG, or genImageFileName throws.
	 */
	private String _imageFormat;
	/** クロピング後の画像を保持するディレクトリを格納 */
	private String mCropedFileDirName;
	/** クロピング後の画像のファイル名を格納 */
	private String mCropedFileName;
	//イメージ画像はこのクラスを継承することを想定する。このクラスを使う場合はこのクラスを使う利用者側でイメージに対する
	//処理はやるので、Activity_WithDeviceImageUtilsにスレッドをイメージに対する処理を記述している。
	private class ResizeBitmapAsync extends AsyncTask<Object, Void, Boolean>{

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread; it cannot
		 * be closed by touching outside it.
		 */
		LoadProgressBar progressDialog;
		/**
		 * Kept from doInBackground so that onPostExecute can read the source file's EXIF
		 * orientation.
		 */
		String originalFilePath;
		@Override
		protected void onPreExecute() {
			progressDialog = new LoadProgressBar(Activity_WithDeviceImageUtils.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// params[0] must be a String path. The output always goes to
			// mCropedFileDirName/mCropedFileName. resultCrop points both at the same file, so the
			// cropped image is replaced by its resized copy.
			originalFilePath = (String)params[0];
			Boolean result = true;
			try {
				// The whole file is decoded and its input stream closed before the output stream
				// opens, which matters when the source and the target are the same file.
				FileInputStream input = new FileInputStream(new File(originalFilePath));
				Bitmap image = BitmapFactory.decodeStream(input);
				input.close();
				Dumper.d("-------image---------"+image);
				// decodeStream returns null for data it cannot decode; throwing here turns that
				// into the false result.
				if (image == null) {
					throw new IOException("not a picture: " + originalFilePath);
				}
				// A null result means no downscale was needed, so the original bitmap is written
				// unchanged.
				Bitmap resizeImage = resizeBitmap(image);
				FileOutputStream output =  new FileOutputStream(mCropedFileDirName + "/" +mCropedFileName);
				if(resizeImage != null){
					// Quality 100; the format comes from the source file name, not from
					// mCropFormat.
					resizeImage.compress(getImageFormat(originalFilePath), 100, output);
					Dumper.d("---resize image--width--"+resizeImage.getWidth()+"--------height----"+resizeImage.getHeight());
				}else{
					image.compress(getImageFormat(originalFilePath), 100, output);
					Dumper.d("---original image--width--"+image.getWidth()+"--------height----"+image.getHeight());
				}

				output.close();

				// Both bitmaps are recycled only after the output is written and closed.
				if( image!= null){
					image.recycle();
				}
				if(resizeImage != null){
					resizeImage.recycle();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = false;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The written file is registered in MediaStore with the orientation of the source
			// file, whichever branch wrote it.
			super.onPostExecute(result);
			// Runs on the UI thread, and runs even when the write failed. The dialog is dismissed
			// before the failure is shown, so it never stays on screen.
			imageFilePathGenerate(mCropedFileDirName, mCropedFileName, mCropFormat, getImageOrientation(originalFilePath) );
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(!result){
				Toast.makeText(getApplicationContext(), getString(R.string.can_not_edit_message), Toast.LENGTH_LONG).show();
			}
		}
		
	    /**
	     * Chooses the format from the file name alone. ".png" or ".PNG" at the end gives PNG. Every
	     * other name is written as JPEG.
	     */
	    private Bitmap.CompressFormat getImageFormat(String f) {
	    	File imageFile = new File(f);
	    	Dumper.d("--------画像のファイル名--------"+imageFile.getName());
	        final String pattern = "(\\.png|\\.PNG)$";
	        Pattern p = Pattern.compile(pattern);
	        Matcher m = p.matcher(imageFile.getName());
	        Bitmap.CompressFormat fmt;
	        // The $ anchor matches only at the end of the name, so "a.png.jpg" gives JPEG.
	        if (m.find()) {
	        	Dumper.d("--------png-------");
	            fmt = Bitmap.CompressFormat.PNG;
	        } else {
	        	Dumper.d("--------jpg-------");
	            fmt = Bitmap.CompressFormat.JPEG;
	        }
	        return fmt;
	    }		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must supply initialize; the before and after hooks here are empty unless
		// overridden.
		beforeInitialize();
		initialize();
		afterInitialize();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera directory and name are saved only as a pair, which matches the pair check on
		// restore.
		if( mCameraDirImagePath != null && mCameraImageName != null){
			outState.putString(CAMERA_IMAGE_DIR_PATH_KEY, mCameraDirImagePath);
			outState.putString(CAMERA_IMAGE_FILENAME_KEY, mCameraImageName);
		}
		if( mCropFileUri != null ){
			// The whole URI is stored, so its scheme is kept.
			outState.putString(CAMERA_FILE_URI_KEY, mCropFileUri.toString() );
		}
		if( mCameraGalleryContentURI != null ){
			outState.putString(CONTENT_URI_KEY, mCameraGalleryContentURI.toString());
		}
		if( mCropedFileDirName != null ){
			outState.putString(CROPED_IMAGE_DIRNAME_KEY, mCropedFileDirName);
		}
		if( mCropedFileName != null ){
			outState.putString(CROPED_IMAGE_FILENAME_KEY, mCropedFileName);
		}
		if( mCropFormat != null ){
			outState.putString(CROP_FORMAT_KEY, mCropFormat);
		}

	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String contentUri = savedInstanceState.getString(CONTENT_URI_KEY);
		// An empty string is treated the same as a missing key, and the field keeps its value.
		if( contentUri != null && !contentUri.equals("") ){
			mCameraGalleryContentURI = Uri.parse(contentUri);
		}
		String cameraImageDirImagePath = savedInstanceState.getString(CAMERA_IMAGE_DIR_PATH_KEY);
		String cameraImageFileName = savedInstanceState.getString(CAMERA_IMAGE_FILENAME_KEY);
		if( cameraImageDirImagePath != null && cameraImageFileName != null){
			mCameraDirImagePath = cameraImageDirImagePath;
			mCameraImageName = cameraImageFileName;
			// The full camera path is not saved itself; it is rebuilt from the directory and the
			// name.
			mCameraImagePath = mCameraDirImagePath + "/" + mCameraImageName;
		}
		String cameraFileUri = savedInstanceState.getString(CAMERA_FILE_URI_KEY);
		if( cameraFileUri != null ){
			mCropFileUri = Uri.parse(cameraFileUri);
		}
		String cropedFileDirName = savedInstanceState.getString(CROPED_IMAGE_DIRNAME_KEY);
		String cropedFileName = savedInstanceState.getString(CROPED_IMAGE_FILENAME_KEY);
		// Crop directory and name are restored only together, so makeFilePath's pair stays
		// consistent.
		if(cropedFileDirName != null && cropedFileName != null){
			mCropedFileDirName = cropedFileDirName;
			mCropedFileName = cropedFileName;
		}
		String cropFormat = savedInstanceState.getString(CROP_FORMAT_KEY);
		if( cropFormat != null ){
			mCropFormat = cropFormat;
		}
	}
	
	@Override
	protected void beforeInitialize() {
	}
	@Override
	protected abstract void initialize();
	@Override
	protected void afterInitialize() {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destraction();
	}
	@Override
	protected abstract void destraction();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored: no hook runs and every field keeps its previous value.
		if( resultCode == RESULT_OK ) {
			switch( requestCode ) {
			case REQUESTCODE_CAMERA:
				resultCamera(requestCode, resultCode, data);
				break;
			case REQUESTCODE_GALLERY:
				resultGallery(requestCode, resultCode, data);
				break;
			case REQUESTCODE_CROP:
				resultCrop(requestCode, resultCode, data);
				break;
			default:
				//TODO 状態で復帰できない場合の仕様を考え中
				break;
			}
		}
	}
	
	/** カメラで画像をとる */
	public void openCamera() {
		// makeDirPath returns the file name at index 0 and the directory at index 1. This MIME
		// type yields a 17-digit timestamp followed by ".jpeg".
		ArrayList<String> path = makeDirPath("image/jpeg", null);
		mCameraDirImagePath = path.get(1);
		mCameraImageName = path.get(0);
		mCameraImagePath = mCameraDirImagePath + "/" + mCameraImageName;
		postCameraIntent();
	}
	
	private ArrayList<String> makeDirPath(String format, String fileName) {
		// A null fileName makes getImageFileName generate a timestamped name; it throws for any
		// format other than the three Formats MIME types.
		String fName = (fileName == null)?getImageFileName(format): fileName;
		//TODO getString(R.string.app_name)アプリ名でパスを指定しているが、アプリ独自の保持ベースパスが必要
		String applicationDirName = makeDir(Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name) );
		ArrayList<String> result = new ArrayList<String>();
		result.add(fName);
		result.add(applicationDirName);
		return result;
	}

	private String getImageFileName(String format) {
		String result = null;
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

		if(format.equals(Formats.PNG)) {
            result = sdf.format(date) + Formats.EXTENSION_PNG_LOWER;
		}else if(format.equals( Formats.JPG ) ){
			result = sdf.format(date) + Formats.EXTENSION_JPG_LOWER;
		}else if(format.equals( Formats.JPEG ) ){
			result = sdf.format(date) + Formats.EXTENSION_JPEG_LOWER;
		}else{
			throw new RuntimeException("_imageFormat is invalid");
		}		
		return result;
	}

	public void postCameraIntent() {
		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		intent.putExtra( "android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		String outputFormat = Bitmap.CompressFormat.JPEG.name();
		intent.putExtra( EXTRAS_OUTPUTFORMAT, outputFormat);
		// The camera app writes the photo directly to mCameraImagePath through EXTRA_OUTPUT, so
		// resultCamera checks that file instead of the returned intent.
		Uri output = Uri.fromFile(new File(mCameraImagePath));
		intent.putExtra( MediaStore.EXTRA_OUTPUT, output );
		startActivityForResult( intent, REQUESTCODE_CAMERA );
	}
	
	protected void setCameraListner(View button, String imageFormat) {
		// The format is stored for genImageFileName; openCamera itself always uses JPEG.
		this._imageFormat  = imageFormat;
		button.setOnTouchListener(new CameraListner());
	}
	private class CameraListner implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch(event.getAction() ){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				openCamera();
				break;
			default:
				break;
			}
			// Returning true consumes every event of the gesture so that ACTION_UP reaches this
			// listener; the camera opens on release, not on press.
			return true;

		}
	}
	
	private void resultCamera(int requestCode, int resultCode, Intent data) {
		// The crop intent is created here and filled in later by openCropping, so openCropping has
		// to follow a camera or gallery result.
		mCroppingIntent = new Intent( INTENT_ACTION_CROP );
		// If the camera returned OK but no file exists at the expected path, the camera opens
		// again with a new timestamped name.
		if (checkCameraImageSaved()) {
			//TODO 仕様を検討中なのでこのままフォーマットを固定で保存
			mCameraGalleryContentURI = imageFilePathGenerate(mCameraDirImagePath, mCameraImageName, Formats.JPEG, getImageOrientation( mCameraDirImagePath +"/" + mCameraImageName ));
			mCropFormat = Formats.JPEG; 
			cameraExecuteFinish();
		}else{
				openCamera();
		}
	}

	/**
	 * Registers an existing file in MediaStore by its path and returns the content URI of the new
	 * row; format is a MIME type. Each call inserts a new row, so a cropped file is inserted once
	 * by resultCrop and again by ResizeBitmapAsync.
	 */
	private Uri imageFilePathGenerate(String dirPath, String fileName, String format, int orientation) {
		ContentValues values = new ContentValues();
		String path = dirPath + "/" + fileName;
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, format);
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.ORIENTATION, orientation);
		Dumper.d(" format " + format);
		return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * Converts the EXIF orientation tag to the degree value stored in MediaStore. A missing tag
	 * reads as ORIENTATION_NORMAL and gives 0. Mirrored or transposed tags fall through the switch
	 * and also give 0, as does an IOException while opening the file.
	 */
	private int getImageOrientation(String imgPath) {
		int orientation = 0;
		ExifInterface ei = null;
		try {
			ei = new ExifInterface(imgPath);
		} catch (IOException e) {
			e.printStackTrace();
			return orientation;
		}
		int orientationTag = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		switch(orientationTag) {
		case ExifInterface.ORIENTATION_NORMAL:
			orientation = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			orientation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			orientation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			orientation = 270;
			break;
		}
		return orientation;
	}
	
	
	/**
	 * カメラ画像ファイルの存在性をチェックするメソッド。
	 * @return boolean
	 */
	private boolean checkCameraImageSaved() {
		File file = new File(mCameraImagePath);
		return file.exists();
	}

	
	/** 
	 * ギャラリーから画像を取得する 
	 * */
	protected void setGalleryListner(View button) {
		button.setOnTouchListener(new GalleryListner());
	}
	private class GalleryListner implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch(event.getAction() ){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				openGallery();
				break;
			default:
				break;
			}
			return true;

		}
	}	
	public void openGallery() {
		Intent intent = new Intent();
		intent.setType( "image/*" );
		intent.setAction( Intent.ACTION_PICK );
		startActivityForResult( intent, REQUESTCODE_GALLERY );
	}
	/**
	 * Subclasses may override this to return a task that runs when a picked file has an
	 * unsupported extension, just before the gallery reopens; null runs nothing.
	 */
	protected Runnable getContentFormatFailNotify() {
		return null;
	}
	
	public void resultGallery(int requestCode, int resultCode, Intent data) {
		mCroppingIntent = new Intent( INTENT_ACTION_CROP );
		// On RESULT_OK, data must not be null here.
		mCameraGalleryContentURI = data.getData();
		if (mCameraGalleryContentURI != null) {
			// file://で始まるuriの場合、content://で始まる通常のcontent uriに変換する
			mCameraGalleryContentURI = convertToContentUri(mCameraGalleryContentURI);
			// A null here means a non-content URI had no matching MediaStore row.
			if (mCameraGalleryContentURI == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.can_not_edit_message), Toast.LENGTH_LONG).show();
			}else{
                // checkJpgPng sets mCropFormat. For other extensions it reopens the gallery and
                // returns false, so galleryExecuteFinish is skipped.
                boolean enableEdit = checkJpgPng();
                if(enableEdit){
					galleryExecuteFinish();
                }
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.can_not_edit_message), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Content URIs are returned unchanged. Any other URI is looked up by its path in MediaStore's
	 * DATA column and rebuilt as EXTERNAL_CONTENT_URI plus the id of the first matching row; with
	 * no match or a null cursor the result is null.
	 */
	private Uri convertToContentUri(Uri uri) {
		Uri result = null;
		String scheme = uri.getScheme();
		if ("content".equals(scheme)) {
			result = uri;
		} else {
			ContentResolver resolver = this.getContentResolver();
	
			// -1 marks "not found"; only an id of 0 or more is turned into a URI.
			long id = -1;
			Cursor cursor = resolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID },
					MediaColumns.DATA + " = ?",
					new String[] { uri.getPath()},
					null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				}
				cursor.close();
	
				if (id >= 0) {
					result = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
				}
			}
		}
		return result;
	}

	private boolean checkJpgPng() {
		boolean result = true;
		String path = getUriToPathConvert(mCameraGalleryContentURI);
		if (path != null) {
			// lastIndexOf > 0 finds the extension anywhere after the first character, not only at
			// the end; "/x/a.png.bak" still counts as PNG. Lower-case forms are checked first, and
			// mixed case such as ".Jpg" matches none.
			if (path.lastIndexOf(Formats.EXTENSION_PNG_LOWER) > 0) {
				mCropFormat = Formats.PNG;
			}else if (path.lastIndexOf(Formats.EXTENSION_JPG_LOWER) > 0) {
				mCropFormat = Formats.JPEG;
			}else if (path.lastIndexOf(Formats.EXTENSION_JPEG_LOWER) > 0) {
				mCropFormat = Formats.JPEG;
			} else if (path.lastIndexOf(Formats.EXTENSION_PNG_UPPER) > 0) {
				mCropFormat = Formats.PNG;
			} else if (path.lastIndexOf(Formats.EXTENSION_JPEG_UPPER) > 0) {
				mCropFormat = Formats.JPEG;
			}else if (path.lastIndexOf(Formats.EXTENSION_JPG_UPPER) > 0) {
				mCropFormat = Formats.JPEG;
			}else{
				Runnable runnnable = getContentFormatFailNotify();
				if (runnnable != null) {
					runnnable.run();
				}
				openGallery();
				// 対応外のフォーマットは選び直させるので処理を続けない
				result = false;
			}
		} else {
			// A null path rejects the image without reopening the gallery.
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns the DATA column of the first row for uri. That value may be null; when the query
	 * gives no cursor, the initial value is returned.
	 */
	public String getUriToPathConvert(Uri uri){
	    String filePathName = "";
	    ContentResolver cr = getContentResolver();
		String[] columns = { MediaColumns.DATA };
		Cursor c = cr.query( uri, columns, null, null, null );
	
		if ( c != null ) {
			c.moveToFirst();
			filePathName = c.getString(0) ;
			c.close();
		}
	
		c = null;
	    return filePathName; 
	}

	protected abstract void cameraExecuteFinish();
	/** ギャラリーからの画像取得後に呼ばれる */
	protected abstract void galleryExecuteFinish();

	protected abstract void croppingExecuteFinish();

	/**
	 * Content URI of the last camera or gallery image, or of the one restored from saved state;
	 * null before either.
	 */
	protected Uri getImageUri() {
		return mCameraGalleryContentURI;
	}

	/**
	 * File URI that the crop output, or a resized copy, was asked to be written to; set by
	 * openCropping or imageResizeServerSize.
	 */
	protected Uri getCropedFileUri() {
		return mCropFileUri;
	}
	protected Bitmap loadBitmap(){
		// Decodes the full-size image behind getImageUri on the calling thread; any failure while
		// opening or decoding is rethrown unchecked.
		File imagePath = new File(getFilePathByContentUri(mCameraGalleryContentURI));
		Bitmap result = null;
		try {
			FileInputStream imageFile = new FileInputStream(imagePath);
			result = BitmapFactory.decodeStream(imageFile);
			imageFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return result;
	}
	/** クロッピングする */
	protected void openCropping() {
		// makeFilePath does nothing when mCropFormat is null, so a camera or gallery result must
		// set the format first; otherwise the names below are the previous or null ones.
		makeFilePath();
		mCropImagePath = mCropedFileDirName + "/" + mCropedFileName;
		mCropFileUri = Uri.parse("file://" + mCropImagePath);
		
		// A URI starting with SCHEME_FILE_PATH_PREFIX is rewritten to the media content form;
		// other URIs pass unchanged.
		mCroppingIntent.setData( mold2FileURI(mCameraGalleryContentURI) );
		mCroppingIntent.putExtra( "scale", true );
		mCroppingIntent.putExtra( "noFaceDetection", true );
		mCroppingIntent.putExtra( "android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mCroppingIntent.putExtra( MediaStore.EXTRA_OUTPUT, mCropFileUri );
		String outputFormat = null;
		// Only Formats.PNG asks for PNG output; any other format asks for JPEG.
		if(mCropFormat.equals(Formats.PNG) ){
			outputFormat = Bitmap.CompressFormat.PNG.name();
		}else{
			outputFormat = Bitmap.CompressFormat.JPEG.name();
		}
		mCroppingIntent.putExtra( EXTRAS_OUTPUTFORMAT, outputFormat);
		
	    Dumper.d("  crop format " + mCropFormat);
		
		try {
			// If no app handles the crop action, a toast is shown and no result comes back, so
			// resultCrop does not run.
			startActivityForResult( mCroppingIntent, REQUESTCODE_CROP );
		}catch( ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText( getApplicationContext(), getString(R.string.crop_app_not_found), Toast.LENGTH_LONG ).show();
		}
	}

	private Uri mold2FileURI(Uri from) {
		Uri result = from;
		String srcPath = String.valueOf(from);
		if( srcPath.startsWith(SCHEME_FILE_PATH_PREFIX)) {
			srcPath = srcPath.replaceFirst("^"+SCHEME_FILE_PATH_PREFIX, "");
			result = Uri.parse(SCHEME_CONTENT_PATH_PREFIX+srcPath);
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	private void makeFilePath() {
		if (mCropFormat != null) {
			String exetenstion;
			// Every non-PNG format gets ".jpeg", including Formats.JPG.
			if(mCropFormat.equals(Formats.PNG)) {
				exetenstion = Formats.EXTENSION_PNG_LOWER;
			}else{
				exetenstion = Formats.EXTENSION_JPEG_LOWER;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			mCropedFileName = sdf.format( new Date() ) + exetenstion;
			// This is the same folder that makeDirPath builds, so camera shots and crops share one
			// directory.
			mCropedFileDirName = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name);
			makeDir( mCropedFileDirName );
		}
	}

	public void resultCrop(int requestCode, int resultCode, Intent data) {
		// The crop output is registered right away, and the same file is then resized in place on
		// a background task. croppingExecuteFinish runs as soon as that task starts, before the
		// resized file is written.
		imageFilePathGenerate(mCropedFileDirName, mCropedFileName, mCropFormat, getImageOrientation(mCropedFileDirName + "/" + mCropedFileName ) );
		mCropImagePath = mCropedFileDirName + "/" + mCropedFileName;
		ResizeBitmapAsync resizeBitmapAsync = new ResizeBitmapAsync();
		resizeBitmapAsync.execute(mCropImagePath);		
		croppingExecuteFinish();
	}

	/**
	 * mkdirs also creates missing parent folders; name is returned whether or not creation
	 * succeeds.
	 */
	private String makeDir(String name) {
		File file = new File(name);
		if(!file.exists()){
			file.mkdirs();
		}
		return name;
	}
	
	/**
	 * Uses the same naming as getImageFileName but takes the format from _imageFormat; it throws
	 * if that field is unset or is not a Formats MIME type.
	 */
	@SuppressLint("SimpleDateFormat")
	private String genImageFileName(){
		String result = null;
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		if(_imageFormat.equals(Formats.PNG)) {
			result = sdf.format( date ) + Formats.EXTENSION_PNG_LOWER;
		}else if(_imageFormat.equals( Formats.JPG ) ){
			result = sdf.format( date ) + Formats.EXTENSION_JPG_LOWER;
		}else if(_imageFormat.equals( Formats.JPEG ) ){
			result = sdf.format( date ) + Formats.EXTENSION_JPEG_LOWER;
		}else{
			throw new RuntimeException("_imageFormat is invalid");
		}
		return result;
	}

	/**
	 * Reads the DATA column of the first row for uri; the query is expected to return a cursor
	 * with at least one row.
	 */
	public String getFilePathByContentUri(Uri uri) {
		String path = null;
		ContentResolver cr = getContentResolver();
		String[] columns = { MediaStore.Images.Media.DATA };
		Cursor c = cr.query( uri, columns, null, null, null );
		c.moveToFirst();
		path = c.getString(0);
		c.close();
		c = null;
		return path;
	}
	/**
	 * サーバに対してリサイズされたImageViewにあった画像を送る
	 * @param path リサイズする画像のパス
	 */
	public void imageResizeServerSize(String path) {
		// Needs mCropFormat to be set for makeFilePath. The resized copy goes to a new timestamped
		// file and the source at path is left in place; onPostExecute registers the copy in
		// MediaStore.
		makeFilePath();
		mCropImagePath = mCropedFileDirName + "/" + mCropedFileName;
		mCropFileUri = Uri.parse("file://" + mCropImagePath);		
		ResizeBitmapAsync resizeBitmapAsync = new ResizeBitmapAsync();
		resizeBitmapAsync.execute(path);		
	}
	
	/**
	 * アップロード画像を類する. 幅が300px以上で300pxに合わせる場合スケール値を1.0未満にしリサイズを行う.
	 * @param image リサイズする画像
	 * @return リサイズしたBitmap
	 */
	private Bitmap resizeBitmap(Bitmap image) {
		float imageScale = 1.0f;
		int width = image.getWidth();
		int height = image.getHeight();
		// The longer side selects the bound, and a square uses the height. For 1200x800 the scale
		// is 300/1200 = 0.25, giving 300x200; for 200x250, 250 <= 300 so the scale stays 1.0.
		if(width > height){
			if(width > IMAGE_SIZE_X){
				imageScale = (float)IMAGE_SIZE_X/(float)width;
			}
		}else{
			if(height > IMAGE_SIZE_Y){
				imageScale = (float)IMAGE_SIZE_Y/(float)height;
			}
		}
		Dumper.d("-----IMAGE_SIZE_X----" +IMAGE_SIZE_X + " Y "+IMAGE_SIZE_Y);
		Dumper.d("------image-scale----------------" + imageScale);
		Bitmap result = null;
		// Returns null when no scale-down is needed; the caller then writes the original bitmap.
		if(imageScale < 1.0f){
			Matrix _matrix = new Matrix();
			_matrix.postScale(imageScale, imageScale);
			// The final true enables filtering while scaling.
			result = Bitmap.createBitmap(image, 0, 0, width, height, _matrix, true);
		}
		return result;
	}
}
