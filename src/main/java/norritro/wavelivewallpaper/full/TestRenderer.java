/*
 * Draws an animated OpenGL ES 1.x scene of a full-screen background and three horizontally
 * scrolling waves, with the waves drawn after the background and wave 0 drawn last in the normal
 * orientation. onSurfaceChanged loads textures once, sizes the wave and background objects to the
 * surface and builds a projection in which one unit is one pixel. onDrawFrame moves current colors
 * a step toward the targets written by the color setters, then draws each wave and shifts it left
 * by its speed times the seconds since the previous frame.
 */
package norritro.wavelivewallpaper.full;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TestRenderer implements GLSurfaceView.Renderer,GLWallpaperService.Renderer {
    
	private float x=0;
	private float screenWidth, screenHeight;
	private float pixelPerUnit;
	/**
	 * Left x of each wave tile in coordinates whose origin is the screen center, so -mCenterX is
	 * the left screen edge.
	 */
	private float[] mWaveX=new float[3];
	private float mWaveY[]=new float[3];
	/**
	 * Per-wave frame index passed to the wave object; the stepping in drawWave keeps it at 0 or 2.
	 */
	private int[] mWaveIndex=new int[3];
	/**
	 * Pixels per second, multiplied by mWaveSpeedLimiter each frame.
	 */
	private float[] mWaveSpeed=new float[3];
	private float mWaveMaxSpeed=100;
	private float mCenterY;
	private float mCenterX;
	/**
	 * Seconds elapsed since the previous frame, as computed by setSpeedPerFrame.
	 */
	private float mWaveSpeedLimiter=0.0f;
	private long time;
	private long delta;
	private boolean startChangeColor=false;

	private float changeColorSpeed=0.01f;
	private float mWaveWidth;
	
	/**
	 * Current colors (wave, dark background, light background); each eases toward its dest
	 * counterpart while startChangeColor is set.
	 */
	private float mR=1,mG=1,mB=1;
	private float destR=1,destG=1,destB=1;
	private float mBackR=1,mBackG=1,mBackB=1;
	private float destBackR=1,destBackG=1,destBackB=1;
	private float mLightBackR=1,mLightBackG=1,mLightBackB=1;
	private float destLightBackR=1,destLightBackG=1,destLightBackB=1;
	public int backgroundType=0;
	private int backgroundOrientation=0;
	
	public boolean loadedTexture=false;
	
	private long mFPSLockTime=0;
	
	//debug
	private final static int SAMPLE_PERIOD_FRAMES = 12;
	private final static float SAMPLE_FACTOR = 1.0f/SAMPLE_PERIOD_FRAMES;
	private int mFrames;
	private int mMsPerFrame;
	private long mStartTime;
	private int mLastMsPerFrame;
	
	
	
	private Context context;
	final Handler uiHandler = new Handler();
	
	final Runnable mLoadWaveToast = new Runnable() {
	        public void run() {
	       
	        	Toast.makeText(context, "Loading wave texture......", 15).show();
	            
	        }
	};
	final Runnable mLoadBackgroundToast = new Runnable() {
           public void run() {
          
	        	Toast.makeText(context, "Loading background texture......", 15).show();
               
           }
	};
	
	WaveObj wave; 
	BackgroundObj background;
	
	/**
	 * The stored speed is pct times mWaveMaxSpeed and is not recomputed when onSurfaceChanged
	 * changes mWaveMaxSpeed; for example, pct 0.5 with a 720-pixel shorter side gives 360 px/s. A
	 * pct of 0 becomes 0.01 so the wave never stops.
	 */
	public void setWaveSpeed(float pct,int waveNum){
		if(pct==0.0){
			pct=0.01f;
		}
		mWaveSpeed[waveNum]=pct*mWaveMaxSpeed;
		
	}
	
	/**
	 * Reads an RGB-packed int and ignores the alpha byte: 0xFF8000 gives destR 1, destG 128/255 ≈
	 * 0.502, destB 0.
	 */
	public void setWaveColor(int color){
		    destR=((color>>16)&0xFF)/255.0f;
		    destG=((color>>8)&0xFF)/255.0f;
		    destB=(color&0xFF)/255.0f;
		    startChangeColor=true;
	}
	
	public void setBackgroundColor(int darkColor, int lightColor){
		destBackR=((darkColor>>16)&0xFF)/255.0f;
		destBackG=((darkColor>>8)&0xFF)/255.0f;
		destBackB=(darkColor&0xFF)/255.0f;
		destLightBackR=((lightColor>>16)&0xFF)/255.0f;
		destLightBackG=((lightColor>>8)&0xFF)/255.0f;
		destLightBackB=(lightColor&0xFF)/255.0f;
	    startChangeColor=true;
	}
	
	/**
	 * Any nonzero value maps to 2. Because draw receives backgroundType plus backgroundOrientation
	 * (0 or 1), the index is always 0 to 3.
	 */
	public void setBackgroundType(int value){
		if(value==0){
			backgroundType=value;
		}else{
			backgroundType=2;
		}
		
	}
	
	public TestRenderer(Context context){
		this.context=context;
		wave=new WaveObj();
		background=new BackgroundObj();
		// Before the first surface change, mWaveMaxSpeed is 100, so the starting speeds are 50, 25
		// and about 16.7 px/s.
		mWaveSpeed[0]=mWaveMaxSpeed/2;
		mWaveSpeed[1]=mWaveMaxSpeed/4;
		mWaveSpeed[2]=mWaveMaxSpeed/6;
	}
	
	
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glClearColor(1f, 1f, 1f, 1f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
        // Depth testing ends up disabled, so layering comes only from the draw order in
        // onDrawFrame.
        gl.glDisable(GL10.GL_DEPTH_TEST);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		Log.i("WAVE", "renderer onSurfaceChanged");
		// Textures are loaded only on the first surface change. The toasts are posted through
		// uiHandler, which belongs to the looper of the thread that built the renderer, not the GL
		// thread.
		if(!loadedTexture){
			uiHandler.post(mLoadWaveToast);
			wave.loadGLTexture(gl,context,width,height);
			uiHandler.post(mLoadBackgroundToast);
			background.loadGLTexture(gl,context,width,height);
			
			loadedTexture=true;
		}
		
		// The maximum speed becomes the shorter screen side in pixels.
		if(width>height){
			backgroundOrientation=1;
			mWaveMaxSpeed=height;
		}
		else{
			backgroundOrientation=0;
			mWaveMaxSpeed=width;
		}
		
		final boolean isBigScreen= width > 480 || height > 480;
		
		screenHeight=height;
		mCenterY=screenHeight/2;
		// screenWidth starts at 0, so the first call always resets the waves. A height-only change
		// keeps their positions but still updates mCenterY. On a 320x480 screen, mCenterY is 240,
		// giving y offsets of 72, -48 and -96.
		if(screenWidth!=width){
			Log.i("WAVE", "renderer orientation change");
			screenWidth=width;
			pixelPerUnit=1.0f;
			mCenterX=screenWidth/2;
			mWaveX[0]=-mCenterX;
			mWaveX[1]=-mCenterX;
			mWaveX[2]=-mCenterX;
			mWaveIndex[0]=0;
			mWaveIndex[1]=0;
			mWaveIndex[2]=0;
			if(isBigScreen){
				mWaveY[0]=80;
				mWaveY[1]=0;
				mWaveY[2]=-20;
			}
			else{
				mWaveY[0]=0.3f*mCenterY;
				mWaveY[1]=-0.2f*mCenterY;
				mWaveY[2]=-0.4f*mCenterY;
			}
				
		}
		
		// Both objects are re-initialized on every surface change, then given the current colors,
		// which may be part way through a fade.
		background.Initialize(screenWidth, screenHeight, pixelPerUnit);
		wave.Initialize(screenWidth, screenHeight, pixelPerUnit);
		mWaveWidth=wave.waveWidth;
		wave.setColor(mR, mG, mB);
		
		background.setColor(mBackR, mBackG, mBackB, mLightBackR, mLightBackG, mLightBackB);
        
        if(gl==null)
        	Log.i("WAVE", "renderer onSurfaceChanged gl is null");
        gl.glViewport(0, 0, width,height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The eye is at z=3 and the near plane is at distance 3, so at z=0 the visible window
        // spans exactly width by height units, matching pixelPerUnit 1.
        GLES10.glFrustumf(-screenWidth/2, screenWidth/2, -screenHeight/2, screenHeight/2, 3.0f, 7.0f); 
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		
		// The frame time must be measured before the waves are moved below.
		setSpeedPerFrame();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		GLES10.glMatrixMode(GL10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
		GLU.gluLookAt(gl, 0f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);
		
		
		// Each channel moves 0.01 per frame toward its target and stops on it, so a change from 0
		// to 1 takes about 100 frames.
		if(startChangeColor){
			if(mR>destR)
				mR=Math.max(mR-changeColorSpeed,destR);
			else
				mR=Math.min(mR+changeColorSpeed,destR);
			if(mG>destG)
				mG=Math.max(mG-changeColorSpeed,destG);
			else
				mG=Math.min(mG+changeColorSpeed,destG);
			if(mB>destB)
				mB=Math.max(mB-changeColorSpeed,destB);
			else
				mB=Math.min(mB+changeColorSpeed,destB);
			
			if(mBackR>destBackR)
				mBackR=Math.max(mBackR-changeColorSpeed,destBackR);
			else
				mBackR=Math.min(mBackR+changeColorSpeed,destBackR);
			if(mBackG>destBackG)
				mBackG=Math.max(mBackG-changeColorSpeed,destBackG);
			else
				mBackG=Math.min(mBackG+changeColorSpeed,destBackG);
			if(mBackB>destBackB)
				mBackB=Math.max(mBackB-changeColorSpeed,destBackB);
			else
				mBackB=Math.min(mBackB+changeColorSpeed,destBackB);
			
			if(mLightBackR>destLightBackR)
				mLightBackR=Math.max(mLightBackR-changeColorSpeed,destLightBackR);
			else
				mLightBackR=Math.min(mLightBackR+changeColorSpeed,destLightBackR);
			if(mLightBackG>destLightBackG)
				mLightBackG=Math.max(mLightBackG-changeColorSpeed,destLightBackG);
			else
				mLightBackG=Math.min(mLightBackG+changeColorSpeed,destLightBackG);
			if(mLightBackB>destLightBackB)
				mLightBackB=Math.max(mLightBackB-changeColorSpeed,destLightBackB);
			else
				mLightBackB=Math.min(mLightBackB+changeColorSpeed,destLightBackB);
			
			// Exact float comparison works because Math.max/min clamp each channel to exactly its
			// target value.
			if(mR==destR&&mG==destG&&mB==destB
			   &&mBackR==destBackR&&mBackG==destBackG&&mBackB==destBackB
			   &&mLightBackR==destLightBackR&&mLightBackG==destLightBackG&&mLightBackB==destLightBackB
					)
				startChangeColor=false;
			background.setColor(mBackR, mBackG, mBackB, mLightBackR, mLightBackG, mLightBackB);
			wave.setColor(mR, mG, mB);
		}
		
		
		
		
		gl.glPushMatrix();
		// Moves the origin to the top-left corner, because the scene origin is the screen center.
		gl.glTranslatef(-mCenterX, mCenterY, 0f);
		background.draw(gl, backgroundType+backgroundOrientation);
		gl.glPopMatrix();
		// Mirrored waves 1 and 2 are drawn before wave 0, so wave 0 appears on top of them.
		drawWaveMirror(gl,1);
		drawWaveMirror(gl,2);
		drawWave(gl,0);
		
	}
	
	/**
	 * Frame gaps longer than one second, including the first frame when mFPSLockTime is 0, give a
	 * limiter of 0 so the waves do not jump. A 16 ms gap gives 0.016, which moves a 50 px/s wave
	 * by 0.8 px.
	 */
	private void setSpeedPerFrame()
	{
		time = SystemClock.uptimeMillis();
		delta = time - mFPSLockTime; //time between frames
		mFPSLockTime = time;
		mWaveSpeedLimiter=delta/1000.0f;
		if(mWaveSpeedLimiter>1){
			mWaveSpeedLimiter=0;
		}
	}
	
	
	private void drawMsPF(){
		long now=SystemClock.uptimeMillis();
		if(mStartTime==0){
			mStartTime=now;
		}
	
		if(mFrames++==SAMPLE_PERIOD_FRAMES){
			mFrames=0;
			long delta=now-mStartTime;
			mStartTime=now;
			mMsPerFrame=(int) (delta*SAMPLE_FACTOR);
		}
		if(mMsPerFrame>0&&mMsPerFrame!=mLastMsPerFrame){
			mLastMsPerFrame=mMsPerFrame;
		}
		
	}
	
	
	
	/**
	 * Once the tile's right edge reaches the left screen edge, the tile moves right by one wave
	 * width and its index advances by 2 mod 4. When the right edge falls short of the right screen
	 * edge, index+1 is drawn instead. With mCenterX 360 and width 800, that switch happens once x
	 * is below -440.
	 */
	private void drawWave(GL10 gl,int wavenum)
	{
		
	    gl.glPushMatrix();
        
        if(mWaveX[wavenum]+mWaveWidth<=-mCenterX)
        {
        	mWaveX[wavenum]+=mWaveWidth;
        	mWaveIndex[wavenum]=(mWaveIndex[wavenum]+2)%4;
        }       
        gl.glTranslatef(mWaveX[wavenum], mWaveY[wavenum], 0);
        
        if(mWaveX[wavenum]+mWaveWidth<mCenterX)
        	wave.draw(gl,mWaveIndex[wavenum]+1);
        else
        	wave.draw(gl,mWaveIndex[wavenum]);
        gl.glPopMatrix();
        // Movement is applied after drawing, so the new position first shows on the next frame.
        mWaveX[wavenum]=mWaveX[wavenum]-mWaveSpeed[wavenum]*mWaveSpeedLimiter;
	}
	
	
	
	/**
	 * Uses the same tile stepping and movement as drawWave, but calls drawMirror.
	 */
	private void drawWaveMirror(GL10 gl,int wavenum)
	{
		
	    gl.glPushMatrix();
        if(mWaveX[wavenum]+mWaveWidth<=-mCenterX)
        {
        	mWaveX[wavenum]+=mWaveWidth;
        	mWaveIndex[wavenum]=(mWaveIndex[wavenum]+2)%4;
        }
        gl.glTranslatef(mWaveX[wavenum], mWaveY[wavenum], 0);
        if(mWaveX[wavenum]+mWaveWidth<mCenterX)
        	wave.drawMirror(gl,mWaveIndex[wavenum]+1);
        else
        	wave.drawMirror(gl,mWaveIndex[wavenum]);
        gl.glPopMatrix();
        mWaveX[wavenum]=mWaveX[wavenum]-mWaveSpeed[wavenum]*mWaveSpeedLimiter;
	}
	
	
	
}
