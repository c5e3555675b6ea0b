/*
 * Stand-in for the browser's applet host, which hands the sketch its page's <param> values.
 * Usage: AppletViewer topic=7 (each name=value argument is one parameter)
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;

public class AppletViewer extends Frame implements AppletStub {

	HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * Puts the applet in a window, hands it the parameters and starts it
	 * @param applet The applet to host
	 * @param args Parameters as name=value
	 */
	public AppletViewer(Applet applet, String... args) {
		super("bubbles");
		for (String arg : args) {
			String[] pair = arg.split("=", 2);
			params.put(pair[0], pair[1]);
		}
		applet.setStub(this);
		add(applet);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		applet.init();
		setVisible(true);
		applet.start();
	}

	public static void main(String[] args) {
		new AppletViewer(new bubbles(), args);
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	// Returns null without throwing, which tells the applet that a host holds it
	public AppletContext getAppletContext() {
		return null;
	}

	// The applet sets its own size, the window follows
	public void appletResize(int width, int height) {
		pack();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}
}
