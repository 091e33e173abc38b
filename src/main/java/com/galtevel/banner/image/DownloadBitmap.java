/*
 * Loads a bitmap for a URL on a background thread, first from ImageHardCache and otherwise by HTTP
 * download, then optionally rescales it to a given width. onPostExecute runs on the UI thread and
 * passes the result to an ImageView, a Handler, or both, depending on which constructor set them.
 * Newly downloaded images are handed to ImageHardCache on a separate thread. FlushedInputStream
 * wraps the network streams given to BitmapFactory.
 */
package com.galtevel.banner.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.galtevel.actozgcm.ImageHardCache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class DownloadBitmap extends AsyncTask<Void, Void, Bitmap>
{		
	private String url;
	/**
	 * iv and handler are each optional; which of them are set picks the delivery path in
	 * onPostExecute.
	 */
	private ImageView iv; 
	private Handler handler;
	private Context context;
	/**
	 * Only the width constructor sets isFull and width; otherwise they stay false and 0, and no
	 * scaling happens.
	 */
	private boolean isFull;
	private int width;
	
	public DownloadBitmap(Context context, String url, ImageView iv)
	{
		this.url = url;
		this.iv = iv;
		this.context = context;
	}
	
	public DownloadBitmap(Context context, String url, Handler handler, ImageView iv) 
	{
		this.url = url;
		this.handler = handler;
		this.context = context;
		this.iv = iv;
	}
	
	public DownloadBitmap(Context context, String url, Handler handler) 
	{
		this.url = url;
		this.handler = handler;
		this.context = context;
	}
	
	/**
	 * For a full banner (isFull) the bitmap is scaled to the given width, keeping its aspect ratio.
	 */
	public DownloadBitmap(Context context, String url, Handler handler, boolean isFull, int width) 
	{
		// Chains to the handler constructor, so iv stays null and the result reaches the handler
		// as msg.obj.
		this(context, url, handler);
		this.isFull = isFull;
		this.width = width;
	}
	
	/**
	 * With neither iv nor handler set, onPostExecute shows and sends nothing; a successful
	 * download is still passed to ImageHardCache.
	 */
	public DownloadBitmap(Context context, String url)
	{
		this.url = url;
		this.context = context;
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) 
	{	
		Bitmap imgBitmap;
		// A cache entry that exists but yields null is deleted, and the image is downloaded again.
		if(ImageHardCache.getInstance().isExisting(url))
		{
			imgBitmap = ImageHardCache.getInstance().getCacheFile(url);
			if(imgBitmap == null) 
			{
				Log.i("ABanner", "Image delete and downloading..");
				ImageHardCache.getInstance().deleteCacheFile(url);
				imgBitmap = downloadBitmap(url);
			}		
			else 
			{
				Log.i("ABanner", "Image Caching..");
			}
		}
		else 
		{
			Log.i("ABanner", "Image Downloading..");		
			imgBitmap = downloadBitmap(url);
		}
		
		if (isFull && width > 0 && imgBitmap != null && imgBitmap.getWidth() != width)
		{
			// For example, a 400x300 image scaled to width 800 gets height 300*800/400 = 600;
			// Math.max keeps very wide images at least 1 pixel high.
			int height = Math.max(1, imgBitmap.getHeight() * width / imgBitmap.getWidth());
			imgBitmap = Bitmap.createScaledBitmap(imgBitmap, width, height, true);
		}
		
		return imgBitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) 
	{
		if (isCancelled()) 
		{
			bitmap = null;
		}
		
		if (handler == null) 
		{
			if (bitmap != null && !bitmap.isRecycled() && iv != null) 
			{
				iv.setImageBitmap(bitmap);
			}
		} 
		else 
		{
			// Failure is sent as what = -100 with no obj, so receivers test obj for null.
			if (bitmap == null) 
			{
				if (handler != null) 
				{
					Message msg = new Message();
					msg.what = -100;
					handler.sendMessage(msg);
				}
			} 
			else 
			{
				// When an ImageView is also given, the image is set here and the handler gets an
				// empty message only as a completion signal.
				if (iv == null) 
				{
					Message msg = new Message();
					msg.obj = bitmap;
					handler.sendMessage(msg);
				} 
				else 
				{
					if (!bitmap.isRecycled()) 
					{
						iv.setImageBitmap(bitmap);
					}
					Message msg = new Message();
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Returns null on a non-200 status from either request, a missing body, any exception, or
	 * running out of memory during the full decode.
	 */
	private Bitmap downloadBitmap(String url) 
	{	
		Log.i("ABanner", "start download");
		final HttpClient originalClient = new DefaultHttpClient();
		final ClientConnectionManager mgr = originalClient.getConnectionManager();
		final HttpParams params = originalClient.getParams();
		// The pooled ThreadSafeClientConnManager lets the second execute below run while the first
		// response's stream is still open.
		final HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
		
		final HttpGet getRequest = new HttpGet(url);
		
		try 
		{
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) 
			{
				return null;
			}
			final HttpEntity entity = response.getEntity();
			if (entity != null) 
			{
				InputStream inputStream = null;
				try 
				{
					entity.getContentLength();
					inputStream = entity.getContent();
					
					// First pass only reads the image bounds; the image is fetched again below
					final Options bfo = new Options();
					bfo.inJustDecodeBounds = true;
					bfo.inPurgeable = true;
					bfo.inDither = true;
					BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, bfo);
					// Turned off before reuse so the second decode returns pixels; inPurgeable and
					// inDither carry over.
					bfo.inJustDecodeBounds = false;
					
					response = client.execute(getRequest);
					final int nRetryStatusCode = response.getStatusLine().getStatusCode();
					if (nRetryStatusCode != HttpStatus.SC_OK) 
					{
						return null;
					}
					
					final HttpEntity reEntity = response.getEntity();
					if (reEntity != null) 
					{
						InputStream reInputStream = null;
						try 
						{
							reInputStream = reEntity.getContent();
							
							final Bitmap bitmap = BitmapFactory.decodeStream(new FlushedInputStream(reInputStream), null, bfo);
							
							// Saving runs on its own thread, so returning the bitmap isn't held up
							// by the write.
							new Thread(new Runnable() {
								public void run() {
									ImageHardCache.getInstance().saveCacheFile(url, bitmap);
								}
							}).start();
							
							return bitmap;
						}
						catch(OutOfMemoryError e)
						{
							System.gc();
							System.gc();
							System.gc();
							System.gc();
							System.gc();
							return null;
			            }
						 finally 
						{
							// Streams are closed and entities consumed in finally blocks, so this
							// also happens after the early returns.
							if (reInputStream != null) 
							{
			                    reInputStream.close();
			                }
			                reEntity.consumeContent();
						}
					}
				} 
				finally 
				{
					if (inputStream != null) 
					{
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
        } 
		finally 
		{
            mgr.shutdown();

            if (client instanceof AndroidHttpClient) {
                ((AndroidHttpClient) client).getConnectionManager().shutdown();
            }
        }
		Log.i("ABanner", "end download");
		return null;
	}

	/**
	 * Wraps a stream so skip keeps going until n bytes are passed or the stream ends, reading one
	 * byte whenever the wrapped skip returns 0. For example, skip(10) where the inner skip returns
	 * 4 then 0 reads one byte (5 in total) and then asks for the remaining 5.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(final long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					final int b = read();
					if (b < 0) {
						// Stopping at the end of the stream means the return value can be less
						// than n.
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
