package lib;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The base class of hosted MIDlets' canvases, in place of javax.microedition.lcdui.Canvas: it draws the
// launcher's background, minimizes on the minimize key and saves a screenshot on the screenshot key. A
// canvas that overrides paint, keyPressed or keyReleased calls the super method.
public abstract class Canvas extends javax.microedition.lcdui.Canvas
{
// Minimize key and how long it is held (ms)
public static int menukey = 42;
public static long waittime = 500;
// Screenshot key, how long it is held (ms), PNG compression level and the folder it is saved in
public static int screenshotKey = -10;
public static long screenshotTime = 200;
public static int savelevel = 1;
public static String savepath = "file:///E:/";
// The background, and the background drawn at the canvas's size
public static Image image;
public static Image buff;
private long pressedTime;

protected void paint( Graphics g )
{
if( image == null )
return;
if( buff == null )
{
buff = Image.createImage( getWidth(), getHeight() );
buff.getGraphics().drawImage( image, 0, 0, Graphics.TOP | Graphics.LEFT );
}
g.drawImage( buff, 0, 0, Graphics.TOP | Graphics.LEFT );
}

protected void keyPressed( int keyCode )
{
pressedTime = System.currentTimeMillis();
}

protected void keyReleased( int keyCode )
{
long held = System.currentTimeMillis() - pressedTime;
if( keyCode == menukey && held >= waittime )
Display.mc.pause();
else if( keyCode == screenshotKey && held >= screenshotTime )
saveScreenshot();
}

private void saveScreenshot()
{
try
{
int w = getWidth();
int h = getHeight();
Image shot = Image.createImage( w, h );
paint( shot.getGraphics() );
int[] rgb = new int[ w * h ];
shot.getRGB( rgb, 0, w, 0, 0, w, h );
// 8-bit RGB rows, each after a filter byte 0
byte[] raw = new byte[ (w * 3 + 1) * h ];
int i = 0;
for( int p = 0; p < rgb.length; p++ )
{
if( p % w == 0 )
raw[ i++ ] = 0;
raw[ i++ ] = (byte)(rgb[ p ] >> 16);
raw[ i++ ] = (byte)(rgb[ p ] >> 8);
raw[ i++ ] = (byte)rgb[ p ];
}
Deflater deflater = new Deflater( savelevel );
deflater.setInput( raw );
deflater.finish();
ByteArrayOutputStream zip = new ByteArrayOutputStream();
byte[] buffer = new byte[ 4096 ];
while( !deflater.finished() )
zip.write( buffer, 0, deflater.deflate( buffer ));
ByteArrayOutputStream png = new ByteArrayOutputStream();
DataOutputStream dos = new DataOutputStream( png );
dos.write( new byte[] { (byte)137, 'P', 'N', 'G', 13, 10, 26, 10 } );
ByteArrayOutputStream header = new ByteArrayOutputStream();
DataOutputStream hos = new DataOutputStream( header );
hos.writeInt( w );
hos.writeInt( h );
hos.write( new byte[] { 8, 2, 0, 0, 0 } );
writeChunk( dos, "IHDR", header.toByteArray() );
writeChunk( dos, "IDAT", zip.toByteArray() );
writeChunk( dos, "IEND", new byte[ 0 ] );
FileConnection fc = (FileConnection)Connector.open( savepath + System.currentTimeMillis() + ".png" );
fc.create();
OutputStream os = fc.openOutputStream();
os.write( png.toByteArray() );
os.close();
fc.close();
}
catch( Throwable t )
{
Display.mc.showError( t, this );
}
}

private static void writeChunk( DataOutputStream dos, String type, byte[] data ) throws Exception
{
byte[] name = type.getBytes();
CRC32 crc = new CRC32();
crc.update( name );
crc.update( data );
dos.writeInt( data.length );
dos.write( name );
dos.write( data );
dos.writeInt( (int)crc.getValue() );
}
}
