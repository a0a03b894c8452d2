/*
 * A GLSurfaceView that renders only when requestRender is called. It shows a background bitmap
 * until the first YUV frame arrives through DrawFrame. From then on it draws the latest frame,
 * which DrawFrame copies into three direct buffers. DrawFrame and the render thread share those
 * buffers and the frame size under the view's own monitor. Horizontal drags change the rotation,
 * and when isTakePicture is set the next video frame is read back and saved to photoPath.
 */
package com.zenvevan.lgwifiutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LgPlayGlView extends GLSurfaceView{
	SceneRenderer mRenderer;
	RotateThread rthread;
	private int width;
	private int height;
	
	private Bitmap mBitmap;
	
	private boolean isConnect=false;
	
	public LgOpenGL glOpGl;
	
	private int k=0;
	
	/**
	 * Replaces the background shown while no frame has arrived; it does not request a redraw.
	 */
	public void setBitmap(int icon) {
		Bitmap b=BitmapFactory.decodeResource(getResources(), icon);
		mBitmap = b;  
	}
	
	final float THMINValue=0.f;
	final float THMAXValue=360.f;
    /**
     * Pixels of drag that make a full THMAXValue - THMINValue = 360-degree turn.
     */
    final float THMOVEPXSTEP=1000;
    final String TAG="LgPlayGlView";
    
    private GestureDetectorCompat mGestureDetectorCompat;
    
    private float PinchScale=1.0f;
    
    private float CurScale=1.0f;
    
    private int OldpointerCount=0;

    private int isPointer=0;
	private Context mcontex;
	
	private Lock lock = new ReentrantLock();
	/**
	 * Sized for frames up to 4,000,000 pixels. For example, 1920x1080 (2,073,600) fits, with
	 * chroma planes of 518,400 bytes each.
	 */
	private ByteBuffer glYBuffer=ByteBuffer.allocateDirect(4000000);
	private ByteBuffer glUBuffer=ByteBuffer.allocateDirect(1000000);
	private ByteBuffer glVBuffer=ByteBuffer.allocateDirect(1000000);
	
	public volatile boolean isTakePicture=false;
	public boolean isVideoThum=false;
	
	private volatile String photoPath="";

	/**
	 * setEGLContextClientVersion(2) must come before setRenderer, which starts the GL thread; the
	 * program needs OpenGL ES 2.
	 */
	public LgPlayGlView(Context context,AttributeSet attrs) {   
		super(context,attrs);
		glYBuffer.order(ByteOrder.nativeOrder());
		glUBuffer.order(ByteOrder.nativeOrder());
		glVBuffer.order(ByteOrder.nativeOrder());
        mcontex=context;  
        this.setEGLContextClientVersion(2);
        mRenderer = new SceneRenderer();
        setRenderer(mRenderer);
        
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        
        mBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.background);
        mGestureDetectorCompat=new GestureDetectorCompat(context, new mGestureListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetectorCompat.onTouchEvent(event);
		return true;
	}
	
	/**
	 * glOpGl is created only in onSurfaceCreated, so these two methods need the surface to exist
	 * first.
	 */
	public boolean getScaleAspectFit()
	{
		return glOpGl.ScaleFit;
	}
	
	public void setScaleAspectFit(boolean f)
	{
		glOpGl.setScaleAspectFit(f);
	}
	
	/**
	 * yuvdata must hold a planar frame: w·h Y bytes, then w·h/4 U bytes, then w·h/4 V bytes.
	 */
	public void DrawFrame(byte[] yuvdata,int w,int h)
	{
		if(yuvdata==null||w<=0||h<=0)
			return;
		long ySize=(long)w*h;
		// Frames too large for the preallocated buffers are dropped silently.
		if(ySize>glYBuffer.capacity()||ySize/4>glUBuffer.capacity()||ySize/4>glVBuffer.capacity())
			return;
		// Example: 640x480 gives ySize 307200 and needs at least 460800 bytes. U starts at 307200
		// and V at 384000, each 76800 bytes long.
		if(yuvdata.length<ySize*5/4+ySize/4)
			return;
		// The copy and the size update happen under the monitor onDrawFrame locks, so a draw never
		// sees a mix of two frames.
		synchronized (this) {
			isConnect=true;
			this.width=w;
			this.height=h;
		    glYBuffer.clear();
		    glUBuffer.clear();
		    glVBuffer.clear();
		    glYBuffer.put(yuvdata,0,w*h);
		    glUBuffer.put(yuvdata,w*h,w*h/4);
		    glVBuffer.put(yuvdata,w*h*5/4,w*h/4);
		    this.requestRender();
		}
	}
	
	/**
	 * Only stores the target path; the capture runs when isTakePicture is also set.
	 */
	public void photo(String path)
	{
		photoPath=path;
	}
	
	/**
	 * GL's origin is at the bottom left, so row i is written to row height-i-1 to put the image
	 * upright.
	 */
	private Bitmap createBitmapFromGLSurface(int touchX, int touchY, int width, int height, GL10 gl) { 
        int bitmapBuffer[] = new int[width * height];
        int bitmapSource[] = new int[width * height];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        try {
            gl.glReadPixels(touchX, touchY, width, height,
                    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
            int offset1, offset2;
            for (int i = 0; i < height; i++) {
                offset1 = i * width;
                offset2 = (height-i-1) * width;
                for (int j = 0; j < width; j++) {
                    int texturePixel = bitmapBuffer[offset1 + j];
                    // Swaps the bytes at bits 16–23 and 0–7 (blue and red) and keeps alpha and
                    // green. This turns the RGBA bytes read as ints into Bitmap's ARGB ints.
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    int pixel = (texturePixel & 0xff00ff00) | red | blue;
                    bitmapSource[offset2 + j] = pixel;
                }
            }
        } catch (GLException e) {
            return null;
        }
        return Bitmap.createBitmap(bitmapSource, width, height, Bitmap.Config.ARGB_8888);
    }  
    
    private class SceneRenderer implements GLSurfaceView.Renderer{

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// A new LgOpenGL is built each time because its program and textures belong to the GL
			// context created with this surface.
			glOpGl=new LgOpenGL(mcontex);
			GLES20.glClearColor(0.0f,0.0f,0.0f, 1.0f);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glEnable(GLES20.GL_TEXTURE_2D);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			glOpGl.ViewSizeChanged(width, height);
			LgPlayGlView.this.requestRender();
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// isConnect becomes true at the first DrawFrame and is never reset here, so after that
			// the background is not drawn.
			if(!isConnect)
				glOpGl.drawSelf(mBitmap);
			else{
				// same monitor as DrawFrame, so a frame is never drawn while it is being filled
				synchronized (LgPlayGlView.this) {
					glOpGl.drawSelf(glYBuffer,glUBuffer,glVBuffer,width,height);
				}
				// The capture happens after drawSelf's glFinish, so it reads the frame just drawn,
				// at the view's size, as the framebuffer holds it.
				if(isTakePicture)
				{
					Bitmap bmp=createBitmapFromGLSurface(0, 0, (int) glOpGl.ViewSizeW, (int) glOpGl.ViewSizeH, gl);
					FileManageSys.savePicture(LgPlayGlView.this.getContext(), bmp, photoPath);
					// Cleared on the render thread after the save, so one request produces one
					// capture.
					isTakePicture=false;
				}
			}
		}
    }
    
    class mGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: a 100-pixel horizontal scroll adds 100/1000·360 = 36 degrees. The angle
            // grows or shrinks without wrapping.
            LgPlayGlView.this.glOpGl.Rotate=LgPlayGlView.this.glOpGl.Rotate+(distanceX/THMOVEPXSTEP)*(THMAXValue-THMINValue);
            Log.i("onScroll", "  Rotate:"+LgPlayGlView.this.glOpGl.Rotate);
            LgPlayGlView.this.requestRender();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
    
    /**
     * Loops, sleeping 20 ms at a time, until flag is set to false; sleep errors are only printed.
     */
    public class RotateThread extends Thread
	{
		 public boolean flag=true;

		 @Override
		 public void run() 
		 {
			  while(flag)
			  {
			     try 
			     {
				  sleep(20);
			     }
			     catch (Exception e) 
			     {
				   e.printStackTrace();
			     }
			  }
		 }
	}
}
