/*
 * Opens a window titled "AIR RACE" that holds one MainPanel, sized with pack; main shows it and
 * exits the program when it is closed.
 */
import java.awt.Container;
import java.util.Comparator;

import javax.swing.JFrame;

public class Airrace extends JFrame {
	public Airrace() {
		setTitle("AIR RACE");
		MainPanel p=new MainPanel();
		Container c=getContentPane();
		c.add(p);
		pack();
	}
	public static void main(String args[]) {
		Airrace f=new Airrace();
		f.setDefaultCloseOperation(EXIT_ON_CLOSE);
		f.setVisible(true);
	}
	class ObjDepthComparator implements Comparator {
		/**
		 * Sorts ObjDepth entries by descending distance, so the farthest one comes first.
		 */
		public int compare(Object o1,Object o2) {
			if(((ObjDepth)o1).distance<((ObjDepth)o2).distance)
				return 1;
			else if(((ObjDepth)o1).distance>((ObjDepth)o2).distance)
				return -1;
			else
				return 0;
		}
	}
}
