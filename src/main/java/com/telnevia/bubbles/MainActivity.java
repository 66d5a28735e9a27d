/*
 * Hosts a native engine inside an Android activity and serves as the Java side of its platform
 * calls. It loads the native library, builds a full-screen SurfaceView, and forwards lifecycle
 * callbacks, surface changes, touches and back-key presses to LoaderActivity. The native side
 * calls the public methods to find raw resources in the APK, run HTTP requests on an AsyncTask,
 * show a text-input dialog, open links or e-mail, save bitmaps, schedule alarm-based notifications
 * and end the process. Results that arrive later, such as HTTP responses and typed text, go back
 * through LoaderActivity. m_Surface caches the current drawing surface so it can be handed to the
 * native side again on restart.
 */
package com.telnevia.bubbles;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telnevia.LoaderActivity;
import com.telnevia.edk.s3eAudioNative;
import com.telnevia.edk.s3eELAdMob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends Activity implements SurfaceHolder.Callback
{
	static
	{
		// Runs when the class loads, before any LoaderActivity native method is called, so their
		// JNI bindings can resolve.
		System.loadLibrary("nativeegl");
	}

	private static String TAG = "Bubbles";
	
	/**
	 * Last surface reported by the holder callbacks, or null after surfaceDestroyed. onStart
	 * resends it so the native side regains it after a stop.
	 */
	private Surface   m_Surface;
	public RelativeLayout m_TopLevel;
	
	private s3eAudioNative audioNative;
	private s3eELAdMob admob;

	/**
	 * Set only by finishActivity. It makes onDestroy end the whole process rather than only the
	 * activity.
	 */
	private boolean cleanOnDestroy = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate()");
		
		m_TopLevel = new RelativeLayout(this);
		
		// Must happen before LoaderActivity.OnCreate so native code that calls back through
		// m_Activity finds this instance.
		LoaderActivity.m_Activity = this;
		
        SurfaceView surfView = new SurfaceView(this);
		surfView.getHolder().addCallback(this);
		surfView.setOnTouchListener(
				new View.OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						// Uses getActionMasked so pointer-down and pointer-up events match their
						// cases. getX() and getY() read pointer index 0, so a second finger
						// reports the first pointer's position.
						switch (event.getActionMasked()) 
						{
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_POINTER_DOWN:
								LoaderActivity.OnTouchDown(event.getX(), event.getY());
								break;
							case MotionEvent.ACTION_MOVE:
								LoaderActivity.OnTouchMove(event.getX(), event.getY());
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_POINTER_UP:
							case MotionEvent.ACTION_CANCEL:
								LoaderActivity.OnTouchUp(event.getX(), event.getY());
								break;
						}

						// Returning true consumes every event, including ones that fall through
						// the switch, so later MOVE and UP events keep arriving.
						return true;
					}
				}
			);
		
		m_TopLevel.addView(surfView);
		
    	setContentView(m_TopLevel);
        
		audioNative = new s3eAudioNative();
		
		admob = new s3eELAdMob();

		LoaderActivity.OnCreate
			(this, audioNative,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				admob
			);

		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void onStart()
	{
		super.onStart();
		Log.i(TAG, "onStart()");

		LoaderActivity.OnStart();

		if (m_Surface != null)
		{
			// Hands back the surface cached before the stop. surfaceChanged is not guaranteed to
			// run again when the surface survived.
			LoaderActivity.SetSurface(m_Surface);
		}
	}

	protected void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume()");

		LoaderActivity.OnResume();
	}

	protected void onPause()
	{
		super.onPause();
		Log.i(TAG, "onPause()");

		LoaderActivity.OnPause();
	}

	protected void onStop()
	{
		super.onStop();
		Log.i(TAG, "onStop()");

		LoaderActivity.OnStop();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG, "onDestroy()");

		LoaderActivity.OnDestroy();
		
		// cleaning 
		if (cleanOnDestroy)
		{
			cleanOnDestroy = false;
			System.runFinalization();
			// Runs only after finishActivity and ends the process right after native teardown, so
			// the next launch starts with fresh native state.
			System.exit(0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Send to Loader, specifying BACK button
			LoaderActivity.OnKeyDown(-9999);
			// Consuming BACK keeps the default handler from finishing the activity, so the native
			// side decides what back does. finishActivity can be called to quit.
			bRet = true;
		}
		else
		{
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bRet = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Send to Loader, specifying BACK button
			LoaderActivity.OnKeyUp(-9999);
			bRet = true;
		}
		else
		{
			bRet = super.onKeyUp(keyCode, event);
		}

		return bRet;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		Log.i(TAG, "surfaceChanged() " + w + " " + h);
		// Android calls this at least once after surfaceCreated, so the native side first gets a
		// surface here, and again whenever its size or format changes.
		LoaderActivity.SetSurface(holder.getSurface());

		m_Surface = holder.getSurface();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		m_Surface = holder.getSurface();
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Tells the native side before the surface goes invalid, because the holder frees it once
		// this callback returns.
		LoaderActivity.SetSurface(null);

		m_Surface = null;
	}

	public long fileGetAssetOffset(String fileName)
	{
		Log.i(TAG, "fileGetAssetOffset() " + fileName);
		
		String fixedName = fileGetFixedName(fileName);
		
		long fileOffset = 0;
		
		AssetFileDescriptor fd = null;
		
		try
		{
			// getIdentifier returns 0 when no raw resource has the fixed name, and
			// openRawResourceFd then throws. The catch turns that into a 0 result.
			fd = getResources().openRawResourceFd(getResources().getIdentifier(fixedName, "raw", getPackageName()));
			// The start offset tells where the resource's bytes begin inside the file the
			// descriptor opens, so it can be paired with fileGetAPKPath.
			fileOffset = fd.getStartOffset();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (fd != null)
			{
				try 
				{
					fd.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return fileOffset;
	}

	public long fileGetFileSize(String fileName)
	{
		Log.i(TAG, "fileGetFileSize() " + fileName);
		
		String fixedName = fileGetFixedName(fileName);
		
		long filesize = 0;
		
		AssetFileDescriptor fd = null;
		
		try
		{
			fd = getResources().openRawResourceFd(getResources().getIdentifier(fixedName, "raw", getPackageName()));
			// Same lookup as fileGetAssetOffset. A missing resource gives 0 rather than an
			// exception.
			filesize = fd.getLength();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (fd != null)
			{
				try 
				{
					fd.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return filesize;
	}

	public String fileGetAPKPath()
	{
		return getPackageResourcePath();
	}

	public String fileGetFilesPath() 
	{
		return getFilesDir().getAbsolutePath();
	}

	public boolean fileIsFileExist(String filePath)
	{
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Lowercases the name, turns '@' and '-' into '_', and joins the part before the first dot and
	 * the part after it with '_'. For example, "Sound@2x-A.ogg" becomes "sound_2x_a.ogg" and then
	 * "sound_2x_a_ogg". Parts after a second dot are dropped, and a name with no dot throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String fileGetFixedName(String sourceName)
	{
		String fixedName = sourceName.toLowerCase(Locale.ENGLISH)
				.replace('@', '_')
				.replace('-', '_');
		
		String[] res_name_ext = fixedName.split("\\.");
		
		return res_name_ext[0] + "_" + res_name_ext[1];
	}

	public String versionName()
	{
		String versionName = "";
		try
		{
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return versionName;
	}	
	
	private class ELHttpRequest
	{
		public ELHttpRequest(String aUrl, String aMethod, String aContentType, byte[] aPostData)
		{
			url = aUrl;
			method = aMethod;
			contentType = aContentType;
			postData = aPostData;
		}
		public String url;
		public String method;
		public String contentType; // for POST requests
		public byte[] postData; // for POST requests
	}
	private class ELHttpResponse
	{
		public ELHttpResponse(byte[] aResponseData, int aStatusCode, String aErrorMessage, int aErrorCode)
		{
			responseData = aResponseData;
			statusCode = aStatusCode;
			errorMessage = aErrorMessage;
			errorCode = aErrorCode;
		}
		
		public byte[] responseData;
		public int statusCode;
		public String errorMessage;
		public int errorCode;
	}
	/**
	 * Runs one request off the UI thread and reports the result on the UI thread. errorCode is -1
	 * when a body was read, 1 when the chosen stream is null, and 2 on an IOException.
	 */
	private class FetchHttpData extends AsyncTask<ELHttpRequest, Void, ELHttpResponse>
	{
		@Override
		protected ELHttpResponse doInBackground(ELHttpRequest... params)
		{
			HttpURLConnection urlConnection = null;

			// Stays 600 if the connection fails before getResponseCode returns, so the native side
			// can tell that no HTTP status was received.
			int statusCode = 600;

			try
			{
				try
				{
					URL url = new URL(params[0].url);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod(params[0].method);

					if (params[0].contentType != null)
					{
						urlConnection.setRequestProperty("Content-Type", params[0].contentType);
					}
					if (params[0].postData != null)
					{
						// Setting doOutput turns on the request body, and it must come before
						// getOutputStream. Writing the body before getResponseCode sends it as
						// part of the request.
						urlConnection.setDoOutput(true);
						urlConnection.setRequestProperty("Content-Length", String.valueOf(params[0].postData.length));
						urlConnection.getOutputStream().write(params[0].postData);
					}
					statusCode = urlConnection.getResponseCode();

					InputStream in;

					// Any status other than 200, including other 2xx codes, reads the error
					// stream. When there is no error body, that stream is null and the request
					// gets error code 1.
					if (statusCode != HttpURLConnection.HTTP_OK)
					{
						in = urlConnection.getErrorStream();
					}
					else
					{
						in = urlConnection.getInputStream();
					}

					if (in == null)
					{
						return new ELHttpResponse(null, statusCode, "Empty InputStream.", 1);
					}

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					byte[] buffer = new byte[1024];
						
					while (true)
					{
						int bytesRead = in.read(buffer);
						if (bytesRead == -1)
						{
							break;
						}
						baos.write(buffer, 0, bytesRead);
					}
					return new ELHttpResponse(baos.toByteArray(), statusCode, "", -1);
				}
				catch (IOException ex)
				{
					return new ELHttpResponse(null, statusCode, ex.getLocalizedMessage(), 2);
				}
			}
			finally
			{
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(ELHttpResponse response)
		{
			super.onPostExecute(response);
			// Runs on the UI thread, so the native HttpResult callback always runs there too,
			// never on the worker thread.
			LoaderActivity.HttpResult(response.statusCode, response.errorMessage, response.errorCode, response.responseData, response.responseData != null ? response.responseData.length : 0);
		}	
	}	

	public boolean httpGet(String url)
	{
		// Always returns true at once, because the outcome arrives later through
		// LoaderActivity.HttpResult. Each call creates a new task, since an AsyncTask runs only
		// once.
		new FetchHttpData().execute(new ELHttpRequest(url, "GET", null, null));

		return true;
	}

	public boolean httpPost(String url, byte[] data, String contentType)
	{
		new FetchHttpData().execute(new ELHttpRequest(url, "POST", contentType, data));
		return true;
	}

    public void readStringUTF8WithDefault(String title, String defaultValue)
    {
		// Dialogs must be built on the UI thread, and native callers may be on another thread.
		LoaderActivity.m_Activity.runOnUiThread(new Runnable()
		{
		    @Override
		    public void run()
		    {
		    	AlertDialog.Builder alert = new AlertDialog.Builder(LoaderActivity.m_Activity);

		    	alert.setTitle(title);

		    	final EditText input = new EditText(LoaderActivity.m_Activity);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				input.setText(defaultValue);

		    	alert.setView(input);

		    	// Only OK reports text. Cancelling or dismissing the dialog sends nothing back, so
		    	// the native side may wait without an answer.
		    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton)
		    	{
		    		LoaderActivity.ReadStringUTF8( input.getText().toString() );
		    	}
		    	});

		    	alert.show();
			}
		});
	}

    public void openURLExternal(String url)
    {
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(url)));
		}
		catch (android.content.ActivityNotFoundException anfe)
		{
			anfe.printStackTrace();
		}
    }	
    
    public void openEmailExternal(String to, String subject, String body)
    {
    	Intent intent = new Intent(Intent.ACTION_SENDTO);
    	intent.setData(Uri.parse("mailto:")); // only email apps should handle this

    	intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
    	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	intent.putExtra(Intent.EXTRA_TEXT, body);

    	// Skips the send when no app handles mailto, so nothing happens and no error is raised.
    	if (intent.resolveActivity(getPackageManager()) != null)
    	{
    	   try 
    	   {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe)
		{
			anfe.printStackTrace();
		}
    	}
    }
    
    public static File getTemporalFile(Context ctx, String fileName)
    {
        return new File(ctx.getFilesDir().getAbsolutePath(), fileName);
    }
    
    /**
     * Replaces any file of the same name in the app files directory and writes the image as JPEG
     * at quality 80. The bitmap is recycled in every case, so callers must not use it afterwards.
     * The path is returned even if the write failed.
     */
    public static String savePicture(Context context, Bitmap bitmap, String fileName)
    {
		FileOutputStream fileOutStrm = null;
		File file = MainActivity.getTemporalFile(context, fileName);
		if (file.exists())
		{
			file.delete();
		}
		
		try
		{
			fileOutStrm = new FileOutputStream(file.getPath());
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutStrm);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (!bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			if (null != fileOutStrm)
			{
				try
				{
					fileOutStrm.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return file.getAbsolutePath();
    }

    public void finishActivity()
    {
    	this.finish();
    	// The flag is set after finish(), but onDestroy runs later on the UI thread, so it still
    	// sees true.
    	cleanOnDestroy = true;
    }
    
    public void cancelLocalNotification(int aLocalNotificationId)
    {
    	AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    	// Uses the same action, category and request code as localNotification, so the
    	// PendingIntent matches the scheduled one. Extras play no part in matching, so the alarm
    	// is cancelled.
    	Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
    	notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

    	PendingIntent broadcast = PendingIntent.getBroadcast(this, aLocalNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	alarmManager.cancel(broadcast);
    }
    
    public void localNotification(int aLocalNotificationId, String aLocalNotificationTitle, String aLocalNotificationBody, final long aFireDate)
    {
    	// aFireDate is in epoch seconds, so the current time is turned into seconds to compare
    	// with it. Dates in the past are skipped.
    	final long currentDate = System.currentTimeMillis()/1000;

    	if(aFireDate >= currentDate)
    	{
    		final AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    		final Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
    		notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

    		notificationIntent.putExtra("title", aLocalNotificationTitle);
    		notificationIntent.putExtra("message", aLocalNotificationBody);
    		notificationIntent.putExtra("id", aLocalNotificationId);

    		PendingIntent broadcast = PendingIntent.getBroadcast(this, aLocalNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    		final Calendar cal = Calendar.getInstance();
    		// The delay is added to the current calendar time. For example, aFireDate =
    		// currentDate + 3600 schedules the broadcast one hour from now. The int cast limits
    		// the delay to about 68 years.
    		cal.add(Calendar.SECOND, (int)(aFireDate - currentDate));
    		// RTC_WAKEUP wakes the device at that wall-clock time. FLAG_UPDATE_CURRENT makes a
    		// later call with the same id replace this alarm and its extras.
    		alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
    	}
    }
}
