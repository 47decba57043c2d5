/* Stand-in for the GLGraphics OpenGL renderer: its GLSL filters need OpenGL, so this one hands the image on unchanged. */
package codeanticode.glgraphics;

import processing.core.PApplet;

public class GLTextureFilter {
	public GLTextureFilter(PApplet parent, String file) {
	}

	public void setParameterValue(String name, float value) {
	}

	public void apply(GLTexture src, GLTexture dest) {
		PApplet.arrayCopy(src.pixels, dest.pixels);
		dest.updatePixels();
	}
}
