package lib;

// What the launcher does for the MIDlets it hosts.
public interface MidControl
{
void showError( Throwable e, Object source );

void destroy( MIDlet midlet );

void pause();

void resume();
}
