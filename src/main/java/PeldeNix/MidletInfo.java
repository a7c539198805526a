package PeldeNix;

import javax.microedition.lcdui.Image;

// One entry of the launcher's menu, from an application property "0", "1", ... written as MIDlet-n is:
// "name, icon path, class name", where the icon path may be empty.
public class MidletInfo
{
public static int iconwidth = 20;
public static int iconheight = 20;
public String name;
// The icon scaled to iconwidth x iconheight, or null without one
public Image icon;
private String iconPath;
private String className;
// The running instance, while there is one
private lib.MIDlet midlet;

public static MidletInfo getInstance( String value )
{
MidletInfo midletInfo = new MidletInfo();
int first = value.indexOf( ',' );
int second = value.indexOf( ',', first + 1 );
midletInfo.name = value.substring( 0, first ).trim();
midletInfo.iconPath = value.substring( first + 1, second ).trim();
midletInfo.className = value.substring( second + 1 ).trim();
midletInfo.updateIcon();
return midletInfo;
}

public void updateIcon()
{
icon = null;
if( iconPath.length() <= 0 )
return;
try
{
Image image = Image.createImage( iconPath );
int w = image.getWidth();
int h = image.getHeight();
int[] rgb = new int[ w * h ];
image.getRGB( rgb, 0, w, 0, 0, w, h );
// Nearest pixel scaling
int[] scaled = new int[ iconwidth * iconheight ];
for( int y = 0; y < iconheight; y++ )
for( int x = 0; x < iconwidth; x++ )
scaled[ y * iconwidth + x ] = rgb[ (y * h / iconheight) * w + x * w / iconwidth ];
icon = Image.createRGBImage( scaled, iconwidth, iconheight, true );
}
catch( Exception e )
{
}
}

// Creates the MIDlet and keeps it; null while one is kept.
public lib.MIDlet newInstance() throws Exception
{
if( midlet != null )
return null;
midlet = (lib.MIDlet)Class.forName( className ).newInstance();
return midlet;
}

public void destroy( lib.MIDlet midlet )
{
if( this.midlet == midlet )
this.midlet = null;
}

// A copy of the icon with a green square in its lower right corner; the square alone for null.
public static Image runimg( Image icon )
{
int w = icon == null? iconwidth: icon.getWidth();
int h = icon == null? iconheight: icon.getHeight();
int[] rgb = new int[ w * h ];
if( icon != null )
icon.getRGB( rgb, 0, w, 0, 0, w, h );
for( int y = h - h / 3; y < h; y++ )
for( int x = w - w / 3; x < w; x++ )
rgb[ y * w + x ] = 0xff00c000;
return Image.createRGBImage( rgb, w, h, true );
}
}
