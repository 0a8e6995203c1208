/*
 * Draws a full-screen quad behind the waves, either one of two images tinted by per-vertex colours
 * or a plain vertical gradient. The constructor allocates direct native-order buffers.
 * loadGLTexture uploads the portrait and landscape images and sets loaded, and Initialize then
 * fills the buffers for the screen size and sets initialized. setColor and draw do nothing until
 * Initialize has succeeded, so the calls must come in that order.
 */
package norritro.wavelivewallpaper.full;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BackgroundObj {

	private static final int VERTS = 4;

	private boolean loaded = false;
	private boolean initialized = false;

	// Our vertex buffer.
	private FloatBuffer mFVertexBuffer;
	// Our index buffer.
	private ShortBuffer mIndexBuffer;
	/**
	 * Two triangles sharing the diagonal from corner 0 to corner 2; with y pointing up both wind
	 * counter-clockwise, the front face _draw sets.
	 */
	private short[] indices = { 0, 1, 2, 0, 2, 3 };

	// Our UV texture buffer.
	private FloatBuffer mTexBuffer;

	private FloatBuffer colorBuffer;
	private float [] colors;

	// Texture ids: portrait image, then landscape image.
	private int[] textures = new int[2];

	public BackgroundObj() {
		// Sized as corners × 4 bytes per float × floats per corner: 3 for position here, 2 for
		// texture coordinates and 4 for RGBA below.
		ByteBuffer vbb = ByteBuffer.allocateDirect(VERTS * 4 * 3);
		vbb.order(ByteOrder.nativeOrder());
		mFVertexBuffer = vbb.asFloatBuffer();

		ByteBuffer tbb = ByteBuffer.allocateDirect(VERTS * 4 * 2);
		tbb.order(ByteOrder.nativeOrder());
		mTexBuffer = tbb.asFloatBuffer();

		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();

		ByteBuffer cbb = ByteBuffer.allocateDirect(VERTS * 4 * 4);
		cbb.order(ByteOrder.nativeOrder());
		colorBuffer = cbb.asFloatBuffer();
	}

	/**
	 * Covers the screen from (0, 0) to (screenWidth, -screenHeight). Returns -1 until loadGLTexture
	 * has run.
	 */
	public int Initialize(float screenWidth, float screenHeight,
			float pixelPerUnit) {
		if (!loaded) {
			return -1;
		}

		// Corners run top-left, bottom-left, bottom-right, top-right, so the quad hangs below the
		// origin.
		float vertices [] = {
			0.0f, 0.0f, 0.0f,
			0.0f, -screenHeight, 0.0f,
			screenWidth, -screenHeight, 0.0f,
			screenWidth, 0.0f, 0.0f
		};

		float textures [] = {
			0.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f,
			1.0f, 0.0f
		};

		// Starts all white; setColor later rewrites this same array, which is why it lives in a
		// field.
		colors = new float [] {1.0f, 1.0f, 1.0f, 1.0f,
			1.0f, 1.0f, 1.0f, 1.0f,
			1.0f, 1.0f, 1.0f, 1.0f,
			1.0f, 1.0f, 1.0f, 1.0f};

		// clear resets position and limit, so a repeated Initialize overwrites rather than
		// overflows; position(0) rewinds so GL reads from the first value.
		mFVertexBuffer.clear();
		mFVertexBuffer.put(vertices);
		mFVertexBuffer.position(0);
		mTexBuffer.clear();
		mTexBuffer.put(textures);
		mTexBuffer.position(0);
		mIndexBuffer.clear();
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);
		colorBuffer.clear();
		colorBuffer.put(colors);
		colorBuffer.position(0);

		initialized = true;

		return 0;
	}

	/**
	 * The dark colour goes to the top corners (vertices 0 and 3), the light colour to the bottom
	 * ones (1 and 2).
	 */
	public void setColor(float darkR, float darkG, float darkB,
			float lightR, float lightG, float lightB) {
		// Before Initialize, colors is still null, so the call is dropped.
		if (initialized) {
			for (int i = 0; i < VERTS; i++) {
				boolean top = (i == 0 || i == 3);
				colors[i*4+0] = top ? darkR : lightR;
				colors[i*4+1] = top ? darkG : lightG;
				colors[i*4+2] = top ? darkB : lightB;
				colors[i*4+3] = 1.0f;
			}
			colorBuffer.clear();
			colorBuffer.put(colors);
			colorBuffer.position(0);
		}
	}

	/**
	 * 0 and 1: the portrait and landscape images, tinted. 2 and 3: the gradient alone.
	 */
	public void draw(GL10 gl, int type) {
		if (initialized) {
			// For 0 and 1 the type is also the index into textures; 2 and 3 draw the same
			// gradient, and any other value draws nothing.
			switch (type) {
			case 0:
			case 1:
				_draw(gl, true, textures[type]);
				break;
			case 2:
			case 3:
				_draw(gl, false, 0);
				break;
			default:
				break;
			}
		}
	}

	private void _draw(GL10 gl, boolean textured, int texture) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		if (textured) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		} else {
			// Without texturing only the interpolated corner colours show; texturing is switched
			// on again after drawing, whatever it was before.
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}

		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
				GL10.GL_UNSIGNED_SHORT, mIndexBuffer);

		// Disable the client state before leaving
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		if (textured) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		} else {
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
	}

	public void loadGLTexture(GL10 gl, Context context, int width, int height) {
		// Leaves loaded false, so Initialize keeps returning -1.
		if (gl == null) {
			Log.i("WAVE", "gl is null");
			return;
		}
		WaveObj.uploadTexture(gl, WaveObj.decodeResource(context, R.drawable.background), textures, 0);
		WaveObj.uploadTexture(gl, WaveObj.decodeResource(context, R.drawable.background_land), textures, 1);
		loaded = true;
	}
}
