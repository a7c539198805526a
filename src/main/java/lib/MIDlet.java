package lib;

import java.util.Enumeration;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDletStateChangeException;

import PeldeNix.PeldeNix_2;

// The base class of hosted MIDlets: the launcher creates them and hands their state changes to
// Display.mc.
public abstract class MIDlet
{
// The launcher, a real MIDlet
public static javax.microedition.midlet.MIDlet mid;

protected abstract void startApp() throws MIDletStateChangeException;

public void start() throws MIDletStateChangeException
{
startApp();
}

public void showDisplay()
{
Display.d.setCurrent( Display.getDisplay( this ).getCurrent() );
}

public void notifyDestroyed()
{
Display.mc.destroy( this );
}

public void notifyPaused()
{
Display.mc.pause();
}

public void resumeRequest()
{
Display.mc.resume();
}

// The url goes through the launcher's address map: a key ending in '*' matches every url that starts
// with the rest of it, any other key an equal url.
public boolean platformRequest( String url ) throws ConnectionNotFoundException
{
Enumeration keys = PeldeNix_2.map.keys();
while( keys.hasMoreElements() )
{
String key = (String)keys.nextElement();
if( key.endsWith( "*" )? url.startsWith( key.substring( 0, key.length() - 1 )): url.equals( key ))
{
url = (String)PeldeNix_2.map.get( key );
break;
}
}
return mid.platformRequest( url );
}

public String getAppProperty( String key )
{
return mid.getAppProperty( key );
}
}
