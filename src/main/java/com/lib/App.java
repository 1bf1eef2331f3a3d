/*
 * Static helpers for an Android app: ending the process, reusing a Toast, measuring frames per
 * second, holding a screen-dim wake lock, probing OpenGL ES 2.0 support, XOR checksums, and file
 * access in app-private storage. The FPS counters and the wake lock live in static fields shared
 * by all callers, so acquireWakeLock must be paired with releaseWakeLock and calculateFPS expects
 * one call per rendered frame. The file helpers catch I/O exceptions and report failure as false
 * or null instead of throwing.
 */
package com.lib;

import android.content.Context;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final class App {

	private static final String TAG = App.class.getSimpleName();
	
	
	private App() {
		Log.i(TAG, "App");
		sFrameNum = 0;
		sCurrentTime = 0L;
	}
	

	public static void onDestroy() {
		// Ends the current process outright, so any cleanup such as releasing the wake lock has to
		// happen before this call.
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	/**
	 * Setting text on the caller's Toast and showing it again updates that toast instead of
	 * creating a new one per message.
	 */
	public static void showToast(Toast toast, String msg) {
		toast.setText(msg);
		toast.show();
	}


	public static void showToast(Toast toast, int resId) {
		toast.setText(resId);
		toast.show();
	}

	private static int sFrameNum;
	private static long sCurrentTime;
	private static final long TIME_UNIT = 1000L;
	private static final long TIME_COUNT_DOWN = 3000L;


	/**
	 * Counts calls as frames and returns 0 until at least 3000 ms have passed since the last
	 * report; then it returns the average rate and starts a new window. The first call always
	 * reports 0, because sCurrentTime starts at 0 and no frames have been counted yet.
	 */
	public static long calculateFPS() {
		long fps = 0L;
		if (System.currentTimeMillis() - sCurrentTime >= TIME_COUNT_DOWN) {
			// Integer math truncates: 100 frames gives 100 * 1000 / 3000 = 33.
			fps = sFrameNum * TIME_UNIT / TIME_COUNT_DOWN;
			Log.i(TAG, "FPS = " + fps);
			sCurrentTime = System.currentTimeMillis();
			sFrameNum = 0;
		}
		// The current frame is counted after any reset, so it opens the next window.
		sFrameNum++;
		return fps;
	}
	


	
	/**
	 * Null means this class currently holds no lock.
	 */
	private static PowerManager.WakeLock sWakeLock;	
	
	/**
	 * acquire WakeLock in order to keep screen on. SHOULD call releaseWakeLock before exit
	 */
	public static void acquireWakeLock(Context context) {
		// A second acquire without a release only logs, so at most one lock is held and one
		// release frees it.
		if (sWakeLock == null) {
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			sWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, context.getClass().getCanonicalName());
			sWakeLock.acquire();
		} else {
			Log.e(TAG, "sWakeLock has already been initialized");
		}
	}
	
	public static void releaseWakeLock() {
		// Only a lock that is still held is released and cleared; otherwise the field is left as
		// it is and an error is logged.
		if (sWakeLock != null && sWakeLock.isHeld()) {
			sWakeLock.release();
			sWakeLock = null;
		} else {
			Log.e(TAG, "you should invoke releaseWakeLock before call this method");
		}
	}


	private static final int CONFIG_SIZE = 10;

	// judge whether support openGL2.0 or not 
	public static boolean SupportGL20(Context context) {
		// Initializes the default EGL display, asks for up to CONFIG_SIZE configs that can render
		// OpenGL ES 2.0, then terminates the display; finding any such config counts as support.
		EGL10 egl = (EGL10)EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);
	
		// EGL_OPENGL_ES2_BIT from EGL 1.4, which the EGL10 interface does not define.
		final int EGL_OPENGL_ES2_BIT = 4;
	
		int[] configAttribs = new int[] {
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[CONFIG_SIZE];
		int[] num_config = new int[1];
		egl.eglChooseConfig(display, configAttribs, configs, CONFIG_SIZE, num_config);
		
		egl.eglTerminate(display);
		// eglChooseConfig stores the number of matching configs in num_config[0].
		return num_config[0] > 0;
	}	


	/**
	 * XORs bytes[start] through bytes[start + length - 1]; length 0 returns 0, and bytes 0x01 and
	 * 0x03 give 0x02.
	 */
	public static byte calculateLRC(byte[] bytes, int start, int length){
		byte LRC=0;
		for(int i=start;i<start+length;i++){
			LRC ^=bytes[i];
		}
		return LRC;
	}


	/**
	 * Tests existence by opening and closing the file in app-private storage; any failure to do so
	 * counts as absent.
	 */
	public static final boolean isFileExist(Context context, String fileName) {
		boolean flag = true;
		try {
			FileInputStream fis = context.openFileInput(fileName);
			fis.close();
		} catch (FileNotFoundException e) {
			flag = false;
		} catch (IOException e) {
			flag = false;
		}
		return flag;
	}
	

	/**
	 * Returns the whole file content, or null if it cannot be opened or read.
	 */
	public static final byte[] readFile(Context context, String fileName) {
		try {
			FileInputStream fis = context.openFileInput(fileName);
			byte[] buf = new byte[IO_SIZE];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// read() yields -1 at the end of the file
			for (int count; (count = fis.read(buf)) != -1; ) {
				out.write(buf, 0, count);
			}
			byte[] result = out.toByteArray();
			
			fis.close();
			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static final int IO_SIZE = 1024;
	
	public static final boolean writeFile(Context context, String fileName, byte[] buf) {
		boolean flag = true;
		try {
			// MODE_PRIVATE replaces any existing file of that name.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// Writes in chunks of at most IO_SIZE bytes: 2500 bytes go out as 1024, 1024 and 452.
			// An empty array still passes once with a zero-length write, leaving an empty file.
			int byteOffset = 0, byteCount = Math.min(buf.length, IO_SIZE);
			do {
				fos.write(buf, byteOffset, byteCount);
				byteOffset += byteCount;
				byteCount = Math.min(buf.length-byteOffset, IO_SIZE);
			} while (byteOffset < buf.length);
			fos.close();
	
	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			flag = false;
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}


	/**
	 * Copies the old file's content into the new name; the old file is left in place.
	 */
	public static final boolean chageFileName(Context context, String oldFileName, String newFileName) {
		boolean flag = true;
		try {
			FileInputStream fis = context.openFileInput(oldFileName);
			FileOutputStream fos = context.openFileOutput(newFileName, Context.MODE_PRIVATE);
			byte[] buf = new byte[IO_SIZE];
			int len;
			while ((len=fis.read(buf)) > 0) {
					fos.write(buf, 0, len);
			}
			fis.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			flag = false;
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
}
