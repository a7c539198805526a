package lib;

import javax.microedition.midlet.MIDletStateChangeException;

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

public String getAppProperty( String key )
{
return mid.getAppProperty( key );
}
}
