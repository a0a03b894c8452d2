/*
 * Draws one full-screen textured quad with a shader program loaded from the assets vertex.c and
 * fragment.c, either from an RGB Bitmap or from three planar Y, U and V byte buffers. The
 * constructor makes GL calls, so it must run on the GL thread with a current context; it builds
 * the quad, links the program, looks up its attribute and uniform locations and creates the
 * textures. Each drawSelf call copies the public image size into ImgSizeW/ImgSizeH and recomputes
 * the fit scale. It then sets the uniforms, binds the vertex arrays, uploads the texture data,
 * draws and waits with glFinish. ScaleFit, Rotate and the view size are public state read on every
 * draw, so changes show at the next frame.
 */
package com.zenvevan.lgwifiutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LgOpenGL {
	/**
	 * Direct, native-order float buffers, because GLES20.glVertexAttribPointer reads the data from
	 * native memory.
	 */
	private FloatBuffer mVertexBuffer;

	private FloatBuffer mColorBuffer;

	/**
	 * Number of vertices in the strip; lgCreat12Map sets it to 4.
	 */
	private int vCount = 0;
	
	/**
	 * Scale pair sent to the shader's Scale uniform; 1,1 when ScaleFit is off.
	 */
	private float lgScaleX=1.0f,lgScaleY=1.0f;
	
    public boolean ScaleFit=false;

    public float ImgSizeW=0.0f, ImgSizeH=0.0f;
    
    public float ViewSizeW=0.0f, ViewSizeH=0.0f;
    
    public double Rotate=0.0f;
	
	/**
	 * initShader has to run before the texture calls so the locations are available. After it,
	 * FshTextureRGB holds a texture name from createTexture, not a uniform location.
	 */
	LgOpenGL(Context c){
		
		vCount=lgCreat12Map();
		initShader(c);
		FshTextureRGB=createTexture();
		FshTextureYId=createTexture();
		FshTextureUId=createTexture();
		FshTextureVId=createTexture();
		Log.v("LgOpenGL","RGB:"+FshTextureRGB+"  YId:"+FshTextureYId+"  UId:"+FshTextureUId+"  VId:"+FshTextureVId);
	}
	
    /**
     * Builds a quad spanning clip space from -1 to 1. As a triangle strip, vertex order top-left,
     * bottom-left, top-right, bottom-right gives two triangles. Returns 12 floats / 3 = 4
     * vertices.
     */
    private int lgCreat12Map(){
        float part = 1.0f;
        float[] vertices = {
            -part,  part, 0.0f,
            -part, -part, 0.0f,
             part,  part, 0.0f,
             part, -part, 0.0f,
        }; 
        
        // 4 bytes per float; allocateDirect memory is what GL can read.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer=vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);
        // One texture coordinate pair per vertex, in the same order as the vertices above.
        float[] colors={
                0,1,
                0,0,
        		1,1,
        		1,0
        };
        ByteBuffer cbb=ByteBuffer.allocateDirect(colors.length*4);
        cbb.order(ByteOrder.nativeOrder());
        mColorBuffer=cbb.asFloatBuffer();
        mColorBuffer.put(colors);
        mColorBuffer.position(0);
        
        Log.e("lgCreat12Map","  vertices.length:"+vertices.length+"    colors.length:"+colors.length+"   colors:"+colors.toString()+"   vertices:"+vertices.toString());
        return vertices.length/3;
    }
    
    private int mProgram;
    private int maPositionHandle;
    private int attribTexCoord;
    private int FshTextureMode;
    private int FshTextureRGB;
    private int FshTextureY;
    private int FshTextureU;
    private int FshTextureV;
    private int VshRotate;
    private int VshScale;
    private int VshImgSize;
    private int VshScaleFit;
    private String mVertexShader;
    private String mFragmentShader;
    /**
     * The location fields keep -1 for any name the linked program does not declare; GL ignores
     * uniform calls made with -1.
     */
    private void initShader(Context c){
        mVertexShader=LgShaderUtil.loadFromAssetsFile("vertex.c", c.getResources());
        mFragmentShader=LgShaderUtil.loadFromAssetsFile("fragment.c", c.getResources());  
        mProgram = LgShaderUtil.createProgram(mVertexShader, mFragmentShader);
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        
        attribTexCoord=GLES20.glGetAttribLocation(mProgram, "a_texCoord");
		FshTextureMode=GLES20.glGetUniformLocation(mProgram, "TextureMode");
        FshTextureRGB=GLES20.glGetUniformLocation(mProgram, "TextureRGB");
        FshTextureY=GLES20.glGetUniformLocation(mProgram, "TextureY");
        FshTextureU=GLES20.glGetUniformLocation(mProgram, "TextureU");
        FshTextureV=GLES20.glGetUniformLocation(mProgram, "TextureV");
        VshRotate=GLES20.glGetUniformLocation(mProgram, "Rotate");
        VshScale=GLES20.glGetUniformLocation(mProgram, "Scale");
        VshImgSize=GLES20.glGetUniformLocation(mProgram, "ImgSize");
        VshScaleFit=GLES20.glGetUniformLocation(mProgram, "ScaleFit");
    }
    /**
     * Returns a new texture name only; size, format and filtering are set later, when data is
     * uploaded.
     */
    private int createTexture() {
		int[] texture=new int[1];
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);
		GLES20.glGenTextures(1, texture, 0);
		return texture[0];
	}
	
	private int FshTextureYId;
	private int FshTextureUId;
	private int FshTextureVId;
	/**
	 * Uploads a planar 4:2:0 frame: Y at full size on unit 0, U and V at half width and half
	 * height on units 1 and 2. For example, 640x480 gives 640x480 Y and two 320x240 chroma planes.
	 * Each buffer needs at least that many bytes from position 0. The sampler uniforms are set
	 * with glUniform1i, which writes to the program in use, so this must be called after
	 * glUseProgram.
	 */
	private void setTexture(Buffer FshTextureYBuffer,Buffer FshTextureUBuffer,Buffer FshTextureVBuffer,int Width,int Height)
	{
		// Rows are tightly packed, whatever the width.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		FshTextureYBuffer.position(0);
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, FshTextureYId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	    GLES20.glTexImage2D
	    (
	            GLES20.GL_TEXTURE_2D,
	            0,
	            GLES20.GL_LUMINANCE,
	            Width,
	            Height,
	            0,
	            GLES20.GL_LUMINANCE,
	            GLES20.GL_UNSIGNED_BYTE,
	            FshTextureYBuffer
	     );
	    GLES20.glUniform1i(FshTextureY, 0);
		
		FshTextureUBuffer.position(0);
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, FshTextureUId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	    // Integer division truncates, so an odd width such as 641 gives a 320-wide chroma texture.
	    GLES20.glTexImage2D
	    (
	            GLES20.GL_TEXTURE_2D,
	            0,
	            GLES20.GL_LUMINANCE,
	            Width/2,
	            Height/2,
	            0,
	            GLES20.GL_LUMINANCE,
	            GLES20.GL_UNSIGNED_BYTE,
	            FshTextureUBuffer
	     );
	    GLES20.glUniform1i(FshTextureU, 1);

		FshTextureVBuffer.position(0);
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, FshTextureVId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	    GLES20.glTexImage2D
	    (
	            GLES20.GL_TEXTURE_2D,
	            0,
	            GLES20.GL_LUMINANCE,
	            Width/2,
	            Height/2,
	            0,
	            GLES20.GL_LUMINANCE,
	            GLES20.GL_UNSIGNED_BYTE,
	            FshTextureVBuffer
	     );
	    GLES20.glUniform1i(FshTextureV, 2);
	}
	
	/**
	 * If any image or view size is still 0, fit mode leaves the previous scale values unchanged.
	 * The first branch runs when the image is relatively wider than the view, the else branch when
	 * it is relatively taller.
	 */
	public void setScaleAspectFit(boolean f){
		ScaleFit=f;
		if(!ScaleFit){
			lgScaleX=1.0f;
			lgScaleY=1.0f;
		}else if(ImgSizeW>0&&ImgSizeH>0&&ViewSizeW>0&&ViewSizeH>0){
			// Example: image 640x480 (ratio 0.75), view 1080x1920 (ratio 1.78) gives scaleX 1 and
			// scaleY 1080/1920 = 0.5625. The ratio is not above 1, so nothing more is multiplied.
			if((ImgSizeH/ImgSizeW)<(ViewSizeH/ViewSizeW)){
                lgScaleX=1.0f;
                lgScaleY=ViewSizeW/ViewSizeH;
				if((ImgSizeH/ImgSizeW)>1.0f){
					lgScaleY*=(ImgSizeH/ImgSizeW);
					lgScaleX*=(ImgSizeH/ImgSizeW);
				}
			}else{
                // Example: image 640x480 (0.75), view 1920x1080 (0.5625) gives scaleX 0.5625 and
                // scaleY 1. Because 0.75 < 1, both are divided by 0.75, giving scaleX 0.75 and
                // scaleY 1.333.
                lgScaleX=ViewSizeH/ViewSizeW;
                lgScaleY=1.0f;
				if((ImgSizeH/ImgSizeW)<1.0f){
					lgScaleY/=(ImgSizeH/ImgSizeW);
					lgScaleX/=(ImgSizeH/ImgSizeW);
				}
            }
		}
	}
	
	/**
	 * Called from onSurfaceChanged. The stored size feeds the fit calculation and the capture
	 * size, and the viewport covers the whole surface.
	 */
	public void ViewSizeChanged(int width,int height){
		ViewSizeW=width*1.0f;
		ViewSizeH=height*1.0f;

        GLES20.glViewport(0, 0, width, height);

	}
	
	/**
	 * Width and Height are the Y plane's size. Storing them before setScaleAspectFit makes the fit
	 * match the frame now being drawn.
	 */
	public void drawSelf(Buffer FshTextureYBuffer,Buffer FshTextureUBuffer,Buffer FshTextureVBuffer,int Width,int Height) {
		ImgSizeW=Width;
		ImgSizeH=Height;
		setScaleAspectFit(ScaleFit);
		
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT); 
     
        GLES20.glUseProgram(mProgram);  
        // The clear colour set here is used by the next glClear.
        GLES20.glClearColor(0, 0, 0, 1.0f);

        // Rotate is kept in degrees and sent to the shader in radians.
        GLES20.glUniform1f(VshRotate,(float)getRadiansWithDegrees(Rotate));

        // TextureMode 2 selects the YUV path; the Bitmap drawSelf sends 1.
        GLES20.glUniform1i(FshTextureMode,2);
        
        GLES20.glUniform2f(VshScale,lgScaleX,lgScaleY);
        
        GLES20.glUniform1i(VshScaleFit,ScaleFit?1:0);

        GLES20.glUniform2f(VshImgSize,ImgSizeW,ImgSizeH);
        
        // Stride 3*4 bytes means three floats per vertex. The texture coordinate stride of 2*4
        // bytes means two floats.
        GLES20.glVertexAttribPointer  
        (  
        		maPositionHandle,   
                3,   
                GLES20.GL_FLOAT,   
                false, 
                3*4,
                mVertexBuffer  
        );  
        GLES20.glVertexAttribPointer  
        (  
        		attribTexCoord,   
                2,   
                GLES20.GL_FLOAT,   
                false, 
                2*4,
                mColorBuffer  
        ); 
        GLES20.glEnableVertexAttribArray(maPositionHandle); 
        GLES20.glEnableVertexAttribArray(attribTexCoord); 
		
		// Texture upload happens after glUseProgram, because setTexture's glUniform1i calls apply
		// to the current program.
		setTexture(FshTextureYBuffer,FshTextureUBuffer,FshTextureVBuffer,Width,Height);

        GLES20.glDrawArrays  
        (  
               GLES20.GL_TRIANGLE_STRIP,  
                0,   
                vCount  
        );
        // Blocks until GL has finished drawing. The attributes are then disabled so later GL users
        // start without them enabled.
        GLES20.glFinish();
        GLES20.glDisableVertexAttribArray(maPositionHandle);  
        GLES20.glDisableVertexAttribArray(attribTexCoord);
	}
	
	/**
	 * Always uses unit 0 and uploads the whole bitmap again on every call.
	 */
	private void setTexture(Bitmap mBitmap,int TextureId){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,mBitmap,0);
	}

	/**
	 * Same sequence as the YUV drawSelf, but with the bitmap's own size and TextureMode 1.
	 */
	public void drawSelf(Bitmap mBitmap) {
		ImgSizeW=mBitmap.getWidth();
		ImgSizeH=mBitmap.getHeight();
		setScaleAspectFit(ScaleFit);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

		GLES20.glUseProgram(mProgram);

		GLES20.glUniform1f(VshRotate,(float)getRadiansWithDegrees(Rotate));
		GLES20.glUniform1i(FshTextureMode,1);
		GLES20.glUniform2f(VshScale,lgScaleX,lgScaleY);
		GLES20.glUniform1i(VshScaleFit,ScaleFit==false?0:1);
		GLES20.glUniform2f(VshImgSize,ImgSizeW,ImgSizeH);
		
		GLES20.glVertexAttribPointer  
		(  
				maPositionHandle,   
		        3,   
		        GLES20.GL_FLOAT,   
		        false, 
		        3*4,
		        mVertexBuffer  
		);  
		GLES20.glVertexAttribPointer  
		(  
				attribTexCoord,   
		        2,   
		        GLES20.GL_FLOAT,   
		        false, 
		        2*4,
		        mColorBuffer  
		); 
		GLES20.glEnableVertexAttribArray(maPositionHandle); 
		GLES20.glEnableVertexAttribArray(attribTexCoord); 
		
		setTexture(mBitmap,FshTextureRGB);

		GLES20.glDrawArrays  
		(  
		       GLES20.GL_TRIANGLE_STRIP,  
		        0,   
		        vCount  
		);
		GLES20.glFinish();
		GLES20.glDisableVertexAttribArray(maPositionHandle);  
		GLES20.glDisableVertexAttribArray(attribTexCoord);
	}
	
	/**
	 * Example: 90 degrees gives (90/180)·π = π/2.
	 */
	private static double getRadiansWithDegrees(double dg) {
		return (dg / 180) * Math.PI;
	}
}
