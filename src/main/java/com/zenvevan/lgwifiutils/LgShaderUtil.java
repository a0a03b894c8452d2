/*
 * Reads shader sources from the app's assets and turns a vertex and a fragment source into a
 * linked GLES20 program. createProgram compiles each source through loadShader, then creates the
 * program, attaches both shaders and links; every failure is logged under TAG and reported as 0,
 * which GL never returns for a valid object, so callers test for 0. The GL calls need a current GL
 * context on the calling thread.
 */
package com.zenvevan.lgwifiutils;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Loads the shaders from the assets and builds the GL program from them.
 */
public class LgShaderUtil {
	private static final String TAG = "LgShaderUtil";

	/**
	 * Reads an asset as text, or returns null when it cannot be read.
	 */
	public static String loadFromAssetsFile(String fname, Resources r) {
		try {
			// The asset is read whole in 1 KB chunks and decoded as UTF-8; any exception is logged
			// and gives null.
			InputStream in = r.getAssets().open(fname);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + fname, e);
			return null;
		}
	}

	/**
	 * Compiles both shaders, links them and returns the program, or 0 on failure.
	 */
	public static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (vertexShader == 0 || fragmentShader == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		if (program == 0) {
			Log.e(TAG, "glCreateProgram failed");
			return 0;
		}
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		// The info log is read before the program is deleted, since it goes with the program.
		if (linked[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		if (shader == 0) {
			Log.e(TAG, "glCreateShader failed: " + type);
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		// A status of 0 means compilation failed; the shader is deleted so a failed compile leaves
		// no object behind.
		if (compiled[0] == 0) {
			Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}
}
