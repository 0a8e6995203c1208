/*
 * Lets a wallpaper Engine drive a GLSurfaceView that never joins a window. The view answers
 * getHolder with the engine's holder, and the engine forwards surface creation, change,
 * destruction and visibility to it by hand. setRenderer must come before setRenderMode, since
 * GLSurfaceView only has a GL thread to take the mode once a renderer is set.
 */
package norritro.wavelivewallpaper.full;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper service whose engines draw with OpenGL ES. Each GLEngine hands its surface and
 * visibility to a GLSurfaceView, whose GL thread owns the EGL context and calls the renderer.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {

		// A GLSurfaceView that draws on the engine's surface instead of a window of its own.
		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView() {
				super(GLWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView makes its EGL window surface from getHolder, so this points the GL
				// thread at the wallpaper's surface.
				return GLEngine.this.getSurfaceHolder();
			}

			/**
			 * Called directly because the view is never attached, so nothing else would ever
			 * detach it.
			 */
			void onDestroy() {
				// Ends the GL thread, which releases the EGL surface and context.
				super.onDetachedFromWindow();
			}
		}

		private final WallpaperGLSurfaceView glSurfaceView = new WallpaperGLSurfaceView();

		public GLEngine() {
			// The view registered itself with the engine's holder; the engine hands on each
			// surface event below instead, so each arrives once.
			getSurfaceHolder().removeCallback(glSurfaceView);
		}

		public void setRenderer(Renderer renderer) {
			glSurfaceView.setRenderer(renderer);
		}

		public void setRenderMode(int renderMode) {
			glSurfaceView.setRenderMode(renderMode);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				// Pausing stops the GL thread's rendering while the wallpaper is hidden; resuming
				// restarts it.
				glSurfaceView.onResume();
			} else {
				glSurfaceView.onPause();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			glSurfaceView.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			glSurfaceView.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			glSurfaceView.surfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			glSurfaceView.onDestroy();
		}
	}
}
