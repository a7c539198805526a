/*
 * Checks lib.Canvas in the running launcher: holding the minimize key returns to the menu and a
 * later start brings back the same canvas, holding the screenshot key writes a PNG the size of the
 * canvas into the emulator's E: folder, and the background is drawn at the transparency set in
 * General Settings. Keys go through the emulator's DisplayAccess, so the canvas gets real press
 * and release events with the hold time between them.
 */
package PeldeNix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class CanvasTest
{
static DisplayAccess keys()
{
return MIDletBridge.getMIDletAccess( Host.launcher() ).getDisplayAccess();
}

static lib.Canvas startExample( List menu )
{
menu.setSelectedIndex( 0, true );
Host.press( 0, menu );
// The hosted canvas has no title, so it is waited for by its class name.
return (lib.Canvas)Host.waitFor( LauncherTest.CANVAS );
}

static void hold( int key, long ms )
{
keys().keyPressed( key );
Host.sleep( ms );
keys().keyReleased( key );
Host.sleep( 300 );
}

@Test
public void minimizeKeyHeldReturnsToMenu()
{
List menu = (List)Host.restart();
lib.Canvas canvas = startExample( menu );
// A 0 ms hold is shorter than waittime, so the canvas must stay current.
hold( lib.Canvas.menukey, 0 );
assertSame( canvas, lib.Display.d.getCurrent() );
hold( lib.Canvas.menukey, lib.Canvas.waittime + 100 );
assertSame( menu, Host.waitFor( "Z3ph7r Menu" ));
Host.press( 0, menu );
assertSame( canvas, Host.waitFor( LauncherTest.CANVAS ));
Host.press( 1, menu );
}

@Test
public void screenshotKeyWritesPng() throws Exception
{
List menu = (List)Host.restart();
lib.Canvas canvas = startExample( menu );
File folder = new File( System.getProperty( "user.home" ), ".microemulator/filesystem/E:" );
// Counting the files first lets the test demand exactly one new file.
int before = folder.list().length;
hold( lib.Canvas.screenshotKey, lib.Canvas.screenshotTime + 100 );
File[] files = folder.listFiles();
assertEquals( before + 1, files.length );
File shot = files[ 0 ];
// Picks the newest .png file as the screenshot.
for( int i = 1; i < files.length; i++ )
if( files[ i ].lastModified() >= shot.lastModified() && files[ i ].getName().endsWith( ".png" ))
shot = files[ i ];
byte[] png = Files.readAllBytes( shot.toPath() );
Image image = Image.createImage( png, 0, png.length );
assertEquals( canvas.getWidth(), image.getWidth() );
assertEquals( canvas.getHeight(), image.getHeight() );
Host.press( 1, menu );
}

static int backgroundPixel( String path, String transparency )
{
Form settings = BacklightAndSettingsTest.settings();
BacklightAndSettingsTest.set( settings, 5, transparency );
BacklightAndSettingsTest.set( settings, 6, path );
Host.press( 9, settings );
List menu = (List)Host.waitFor( "Z3ph7r Menu" );
lib.Canvas canvas = startExample( menu );
Image shot = Image.createImage( canvas.getWidth(), canvas.getHeight() );
keys().paint( shot.getGraphics() );
int[] pixel = new int[ 1 ];
shot.getRGB( pixel, 0, 1, 0, 0, 1, 1 );
Host.press( 1, menu );
// The alpha byte is masked off so that only the color is compared.
return pixel[ 0 ] & 0xffffff;
}

@Test
public void backgroundDrawnAtTransparency()
{
Host.restart();
assertEquals( 0x3060c0, backgroundPixel( "/example/icon.png", "255" ));
// At transparency 128 the blue channel should be near (0xc0*128 + 0xff*127)/255 = 56961/255, which
// is 223 after integer division, within 2.
int blended = backgroundPixel( "/example/icon.png", "128" );
assertEquals( (0xc0 * 128 + 0xff * 127) / 255, blended & 0xff, 2 );
// With an empty path the launcher draws no background, so the example's white fill shows.
assertEquals( 0xffffff, backgroundPixel( "", "100" ));
}
}
