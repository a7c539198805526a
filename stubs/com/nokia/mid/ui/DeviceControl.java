// Stand-in for Nokia's backlight API, which no registry serves: a plain device stand-in that only
// prints the level it is given, so the launcher's backlight screen runs on the emulator.
package com.nokia.mid.ui;

public class DeviceControl
{
public static void setLights( int num, int level )
{
System.out.println( "DeviceControl.setLights(" + num + ", " + level + ")" );
}
}
