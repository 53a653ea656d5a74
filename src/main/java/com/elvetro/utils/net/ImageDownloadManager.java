/*
 * Caches images from URLs on external storage, one file per URL, named by its MD5 hash under
 * Constants.IMG_DL_DIR. The singleton starts one background thread, which takes queued tasks one
 * at a time and downloads each over HTTP. On success it posts a message to the handler given by
 * setHandler. Callers ask checkDownloadImg first: a non-empty cached file means the image is ready
 * now. Otherwise a task is queued, and the caller waits for the success message that carries the
 * same URL.
 */
package com.elvetro.utils.net;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.elvetro.offerwall.OfferWallHelper;
import com.elvetro.offerwall.ad.Constants;
import com.elvetro.offerwall.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageDownloadManager {

	/**
	 * Started once in the constructor and never stopped, so all downloads run in queue order on
	 * this one thread.
	 */
	private DownloadThread _downloadThread;
	private Handler _handler;

	/**
	 * Class initialization of the holder creates the instance, and so starts the thread, on the
	 * first call only.
	 */
	public static ImageDownloadManager getInstance() {
		return ImageDownloadManagerHolder.INSTANCE;
	}

	private static class ImageDownloadManagerHolder {
		public static final ImageDownloadManager INSTANCE = new ImageDownloadManager();
	}

	private ImageDownloadManager() {
		this._downloadThread = new DownloadThread();
		_downloadThread.start();
	}
	
	public void setHandler(Handler imgdlHandler){
		_handler=imgdlHandler;
	}
	
	/**
	 * Returns true only when a non-empty file exists at the URL's cache path. On false, a download
	 * is queued and its result arrives later through the handler.
	 */
	public boolean checkDownloadImg(String imgUrl){
		boolean flag=false;
		if(checkFileExists(imgUrl)){
			flag=true;
			
		}else{
			_downloadThread.addTask(new ImgDownloadTask(imgUrl));
			flag=false;
		}
		return flag;
	
	}

	/**
	 * Returns true after saving the body of a 200 response. Any other status or any exception
	 * deletes the .cache file and returns false.
	 */
	private boolean downloadPic(ImgDownloadTask task) {
		// 由于如果下载失败，缓存会影响以后加载，所以先下载到一个缓存名字里，下载成功了再改名
		String imgPath = getImageFullPath(task._imgUrl);
		String cachePath = imgPath + ".cache";
		File cacheFile = new File(cachePath);
		DefaultHttpClient httpClient = null;
		try {
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			// Creates missing parent folders so that opening the output stream below does not fail
			// on a missing directory.
			cacheFile.getParentFile().mkdirs();
			HttpParams params = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			// Both limits are 10000 ms, so a server that sends nothing for 10 seconds ends the
			// download with an exception.
			HttpConnectionParams.setSoTimeout(params, 10000);
			httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(task.getImgUrl());
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine status = response.getStatusLine();
			int statuCode = status.getStatusCode();
			if (statuCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();

				InputStream inputStream = entity.getContent();
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(cacheFile);
					byte[] buf = new byte[1024];
					int len;
					// read returns -1 only at end of stream, so the body is copied in chunks of up
					// to 1024 bytes until then.
					while ((len = inputStream.read(buf)) >= 0) {
						os.write(buf, 0, len);
					}
				} finally {
					// Closed on a timeout or IO error too
					if (os != null) {
						os.close();
					}
					inputStream.close();
				}
				// Only a complete copy gets the final name that checkFileExists looks for.
				cacheFile.renameTo(new File(imgPath));
				return true;
			} else {
				cacheFile.delete();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			cacheFile.delete();
			return false;
		} finally {
			// Closes this client's connection whatever the response, consumed or not
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}


	private boolean makeDirs() {
		try {
			return checkAndMakeDir(Constants.IMG_DL_DIR);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true if the folder under external storage already exists or mkdirs creates it.
	 */
	private boolean checkAndMakeDir(String dir) {
		String rootDir = String.valueOf(Environment
				.getExternalStorageDirectory());
		File file = new File(rootDir + dir);
		if (!file.exists()) {
			if (file.mkdirs()) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	private class DownloadThread extends Thread {
		private LinkedBlockingQueue<ImgDownloadTask> _queue;

		/**
		 * Runs on the creating thread before start, so folder creation has been attempted before
		 * the first task is taken.
		 */
		private DownloadThread() {
			this._queue = new LinkedBlockingQueue<ImgDownloadTask>();
			// 进行初始化,创建文件夹目录
			makeDirs();
		}

		private void addTask(ImgDownloadTask task) {
			try {
				if (!_queue.contains(task)) {
					_queue.put(task);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// Loops for the life of the process. An interrupt while waiting is only printed, and
			// the loop goes on.
			while (true) {
				try {
					ImgDownloadTask task = _queue.take();
					// A failed download sends no message, so a later checkDownloadImg call for the
					// same URL queues it again.
					boolean downloadOk= downloadPic(task);
					if (downloadOk) {
						handlerSuccessMessage(task);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * what is OfferWallHelper.IMG_DL_SUCCESS and obj is the URL string; _handler must be set
		 * before any download succeeds.
		 */
		private void handlerSuccessMessage(ImgDownloadTask task) {
			Message msg = Message.obtain();
			msg.what = OfferWallHelper.IMG_DL_SUCCESS;
			msg.obj=task.getImgUrl();
			_handler.sendMessage(msg);
		}

	}
	
	class ImgDownloadTask {
		private String _imgUrl;

		public ImgDownloadTask(String imgUrl) {
			this._imgUrl = imgUrl;
		}

		public String getImgUrl() {
			return _imgUrl;
		}

	}

	private boolean checkFileExists(String imgUrl){
		String path = getImageFullPath(imgUrl);
		File file=new File(path);
		// The length check treats an empty file as not yet downloaded.
		return file.exists() && file.length()>0;
	}
	
	public String getImageFullPath(String imgUrl){
		// The same URL always maps to the same path, so every request for one URL shares one file.
		return Environment.getExternalStorageDirectory()+Constants.IMG_DL_DIR+ MD5Util.getMD5(imgUrl);
	}
	

}
