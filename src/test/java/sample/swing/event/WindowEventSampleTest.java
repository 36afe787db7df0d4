/*
 * Checks that resizing a WindowEventSample rewrites its size label: the window is built, resized
 * and disposed on the event dispatch thread. The label is then polled for up to five seconds
 * against the width and height the window actually took.
 */
package sample.swing.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WindowEventSampleTest {

	@Test
	void resizingTheWindowShowsTheNewSize() throws Exception {
		WindowEventSample[] w = new WindowEventSample[1];
		SwingUtilities.invokeAndWait(() -> w[0] = new WindowEventSample());
		try {
			SwingUtilities.invokeAndWait(() -> w[0].setSize(420, 260));
			String expected = "ウィンドウサイズ 幅=" + w[0].getWidth() + ",高さ=" + w[0].getHeight();
			long end = System.currentTimeMillis() + 5000;
			while (!expected.equals(w[0].sizeLabel.getText()) && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertEquals(expected, w[0].sizeLabel.getText());
		} finally {
			SwingUtilities.invokeAndWait(() -> w[0].dispose());
		}
	}
}
