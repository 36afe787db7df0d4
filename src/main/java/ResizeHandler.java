/*
 * Reacts to component resize events by printing the main panel's width and height and then calling
 * its init; move events do nothing.
 */
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

//-----------------------------------------------------------------------------

class ResizeHandler extends ComponentAdapter{
	
	final MainPanel mainPanel;
	
	ResizeHandler(MainPanel mainPanel){
		this.mainPanel = mainPanel;
	}

	public void componentMoved(ComponentEvent e){}

	public void componentResized(ComponentEvent e){
		
		System.out.println(mainPanel.getSize().width + " " + mainPanel.getSize().height);
		
		mainPanel.init();
	}

}
