/* Stand-in for the GLGraphics OpenGL renderer: a texture kept as a plain image of the sketch's size. */
package codeanticode.glgraphics;

import processing.core.PApplet;
import processing.core.PImage;

public class GLTexture extends PImage {
	public GLTexture(PApplet parent) {
		super(parent.width, parent.height, ARGB);
	}
}
