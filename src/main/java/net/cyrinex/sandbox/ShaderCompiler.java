package net.cyrinex.sandbox;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Makes a second EGL context that shares objects with the renderer's context, so another thread
 * can compile shaders.
 */
public class ShaderCompiler {
private static volatile EGLDisplay mSharedEglDisplay;
private static volatile EGLConfig mSharedEglConfig;
private static volatile EGLContext mSharedEglContext;
private static EGLContext mEglContext;
private static EGLSurface mEglSurface;

	/**
	 * Must run on the thread whose context is current, because the display and context are read
	 * from that thread.
	 */
	public static void saveEGLInfo(EGLConfig config) {
		EGL10 egl = (EGL10)EGLContext.getEGL();
		mSharedEglDisplay = egl.eglGetCurrentDisplay();
		mSharedEglConfig = config;
		mSharedEglContext = egl.eglGetCurrentContext();
	}
	
	public static void SetShareContext(boolean enable) {
		EGL10 egl = (EGL10)EGLContext.getEGL();
		
		// Needs saveEGLInfo to have run first, since the shared display, config and context start
		// out null.
		if (enable) {
			// We need to create another context and pass sharedContext to it
			int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
			// Requests an OpenGL ES 3 context. The attribute list must end with EGL_NONE.
			int[] eglContextAttribs = {EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE};
			mEglContext = egl.eglCreateContext(mSharedEglDisplay, mSharedEglConfig, mSharedEglContext, eglContextAttribs);
			if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT) {
				mEglContext = null;
				Log.w("MainActivity", "eglCreateContext failed");
				return;
			}
			// The second type of EGL Surface is a pixel buffer or pbuffer. 
			// Pbuffer surfaces are off-screen buffers in video memory that can be drawn to, but not swapped to the display
			int[] surfaceAttribs = {EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE};
			// The 64x64 pbuffer gives eglMakeCurrent a surface to bind alongside the new context.
			mEglSurface = egl.eglCreatePbufferSurface(mSharedEglDisplay, mSharedEglConfig, surfaceAttribs);
			if (mEglSurface == EGL10.EGL_NO_SURFACE) {
				Log.w("ShaderCompiler", "eglCreatePbufferSurface failed");
				return;
			}
		
			// Having created a surface and a context, they can be made current
			if (! egl.eglMakeCurrent(mSharedEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
				Log.w("ShaderCompiler", "eglMakeCurrent failed");
				return;
			}
		} else {
			// Unbinds the context and surfaces from the calling thread, then destroys those that
			// enable made.
			egl.eglMakeCurrent(mSharedEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			if (mEglSurface != null)
				egl.eglDestroySurface(mSharedEglDisplay, mEglSurface);
			if (mEglContext != null)
				egl.eglDestroyContext(mSharedEglDisplay, mEglContext);
			mEglSurface = null;
			mEglContext = null;
		}

	}

}
