package lib;

import javax.microedition.lcdui.Image;

// The base class of hosted MIDlets' canvases, in place of javax.microedition.lcdui.Canvas.
public abstract class Canvas extends javax.microedition.lcdui.Canvas
{
// Minimize key and how long it is held (ms)
public static int menukey = 42;
public static long waittime = 500;
// Screenshot key, how long it is held (ms), PNG compression level and the folder it is saved in
public static int jiekey = -10;
public static long jietime = 200;
public static int savelevel = 1;
public static String savepath = "file:///E:/";
// The background, and the background drawn at the canvas's size
public static Image image;
public static Image buff;
}
