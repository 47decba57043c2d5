/* Stand-in for the GLGraphics OpenGL renderer: the sketch's main renderer, drawn with Processing's Java2D. */
package codeanticode.glgraphics;

import processing.core.PGraphicsJava2D;

public class GLGraphics extends PGraphicsJava2D {
}
