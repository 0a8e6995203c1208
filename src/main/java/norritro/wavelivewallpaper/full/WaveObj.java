/*
 * Builds and draws a textured, vertex-coloured wave rectangle with OpenGL ES 1.0 client-side
 * arrays, either as one quad or as two quads side by side. The calls must run in order:
 * loadGLTexture decodes the wave bitmap, records its pixel size in waveWidth and waveHeight, and
 * uploads it into textures[0]. Initialize then needs that nonzero size to fill the direct vertex,
 * texture-coordinate, index and colour buffers. draw and drawMirror do nothing until Initialize
 * has succeeded. Every draw picks one of two vertex buffers and one of four texture-coordinate
 * sets, each set showing the image unflipped, flipped across one axis or rotated.
 */
package norritro.wavelivewallpaper.full;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class WaveObj {
	
	/**
	 * Corner count of one quad; it sizes every vertex and texture buffer and bounds the fill
	 * loops.
	 */
	private static final int VERTS = 4;
	
	/**
	 * Size of the wave image in pixels, set by loadGLTexture; while either is 0, Initialize
	 * refuses to build geometry.
	 */
	public float waveWidth;
	public float waveHeight;
	
	public float screenWidthUnit;
	public float screenHeightUnit;
	public float pixelPerUnit;
	
	/**
	 * Set only at the end of a successful Initialize; draw, drawMirror and setColor check it so
	 * they never use empty buffers.
	 */
	private boolean initialized = false;

	// Our vertex buffer.
	private FloatBuffer mFVertexBuffer1;
	/**
	 * Second quad, shifted right by waveWidth so it continues the first without a gap.
	 */
	private FloatBuffer mFVertexBuffer2;
	// Our index buffer.
	private ShortBuffer mIndexBuffer;
	/**
	 * Two triangles, 0-1-2 and 0-2-3, that together cover the four corners of a quad.
	 */
	private short[] indices = { 0, 1, 2, 0, 2, 3 };

	// Our UV texture buffer.
	private FloatBuffer mTexBuffer;
	/**
	 * Reverses U, so the image is flipped left to right.
	 */
	private FloatBuffer mTexBufferYMirror;
	/**
	 * Reverses both U and V, so the image is turned 180 degrees.
	 */
	private FloatBuffer mTexBufferXMirror;
	/**
	 * Reverses only V, so the image is flipped top to bottom.
	 */
	private FloatBuffer mTexBufferXMirrorYMirror;

	// Our texture id.
	private int[] textures = new int[2];
	
	public WaveObj() {
		// a float is 4 bytes, therefore we multiply the number of
		// vertices with 4.
		ByteBuffer vbb = ByteBuffer.allocateDirect(VERTS * 4 * 3);
		vbb.order(ByteOrder.nativeOrder());
		mFVertexBuffer1 = vbb.asFloatBuffer();
		ByteBuffer vbb2 = ByteBuffer.allocateDirect(VERTS * 4 * 3);
		vbb2.order(ByteOrder.nativeOrder());
		mFVertexBuffer2 = vbb2.asFloatBuffer();

		ByteBuffer tbb = ByteBuffer.allocateDirect(VERTS * 4 * 2);
		tbb.order(ByteOrder.nativeOrder());
		mTexBuffer = tbb.asFloatBuffer();
		
		ByteBuffer tbbYMirror = ByteBuffer.allocateDirect(VERTS * 4 * 2);
		tbbYMirror.order(ByteOrder.nativeOrder());
		mTexBufferYMirror = tbbYMirror.asFloatBuffer();
		
		ByteBuffer tbbXMirror = ByteBuffer.allocateDirect(VERTS * 4 * 2);
		tbbXMirror.order(ByteOrder.nativeOrder());
		mTexBufferXMirror = tbbXMirror.asFloatBuffer();
		
		ByteBuffer tbbXMirrorYMirror = ByteBuffer.allocateDirect(VERTS * 4 * 2);
		tbbXMirrorYMirror.order(ByteOrder.nativeOrder());
		mTexBufferXMirrorYMirror = tbbXMirrorYMirror.asFloatBuffer();

		// short is 2 bytes; room for 8 indices.
		ByteBuffer ibb = ByteBuffer.allocateDirect(8 * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();
		
		waveHeight = 0.0f;
		waveWidth = 0.0f;
	}
	
	/**
	 * Returns -1 without touching the buffers when the wave size is still 0, for example when
	 * loadGLTexture returned early on a null gl.
	 */
	public int Initialize(float screenWidth, float screenHeight, 
			float pixelPerUnit) {
		if (waveHeight == 0.0f || waveWidth == 0.0f) {
			return -1;
		}
		
		this.screenWidthUnit = screenWidth;
		this.screenHeightUnit = screenHeight;
		this.pixelPerUnit = pixelPerUnit;
		
		// Our vertices.
		float vertices [] = {
			0.0f, 0.0f, 0.0f,
			0.0f, -waveHeight, 0.0f,
			waveWidth, -waveHeight, 0.0f,
			waveWidth, 0.0f, 0.0f
		};
		
		float vertices2 [] = {
				waveWidth, 0.0f, 0.0f,
				waveWidth, -waveHeight, 0.0f,
				waveWidth * 2.0f, -waveHeight, 0.0f,
				waveWidth * 2.0f, 0.0f, 0.0f
			};
		
		// Texture coordinates are stored with a stride of 3; only the
		// first two components of each vertex are used.
		float textures [] = {
			0.001f, 0.0f, 0.0f,
			0.001f, -1.0f, 0.0f,
			0.999f, -1.0f, 0.0f,
			0.999f, 0.0f, 0.0f
		};
		
		float texturesYMirror [] = {
			0.999f, 0.0f, 0.0f,
			0.999f, -1.0f, 0.0f,
			0.001f, -1.0f, 0.0f,
			0.001f, 0.0f, 0.0f
		};
		
		float texturesXMirror [] = {
			0.999f, -1.0f, 0.0f,
			0.999f, 0.0f, 0.0f,
			0.001f, 0.0f, 0.0f,
			0.001f, -1.0f, 0.0f
		};
		
		float texturesXMirrorYMirror [] = {
			0.001f, -1.0f, 0.0f,
			0.001f, 0.0f, 0.0f,
			0.999f, 0.0f, 0.0f,
			0.999f, -1.0f, 0.0f
		};
		
		// Resets the colour to opaque white on every Initialize, replacing any colour set earlier.
		colors = new float [] {1.0f, 1.0f, 1.0f, 1.0f, 
			1.0f, 1.0f, 1.0f, 1.0f,
			1.0f, 1.0f, 1.0f, 1.0f,
			1.0f, 1.0f, 1.0f, 1.0f};	

		for (int i = 0; i < VERTS; i++) {
			for(int j = 0; j < 3; j++) {
				mFVertexBuffer1.put(vertices[i*3+j]);
			}
		}		
		// Rewinds the buffer so GL reads from the first vertex; a second Initialize also writes
		// over the same slots from index 0.
		mFVertexBuffer1.position(0);

		for (int i = 0; i < VERTS; i++) {
			for(int j = 0; j < 3; j++) {
				mFVertexBuffer2.put(vertices2[i*3+j]);
			}
		}		
		mFVertexBuffer2.position(0);

		for(int i = 0; i < VERTS; i++) {
			for(int j = 0; j < 2; j++) {
				mTexBuffer.put(textures[i*3+j]);
			}
		}
		mTexBuffer.position(0);	
		
		for(int i = 0; i < VERTS; i++) {
			for(int j = 0; j < 2; j++) {
				mTexBufferYMirror.put(texturesYMirror[i*3+j]);
			}
		}
		mTexBufferYMirror.position(0);
		
		for(int i = 0; i < VERTS; i++) {
			for(int j = 0; j < 2; j++) {
				mTexBufferXMirror.put(texturesXMirror[i*3+j]);
			}
		}
		mTexBufferXMirror.position(0);
		
		for(int i = 0; i < VERTS; i++) {
			for(int j = 0; j < 2; j++) {
				mTexBufferXMirrorYMirror.put(texturesXMirrorYMirror[i*3+j]);
			}
		}
		mTexBufferXMirrorYMirror.position(0);
		
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);	
		
		// The color buffer.
		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		colorBuffer = cbb.asFloatBuffer();
		colorBuffer.put(colors);
		colorBuffer.position(0);
		
		initialized = true;
		
		return 0;
	}
		
	private FloatBuffer colorBuffer;
	private float [] colors;
	
	/**
	 * Fills the colour array only, with alpha fixed at 1; it needs the array that Initialize
	 * allocates, and it does not touch the GL buffer.
	 */
	public void setColorFloat(float r, float g, float b) {
		for (int i = 0; i < VERTS; i++) {
			colors[i*4+0] = r;
			colors[i*4+1] = g;
			colors[i*4+2] = b;
			colors[i*4+3] = 1.0f;
		}
	}
	
	public void setColor(float r, float g, float b) {
		if (initialized) {
			setColorFloat(r, g, b);
			// clear resets position and limit, so the 16 new floats overwrite the old ones from
			// the start.
			colorBuffer.clear();
			colorBuffer.put(colors);
			colorBuffer.position(0);		
		}
	}
	
	/**
	 * Types 0 and 2 draw one quad, plain or left-right flipped; types 1 and 3 add a second quad
	 * with the opposite flip, so the two halves meet as mirror images. Any other type draws
	 * nothing.
	 */
	public void draw(GL10 gl, int type) {	
		if (initialized) {
			switch (type) {
			case 0:
				_draw(gl, mFVertexBuffer1, 
						mTexBuffer, colorBuffer);
				break;
			case 1:
				_draw(gl, mFVertexBuffer1, 
						mTexBuffer, colorBuffer);
				_draw(gl, mFVertexBuffer2, 
						mTexBufferYMirror, colorBuffer);
				break;
			case 2:
				_draw(gl, mFVertexBuffer1, 
						mTexBufferYMirror, colorBuffer);
				break;
			case 3:
				_draw(gl, mFVertexBuffer1, 
						mTexBufferYMirror, colorBuffer);
				_draw(gl, mFVertexBuffer2, 
						mTexBuffer, colorBuffer);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Same layout as draw, but each texture set is swapped for its top-bottom flipped partner.
	 */
	public void drawMirror(GL10 gl, int type) {	
		if (initialized) {
			switch (type) {
			case 0:
				_draw(gl, mFVertexBuffer1, 
						mTexBufferXMirror, colorBuffer);
				break;
			case 1:
				_draw(gl, mFVertexBuffer1, 
						mTexBufferXMirror, colorBuffer);
				_draw(gl, mFVertexBuffer2, 
						mTexBufferXMirrorYMirror, colorBuffer);
				break;
			case 2:
				_draw(gl, mFVertexBuffer1, 
						mTexBufferXMirrorYMirror, colorBuffer);
				break;
			case 3:
				_draw(gl, mFVertexBuffer1, 
						mTexBufferXMirrorYMirror, colorBuffer);
				_draw(gl, mFVertexBuffer2, 
						mTexBufferXMirror, colorBuffer);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Turns the client arrays on before pointing and drawing, then off again, so each call leaves
	 * the array state as it found it.
	 */
	private void _draw(GL10 gl, FloatBuffer vertexBuffer, 
			FloatBuffer textureBuffer, FloatBuffer colorBuffer) {		
		// Enable the vertex, texture and color state
		GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		// Bind the texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		// Point to our buffers
		GLES10.glFrontFace(GL10.GL_CCW);
		GLES10.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		GLES10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		
		// Draw the vertices as triangles
	    GLES10.glDrawElements(GL10.GL_TRIANGLES, 8,
	            GL10.GL_UNSIGNED_SHORT, mIndexBuffer);

		// Disable the client state before leaving
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	
	
	public void loadGLTexture(GL10 gl, Context context, int width, int height) {
		if (gl == null)
		{
			Log.i("WAVE", "gl is null");
			return;
		} 
		// loading texture
		int waveImageResourceID;
		// Screens wider or taller than 480 pixels get the large image; for example 720 x 1280
		// loads wave, while 480 x 320 loads wavesmall.
		if (width > 480 || height > 480)
		{
			waveImageResourceID = R.drawable.wave;
		} else {
			waveImageResourceID = R.drawable.wavesmall;
		}
		Bitmap bitmap = decodeResource(context, waveImageResourceID);
		
		// Store the wave size.
		waveWidth = bitmap.getWidth();
		waveHeight = bitmap.getHeight();

		uploadTexture(gl, bitmap, textures, 0);
	}

	/**
	 * Decodes an image resource as ARGB_8888.
	 */
	static Bitmap decodeResource(Context context, int resourceID) {
        InputStream is =  context.getResources().openRawResource( resourceID);
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPreferredConfig=Bitmap.Config.ARGB_8888;
		Bitmap bitmap;
		Rect r = new Rect();
		try {
			// Read and decode input as bitmap
			bitmap = BitmapFactory.decodeStream(is, r, option);
		} finally {
			try {
				is.close();
			} catch(IOException e) {
				// Ignore.
			}
		}
		
		return bitmap;
	}

	/**
	 * Uploads the bitmap into a new texture whose id goes to textures[index], then recycles it.
	 */
	static void uploadTexture(GL10 gl, Bitmap bitmap, int[] textures, int index) {
		// Four bytes per pixel, e.g. 256 x 128 needs 131072 bytes; direct because GL reads the raw
		// memory, and big-endian so that each ARGB pixel, rotated to RGBA, lies as R, G, B, A bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(bitmap.getHeight() * bitmap.getWidth() * 4);
		bb.order(ByteOrder.BIG_ENDIAN);
		IntBuffer ib =  bb.asIntBuffer();
		for(int y=0;y<bitmap.getHeight();y++){
		    for(int x=0;x<bitmap.getWidth();x++){
		        // Moves the alpha byte from the top to the bottom of each pixel: 0xFF112233
		        // becomes 0x112233FF, stored as the bytes 11 22 33 FF.
		        ib.put(Integer.rotateLeft(bitmap.getPixel(x, y), 8));
		    }
		}

		ib.position(0);
		bb.position(0);
		

		// Create Texture.
		gl.glGenTextures(1, textures, index);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);

		// nearest filtering
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		// repeat wrapping
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 
				bitmap.getWidth(),
				bitmap.getHeight(), 0, GL10.GL_RGBA, 
				GL10.GL_UNSIGNED_BYTE, bb);
		// Safe to free here because glTexImage2D has already copied the pixels into GL; the bitmap
		// cannot be read afterwards.
		bitmap.recycle();
	}

}
