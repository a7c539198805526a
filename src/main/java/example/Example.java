/*
 * A hosted MIDlet that shows a canvas with Exit and SMS commands: Exit ends it through the
 * launcher, SMS sends a url through the launcher's address map and shows any failure through
 * Display.mc, and the canvas repaints with each pressed key's code.
 */
package example;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import lib.Canvas;
import lib.Display;
import lib.MIDlet;

// The lib package's example: a hosted MIDlet whose canvas draws its name and the last key pressed.
public class Example extends MIDlet implements CommandListener
{
private final Screen screen = new Screen();
private final Command exit = new Command( "Exit", Command.EXIT, 1 );

protected void startApp()
{
screen.addCommand( exit );
screen.addCommand( new Command( "SMS", Command.SCREEN, 2 ));
screen.setCommandListener( this );
// Going through lib.Display records the canvas as this MIDlet's screen, so the launcher can show
// it again after its menu.
Display.getDisplay( this ).setCurrent( screen );
}

public void commandAction( Command command, Displayable displayable )
{
if( command == exit )
notifyDestroyed();
else
{
try
{
platformRequest( "sms://1065800" );
}
catch( Exception e )
{
Display.mc.showError( e, this );
}
}
}

static class Screen extends Canvas
{
String lastKey = "none";

protected void paint( Graphics g )
{
g.setColor( 0xffffff );
g.fillRect( 0, 0, getWidth(), getHeight() );
// Draws the launcher's background, if one is set, over the white fill; the text drawn afterwards
// stays on top.
super.paint( g );
g.setColor( 0 );
g.drawString( "Example", 2, 2, Graphics.TOP | Graphics.LEFT );
g.drawString( "Key: " + lastKey, 2, 20, Graphics.TOP | Graphics.LEFT );
}

protected void keyPressed( int keyCode )
{
// The super call stores the press time that lib.Canvas's keyReleased needs to detect a held
// minimize or screenshot key.
super.keyPressed( keyCode );
lastKey = String.valueOf( keyCode );
repaint();
}
}
}
