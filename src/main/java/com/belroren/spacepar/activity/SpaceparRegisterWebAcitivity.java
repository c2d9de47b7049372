/*
 * Loads the page named by the "url" intent extra in a WebView with JavaScript and file access on,
 * and connects the page to native code. When the page asks for a file, the chrome client stores
 * its callback in mUploadMessage and shows a camera/gallery chooser. onActivityResult then
 * compresses the captured or picked image into compress.jpg and hands its Uri back, or null on
 * cancel, then clears the callback. Page scripts can close the screen by calling android.staff(0),
 * and the back key walks web history before leaving.
 */
package com.belroren.spacepar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.belroren.spacepar.R;
import com.belroren.spacepar.util.FileUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.weight.ProgressWebView;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class SpaceparRegisterWebAcitivity extends BaseActivity {
	    private static final String APP_CACAHE_DIRNAME = "/Spaceparcache";
	    private ProgressWebView webview;
	    private TextView web_title_text;
	    private String url = "";
	    private Handler mHandler = new Handler();
	    /**
	     * Distinguishes the camera result from the gallery result in onActivityResult.
	     */
	    private static final int REQ_CAMERA = 0x02;
	    private static final int REQ_CHOOSE = 0x03;
	    public static final int FILECHOOSER_RESULTCODE = 1; //选择图片回调的参数
	    public static final String TAG = "SpaceparRegisterWebAcitivity";
	    /**
	     * Non-null while an upload is pending; openFileChooser ignores new requests until
	     * onActivityResult answers it and sets it back to null.
	     */
	    ValueCallback<Uri> mUploadMessage;
	    String imagePaths;
	    /**
	     * The compressed image that is actually returned to the page; set only once the user picks
	     * a chooser option.
	     */
	    String compressPath = "";
	    Uri cameraUri;
		@Override
		public void setView() {
			setContentView(R.layout.activity_progress_web);
		}
		@Override
		public void initView() {
			 webview = (ProgressWebView) findViewById(R.id.webview);
			 web_title_text = (TextView) findViewById(R.id.web_title_text);
			 web_title_text.setText("空间客车");
			 
		        Intent intent  = getIntent();
		        if(null != intent)
		        { 
		        	// url keeps its initial value only when getIntent() returns null.
		        	url = getIntent().getStringExtra("url");
		        }
		        Log.d("UrlSpaceparRegisterWebAcitivity","Url="+url);
		        webview.getSettings().setJavaScriptEnabled(true);
		        WebSettings webSettings = webview.getSettings();  
		        //设置是否允许JavaScript脚本运行，缺省是false。  
		        webSettings.setJavaScriptEnabled(true);  
		        //允许访问文件  
		        webSettings.setAllowFileAccess(true);  
		        //使用内置缩放控件  
		        webSettings.setBuiltInZoomControls(true);  
		        webview.setWebChromeClient(new MyWebChromeClient());
		        webview.setWebViewClient(new MyWebViewClient(this));
		        webview.requestFocus();
		        webview.loadUrl(url);
		        // Page scripts reach DemoJavaScriptInterface under the name "android".
		        webview.addJavascriptInterface(new DemoJavaScriptInterface(), "android");
		
		}
		
		 @SuppressLint("InlinedApi")
		 protected final void selectImage() {
			 	// When the SD card check fails, no chooser dialog is shown.
			 	boolean sdCardExist = SpaceparUtils.checkSDcard(this);	
				if (sdCardExist) {
					 String[] selectPicTypeStr = {
								"拍照","相册"};
					// The dialog cannot be cancelled, so an upload request always leads to the
					// camera or the gallery, each of which answers the callback.
					new AlertDialog.Builder(this)
							.setCancelable(false)
							.setItems(selectPicTypeStr,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
											case 0:
												openCarcme();
												break;
											case 1:
												chosePic();
												break;
											}
											// This runs right after the camera or gallery activity
											// is started, before its result returns. Both options
											// compress into the same file, external storage
											// /spacepar_photo/temp/compress.jpg, and its folder is
											// created here.
											compressPath=Environment.getExternalStorageDirectory().getPath()+"/spacepar_photo/temp";
											new File(compressPath).mkdirs();
											compressPath = compressPath+File.separator+"compress.jpg";
										}
									}).show();
				}
			}
		 
		 private void openCarcme(){
			 	// The camera writes the full-size photo to a new timestamp-named file; a file
			 	// already at that path is deleted first, otherwise its parent folder is created.
			 	Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				//防止所有图片都存储在同一个文件夹下，先通过通过时间戳
				imagePaths = Environment.getExternalStorageDirectory().getPath()+"/spacepar_photo/temp/"+System.currentTimeMillis()+".jpg";				
				File vFile=new File(imagePaths);
				if (!vFile.exists()) {
					//父目录的创建
					File vDirPath=vFile.getParentFile();
					vDirPath.mkdirs();
				}else{
					if(vFile.exists()){
						vFile.delete();
					}
				}
				cameraUri = Uri.fromFile(vFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, REQ_CAMERA);
		 }
		 
		 private void chosePic() {
			 	// Removes the previous compressed output before a new gallery pick.
			 	FileUtils.delFile(compressPath);
		        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		        String IMAGE_UNSPECIFIED = "image/*";
		        innerIntent.setType(IMAGE_UNSPECIFIED);
		        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		        startActivityForResult(wrapperIntent, REQ_CHOOSE);
		 }
		@Override
		public void setListener() {
			
		}
		   @Override
		   protected void onActivityResult(final int requestCode, final int resultCode,
		        		Intent intent) {
		            if(requestCode == REQ_CAMERA) {
		            	if (null == mUploadMessage)  {
		                    return;  
		                }  
		                if(resultCode==RESULT_OK) {
		                	// Registers the photo in the gallery and compresses it into
		                	// compressPath; that file's Uri is what the page receives.
		                	afterOpenCamera();     //保存到相册  
		                    mUploadMessage.onReceiveValue(Uri.fromFile(new File(compressPath)));  
		            } else if (resultCode==RESULT_CANCELED) {  
		                mUploadMessage.onReceiveValue(null);  
		            } 
		                mUploadMessage = null;  
		        } else if(requestCode == REQ_CHOOSE) {
		        	if (null == mUploadMessage)  {  
		                return;  
		            } 
		            // afterChosePic runs only on RESULT_OK and can itself return null when the
		            // format check fails, in which case the page receives null.
		            Uri result = resultCode == RESULT_OK ? afterChosePic(intent) : null;  
		            if(resultCode==RESULT_OK) {  
		            	 mUploadMessage.onReceiveValue(result);
		            } else if (resultCode==RESULT_CANCELED) {  
		                mUploadMessage.onReceiveValue(null);  
		            } 
		            mUploadMessage = null;  
		        }
		        super.onActivityResult(requestCode, resultCode, intent);  
		    }  
		    
		   private void afterOpenCamera() {
				File f=new File(imagePaths);
				addImageGallery(f);

				FileUtils.compressFile(f.getPath(), compressPath);		
			}

			private void addImageGallery(File file) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			
			private Uri afterChosePic(Intent data) {
		        String[] proj = { MediaStore.Images.Media.DATA };
		        // Resolves the picked content Uri to a file path through the DATA column. Only
		        // .png/.jpg endings in either case pass, e.g. "a.JPG" is accepted and "a.jpeg" is
		        // rejected.
		        Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
		        Uri uri = null;
		        if(cursor == null) {
		        	Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
		        } else {
		        	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
		            cursor.moveToFirst();
		            String path = cursor.getString(column_index);
		            if(path != null && (path.endsWith(".png") || path.endsWith(".PNG")|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {   	
		            	File newFile = FileUtils.compressFile(path, compressPath);
		                uri = Uri.fromFile(newFile);
		            } else {
		            	Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
		            }
		        }
		        return uri;
			}
			
		    @Override  
		    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		        boolean ret = false;  
		        // Back steps through web history while there is any, and only then closes the
		        // screen.
		        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {  
		            webview.goBack();  
		          //使用返回键的时候不退出
		            ret = true;  
		        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
		            finish();  
		            ret =super.onKeyDown(keyCode, event);  
		        }
		        return ret;  
		    }
		    
		    /* 
		     * Android本地代码与JavaScript交互的方法 
		     */  
		    private final class DemoJavaScriptInterface {
		    	 DemoJavaScriptInterface() { }
		    	 //绑定的函数staff
		    	@JavascriptInterface
		    	public void staff(final int result) {
		    		// Only 0 closes the screen; every other value is ignored.
		    		if (result == 0) {
		    			SpaceparRegisterWebAcitivity.this.finish();
		    		}
		    	}
		    }
		    
		    /**
		     * The WebView finds these three openFileChooser overloads by signature. All of them
		     * lead to the two-argument version, which ignores acceptType and drops a request while
		     * another upload is pending.
		     */
		    private class MyWebChromeClient extends WebChromeClient
		    { 
		    	//Java和js的文件上传接口交互
		        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		             if( mUploadMessage == null) {
		                  mUploadMessage = uploadMsg;
		                  selectImage(); 
		             }
		        }
		    	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		            openFileChooser(uploadMsg, "");
		        }
		        // 系统隐藏的回调（公开SDK中没有），不能标注@Override
		        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		            openFileChooser(uploadMsg, acceptType);
		         }
		    }
		    
		    
		    /**
		     * Only logs page start and finish, and keeps the default loading behaviour.
		     */
		    private class MyWebViewClient extends WebViewClient{
		    	private Context mContext;
		    	public MyWebViewClient(Context Context)
		    	{
		    		mContext = Context;
		    	}
		    	// 页面开始加载时记录URL
		    	@Override
		    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    		Log.d("SpaceparRegisterWebAcitivity","URL地址:"+url);
		    		super.onPageStarted(view, url, favicon);
		    	}
		    	@Override
		    	public void onPageFinished(WebView view, String url) {
		    		Log.i("SpaceparRegisterWebAcitivity", "onPageFinished");
		    		super.onPageFinished(view, url);
		    	}
		    }

}
