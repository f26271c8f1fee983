/*
 * Wraps a SurfaceTexture that native code drives through postEventFromNative. Frame callbacks,
 * delivered on a shared handler thread from API 21, set a flag under frameLock and wake any
 * waiter. waitForFrame consumes that flag, latches the image and sends the transform matrix to
 * native code. The native side gets only a weak reference, so it does not keep this object alive.
 */
package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

import com.alvaza.internal.editor.utils.Logger2;

import java.lang.ref.WeakReference;

final class ExSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener,ManagedTexture{
	private SurfaceTexture surfaceTexture;
	private final Object frameLock = new Object();

	/**
	 * Set by onFrameAvailable and cleared when waitForFrame latches a frame.
	 */
	private boolean frameAvailable;
	private float[] transformMatrix;
	private  int width,height;
	private SurfaceTexture.OnFrameAvailableListener frameListener;

	public ExSurfaceTexture(int texName) {
		setupNative();


		transformMatrix = new float[16];
		surfaceTexture = new SurfaceTexture(texName);
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			surfaceTexture.setOnFrameAvailableListener(this, HandlerThreadHolder.getInstance().getHandler());
		}else
		{
			surfaceTexture.setOnFrameAvailableListener(this);
		}
	}


	/**
	 * setDefaultBufferSize is called only when the size changes.
	 */
	private void setBufferSize(int width0,int height0)
	{
		if(width!=width0||height!=height0)
		{
			surfaceTexture.setDefaultBufferSize(width0,height0);
			width=width0;
			height = height0;
		}
	}

	/**
	 * Latches the pending frame, waiting up to the timeout for one to arrive.
	 *
	 * @return true if a frame was latched
	 */
	private boolean waitForFrame(int timeOutInMS) {
		System.currentTimeMillis();
		synchronized(frameLock) {
			boolean available;
			do {
				if (frameAvailable) {
					frameAvailable = false;
					try {
						surfaceTexture.updateTexImage();

						surfaceTexture.getTransformMatrix(transformMatrix);
						native_setTransformMatrix(transformMatrix);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				try {

					if (timeOutInMS > 0){
						frameLock.wait(timeOutInMS);
					}
					available = frameAvailable;
				} catch (InterruptedException e) {
					Logger2.error("AlvaZa(RendererTex)","updateTexImage called,"+e.toString());
					return false;
				}
			} while (available);
		}
		return false;
	}

	/**
	 * Registers this object with the native side through a weak reference.
	 */
	private void setupNative() {
		native_setup(new WeakReference<ExSurfaceTexture>(this));
	}
	private native void native_setup(Object weakSelf);

	private native void native_finalize();

	private native void native_setTransformMatrix(float[] mt);

	private native void native_release();
	private long m_lNativeContext;
	private Surface surface;

	// Called from native code; arg0 selects the requested action.
	private static Object postEventFromNative(Object selfRef,int arg0,int arg1,int arg2,Object arg3){
		ExSurfaceTexture obj = ((WeakReference<ExSurfaceTexture>) selfRef).get();

		if (obj == null)
			return null;
		if (arg0 == 1) {
			if (obj.waitForFrame(arg1))
				return true;
		}
		if (arg0==2) {
			return obj.getSurface();
		}
		if (arg0==3){
			if (obj.surface != null) {
                obj.surface.release();
                obj.surface =null;
            }
		}
		if (arg0==4){
			obj.release();
		}
		if (arg0==5){
			if(arg1>0&&arg2>0)
				obj.setBufferSize(arg1,arg2);
		}
		if (arg0==6){
			return obj.getSurfaceTexture();
		}
		return null;

	}
	/**
	 * get managed surfacetex
	 */
	@Override
	public SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}

	protected Surface getSurface() {
		// Created on first request and cached until action 3 or release.
		if (surface == null) {
			surface = new Surface(surfaceTexture);
		}
		return surface;
	}

	/**
	 * Free the resources used by the SurfaceTexture object.
	 *
	 */
	public void release() {
		if (surface != null) {
			surface.release();
			surface = null;
		}
		if(surfaceTexture!=null){
			surfaceTexture.setOnFrameAvailableListener(null);
			surfaceTexture.release();
			surfaceTexture=null;
		}
		if (m_lNativeContext != 0)
			native_release();
		transformMatrix = null;
		frameListener=null;

	}

	static native void native_init();

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized(frameLock) {
			if (frameListener != null)
				frameListener.onFrameAvailable(surfaceTexture);

			// A second frame before the latch is only logged; the flag stays true, so one latch
			// covers both.
			if (frameAvailable) {
				Logger2.debug("AlvaZa(RendererTex)"," frame could be dropped");
			}

			frameAvailable = true;
			frameLock.notifyAll();
		}
	}
}
