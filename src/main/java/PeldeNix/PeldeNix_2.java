/*
 * Runs as a launcher MIDlet that lists hosted programs taken from numbered application properties
 * and starts each one on its own thread. Every command from every screen it builds goes through
 * commandAction, which picks a branch by the command's priority. Settings and a key/value address
 * map each live in their own record store. initialize loads them from the constructor, and
 * saveSettings and saveUrlMap write them back. All record stores can also be dumped to the file at
 * backupPath and restored from it. Background threads get pendingAction as their thread name,
 * which tells run what to do, while pause, resume and destroy switch the display between the menu
 * and the screen saved in resumeScreen.
 */
package PeldeNix;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import lib.Canvas;
import lib.MidControl;

/**
 * Serves as its own command listener, item-state listener and Runnable, so one instance handles
 * every screen it creates and every thread it starts.
 */
public class PeldeNix_2 extends MIDlet implements Runnable, CommandListener, ItemStateListener, MidControl
{
// Reuses one list for the mapping and memory screens, dropping the commands of the previous screen
private List getList(String newTitle)
{
// The first call creates the list and registers this as its listener. Later calls clear the items
// and remove the previous screen's commands, choosing which set to remove from the current title.
if( sharedList == null )
{
sharedList = new List( newTitle, Choice.IMPLICIT );
sharedList.setCommandListener( this );
}
else
{
String oldTitle = sharedList.getTitle();
sharedList.deleteAll();
if( "Address Mapping".equals( oldTitle ) )
{
sharedList.removeCommand( addedCmd           );
sharedList.removeCommand( editCmd            );
sharedList.removeCommand( deleteCmd          );
sharedList.removeCommand( saveCmd            );
sharedList.removeCommand( backMappingCmd     );
}
else
{
sharedList.removeCommand( memoryCleanupCmd   );
sharedList.removeCommand( cleanedRegularlyCmd);
sharedList.removeCommand( cancelCleanupCmd);
sharedList.removeCommand( backCmd            );
sharedList.removeCommand( timeOffCmd         );
sharedList.removeCommand( switchOffCmd       );
}
sharedList.setTitle( newTitle );
}
return sharedList;
}
/**
 * Static so the mapping screen and the memory screen share a single List object; getList is the
 * only place that creates it.
 */
private static List sharedList;
private void showMappingList(Displayable from)
{
// Saved so that the Back command with priority 26 returns to the screen that opened the mapping
// list.
previousScreen = from;
List list = getList( "Address Mapping" );
list.addCommand( addedCmd       );

list.addCommand( editCmd        );
// Selecting a row acts like the Edit command.
list.setSelectCommand( editCmd  );

list.addCommand( deleteCmd      );
list.addCommand( saveCmd        );
list.addCommand( backMappingCmd );

// Rows follow the Hashtable's enumeration order, which is not sorted, so the edit and delete cases
// match a row to its key by the row's text.
Enumeration e = map.keys();
while( e.hasMoreElements())
{
String keyString = (String)e.nextElement();
list.append( keyString, null );
}
list.setCommandListener( this );
display.setCurrent( list );
}
/**
 * commandAction looks only at priority, so these priorities decide the action. Each of the pairs
 * 27 and 25 shares one priority because both commands in the pair toggle the same thread.
 */
private static final Command memoryCleanupCmd = new Command( "Memory Cleanup",Command.OK,11);
private static final Command cleanedRegularlyCmd = new Command( "Cleaned Regularly",Command.OK,27);
private static final Command cancelCleanupCmd = new Command( "Cancellation cleanup",Command.OK,27);
/**
 * Priority 10 returns to the main menu, while backMappingCmd below uses 26 to return to
 * previousScreen.
 */
private static final Command backCmd = new Command( "Back",Command.BACK,10);
private static final Command timeOffCmd = new Command( "Time off",Command.OK,25);
private static final Command switchOffCmd = new Command( "Switch off",Command.OK,25);
private static final Command backMappingCmd = new Command( "Back",Command.BACK,26  );
private void showMemoryInfo()
{
List list = getList( "Mobile" );

list.addCommand( memoryCleanupCmd    );
// A non-null thread field means the job is running, so the menu offers to cancel it instead of
// starting it.
list.addCommand( regularCleanThread==null? cleanedRegularlyCmd:cancelCleanupCmd );
list.addCommand( backCmd             );
list.addCommand( timeOffThread==null? timeOffCmd:switchOffCmd );
list.setFitPolicy( Choice.TEXT_WRAP_ON );
Runtime rt = Runtime.getRuntime();
// Integer division by 1024 gives whole kilobytes, so 2,097,152 bytes shows as 2048 k.
list.append( "Total Memory:" + (rt.totalMemory() / 1024) + " k", null );
list.append( "Free memory: " + (rt.freeMemory() / 1024) + " k", null );
list.append( "Total number of threads: " + Thread.activeCount(), null );
// Lists the screen saved by pause and the last error recorded by showError, when either one is
// set.
if( resumeScreen != null )
{
list.append( "Display : ", null );
list.append( resumeScreen.toString(), null );
}
if( lastError != null )
{
list.append("Exception : ", null );
list.append( lastError.toString(), null );
}
display.setCurrent( list );
}

/**
 * Stores the whole map in record 1 as alternating writeUTF key and value strings, which initialize
 * reads back until the stream runs out.
 */
private static void saveUrlMap()
{
RecordStore rs = null;
try
{
rs = RecordStore.openRecordStore("PeldeNix_rms_urlmap", true);

// Overwrites an existing record with zero bytes so the next load finds no pairs. With no record
// yet, an empty map takes the general path and adds an empty record.
if( map.isEmpty() && rs.getNumRecords() > 0 )
{
rs.setRecord( 1, new byte[0], 0, 0 );
rs.closeRecordStore();
return;
}
ByteArrayOutputStream baos = new ByteArrayOutputStream();
DataOutputStream dos = new DataOutputStream(baos);
Enumeration e = map.keys();
while (e.hasMoreElements())
{
String key = (String)e.nextElement();
dos.writeUTF(key);
dos.writeUTF((String)map.get(key));
}
dos.flush();
dos.close();
byte[] record = baos.toByteArray();
// Record ids in a new store start at 1, so the record added on the first save is the one later
// replaced here.
if( rs.getNumRecords() > 0 )
rs.setRecord( 1, record, 0, record.length );
else
rs.addRecord(record, 0, record.length);

rs.closeRecordStore();
}
catch (Exception rse)
{
// Reports through lib.Display.mc, which initialize sets to this instance.
lib.Display.mc.showError( rse, lib.Display.mc );
try
{
rs.closeRecordStore();
}
catch( Exception ce )
{
}
}
}

private void editEntry(Displayable from, String key, String value)
{
// Confirmation (priority 22) and Cancel (23) both return to this screen. Field 0 holds the key and
// field 1 the value, and case 22 reads them back at those positions.
editReturn = from;
Form form = new Form( "Edit" );
form.append( new TextField("Original:", key, 512, TextField.ANY) );
form.append( new TextField("New: ", value, 512, TextField.ANY ) );
form.setCommandListener( this );
form.addCommand( new Command( "Confirmation", Command.OK, 22 ));
form.addCommand( new Command( "Cancel", Command.BACK, 23) );
display.setCurrent( form );
}

private static String getFieldText( Form form, int index )
{
// The item at index must be a TextField; any other item type throws ClassCastException.
return((TextField)form.get(index)).getString();
}

private static int parseIntOr( String string, int defaultValue )
{
try
{
// Null, empty, non-numeric or out-of-range text gives the fallback, so parseIntOr("", 42) returns
// 42.
return Integer.parseInt( string );
}
catch( Exception e )
{
return( defaultValue );
}
}

private static long parseLongOr( String string, long defaultValue )
{
try
{
// Same as parseIntOr but for long, so "abc" with a default of 500 returns 500.
return Long.parseLong( string );
}
catch( Exception e )
{
return( defaultValue );
}
}
private static final Command editCmd =  new Command( "Edit", Command.SCREEN, 20 );
private static final Command deleteCmd = new Command( "Delete", Command.SCREEN, 19 );
private static final Command saveCmd = new Command( "Save",Command.SCREEN,21 );
private static final Command addedCmd = new Command( "Added",Command.SCREEN,18);
/**
 * -1 means case 22 adds a new entry; otherwise it is the row of the entry being edited.
 */
private int selectedMapIndex;
private static Throwable lastError;
private static Displayable previousScreen;
private static Displayable editReturn;
private static Alert alert;
/**
 * Time in milliseconds of the last alert shown; errors arriving within 1500 ms of it are not
 * shown.
 */
private static long lastErrorShown = 0L;

/**
 * Percent brightness from 0 to 100, passed to DeviceControl.setLights and saved as a short.
 */
private static int brightness = 30;
private static Display display;

private static Displayable resumeScreen;
private static List menuList;
public static int now;

private static lib.MIDlet[] runningMidlets;
/**
 * Indexed by property number; at most 30 numbered entries fit.
 */
private static MidletInfo[] midletInfos = new MidletInfo[30];
public static final PrintStream debugout = System.out;
public static final Hashtable map = new Hashtable();
/**
 * Non-null while a timed shutdown is pending; case 25 starts or interrupts it.
 */
private Thread timeOffThread;
/**
 * Non-null while the periodic System.gc loop runs; case 27 starts or interrupts it.
 */
private Thread regularCleanThread;
private static String accessCode = "";
private static String backupPath;
private static String backgroundPath = "file:///E:/Z3ph7r.png";
/**
 * Milliseconds before the timed shutdown. The default of 300000 is 300 seconds, and the settings
 * form shows and edits it in seconds.
 */
private static long closingTime = 300000;
/**
 * Milliseconds between System.gc calls in the cleanup loop; 0 or less stops the loop at once.
 */
private static long cleanupInterval = 5000;
/**
 * False while a start thread is running, so only one start runs at a time.
 */
private boolean canStart = true;
// >= 0: index of the midlet to start, -1: timed shutdown, -2: regular memory cleanup
private static int pendingAction;

/**
 * Alpha value that loadBackground ANDs into every pixel; the settings form labels its range 1-255.
 */
private static int transparency = 100;
private void showMainMenu()
{
// Reads properties named "0", "1", "2" and so on, stopping at the first missing number, so a row's
// index equals its property number and its slot in midletInfos and runningMidlets.
List list = menuList = new List( "Z3ph7r Menu", Choice.IMPLICIT );

// Defaults the backup file to the MIDlet-Name property plus ".db" on drive E when no saved path
// exists.
if( backupPath == null )
backupPath = "file:///E:/" + getAppProperty("MIDlet-Name") + ".db";

for(int appNumber=0; ; appNumber++ )
{
String appName = getAppProperty( String.valueOf( appNumber ));
if( appName == null )
break;
MidletInfo midletInfo = MidletInfo.getInstance( appName );
midletInfos[ appNumber ] = midletInfo;
list.append( midletInfo.name, midletInfo.icon );
}
runningMidlets = new lib.MIDlet[ menuList.size() ];

// Priorities 0 to 8 pick the cases in commandAction; the labels are only for display.
list.addCommand( new Command( "Start", Command.SCREEN, 0 ));

list.addCommand( new Command( "Stop", Command.SCREEN, 1 ));

list.addCommand( new Command( "Minimize", Command.SCREEN, 5 ));

list.addCommand( new Command( "Backlight", Command.SCREEN, 8 ));

list.addCommand( new Command( "Information", Command.SCREEN, 4 ));

list.addCommand( new Command( "General Settings", Command.SCREEN, 3 ));

list.addCommand( new Command( "Exit", Command.EXIT, 2 ));

list.setCommandListener( this );

display.setCurrent( menuList );
// Applies the saved background after the menu is shown.
if( backgroundPath != null )
loadBackground();
}

public void run()
{
// The thread's name holds the pendingAction it was started for: 0 or more starts that menu entry,
// -1 waits closingTime and then exits everything, and any other value runs the cleanup loop.
int pendingAction = Integer.parseInt( Thread.currentThread().getName() );
if( pendingAction >= 0 )
{
try
{
// newInstance may return null; then nothing is recorded and the row keeps its plain icon.
MidletInfo midletInfo = midletInfos[ pendingAction ];
lib.MIDlet midlet = midletInfo.newInstance();
if( midlet != null )
{
runningMidlets[ pendingAction ] = midlet;

// The row's icon is swapped for the running-state version from runimg, and destroy restores the
// plain one.
menuList.set( pendingAction, midletInfo.name, MidletInfo.runimg( midletInfo.icon ) );
midlet.start();
}
}
catch( Throwable t )
{
showError( t, this );
}
// Reset whether the start succeeded or threw, so a failed start does not block later starts.
canStart = true;
return;
}
if( pendingAction == -1 )
{
try
{
// An interrupt from case 25 throws out of sleep into the empty catch, which cancels the shutdown.
Thread.sleep( closingTime );
for( int i = 0; i < runningMidlets.length; i++ )
{
if( runningMidlets[ i ] != null )
{
try
{
runningMidlets[ i ].notifyDestroyed();
}
catch( Throwable t )
{
}
}
}
notifyDestroyed();
return;
}
catch( Exception e )
{
}
return;
}
// The loop ends only when the thread is interrupted, for example by case 27, because
// InterruptedException leaves it through the catch.
if( cleanupInterval > 0 )
{
try
{
while( true )
{
Thread.sleep( cleanupInterval );
System.gc();
}
}
catch( Exception e )
{
}
}
}

public void showError( Throwable e, Object source )
{
// Keeps the throwable so the memory screen can show it, then shows "source: exception" as the
// alert text.
lastError = e;
showError( String.valueOf( source )+": " + e.toString() );
}

public static void showError( String str )
{

// Shows at most one alert per 1.5 seconds. If an Alert is already current, the menu becomes the
// next screen, because Display.setCurrent rejects an Alert as the screen to show after an alert.
if( System.currentTimeMillis() - lastErrorShown > 1500 )
{
lastErrorShown = System.currentTimeMillis();
alert.setTimeout( Alert.FOREVER );
alert.setString( str );
display.setCurrent( alert, display.getCurrent() instanceof Alert? menuList: display.getCurrent());
}
}


/**
 * Writes each record store as its name, then each record as id, length and bytes, with length 0
 * for an empty record and an id of 0 ending the store. A store "a" with a 3-byte record 1 becomes
 * UTF "a", 1, 3, the 3 bytes, then 0.
 */
private static void backupRecords()
{
FileConnection fc = null;
try
{
fc = (FileConnection)Connector.open( backupPath, Connector.WRITE );
try
{
// truncate empties an existing file; for a missing file it throws, and create makes the file
// instead.
fc.truncate( 0 );
}
catch( Exception e )
{
fc.create();
}
}
catch( Throwable t )
{lib.Display.mc.showError( t , lib.Display.mc );
}
DataOutputStream dos = null;
try

{
dos = fc.openDataOutputStream();
}
catch( Exception e )
{lib.Display.mc.showError( e, lib.Display.mc );
try
{
fc.close();
}
catch( Exception ce )
{
}
return;
}
try
{
String recordStoreNames[] = RecordStore.listRecordStores();

if( recordStoreNames != null && recordStoreNames.length > 0 )
{
for( int j = 0; j < recordStoreNames.length; j++ )
{
String recordStoreName = recordStoreNames[ j ];
RecordStore rs = null;
RecordEnumeration re = null;
dos.writeUTF( recordStoreName );
rs = RecordStore.openRecordStore( recordStoreName, false );
re = rs.enumerateRecords( null, null, false);
while( re.hasNextElement())
{
int ID = re.nextRecordId();
byte[] b = rs.getRecord(ID);
dos.writeInt( ID );
if( b == null || b.length <= 0 )
{
dos.writeInt( 0 );
continue;
}
dos.writeInt(b.length);
dos.write(b);
dos.flush();
}
// Record ids start at 1, so this 0 is the end marker that importRecords stops on.
dos.writeInt( 0 );
rs.closeRecordStore();
}
}
showError("Backup successful");
}
catch( Throwable t )
{
lib.Display.mc.showError( t, lib.Display.mc );
}
try
{
dos.flush();
dos.close();
fc.close();
}
catch(Exception e)
{
}
}


private static void importRecords()
{
// Reads the whole file that backupRecords wrote; null means reading failed and nothing is
// imported.
byte[] data = readFile( backupPath );
if( data == null )
{
showError("Import failed");
    return;
}
DataInputStream dis;
RecordStore rs = null;
try
{
dis = new DataInputStream( new ByteArrayInputStream( data ));
int recordNumber;
byte[] record;
byte[] empty = new byte[0];
for(;;)
{
String recordStoreName;
try
{
// Running out of data here marks the end of the backup and ends the loop normally.
recordStoreName = dis.readUTF();
}
catch( Exception e )
{
break;
}
// Opens the named store, creating it if missing; existing records with other ids stay untouched.
rs = RecordStore.openRecordStore( recordStoreName, true );
int recordLength;
while( (recordNumber = dis.readInt()) > 0 )
{
recordLength = dis.readInt();
// Pad with empty records until the saved record id exists
while(rs.getNextRecordID() <= recordNumber)
rs.addRecord(empty, 0, 0);
// If saved id 5 arrives while the next id is 3, empty records 3, 4 and 5 are added before record 5
// is filled. A length of 0 leaves the padding record empty.
if( recordLength > 0)
{
record = new byte[ recordLength ];
dis.readFully( record );
rs.setRecord( recordNumber, record, 0, record.length );
}
}
rs.closeRecordStore();
}
dis.close();
showError("Import successful");
}
catch( Throwable t )
{
lib.Display.mc.showError( t, lib.Display.mc );
try
{
rs.closeRecordStore();
}
catch( Exception e )
{
}
}
}


private static byte[] readFile( String path )
{
FileConnection fc;
try
{

// Open failures are reported here and return null; read failures return null without an alert.
fc = (FileConnection)Connector.open( path, Connector.READ );
}
catch( Throwable t )
{
lib.Display.mc.showError( t, lib.Display.mc );
return null;
}
InputStream is = null;
try
{
is = fc.openInputStream();
// The file size is cast to int, so the whole file is read into one array.
int dataCount = (int) fc.fileSize();
byte[] data = new byte[ dataCount ];
int remaining;
// Reads until all fileSize bytes are in; remaining is what is still missing, so with 1000 bytes and a
// first read of 600, the next read starts at offset 600 for 400 bytes.
for( remaining = dataCount;
remaining > 0;
remaining -= is.read( data,dataCount - remaining, remaining ))
;
is.close();
fc.close();
return data;
}
catch( Exception e )
{
try
{
if( is != null )
is.close();
fc.close();
}
catch( Exception ce )
{
}
return null;
}
}
public void itemStateChanged( Item item )
{
try
{
// The current screen is the brightness form, whose gauge 0 runs 0-100 and gauge 1 runs 0-10.
Form form = (Form)display.getCurrent();
Gauge gauge = (Gauge)item;

// Keeps both gauges in step. Setting 73 on the fine gauge sets the coarse one to 7, and setting 4
// on the coarse one sets brightness to 40 and the fine gauge to 40.
if( gauge.getMaxValue() > 10 )
{
brightness = gauge.getValue();
((Gauge)form.get( 1 )).setValue( brightness / 10 );
}

else
{
brightness = gauge.getValue() * 10;
((Gauge)form.get( 0 )).setValue( brightness );
}

// Any exception, including from the lights call, is ignored.
DeviceControl.setLights( 0, brightness );
}
catch( Throwable t )
{
}
}
private static void loadBackground()
{
// Drops the old canvas images and collects garbage before a new bitmap is decoded.
lib.Canvas.buff = null;
lib.Canvas.image = null;
System.gc();

if( backgroundPath == null || backgroundPath.length() <= 0)
{
return;
}

Image image = null;
// A path starting with "/" loads as a bundled resource; any other path is read through a file
// connection.
if( !backgroundPath.startsWith("/") )
{
byte[] data = readFile( backgroundPath );
if( data == null )
    return;
try
{
image = Image.createImage( data, 0, data.length );
}
catch( Throwable t )
{
}
}
else
{
try
{
image = Image.createImage( backgroundPath );
}
catch( Throwable t )
{
}
}
if( image != null )
{
int w = image.getWidth();
int h = image.getHeight();
int[] rgb = new int[ w * h ];
image.getRGB( rgb, 0, w, 0, 0, w, h );
// ANDs each pixel's alpha with transparency and keeps its RGB bits. With the default of 100, an
// opaque pixel's alpha of 255 becomes 100, and a partly transparent pixel gets the bitwise AND of
// both values.
int mask = ((transparency<<24)|0x00ffffff);
for( int i = rgb.length - 1; i >= 0; i-- )
{
rgb[ i ] &= mask;
}
lib.Canvas.image = Image.createRGBImage( rgb, w, h, true );
System.gc();
}
}


public void destroy(lib.MIDlet midlet)
{
display.setCurrent(menuList);
lib.Display.midlets.remove(midlet);
int midletID;
// Finds the slot by identity; midlet is expected to be in runningMidlets.
for(midletID = 0; midletID < runningMidlets.length; midletID++)
{
if( midlet == runningMidlets[midletID] )
break;
}
runningMidlets[midletID] = null;
MidletInfo midletInfo = midletInfos[midletID];
menuList.set(midletID, midletInfo.name, midletInfo.icon);
// The menu becomes the resume screen, so the memory screen and resume show the menu instead of the
// closed program's screen.
resumeScreen = menuList;
midletInfo.destroy(midlet);
System.gc();
}

public void pause()
{
// Keeps the previous resume screen when nothing is shown, then shows the menu.
if(display.getCurrent() != null)
    resumeScreen = display.getCurrent();
display.setCurrent(menuList);
}

public void resume()
{
display.setCurrent(resumeScreen);
}  

public PeldeNix_2()
{
// Loads stored state and shows the first screen before the saved brightness is applied.
initialize();
try
{  
DeviceControl.setLights( 0, brightness );
}
catch( Throwable t )
{
}
}

/**
 * All setup runs once in the constructor, so a start or resume from the platform rebuilds nothing.
 */
public void startApp()
{
}

public void pauseApp()
{
}

public void destroyApp(boolean unconditional)
{
}

public void commandAction( Command command, Displayable displayable )
{
// Before the main menu exists, for example on the password screen, the menu index defaults to 0.
int menuIndex = menuList == null? 0: menuList.getSelectedIndex();
// Only the priority picks the branch, so commands on different screens that share a priority do
// the same thing.
switch( command.getPriority() )
{
case 0:
if( displayable == menuList )
{
// A running entry is brought to the front; an idle one starts on a new thread named with its
// index, which run reads back.
if( menuIndex >= 0 && menuIndex < runningMidlets.length )
{
if(runningMidlets[menuIndex] != null)
runningMidlets[menuIndex].showDisplay();
else
{
if( canStart )
{
// canStart lets only one start thread run at a time.
pendingAction = menuIndex;
canStart = false;
new Thread( this, String.valueOf( pendingAction ) ).start();
}
}
}
return;
}
break;
case 1:
if( displayable == menuList )
{
// Asks the selected running program to close; nothing happens for an idle row.
if( menuIndex >= 0 && menuIndex < runningMidlets.length && runningMidlets[ menuIndex ] != null )
{
try
{
runningMidlets[menuIndex].notifyDestroyed();
}
catch( Exception e )
{
showError( e, this );
}
}
return;
}
break;
case 2:
// Closes every running program, ignoring their errors, before the launcher closes itself.
for( int i = 0; i < runningMidlets.length; i++ )
{
if( runningMidlets[ i ] != null )
{
try
{
runningMidlets[ i ].notifyDestroyed();
}
catch( Throwable t )
{
}
}
}
notifyDestroyed();
return;
case 3:
Form settingForm = new Form( "General Settings" );
settingForm.addCommand( new Command( "Back", Command.BACK, 10 ));
settingForm.addCommand( new Command( "Save", Command.OK, 9 ));
// Field order fixes the indexes case 9 reads, from 0 for the minimize key to 12 for the save path;
// adding or moving a field means changing both places.
settingForm.append( new TextField("Minimize key:", String.valueOf( Canvas.menukey ), 10, TextField.NUMERIC ));
settingForm.append( new TextField("Response time:", String.valueOf( Canvas.waittime ), 10, TextField.NUMERIC ));
settingForm.append( new TextField("Regular closing time:", String.valueOf( closingTime / 1000), 12, TextField.NUMERIC ));
settingForm.append( new TextField("Icon size(w*h):", MidletInfo.iconwidth +"*"+ MidletInfo.iconheight, 12, TextField.ANY ));
settingForm.append( new TextField("Memory clean-up interval:", String.valueOf( cleanupInterval ), 12, TextField.NUMERIC ));
settingForm.append( new TextField("Transparency(1-255):", String.valueOf( transparency ), 3, TextField.NUMERIC ));
settingForm.append( new TextField("Background path:", String.valueOf( backgroundPath ), 256, TextField.ANY ));
settingForm.append( new TextField("Backup path:", backupPath, 256, TextField.ANY ));
settingForm.append( new TextField("Access code:", "", 20, TextField.ANY ));
settingForm.append( new TextField("Screenshot key:", String.valueOf( Canvas.screenshotKey ), 10,  TextField.NUMERIC ));
settingForm.append( new TextField("Screenshot time:", String.valueOf( Canvas.screenshotTime ), 10,  TextField.NUMERIC ));
settingForm.append( new TextField("Compression level:", String.valueOf( Canvas.savelevel ), 10,  TextField.NUMERIC ));
settingForm.append( new TextField("Save Path:", Canvas.savepath, 200,  TextField.ANY ));
settingForm.addCommand( new Command( "Backup", Command.OK, 6 ));
settingForm.addCommand( new Command( "Import", Command.OK, 7 ));
settingForm.addCommand( new Command( "Address Mapping", Command.OK, 17 ));
settingForm.setCommandListener( this );

display.setCurrent( settingForm );
return;
case 4:
showMemoryInfo();
return;
case 5:
// Clears the display and reports the paused state to the platform.
display.setCurrent( null);
notifyPaused();
return;
case 6:
backupRecords();
return;

case 7:
importRecords();
return;
case 8:
Form brightnessScreen = new Form( "Backlight Adjustment" );
brightnessScreen.setCommandListener( this );

// The 0-100 gauge must come first and the 0-10 gauge second, since itemStateChanged looks them up
// by position.
brightnessScreen.append( new Gauge("Brightness", true, 100, brightness ));

brightnessScreen.append( new Gauge("Brightness", true, 10, brightness / 10));
brightnessScreen.setItemStateListener( this );

brightnessScreen.addCommand( new Command( "Back", Command.BACK, 10 ));
brightnessScreen.addCommand( new Command( "Save Back", Command.OK, 24 ));

display.setCurrent( brightnessScreen );
return;
case 9:
Form form = (Form)displayable;

Canvas.menukey = parseIntOr( getFieldText( form, 0 ), 42 );

Canvas.waittime = parseLongOr( getFieldText( form, 1 ), 500 );

// Appends three zeros to the seconds text instead of multiplying. "300" becomes 300000 ms, and an
// empty field gives "000", which parses to 0.
closingTime = parseLongOr( getFieldText( form, 2 ) + "000", 300000 );
String str = getFieldText( form, 3 );
int index = str.indexOf( '*' );
// Needs at least one character before '*'. "32*32" sets both sizes to 32, and a side that fails to
// parse falls back to 20. The menu icons are then rebuilt.
if( index > 0 )
{
MidletInfo.iconwidth = parseIntOr( str.substring(0, index++), 20 );
MidletInfo.iconheight = parseIntOr( str.substring( index ), 20 );

for( int i = 0; i < runningMidlets.length; i++ )
{
MidletInfo midletInfo = midletInfos[ i ];
midletInfo.updateIcon();
menuList.set( i, midletInfo.name, runningMidlets[ i ] == null? midletInfo.icon: MidletInfo.runimg( midletInfo.icon ));
}
}
String oldBackgroundPath = backgroundPath;
int oldTransparency = transparency;

cleanupInterval = parseLongOr( getFieldText( form, 4 ), 5000 );

transparency = parseIntOr( getFieldText( form, 5), 100 );

backgroundPath = getFieldText( form, 6 );

backupPath = getFieldText( form, 7 );

accessCode = getFieldText( form, 8 );

Canvas.screenshotKey = parseIntOr( getFieldText( form, 9 ), -10 );

Canvas.screenshotTime = parseIntOr( getFieldText( form, 10 ), 200 );

Canvas.savelevel = parseIntOr( getFieldText( form, 11 ), 1 );

Canvas.savepath = getFieldText( form, 12 );

saveSettings();
form.deleteAll();

// && binds tighter than ||, so the background reloads when a path longer than one character has
// changed, or whenever transparency changed.
if( backgroundPath != null && backgroundPath.length() > 1 && !backgroundPath.equals( oldBackgroundPath ) || oldTransparency != transparency )
    loadBackground();


return;
case 10:
// Clears both return screens on the way back to the menu.
editReturn = previousScreen = null;

display.setCurrent( menuList );
return;
case 11:
System.gc();
showMemoryInfo();
return;
case 12:
Form form2 = (Form)displayable;
String checkString = getFieldText(form2, 0 );

// The entry must match the stored code exactly before the main menu is built.
if( checkString.equals( accessCode ))
{
form2.deleteAll();
showMainMenu();
}
else
showError("Password error");
return;
case 13:

notifyDestroyed();
return;
// Priorities 14 to 16 do nothing.
case 14:
return;
case 15:
return;
case 16:
return;
case 17:

showMappingList( displayable );
return;
case 18:
// -1 tells case 22 to add a row instead of replacing one.
selectedMapIndex = -1;

editEntry( displayable, "", "" );
return;
case 19:
List list = (List)displayable;
try
{

// With no selection, getSelectedIndex returns -1 and the lookup throws, so the delete is skipped.
map.remove( list.getString( list.getSelectedIndex()));
list.delete( list.getSelectedIndex());
}
catch( Exception e )
{
}
return;
case 20:
list = (List)displayable;
try
{
// The row index is kept for case 22; the value is looked up by the row's text as key.
selectedMapIndex = list.getSelectedIndex();
String key = list.getString( selectedMapIndex );
String value = (String)map.get( key );
editEntry( displayable, key, value );
}
catch( Exception e )
{
}
return;
case 21:
saveUrlMap();
return;
case 22:
form = (Form)displayable;
// editReturn is the mapping list this form was opened from.
List rowList = (List)editReturn;
String key = ((TextField)form.get( 0 )).getString();
String value = ((TextField)form.get( 1 )).getString();
// Removes the old key before the put, so renaming an entry leaves no stale key behind.
if( selectedMapIndex >= 0 )
{
map.remove( rowList.getString( selectedMapIndex ));
rowList.set( selectedMapIndex, key, null );
}
else
rowList.append( key, null );
// Falls through into case 23, so the display returns to the list after confirming as well as after
// cancelling.
map.put( key, value );
case 23:

display.setCurrent( editReturn );
return;
case 24:

// saveSettings also returns to the main menu.
saveSettings();
return;
case 25:
// Interrupting the sleeping thread cancels the shutdown. Otherwise a thread named "-1" is started,
// and run waits closingTime with it.
if( timeOffThread != null )
{
timeOffThread.interrupt();
timeOffThread = null;
}
else
{
pendingAction = -1;
timeOffThread = new Thread( this, String.valueOf( pendingAction ) );
timeOffThread.start();
}

showMemoryInfo();
return;
case 26:

// Returns to the screen that opened the mapping list.
display.setCurrent( previousScreen );
return;
case 27:
// Same toggle as case 25, using a thread named "-2", which run treats as the cleanup loop.
if( regularCleanThread != null )
{
regularCleanThread.interrupt();
regularCleanThread = null;
}
else
{
pendingAction = -2;
regularCleanThread = new Thread( this, String.valueOf( pendingAction ) );
regularCleanThread.start();
}

showMemoryInfo();
break;
}
}

private static void saveSettings()
{
try
{
boolean newRecord = true;
// All settings live in record 1; the first save adds it and later saves replace it.
RecordStore rs = RecordStore.openRecordStore("PeldeNix_rms_setting", true);
if( rs.getNumRecords() > 0 )
{
newRecord = false;
}
ByteArrayOutputStream baos = new ByteArrayOutputStream();
DataOutputStream daos = new DataOutputStream(baos);
// The write order and widths here must match the reads in initialize field for field; waittime and
// screenshotTime are narrowed to int and savelevel to a byte.
daos.writeInt( Canvas.menukey );
daos.writeInt((int)Canvas.waittime);
daos.writeUTF( accessCode );
daos.writeUTF( backupPath );
// brightness, transparency and the icon sizes are stored as shorts.
daos.writeShort(brightness);
daos.writeLong( closingTime );
daos.writeUTF(backgroundPath);

daos.writeShort(transparency);

daos.writeShort(MidletInfo.iconwidth);
daos.writeShort(MidletInfo.iconheight);
daos.writeLong( cleanupInterval );
daos.writeInt(Canvas.screenshotKey);
daos.writeInt((int)Canvas.screenshotTime);
daos.writeByte(Canvas.savelevel);
daos.writeUTF(Canvas.savepath);
daos.close();
byte[] data = baos.toByteArray();
if( newRecord )

rs.addRecord(data, 0, data.length);
else

rs.setRecord( 1, data, 0, data.length );
rs.closeRecordStore();
}
catch( Exception e )
{
lib.Display.mc.showError( e, lib.Display.mc );
}
// The menu is shown even when saving failed.
display.setCurrent(menuList);
}

private void initialize()
{
// Must run before any screen or showError call, since it sets the shared display, alert and
// control references those use.
lib.Display.mc = this;
lib.MIDlet.mid = this;
lib.Display.d = display = Display.getDisplay( this );
alert = new Alert( "Allright!", "", null, AlertType.INFO );
try
{
// Reads key/value pairs until readUTF runs past the end of the record, and the catch ends the
// loop.
RecordStore rs = RecordStore.openRecordStore("PeldeNix_rms_urlmap", false);

if( rs.getNumRecords() > 0 )
{
byte[] data = rs.getRecord(1);
if( data != null )
{
DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
try
{
while( true )
{
String key = dis.readUTF();
String value = dis.readUTF();
map.put(key, value);
}
}
catch(Exception e )
{
dis.close();
}
}
}
rs.closeRecordStore();
}
catch( Exception e )
{
// Runs when the map store cannot be opened or read, such as on first launch, and seeds one default
// entry.
map.put( "sms://106*", "sms://10086" );
}
try
{
// A missing settings store throws and an empty one has no record; both go to the main menu,
// keeping the built-in defaults.
RecordStore rs = RecordStore.openRecordStore( "PeldeNix_rms_setting", false );
if( rs.getNumRecords() > 0 )
{
byte[] data = rs.getRecord( 1 );
if( data == null )
{
showMainMenu();
rs.closeRecordStore();
return;
}
DataInputStream dis = new DataInputStream(new ByteArrayInputStream( data ));

Canvas.menukey = dis.readInt();
Canvas.waittime = dis.readInt();
accessCode = dis.readUTF();
backupPath = dis.readUTF();
brightness = dis.readShort();
closingTime = dis.readLong();
backgroundPath = dis.readUTF();
transparency = dis.readShort();

MidletInfo.iconwidth = dis.readShort();
MidletInfo.iconheight = dis.readShort();
cleanupInterval = dis.readLong();
Canvas.screenshotKey = dis.readInt();
Canvas.screenshotTime = dis.readInt();
Canvas.savelevel = dis.readByte();
Canvas.savepath = dis.readUTF();
dis.close();
// A non-empty access code shows the password form, with Confirmation on 12 and Exit on 13, before
// the menu is built.
if( accessCode.length() > 0 )
{
Form form = new Form( "Password" );
form.append( new TextField("Access code:", "", 20, TextField.ANY ));
form.setCommandListener( this );
form.addCommand( new Command( "Confirmation", Command.OK, 12 ));
form.addCommand( new Command( "Exit", Command.EXIT, 13 ));
display.setCurrent( form);
}
else
showMainMenu();
}
else
showMainMenu();
rs.closeRecordStore();
}
catch (Exception e)
{
// A missing store or a failed read shows the menu with whatever values were loaded up to that
// point.
showMainMenu();
return;
}
}
}
