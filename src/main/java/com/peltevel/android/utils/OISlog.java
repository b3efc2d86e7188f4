/*
 * Writes tagged messages to logcat and also forwards each one over TCP to a console configured by
 * a separate debug app. Each public level method calls Log when the debug flag is set and then
 * calls send2Console with a level code from 0 (verbose) to 4 (error). send2Console reads that
 * app's shared preferences on every call and, when they are active and name a host:port, sends one
 * formatted line over a new socket. The Throwable overloads pass the exception to logcat only; the
 * console receives just the message.
 */
package com.peltevel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.peltevel.android.model.OISmodel;

import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The logging helper class; NB: to disable logcat output, set the private
 * debug flag to <code>false</code> 
 * 
 */
public final class OISlog {

	/**
	 * The debug flag; if set to <code>false</code>, this turns off logcat output.
	 */
	private static final boolean debug = true;

	/**
	 * Every logcat entry from this class uses this tag, so filtering on it shows only this SDK's
	 * output.
	 */
	private static final String TAG = "OIS Android";

	//_____________________________________________________________________________________
	//
	/**
	 * Posts a verbose message to the log.
	 * 
	 * @param msg
	 *            the message to be logged.
	 */
	public static void v(String msg) {
		// The if governs only the next Log line, so the send2Console call below runs whatever the
		// debug flag is.
		if (debug)
			Log.v(TAG, msg);
			// Level code 0 marks verbose; the other methods use 1 to 4 in the order d, i, w, e.
			send2Console("0", msg);
	}

	/**
	 * Posts a verbose message to the log.
	 * 
	 * @param msg
	 *            the message to be logged.
	 * 
	 * @param e
	 *            an exception.
	 */
	public static void v(String msg, Throwable e) {
		if (debug)
			Log.v(TAG, msg, e);
			send2Console("0", msg);
	}

	/**
	 * Posts a debug message to the log.
	 * 
	 * @param msg
	 *            the message to be logged.
	 */
	public static void d(String msg) {
		if (debug)
			Log.d(TAG, msg);
			send2Console("1", msg);
	}

	/**
	 * Posts a debug message to the log.
	 * 
	 * @param msg
	 *            the message to be logged.
	 * 
	 * @param e
	 *            an exception.
	 */
	public static void d(String msg, Throwable e) {
		if (debug)
			Log.d(TAG, msg, e);
			send2Console("1", msg);
	}

	/**
	 * Posts an info message to the log.
	 * 
	 * @param msg
	 *            the message to be logged.
	 */
	public static void i(String msg) {
		if (debug)
			Log.i(TAG, msg);
			send2Console("2", msg);
	}

	/**
	 * Posts an info message to the log.
	 * 
	 * @param msg
	 *            the message to be logged.
	 * 
	 * @param e
	 *            an exception.
	 */
	public static void i(String msg, Throwable e) {
		if (debug)
			Log.i(TAG, msg, e);
			send2Console("2", msg);
	}

	/**
	 * Posts a warning message to the log.
	 * 
	 * @param msg
	 *            the message to be logged.
	 */
	public static void w(String msg) {
		if (debug)
			Log.w(TAG, msg);
			send2Console("3", msg);
	}

	/**
	 * Posts a warning message to the log.
	 * 
	 * @param msg
	 *            the message to be logged.
	 * 
	 * @param e
	 *            an exception.
	 */
	public static void w(String msg, Throwable e) {
		if (debug)
			Log.w(TAG, msg, e);
			send2Console("3", msg);
	}

	/**
	 * Posts an error message to the log.
	 * 
	 * @param msg
	 *            the message to be logged.
	 */
	public static void e(String msg) {
		if (debug)
			Log.e(TAG, msg);
			send2Console("4", msg);
	}

	/**
	 * Posts an error message to the log.
	 * 
	 * @param msg
	 *            the message to be logged.
	 * 
	 * @param e
	 *            an exception.
	 */
	public static void e(String msg, Throwable e) {
		if (debug)
			Log.e(TAG, msg, e);
			send2Console("4", msg);
	}

	/**
	 * Builds a tab-separated line ending in CRLF with a 12-hour clock; for example, a warning "x"
	 * logged at 14:05:09.007 becomes "3\t02:05:09.007\tx\r\n".
	 */
	private static String format4Console(String type, String message) {
		//[T] Type: ("0","1","2","3","4") 0 verbose as first
		//[T] Time: <hours>:<minutes>:<seconds>.<milliseconds> (xx:xx:xx.xxx) 
		//[T] LogMessage: <<string>> 
		//<[T]\r\n>
		return type + "\t" + new SimpleDateFormat("hh:mm:ss.SSS").format(new Date()) + "\t" + message + "\r\n";
	}

	// forwards the message to the console configured in the debug companion app, if it is installed and active
	private static void send2Console(String type, String message) {
		Context remoteContext = null;
		try {
			// This throws NameNotFoundException when the debug app is not installed; remoteContext
			// then stays null and nothing is sent.
			remoteContext = OISmodel.getContext().createPackageContext("de.burgeins.sdkdebug", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException ex) {
		}
		if (remoteContext!=null) {
			// The preferences are those of the other package, read through its context.
			SharedPreferences settingsPreferences = remoteContext.getSharedPreferences("SDKdebugSettings", Context.MODE_WORLD_READABLE); //OPTIONS

			boolean active = settingsPreferences.getBoolean("active", false);
			String console = settingsPreferences.getString("console", ""); 
			// A console value needs ':' after at least one character; a value without one sends
			// nothing.
			if (active && console.indexOf(":")>0) {
				
				// Only the first two colon-separated parts are used, as host and port.
				String netserver = console.split(":")[0];
				int netport = Integer.parseInt(console.split(":")[1]);

				DataOutputStream dataOutputStream = null; 
				Socket mySocket = null;
				try {
						mySocket = new Socket();
						
						// The 100 ms connect timeout keeps an unreachable console from holding up
						// the calling thread for long.
						mySocket.connect(new InetSocketAddress(netserver, netport), 100);
						dataOutputStream = new DataOutputStream(mySocket.getOutputStream());
						// writeUTF adds a two-byte length before the modified UTF-8 bytes, so the
						// console must read that framing.
						dataOutputStream.writeUTF(format4Console(type, message));

				} 
				catch (Exception e) {
				}
				finally {
					// A new socket is opened and closed for each message; all I/O errors are
					// silently dropped so logging never throws into callers.
					if (mySocket!=null) try {mySocket.close();} catch (Exception e) {}
					if (dataOutputStream!=null) try {dataOutputStream.close();} catch (Exception e) {}
				}
			}
		}
	}

}
