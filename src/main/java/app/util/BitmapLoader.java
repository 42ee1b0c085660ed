/*
 * Decodes an image file on a new thread and passes the bitmap to a Handler, which puts it on one
 * of two views chosen by mode. The views and mode are fields set on each call and read only when
 * the message arrives, so a second call before the first decode finishes redirects the first
 * bitmap.
 */
package app.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obrevio.tinyinvoice.view.DragImageView;

public class BitmapLoader {
	private int mode;
	
	private ImageView imageView;
	
	private DragImageView dragImageView;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * view updates run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1)
			{
				switch (mode) {
				case 1:
					imageView.setImageBitmap((Bitmap)msg.obj);
					break;
				case 2:
					dragImageView.setmDrawable(new BitmapDrawable((Bitmap)msg.obj));
					if(!dragImageView.getDrawableonDraw())
						dragImageView.startDraw();
					break;

				default:
					break;
				}
			}
		}
		
	};
	
	public void loadImageAsync(final ImageView mimageView,final DragImageView mdragImageView,final String mimagePath,int mmode)
	{
		this.imageView=mimageView;
		this.dragImageView=mdragImageView;
		this.mode=mmode;
		Thread thread=new Thread()
		{
			@Override
			public void run() {
				super.run();
				Message message=new Message();
				message.obj=BitmapUtils.decodeSampledBitmap(mimagePath, 400, 400);
				message.what=1;
				handler.sendMessage(message);
			}
		};
		thread.start();
	}
}
