/*
 * Exercises the launcher's menu through Host: the entries and their scaled icons, starting,
 * showing again and stopping a hosted MIDlet, pausing and resuming one, the access code screen, an
 * entry whose class is missing, and the exit command. Most tests begin with Host.restart, so each
 * one sees a fresh menu. Name ordering makes zz_exitEndsMidletsAndLauncher run last in this class,
 * because it ends the launcher; it restarts the launcher for any later class.
 */
package PeldeNix;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import lib.MIDlet;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class LauncherTest
{
static final String CANVAS = "example.Example$Screen";

@Test
public void start_listsEntriesWithScaledIcons()
{
List menu = (List)Host.first;
assertEquals( "Z3ph7r Menu", menu.getTitle() );
// Two entries come from PeldeNix.jad and the third is the Broken entry that Host adds.
assertEquals( 3, menu.size() );
assertEquals( "Example", menu.getString( 0 ));
assertEquals( 20, menu.getImage( 0 ).getWidth() );
assertEquals( 20, menu.getImage( 0 ).getHeight() );
// Entry 1 has no icon, so the list holds no image for it.
assertNull( menu.getImage( 1 ));
}

@Test
public void startStopAndExitCommand()
{
List menu = (List)Host.restart();
Image icon = menu.getImage( 0 );
Displayable canvas = CanvasTest.startExample( menu );
// A running entry shows a different image; stopping it must restore the very same original.
assertNotSame( icon, menu.getImage( 0 ));
// Start again on the running entry brings back its screen
lib.Display.d.setCurrent( menu );
Host.waitFor( "Z3ph7r Menu" );
Host.press( 0, menu );
assertSame( canvas, Host.waitFor( CANVAS ));

Host.press( 1, menu );
assertSame( menu, Host.waitFor( "Z3ph7r Menu" ));
assertSame( icon, menu.getImage( 0 ));
// Stopping with priority 1 removes the MIDlet from lib.Display's table.
assertTrue( lib.Display.midlets.isEmpty() );

// The example's Exit command calls notifyDestroyed
Host.press( 0, menu );
canvas = Host.waitFor( CANVAS );
((MIDlet)lib.Display.midlets.keys().nextElement()).notifyDestroyed();
assertSame( menu, Host.waitFor( "Z3ph7r Menu" ));
assertSame( icon, menu.getImage( 0 ));
assertTrue( lib.Display.midlets.isEmpty() );
}

@Test
public void pausedMidletResumes()
{
List menu = (List)Host.restart();
menu.setSelectedIndex( 1, true );
Host.press( 0, menu );
Displayable canvas = Host.waitFor( CANVAS );
MIDlet midlet = (MIDlet)lib.Display.midlets.keys().nextElement();
// notifyPaused calls Display.mc.pause, which brings up the menu; resumeRequest calls
// Display.mc.resume, which brings back the same canvas.
midlet.notifyPaused();
assertSame( menu, Host.waitFor( "Z3ph7r Menu" ));
midlet.resumeRequest();
assertSame( canvas, Host.waitFor( CANVAS ));
midlet.notifyDestroyed();
}

@Test
public void accessCode()
{
Host.restart();
Form settings = BacklightAndSettingsTest.settings();
// With field 8 set to an access code, the next start shows a Password form; priority 12 submits
// it, and a wrong code shows an alert.
BacklightAndSettingsTest.set( settings, 8, "1234" );
Host.press( 9, settings );

Form password = (Form)Host.restart();
assertEquals( "Password", password.getTitle() );
BacklightAndSettingsTest.set( password, 0, "999" );
Host.press( 12, password );
Alert alert = (Alert)Host.waitFor( "Allright!" );
assertEquals( "Password error", alert.getString() );
BacklightAndSettingsTest.set( password, 0, "1234" );
Host.press( 12, password );
assertEquals( "Z3ph7r Menu", Host.waitFor( "Z3ph7r Menu" ).getTitle() );

Host.press( 9, BacklightAndSettingsTest.settings() );
assertEquals( "Z3ph7r Menu", Host.restart().getTitle() );
}

@Test
public void missingClassShowsError()
{
List menu = (List)Host.restart();
Host.sleep( 1600 );
menu.setSelectedIndex( 2, true );
Host.press( 0, menu );
Alert alert = (Alert)Host.waitFor( "Allright!" );
// The alert text carries the exception name; the information list (priority 4) must then show it
// as well.
assertTrue( alert.getString(), alert.getString().indexOf( "ClassNotFoundException" ) >= 0 );
Host.press( 4, menu );
List info = (List)Host.waitFor( "Mobile" );
StringBuffer lines = new StringBuffer();
for( int i = 0; i < info.size(); i++ )
lines.append( info.getString( i )).append( '\n' );
assertTrue( lines.toString(), lines.toString().indexOf( "Exception : \njava.lang.ClassNotFoundException" ) >= 0 );
}

@Test
public void zz_exitEndsMidletsAndLauncher()
{
List menu = (List)Host.restart();
CanvasTest.startExample( menu );
PeldeNix_2 launcher = Host.launcher();
Host.press( 2, menu );
// Priority 2 ends the hosted MIDlets at once; after 500 ms the emulator's current MIDlet must no
// longer be this launcher.
assertTrue( lib.Display.midlets.isEmpty() );
Host.sleep( 500 );
assertNotSame( launcher, org.microemu.MIDletBridge.getCurrentMIDlet() );
assertEquals( "Z3ph7r Menu", Host.restart().getTitle() );
}
}
