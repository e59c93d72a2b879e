/*
 * Fetches one line of text from a fixed TCP host on a background thread and posts it to an Android
 * Handler with what 0. The constructor connects, getMsg reads the line, then closeSocket ends the
 * connection.
 */
package com.talrolio.mobilelearningclient.tools;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketClient {
	public static String HOST = "203.0.113.10";
	Socket client;

	public SocketClient() {
		int port=1200;
		// The port is 1201 when Global.APP_TYPE is "2", otherwise 1200.
		if(Global.APP_TYPE.equals("2")){
			port =1201;
		}
		try {
			client = new Socket(HOST, port);
			// Reads wait up to 1000 ms; a timeout is caught in getMsg, which then returns "".
			client.setSoTimeout(1000);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getMsg() {
		String heshi = "";
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(
					client.getInputStream()));
			// Gives null if the stream ends first, and stays "" if the connection failed and
			// client is null.
			heshi = reader.readLine();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return heshi;
	}

	public void closeSocket() {
		try {
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getMessage(final Handler handler){
		new Thread(){

			@Override
			public void run() {
				super.run();
				try {
					SocketClient cl=new SocketClient();
					String msgid = cl.getMsg();
					// The handler receives msgid as the message obj, so it must allow null or "".
					handler.sendMessage(handler.obtainMessage(0,msgid));
					cl.closeSocket();
				} catch (Exception e) {
				}
			}
			
		}.start();
	}
}
