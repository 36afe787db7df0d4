/*
 * Opens a window of four stacked labels that report its screen position, its size, whether it has
 * focus, and changes between maximized, normal and minimized states. Three listeners registered in
 * the constructor each rewrite one or two labels, and the resize handler uses the maxFlag field to
 * notice leaving the maximized state.
 */
package sample.swing.event;

import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class WindowEventSample extends JFrame{
	
	/**
	 * コンストラクタ
	 */
	public WindowEventSample(){
		super("ウィンドウ移動＆リサイズイベントサンプル");
		
		this.addComponentListener(new ComponentAdapter(){
			public void componentMoved(ComponentEvent e){
				positionLabel.setText("ウィンドウ位置 X="+getX()+",Y="+getY());
			}
			
			public void componentResized(ComponentEvent e){
				sizeLabel.setText("ウィンドウサイズ 幅="+getWidth()+",高さ="+getHeight());
				
				// maxFlag records that the last resize left the window maximized, so the restore
				// message shows only on the first resize after un-maximizing, not on every
				// ordinary resize.
				if(getExtendedState()==JFrame.MAXIMIZED_BOTH){
					statusLabel.setText("最大化されました。");
					maxFlag=true;
				}
				else if(maxFlag){
					statusLabel.setText("最大化から普通の大きさに戻りました。");
					maxFlag=false;
				}
			}
		});
		
		this.addWindowFocusListener(new WindowAdapter(){
			public void windowGainedFocus(WindowEvent e){
				focusLabel.setText("フォーカスを取得しました。");
			}
			
			public void windowLostFocus(WindowEvent e){
				focusLabel.setText("フォーカスを失いました。");
			}
		});
		
		this.addWindowListener(new WindowAdapter(){
			public void windowDeiconified(WindowEvent e){
				statusLabel.setText("最小化から復帰しました。");
			}
		});
		
		
		/*フレームにコンポーネントを追加する*/
		this.setLayout(new GridLayout(4,1));
		// Field initializers run right after the super call and before this body, so the labels
		// already exist here and whenever a listener fires.
		this.add(positionLabel);
		this.add(sizeLabel);
		this.add(focusLabel);
		this.add(statusLabel);
		
		// Closing this window ends the whole program.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.pack();
		this.setVisible(true);
	}
	
	JLabel positionLabel = new JLabel("ウィンドウを移動したり");
	JLabel sizeLabel = new JLabel("大きさを変更してください");
	JLabel focusLabel = new JLabel("フォーカスを他のウィンドウにもっていったり");
	JLabel statusLabel = new JLabel("最大化や最小化");
	
	private boolean maxFlag=false;
	
	public static void main(String[] args){
		new WindowEventSample();
	}
}
