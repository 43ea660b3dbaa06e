/*
 * Downloads a URL into the given file in one blocking call. It returns true on success and false
 * when the URL is malformed, the resource is not found or any I/O fails, so on Android it must run
 * off the main thread.
 */
package com.be.mobile.lockton.JRH_Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/*
* descarga un archivo de forma sincrona, es tipo blocking
* */
public class FileDownloader {

	public static final int  MEGABYTE = 1024 * 1024;
	public static boolean downloadFile(String fileUrl, File file) {

		try {
			Random r = new Random();
			int p1 = r.nextInt(2261) + 20;
			URL url = new URL(fileUrl+"?v="+p1);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.connect();
			try (InputStream inputStream = urlConnection.getInputStream(); FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				urlConnection.getContentLength();

				byte[] buffer = new byte[MEGABYTE];
				int bufferLength = 0;
				// Copies up to one megabyte per read until read returns -1. Both streams close
				// before disconnect runs in finally.
				while((bufferLength = inputStream.read(buffer))>0 ){
					fileOutputStream.write(buffer, 0, bufferLength);
				}
			} finally {
				urlConnection.disconnect();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
