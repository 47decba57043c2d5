/*
 * Plays an mp3 while typing out five pages of text over a feedback animation. The program ends
 * when either the song or the last page runs out. setup loads the font, fills the page strings,
 * and creates the offscreen canvas, the two texture filters and the audio channel with its FFT,
 * then starts playback. Each draw call reads the spectrum, tints last frame's filtered texture
 * onto the canvas, adds a rotating fan of lines, filters canvas through fisheye into tex and post
 * into tex2, composites both to screen and calls drawText. The page counter, advanced only by
 * drawText, picks both the text shown and the tint draw uses.
 */
import codeanticode.glgraphics.GLGraphics;
import codeanticode.glgraphics.GLGraphicsOffScreen;
import codeanticode.glgraphics.GLTexture;
import codeanticode.glgraphics.GLTextureFilter;

import krister.Ess.AudioChannel;
import krister.Ess.Ess;
import krister.Ess.FFT;

import processing.core.PApplet;
import processing.core.PFont;

public class project extends PApplet {
	
String[] book;
/**
 * Character count, in the same units as time * 17, at which the current page began typing;
 * drawText subtracts it from the running count to get how many characters to show.
 */
float pagestart;
int   page = 0;
PFont font;
GLGraphics renderer;
AudioChannel myChannel;
FFT myFFT;
float myDamp = 0.1f;
float maxLimit;
float minLimit;
/**
 * Width of the FFT limit band, maxLimit minus minLimit, used in draw to rescale the spectrum peak.
 */
float limitDiff;
float gridPos[] = new float[160];
float aw = 0, dt = 0, framestart = 0, frameend = 0;
int   ms = 0;
int   bufferSize, bufferDuration;

GLGraphicsOffScreen canvas;
GLTextureFilter fisheye;
GLTextureFilter post; 

/**
 * Fisheye output; draw paints it back onto the canvas on the next frame, so the image feeds back
 * on itself.
 */
GLTexture tex;
/**
 * Post filter output, the layer drawn first on screen.
 */
GLTexture tex2;

public void setup() {
	size(800, 600, "codeanticode.glgraphics.GLGraphics");
	frameRate(120);

	canvas = new GLGraphicsOffScreen(this, width, height, true, 4);
	tex = new GLTexture(this);
	tex2 = new GLTexture(this);
	fisheye = new GLTextureFilter(this, "FishEye.xml");
	post = new GLTextureFilter(this, "post.xml");
	
	for (int i = 0; i < gridPos.length; i ++) {
		gridPos[i] = width + i * (aw * 1.1f) + cos(i) * aw;
	}

	// initialize font and text
	font = loadFont("font.vlw");
	textFont(font, 48);

	// Six slots but only indices 0 to 4 are filled; drawText never leaves page at 5.
	book    = new String[6];
	
	book[0] = "";
	book[0]   += "                                                               \n";
	book[0]   += "                     \n  ";
	book[0]   += "                                              One life left    \n";
	book[0]   += "       ???     \n";
	book[0]   += "Only one wish; to be left alone, to be left to my own devices. \n";
	book[0]   += "                                                               \n";
	book[0]   += "                                          a story              \n";
	book[0]   += "                      \n";

	book[1]  = "";
	book[1]  +=  "                                                               \n";
	book[1]  +=  "You see, I'm just a regular guy, you know? I never did want no \n";
	book[1]  +=  "harm to come to anyone, definitely not, no sirree. What we have\n";
	book[1]  +=  "once again had is the happy accident that so befells even the  \n";
	book[1]  +=  "most common of creatures; the Man.                             \n";
	book[1]  +=  "   Just another day, starting up my Volvo like I've so done a  \n";
	book[1]  +=  "    thousand times before. Keys from pocket to hand, jingle the\n";
	book[1]  +=  "     car key; that familiar plastic shape finds itself again   \n";
	book[1]  +=  "    in the oh-so-familiar position, just like it did those     \n";
	book[1]  +=  "     thousand times before on those thousand identical days.   \n";
	book[1]  +=  "      I inserted the key in the ignition, waiting for a bang.  \n";
	book[1]  +=  "        None came, as usual. These fantasies have really got to\n";
	book[1]  +=  "          stop, they said. I don't really understand what they \n";
	book[1]  +=  "          miss about the clearly iterated analysis of my enemy.\n";
	book[1]  +=  "It's not like I'm ignorant or anything, it's insulting (to say \n";
	book[1]  +=  "     the least.)                                               \n";

	book[2]  = "";
	book[2] +=  "    The gardening boy asked me for a ride to the arcades again.\n";
	book[2] +=  "                                              I declined.\n";
	book[2] +=  "                        That homosexual little cocksucker can\n";
	book[2] +=  "                                      find his own ride for\n";
	book[2] +=  "                                        his own little faggot\n";
	book[2] +=  "                                    outings. I did smile too\n";
	book[2] +=  "                                                        widely.\n";
	book[2] +=  "                                                               \n";
	book[2] +=  "       God help these fucking sinners and\n";
	book[2] +=  "       whoremongers and\n";
	book[2] +=  "       gambling addicts and\n";
	book[2] +=  "       cokeheads and\n";
	book[2] +=  "       glue-sniffing pederasts.\n";
	book[2] +=  "                For all I care, they can\n";
	book[2] +=  "                sodomize each other with\n";
	book[2] +=  "                their atrophied little dicks in Hades.               \n";

	book[3] = "";
	book[3] += "   I wonder when they will all stop fucking with me; it's not  \n";
	book[3] += " like I deserve this sub-human treatment from them. What did I do?\n";
	book[3] += "  Why should I be the one to get picked on, the underdog, the  \n";
	book[3] += "  eternal loser, the butt of jokes, the punchline and a margin \n";
	book[3] += "   in a cheap Tijuana porno book.                              \n";
	book[3] += "                                I must have one of those faces.\n";
	book[3] += "                                                               \n";
	book[3] += "      You know.                                                \n";

	book[4] = "";
	book[4] += " Another moronic, derivative, banal, dull and condescending    \n";
	book[4] += " narrative is born. The audience watches and finds no substance\n";
	book[4] += " in the manic drivel of a hack writer stuck on cliches and     \n";
	book[4] += " impossibly megalomanical ramblings.                           \n";
	book[4] += "                   *takes a bow*                               \n";

	// start Ess
	Ess.start(this);

	myChannel = new AudioChannel("song.mp3");
	myChannel.sampleRate(44100.0f, true);

	// create an fft object to get
	// monitoring information from the
	// channel
	myFFT = new FFT(512);
	myFFT.equalizer(true);

	// The FFT is limited to this band; draw maps a peak at minLimit to 0 and at maxLimit to 100.
	minLimit = 0.005f;
	maxLimit = 0.05f;
	myFFT.limits(minLimit, maxLimit);
	myFFT.damp(myDamp);
	limitDiff = maxLimit-minLimit;
	
	// start the channel
	myChannel.play();
} // End setup.

/**
 * Types the current page out at 17 characters per second of time and moves to the next page once
 * all of it is shown.
 */
public void drawText(float time) {
	// cursor marker depends on the last three characters of the time text, its milliseconds
	String marker = "";
	String timeText = nf(time, 0, 3);
	// For time 12.789 the text is "12.789" and 789 > 500, so the underscore shows; for 12.345 it
	// does not, so the cursor blinks once a second.
	if (parseFloat(timeText.substring(timeText.length() - 3, timeText.length())) > 500) {
		marker = "_";
	}
	fill(64);
	float offset =  time * 17 - pagestart;
	// Past the page length, pagestart becomes the current count so the new page starts at zero
	// characters. Example: a 120 character page begun at pagestart 170 is done once time passes
	// 290 / 17, about 17.06 seconds.
	if (offset > book[page].length()) {
		offset = pagestart = 0;
		pagestart = time * 17;
		page += 1;
		// exit() returns and the rest of this call still runs, so page goes back to 0 to keep
		// book[page] on a filled page rather than the unassigned book[5].
		if (page >= 5) {
			exit();
			page = 0;
		}
		if (page > book.length) {
			page = 0;
		}
		offset =  time * 17 - pagestart;
	}
	// substring would throw on a negative count; values above the page length were already handled
	// above.
	if (offset < 0) {
		offset = 0;
	}
	// Dark copy at depth 10 jitters in x and y by up to 2 pixels; the light copy at depth 11
	// shifts only in y.
	text(book[page].substring(0, (int) offset) + marker, 64 + sin(time + random(1, 3)) * 2, 44 + cos(time + random(1, 2)) * 2, 10);
	fill(192);
	// advances the random sequence the same way as the first line
	random(1, 3);
	text(book[page].substring(0, (int) offset) + marker, 64, 44 + cos(time + random(1, 2)) * 2, 11);
}

public void draw() {
	// Ends the program once the playback position reaches the song's length.
	if (myChannel.ms(myChannel.cue) >= myChannel.duration) { exit(); }
	ms = millis();
	framestart = millis();
	// get the current monitoring information
	myFFT.getSpectrum(myChannel);

	// extract the maximum data point
	// and use it to adjust the tint
	float amp = max(0, (myFFT.max-minLimit)/limitDiff) * 100;
	
	// amp above is the FFT peak rescaled to the limit band: a peak of 0.0275 gives (0.0275 -
	// 0.005) / 0.045 * 100 = 50; below minLimit it clamps to 0, above maxLimit it goes past 100.
	float time = millis() / 1000.0f;
	canvas.beginDraw();
	// Each page sets its own tint for the feedback image; on pages 1 and 3 louder music lowers red
	// by amp.
	if (page == 0) {
		canvas.tint(time, cos(time * 0.1f) * 255, sin(time * 0.1f) * 255, 255);
	} else if (page == 1) {
		canvas.tint(255 - amp, sin(time * 0.5f) * 255, cos(time * 0.8f) * 255, 192);
	} else if (page == 2) {
		canvas.tint(192, sin(time * 0.7f) * 255, sin(time * 0.75f) * 255, 164);
	} else if (page == 3) {
		canvas.tint(255 - amp, cos(time * 0.75f) * 255, cos(time * 0.8f) * 255, 192);
	} else if (page == 4) {
		canvas.tint(192, sin(time * 0.4f) * 255, sin(time * 0.8f) * 255, 192);
	}
	canvas.rotate(cos(time) * 0.0001f);
	// tex still holds the previous frame's fisheye result, so redrawing it tinted and slightly
	// rotated builds up trails over time.
	canvas.image(tex, 0, 0, width, height);
	canvas.tint(255);
	canvas.lights();
	// 360 lines, i stepping from 0 to 718 by 2, each rotated by i radians about the canvas centre.
	for (float i = 0; i < 720; i += 2) {
		canvas.stroke(i * 0.6f + cos(millis() * 0.0002f) * 64, 192);
		canvas.pushMatrix();
		canvas.translate(width / 2, height / 2);
		canvas.rotate(i);
		canvas.translate(-width / 2, -height / 2);
		canvas.line(width / 2, height / 2 + cos(millis() * 0.001f * i * 0.001f) * height / 3, width / 2 + cos(i + millis() * 0.001f) * (sin(millis() * 0.0001f) * width), height / 2 + atan(i + millis() * 0.001f) * (cos(millis() * 0.0001f) * height));
		canvas.popMatrix();
	}
	canvas.endDraw();
	canvas.beginDraw();
	canvas.endDraw();
	fisheye.setParameterValue("aperture", cos(time * 0.1f));
	post.setParameterValue("time", time);
	// Order matters: fisheye must refresh tex before post reads it into tex2, and tex then serves
	// as the next frame's background.
	fisheye.apply(canvas.getTexture(), tex);
	post.apply(tex, tex2);
	// Screen composite: white background, the post-filtered image at tint 192, then the raw canvas
	// at half alpha, with the text drawn last on top.
	background(255);
	tint(192);
	image(tex2, 0, 0, width, height);
	tint(255, 128);
	image(canvas.getTexture(), 0, 0, width, height);
	
	drawText(time);
	
	frameend = millis();
	dt = frameend - framestart;
}

/**
 * Stops Ess audio before the base class stop runs.
 */
public void stop() {
	Ess.stop();
	super.stop();
}

public void dispose() {
	// Runs stop first so the audio is shut down before the applet is disposed.
	stop();
	super.dispose();
}

public static void main(String args[]) {
  // Starts the sketch in present mode with a grey surround and no stop button.
  PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--hide-stop", "project" });
}

} // Class end.
