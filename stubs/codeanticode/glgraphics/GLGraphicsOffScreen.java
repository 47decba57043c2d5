/* Stand-in for the GLGraphics OpenGL renderer: an off-screen canvas drawn with Processing's Java2D. */
package codeanticode.glgraphics;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

public class GLGraphicsOffScreen extends PGraphicsJava2D {
	GLTexture texture;

	public GLGraphicsOffScreen(PApplet parent, int width, int height, boolean multisample, int samples) {
		setParent(parent);
		setPrimary(false);
		setSize(width, height);
		texture = new GLTexture(parent);
	}

	public GLTexture getTexture() {
		loadPixels();
		PApplet.arrayCopy(pixels, texture.pixels);
		texture.updatePixels();
		return texture;
	}
}
