package lib;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;

// Used by hosted MIDlets in place of javax.microedition.lcdui.Display: it keeps each MIDlet's screen, so
// the launcher can show it again after its menu.
public class Display
{
public static MidControl mc;
public static javax.microedition.lcdui.Display d;
// Each hosted MIDlet to its Display
public static Hashtable midlets = new Hashtable();
private Displayable current;

public static Display getDisplay( MIDlet midlet )
{
Display display = (Display)midlets.get( midlet );
if( display == null )
{
display = new Display();
midlets.put( midlet, display );
}
return display;
}

public void setCurrent( Displayable displayable )
{
current = displayable;
d.setCurrent( displayable );
}

public Displayable getCurrent()
{
return current;
}
}
