/*
 * Opens a fresh POST connection on each upload call, writes the bytes of every file added by
 * addFile into the body one after another with no separators or names, and then reads the whole
 * response into memory. Files must be added before upload, and a name added twice keeps only its
 * last file.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import java.net.HttpURLConnection;

/**
 * Sends the registered files as the body of one HTTP(S) POST and returns the raw response bytes.
 */
public class FileUploader {
  HttpURLConnection connection;
  URL url;
  Map<String,String> formFields = new HashMap<>();
  Map<String,File> files = new HashMap<>();

  public FileUploader(String url) throws MalformedURLException {
    this.url = new URL(url);
  }

  private void configure() throws IOException {
    connection = (HttpURLConnection) url.openConnection();
    connection.setDoOutput(true);
    connection.setDoInput(true);
    connection.setUseCaches(false);
    connection.setConnectTimeout(30 * 1000);
    connection.setReadTimeout(30 * 1000);
    connection.setRequestMethod("POST");
  }

  private void writeFiles() throws IOException {
    OutputStream outputStream = connection.getOutputStream();
    // HashMap iteration order is unspecified, so when there are several files their order in the
    // body need not match the order they were added.
    for(String key : files.keySet()) {
      File file = files.get(key);
      FileInputStream fileInputStream = new FileInputStream(file);
      int bytesRead;
      byte[] buffer = new byte[1024];
      while ((bytesRead = fileInputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
      fileInputStream.close();
      outputStream.flush();
    }
    outputStream.close();
  }

  public byte[] upload() throws IOException {

    this.configure();
    // A chunk length of 0 selects the default size; it must be set before connect, and it lets the
    // body be streamed without knowing its total length.
    connection.setChunkedStreamingMode(0);
    try{
		connection.connect();   	
    }
    catch (SocketTimeoutException e)
    {
    	// A connect timeout is rethrown as is, so callers catching IOException will see it.
    	throw e;
    }

    this.writeFiles();

    // HttpURLConnection throws an IOException here when the server answers with an error status,
    // so a failed upload reaches the caller as an exception rather than as bytes.
    InputStream inputStream = connection.getInputStream();
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    int b;
    while((b = inputStream.read()) != -1) {
      result.write(b);
    }

    connection.disconnect();

    AppLog.logDebug("UploadFile44444455getResponseCode:"+connection.getResponseCode());	
    return result.toByteArray();
  }

  public void addFile(String name, File file) {
    this.files.put(name,file);
  }
}
