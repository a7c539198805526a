package PeldeNix;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

// Starts the launcher once per JVM in MicroEmulator, as the README's start command does, with one more
// entry whose class does not exist.
class Host
{
static
{
try
{
new File( System.getProperty( "user.home" ), ".microemulator/filesystem/E:" ).mkdirs();
String jad = new String( Files.readAllBytes( Paths.get( "PeldeNix.jad" )), "UTF-8" );
FileWriter w = new FileWriter( "target/test.jad" );
w.write( jad + "2: Broken, , example.Missing\n" );
w.close();
}
catch( Exception e )
{
throw new RuntimeException( e );
}
Thread t = new Thread()
{
public void run()
{
Headless.main( new String[] { "--appclassloader", "system", "--propertiesjad", "target/test.jad", "PeldeNix.PeldeNix_2" } );
}
};
t.setDaemon( true );
t.start();
first = waitFor( "Z3ph7r Menu" );
}

// What the launcher showed when the emulator started it
static Displayable first;

static PeldeNix_2 launcher()
{
return (PeldeNix_2)lib.MIDlet.mid;
}

static void press( int priority, Displayable displayable )
{
launcher().commandAction( new Command( "", Command.SCREEN, priority ), displayable );
}

// The screen shown once it has the title (or class name), or what is shown after 5 s
static Displayable waitFor( String title )
{
for( int i = 0; i < 200 && lib.Display.d == null; i++ )
sleep( 50 );
Displayable d = null;
for( int i = 0; i < 100; i++ )
{
d = lib.Display.d.getCurrent();
if( d != null && (title.equals( d.getTitle() ) || title.equals( d.getClass().getName() )))
break;
sleep( 50 );
}
return d;
}

static Displayable restart()
{
new PeldeNix_2();
return waitFor( "Z3ph7r Menu" );
}

static void sleep( long ms )
{
try
{
Thread.sleep( ms );
}
catch( InterruptedException e )
{
}
}
}
