/*
 * Drives the launcher's backlight, general settings, information, backup and address mapping
 * screens by passing command priorities to its commandAction through Host, then checks the screens
 * shown and the stored state. Several tests call Host.restart to check that saved values come back
 * in a new PeldeNix_2 instance. Values that other tests depend on are set back before a test ends,
 * because every test shares the emulator's record stores.
 */
package PeldeNix;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// Runs first (surefire's alphabetical order), so its first test saves settings on a fresh start.
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class BacklightAndSettingsTest
{
/**
 * Priority 3 is expected to open General Settings; the loop then polls up to 100 times, 50 ms
 * apart, until the form has items again.
 */
static Form settings()
{
Host.press( 3, null );
Form form = (Form)Host.waitFor( "General Settings" );
// A saved settings form is emptied and may still be shown for a moment
for( int i = 0; i < 100 && form.size() == 0; i++ )
{
Host.sleep( 50 );
form = (Form)Host.waitFor( "General Settings" );
}
return form;
}

/**
 * Fields are addressed by index; an index that is not a TextField fails with a ClassCastException.
 */
static void set( Form form, int index, String value )
{
((TextField)form.get( index )).setString( value );
}

static String get( Form form, int index )
{
return ((TextField)form.get( index )).getString();
}

// Threads running the launcher's timed shutdown or periodic cleanup
static int launcherThreads()
{
// The pause lets threads that were just started or stopped settle before they are counted.
Host.sleep( 200 );
int n = 0;
// Ten extra slots cover threads started between activeCount and enumerate, since enumerate leaves
// out threads that do not fit.
Thread[] threads = new Thread[ Thread.activeCount() + 10 ];
for( int i = Thread.enumerate( threads ) - 1; i >= 0; i-- )
{
StackTraceElement[] stack = threads[ i ].getStackTrace();
for( int j = 0; j < stack.length; j++ )
if( "PeldeNix.PeldeNix_2".equals( stack[ j ].getClassName() ) && "run".equals( stack[ j ].getMethodName() ))
n++;
}
return n;
}

@Test
public void a_backlightSavedOnFreshStart() throws Exception
{
// A settings store without a record, as a failed save leaves it, still starts to the menu
Host.press( 8, Host.first );
Host.waitFor( "Backlight Adjustment" );
// Creating the store without adding a record leaves it empty; the restart must still reach the
// menu.
RecordStore.openRecordStore( "PeldeNix_rms_setting", true ).closeRecordStore();
assertEquals( "Z3ph7r Menu", Host.restart().getTitle() );

Host.press( 8, Host.first );
Form form = (Form)Host.waitFor( "Backlight Adjustment" );
Gauge fine = (Gauge)form.get( 0 );
Gauge coarse = (Gauge)form.get( 1 );
// The test expects the two gauges to stay in step: fine 57 sets coarse to 5, and coarse 7 sets
// fine to 70.
fine.setValue( 57 );
Host.launcher().itemStateChanged( fine );
assertEquals( 5, coarse.getValue() );
coarse.setValue( 7 );
Host.launcher().itemStateChanged( coarse );
assertEquals( 70, fine.getValue() );
Host.press( 24, form );
assertEquals( "Z3ph7r Menu", Host.waitFor( "Z3ph7r Menu" ).getTitle() );

// After the restart the fine gauge must still read 70, so priority 24 has saved it.
assertEquals( "Z3ph7r Menu", Host.restart().getTitle() );
Host.press( 8, null );
form = (Form)Host.waitFor( "Backlight Adjustment" );
assertEquals( 70, ((Gauge)form.get( 0 )).getValue() );
}

@Test
public void information()
{
Form form = settings();
set( form, 2, "1" );
Host.press( 9, form );
List menu = (List)Host.waitFor( "Z3ph7r Menu" );
CanvasTest.startExample( menu );

Host.press( 4, menu );
List info = (List)Host.waitFor( "Mobile" );
assertTrue( info.getString( 0 ).startsWith( "Total Memory:" ));
Host.press( 11, info );
assertSame( info, Host.waitFor( "Mobile" ));
// Priority 27 toggles the launcher's periodic thread: one press leaves one thread running, a
// second press leaves none.
Host.press( 27, info );
assertEquals( 1, launcherThreads() );
Host.press( 27, info );
assertEquals( 0, launcherThreads() );
// After two presses of 25 there is no timed shutdown, so the example still runs 1.5 s later; a
// third press starts one.
Host.press( 25, info );
Host.press( 25, info );
Host.sleep( 1500 );
assertFalse( lib.Display.midlets.isEmpty() );
// Time off ends everything after the closing time
Host.press( 25, info );
assertEquals( 1, launcherThreads() );
Host.sleep( 1500 );
assertTrue( lib.Display.midlets.isEmpty() );

Host.restart();
form = settings();
set( form, 2, "300" );
Host.press( 9, form );
Host.press( 10, null );
assertSame( Host.waitFor( "Z3ph7r Menu" ), lib.Display.d.getCurrent() );
}

@Test
public void generalSettingsReadBack()
{
Form form = settings();
set( form, 3, "x*16" );
set( form, 9, "35" );
set( form, 12, "file:///E:/shots/" );
Host.press( 9, form );
List menu = (List)Host.waitFor( "Z3ph7r Menu" );
assertEquals( 20, menu.getImage( 0 ).getWidth() );
assertEquals( 16, menu.getImage( 0 ).getHeight() );

Host.restart();
form = settings();
assertEquals( "20*16", get( form, 3 ));
assertEquals( "35", get( form, 9 ));
assertEquals( "file:///E:/shots/", get( form, 12 ));
set( form, 3, "20*20" );
set( form, 9, "-10" );
set( form, 12, "file:///E:/" );
Host.press( 9, form );
}

@Test
public void backupAndImport() throws Exception
{
Host.restart();
RecordStore rs = RecordStore.openRecordStore( "notes", true );
rs.addRecord( new byte[] { 1, 2 }, 0, 2 );
rs.addRecord( new byte[] { 3 }, 0, 1 );
rs.closeRecordStore();
Host.sleep( 1600 );
// Priority 6 backs up the record stores; once "notes" is deleted, priority 7 must bring back both
// records under ids 1 and 2.
Host.press( 6, settings() );
assertEquals( "Backup successful", ((Alert)Host.waitFor( "Allright!" )).getString() );

RecordStore.deleteRecordStore( "notes" );
Host.sleep( 1600 );
Host.press( 7, settings() );
assertEquals( "Import successful", ((Alert)Host.waitFor( "Allright!" )).getString() );
rs = RecordStore.openRecordStore( "notes", false );
assertArrayEquals( new byte[] { 1, 2 }, rs.getRecord( 1 ));
assertArrayEquals( new byte[] { 3 }, rs.getRecord( 2 ));
rs.closeRecordStore();
RecordStore.deleteRecordStore( "notes" );
}

// The emulator's command menu is a screen of its own, still shown while the command runs
static void pressFromMenu( int command, Displayable displayable )
{
// A plain list titled "Menu" is made current first, so the command runs while another screen is
// shown.
lib.Display.d.setCurrent( new List( "Menu", List.IMPLICIT ));
Host.waitFor( "Menu" );
Host.press( command, displayable );
}

static List mapping()
{
pressFromMenu( 17, settings() );
return (List)Host.waitFor( "Address Mapping" );
}

static void edit( int command, List list, String from, String to )
{
// The Edit form takes the source url in field 0 and the replacement in field 1; priority 22
// confirms and returns to the same list.
pressFromMenu( command, list );
Form form = (Form)Host.waitFor( "Edit" );
set( form, 0, from );
set( form, 1, to );
Host.press( 22, form );
assertSame( list, Host.waitFor( "Address Mapping" ));
}

@Test
public void addressMapping() throws Exception
{
Host.restart();
List list = mapping();
// A fresh map holds just the default prefix key.
assertEquals( 1, list.size() );
assertEquals( "sms://106*", list.getString( 0 ));
// Two entries are added and entry 1 (tel:1) is changed to map to tel:5; entry 2 (tel:3) is removed
// with 19 and 21, leaving two entries after the restart.
edit( 18, list, "tel:1", "tel:2" );
edit( 18, list, "tel:3", "tel:4" );
list.setSelectedIndex( 1, true );
edit( 20, list, "tel:1", "tel:5" );
list.setSelectedIndex( 2, true );
Host.press( 19, list );
Host.press( 21, list );

Host.restart();
list = mapping();
assertEquals( 2, list.size() );
assertEquals( "tel:5", PeldeNix_2.map.get( "tel:1" ));
assertEquals( "sms://10086", PeldeNix_2.map.get( "sms://106*" ));
Host.press( 26, list );
assertEquals( "General Settings", Host.waitFor( "General Settings" ).getTitle() );
Host.press( 10, null );

// Hosted MIDlets' requests go through the map
final Vector urls = new Vector();
// The emulator reports each platformRequest as a message whose last word is the url, which is
// collected here.
Message.addListener( new MessageListener()
{
public void showMessage( int level, String title, String text, Throwable t )
{
urls.addElement( text.substring( text.lastIndexOf( ' ' ) + 1 ));
}
} );
CanvasTest.startExample( (List)Host.waitFor( "Z3ph7r Menu" ));
lib.MIDlet midlet = (lib.MIDlet)lib.Display.midlets.keys().nextElement();
midlet.platformRequest( "sms://1065800" );
midlet.platformRequest( "tel:1" );
midlet.platformRequest( "tel:10" );
Host.sleep( 300 );
assertTrue( urls.toString(), urls.contains( "sms://10086" ) && urls.contains( "tel:5" ) && urls.contains( "tel:10" ));
midlet.notifyDestroyed();
}
}
