import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import javax.swing.JPanel;

public class MainPanel extends JPanel
	implements Runnable,
		MouseListener,
		KeyListener,
		ActionListener,ItemListener,ComponentListener {
    //---------- Variables ------------
    // UI components
    private Checkbox chkBGM,chkSound;
    private Button btnReset;
    private Label lblTime,lblTimeValue,lblTimeUnit,
            lblAltitude,lblAltitudeValue,lblAltitudeUnit,
            lblVelocity,lblVelocityValue,lblVelocityUnit,
            lblVMax,lblEven,
            lblScore,lblScoreValue;
    private Button btnUpdate;
    private Button btnDispPrev;
    private Label lblDispPrev;
    private boolean isDispPrev;
    private Label lblScorePrev,lblScorePrevValue,
        lblDayPrev,lblDayPrevValue,
        lblTimePrev,lblTimePrevValue;
    private Button btnDispHiSc;
    private Label lblDispHiSc;
    private boolean isDispHiSc;
    private Label lblScoreHiSc,lblScoreHiScValue,
        lblDayHiSc,lblDayHiScValue,
        lblTimeHiSc,lblTimeHiScValue;
    private Polygon polyScrn;
    
    private boolean isInfPosFixed;  // 敵の位置を固定 true=固定，falseカメラ視点的な動き
    
    private int giCX;
    private int gi0X,gi1X,giSX; 
    private int giSY,gi1Y,gi0Y;
    int[] sbpx = new int[4];
    int[] sbpy = new int[4];
    private Polygon polyBtnStart;
    
    //-----------------
    private int[] pixAll, orgnCol;
    private MemoryImageSource source;
    private boolean isSizeChange;
    
    private Craft craft = new Craft(0.25);
    private boolean[] isPnlDraw; 
    
    // eye position (Relativity to craft)
    private int eyeRelX, eyeRelY, eyeRelZ;
    private double eyeDepression;
    
    private boolean[] isPaintedOnGrnd, isPaintedOnObj;
	
    //------ key or mouse stroke for cockpit ---
    private boolean isResetClicked;
	
    private Image m_off; // Offscreen Image
    private int stageW, stageWValue;
    private int stageH, stageHValue;
    private int stageSize;
    private int gcx, gcy;
    private int[] pixBack,pixSky;
	
    private int startLeft,startTop,opW,dateLeft,dateTop,opLeft,opTop;
    
    //-------- projection ---------
    private final Projector PRJ;
    
    //---------------------------
    public static int userPanelWIDTH,userPanelHEIGHT;

    private void adjustScreen(){
        final double tan=Math.tan(eyeDepression); 
        final double ca=craft.cosAlpha;
        final double sa=craft.sinAlpha;
        final double cg=craft.cosGanma;
        final double sg=craft.sinGanma;
        final double vx=craft.vecX; 
        // The heading's Z component is negated before use, so vz below is -craft.vecZ. Keep the
        // sign in mind when editing eyeZ.
        final double vz=-craft.vecZ; 
        // Rotates the craft-relative eye offset (eyeRelX/Y/Z) into world axes using the craft's
        // cos/sin of alpha and ganma plus the heading (vx, vz). The craft centre is added
        // afterwards.
        final double eyeX
            =eyeRelX*vx*cg
            +eyeRelY*(-ca*vx*sg+sa*vz)
            +eyeRelZ*( sa*vx*sg+ca*vz);
        final double eyeY=eyeRelX*sg+eyeRelY*(ca*cg)+eyeRelZ*(-sa*cg);
        final double eyeZ
            =eyeRelX*(-vz*cg)
            +eyeRelY*(ca*vz*sg+sa*vx)
            +eyeRelZ*(-sa*vz*sg+ca*vx); 
        Projector.alpha=craft.alphaSum;
        // eyeDepression tilts the view down. Its tangent is split between beta and ganma in the
        // ratio sinAlpha : cosAlpha.
        Projector.beta=craft.beta+Math.atan(tan*sa);
        Projector.ganma=craft.ganmaSum-Math.atan(tan*ca);
        Projector.eyeX=eyeX+craft.CX;
        Projector.eyeY=eyeY+craft.CY;
        Projector.eyeZ=eyeZ+craft.CZ;
        // Must run after every Projector field above is set, because setScrn reads them.
        Projector.setScrn();
    }

    /**
     * Shifts gcx so panel vertex 2 projects onto the horizontal middle of the stage. For example,
     * stageW=600 and dcx=280 give gcx=20.
     */
    private void setGCX(){
        // パネル下の重心を画面のまん中にする
        craft.pnlVtxPos();
        // pnlVtxPos is called first so pnlVertices hold current positions before projecting.
        PRJ.displayPos(
            craft.pnlVertices[2].rx,
            craft.pnlVertices[2].ry,
            craft.pnlVertices[2].rz);
        gcx=(int)(stageW/2)-PRJ.dcx;	
    }
    
    /**
     * Back-face test. A face is drawn only when (centre - eye)·normal < 0, meaning its normal
     * points toward the eye. The eye is read from Projector, so adjustScreen must run first.
     */
    private void decPnlDraw(){
        // 描画するか判定 (視点側を向いている面だけ描画する)
        final double eyeX=Projector.eyeX;
        final double eyeY=Projector.eyeY;
        final double eyeZ=Projector.eyeZ;
        Face pf;
        double[] cnt;
        // Fixed at 50 faces, so both pnlFaces and isPnlDraw need at least 50 entries.
        for(int i=0;i<50;++i){
            pf=craft.pnlFaces[i];
            cnt=pf.getFaceCenter(); 
            // The normal is recomputed before nx/ny/nz are read, so it follows the current face
            // position.
            pf.setFaceNormal(); 
            isPnlDraw[i]
                    =(     ( cnt[0]-eyeX)*pf.nx
                    + (cnt[1]-eyeY)*pf.ny
                    + (cnt[2]-eyeZ)*pf.nz ) <0d;                        
        }
    }
    
    //------ action listener --------
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnDispPrev) {
            // print stat data on user screen
            if (isDispPrev) {
                isDispPrev = false;
                // The button label switches between two fixed strings matching the visible state.
                btnDispPrev.setLabel("\u8868\u793a");
                lblScorePrev.setVisible(false);
                lblScorePrevValue.setVisible(false);
                lblDayPrev.setVisible(false);
                lblDayPrevValue.setVisible(false);
                lblTimePrev.setVisible(false);
                lblTimePrevValue.setVisible(false);
            } else {
                isDispPrev = true;
                btnDispPrev.setLabel("\u975e\u8868\u793a");
                lblScorePrev.setVisible(true);
                lblScorePrevValue.setVisible(true);
                lblDayPrev.setVisible(true);
                lblDayPrevValue.setVisible(true);
                lblTimePrev.setVisible(true);
                lblTimePrevValue.setVisible(true);
            }
        } else if (ae.getSource() == btnDispHiSc) {
            // print stat data on user screen
            if (isDispHiSc) {
                isDispHiSc = false;
                btnDispHiSc.setLabel("\u8868\u793a");
                lblScoreHiSc.setVisible(false);
                lblScoreHiScValue.setVisible(false);
                lblDayHiSc.setVisible(false);
                lblDayHiScValue.setVisible(false);
                lblTimeHiSc.setVisible(false);
                lblTimeHiScValue.setVisible(false);
            } else {
                isDispHiSc = true;
                btnDispHiSc.setLabel("\u975e\u8868\u793a");
                lblScoreHiSc.setVisible(true);
                lblScoreHiScValue.setVisible(true);
                lblDayHiSc.setVisible(true);
                lblDayHiScValue.setVisible(true);
                lblTimeHiSc.setVisible(true);
                lblTimeHiScValue.setVisible(true);
            }
        } else if (ae.getSource() == btnUpdate) {
            // labelValue update from cookies
            getCookie(false);
        }else if(ae.getSource() == btnReset){
            // Only raises the flag; no reset work happens in this handler.
            isResetClicked=true;
        }
        // Returns keyboard focus to the panel after any button click so key input keeps reaching
        // it.
        requestFocusInWindow();
    }

    
    /**
     * Lays out the controls in the strip below the stage and rebuilds every per-pixel buffer at
     * the new size. Runs on each resize.
     */
    private void changePanelSize(){
        //---------- operation panel
        FontMetrics fm=getFontMetrics(new Font("SansSerif",Font.BOLD,12));
        int bap=10; // left margin
        btnReset.setBounds(10,stageHValue+1,72,20);
        chkBGM.setBounds(10+36-30,stageHValue+1+20,60,16);
        chkSound.setBounds(10+36-30,stageHValue+1+20+16,60,16);
        
        dateLeft=10+36-30;
        dateTop=stageHValue+1+20+16+16+1;
        opW=stageW-bap-72-20;
        opLeft=(bap+72+bap+stageWValue)/2-opW/2;
        opTop=stageHValue;
        
        int sw,hei,ldw;
        ldw=opLeft+opW/2-200;
        sw=fm.stringWidth("\u7d4c\u904e\u6642\u9593");
        hei=fm.getHeight();
        lblTime.setBounds(ldw,opTop+10,sw,hei);
        ldw=opLeft+opW/2-200+sw;
        lblTimeValue.setBounds(ldw,opTop+10,40,hei);
        ldw=opLeft+opW/2-200+sw+40;
        lblTimeUnit.setBounds(ldw,opTop+10,20,hei);
        
        ldw=opLeft+opW/2;
        sw=fm.stringWidth("\u8a18\u9332\u6642\u9593");
        hei=fm.getHeight();
        lblScore.setBounds(ldw,opTop+10,sw,hei);
        lblScoreValue.setBounds(ldw+sw+4,opTop+10,92,20);
        // altitude区画
        ldw=opLeft+opW/2-200;
        lblAltitude.setBounds(ldw,opTop+40,50,hei);
        lblAltitudeValue.setBounds(ldw+50,opTop+40,40,hei);
        lblAltitudeUnit.setBounds(ldw+90,opTop+40,40,hei);
        lblEven.setBounds(ldw+128,opTop+40,28,hei);
        
        lblVelocity.setBounds(ldw,opTop+40+hei,50,hei);
        lblVelocityValue.setBounds(ldw+50,opTop+40+hei,40,hei);
        lblVelocityUnit.setBounds(ldw+90,opTop+40+hei,40,hei);
        lblVMax.setBounds(ldw+128,opTop+40+hei,28,hei);
        
        // print previous and highest scores and buttons
        ldw=opLeft+opW/2+200;
        lblDispPrev.setBounds(ldw,opTop+18,50,16);
        lblDispHiSc.setBounds(ldw+50,opTop+18,50,16);
        btnDispPrev.setBounds(ldw,opTop+18+16,50,20);
        btnDispHiSc.setBounds(ldw+50,opTop+18+16,50,20);
        
        btnUpdate.setBounds(ldw,opTop+18+20+16,100,20);
        
        ldw=stageWValue-150;
        lblScorePrev.setBounds(ldw,10,62,20);
        lblScorePrevValue.setBounds(ldw+62,10,72,20);
        lblDayPrev.setBounds(ldw,30,62,20);
        lblDayPrevValue.setBounds(ldw+62,30,72,20);
        lblTimePrev.setBounds(ldw,50,62,20);
        lblTimePrevValue.setBounds(ldw+62,50,72,20);
        
        lblScoreHiSc.setBounds(ldw,72,62,20);
        lblScoreHiScValue.setBounds(ldw+62,72,72,20);
        lblDayHiSc.setBounds(ldw,92,62,20);
        lblDayHiScValue.setBounds(ldw+62,92,72,20);
        lblTimeHiSc.setBounds(ldw,112,62,20);
        lblTimeHiScValue.setBounds(ldw+62,112,72,20);
                
        // キー配置用
        //--------------------
        startTop=stageHValue-46;
        // Key-layout rows stack upward from startTop: giSY, then 26 above it, then 24 above that.
        giSY=startTop+11;
        gi1Y=giSY-26;
        gi0Y=gi1Y-24;
        giCX=stageWValue-40;
        if(giCX>stageWValue-33){giCX=stageWValue-33;}
        if(giCX>stageWValue-53){giCX=stageWValue-53;}
        giSX=stageWValue+40;
        gi0X=stageWValue+33;
        gi1X=stageWValue+53;
        
        // The start button hit area is an 80x23 rectangle with its top-left at (startLeft,
        // startTop).
        sbpx[0]=startLeft;sbpx[1]=startLeft+80;sbpx[2]=startLeft+80;sbpx[3]=startLeft;
        sbpy[0]=startTop;sbpy[1]=startTop;sbpy[2]=startTop+23;sbpy[3]=startTop+23;
        polyBtnStart=new Polygon(sbpx,sbpy,4);
        
        //--------------------
        isInfPosFixed=false; // 敵，背景位置を固定 falseで視点を変更
        
        // Centre defaults; setGCX later replaces gcx.
        gcx=(int)(stageWValue/2);
        gcy=(int)(stageHValue/2);
        //
        stageW=stageWValue;
        stageH=stageHValue;
        
        // All buffers are row-major with index j*stageW+i and length stageW*stageH.
        stageSize=stageW*stageH;
        isPaintedOnObj=new boolean[stageSize];
        isPaintedOnGrnd=new boolean[stageSize];
        pixAll=new int[stageSize];
        pixBack=new int[stageSize];
        pixSky=new int[stageSize];
        orgnCol=new int[stageSize];
        polyScrn=new Polygon(new int[]{0,stageW-1,stageW-1,0},
        new int[]{0,0,stageH-1,stageH-1},4);
        // 背景と空の色作成，始めっから格納しておけばいい
        int tempr, tempg, tempb;
        for(int j=0;j<stageH;++j){
            for(int i=0;i<stageW;++i){
                // Vertical gradient, clamped to 255 per channel. With stageH=320, row 0 gives
                // r=192, g=255 (256 clamped), b=224. Row 319 gives r=96, g=128, b=0. Values stay
                // non-negative because j < stageH.
                tempr=(int)((stageH-j/2)*0.6);
                tempg=(int)((stageH*2-j)*0.4);
                tempb=(int)((stageH-j)*0.7);
                // Packs the colour as 0xRRGGBB, matching the DirectColorModel masks used below.
                pixBack[j*stageW+i]
                        =(((tempr<255)?tempr:255)&0xff)*0x10000 
                        +(((tempg<255)?tempg:255)&0xff)*0x100
                        +(((tempb<255)?tempb:255)&0xff);
                // The sky is one constant colour for every pixel.
                pixSky[j*stageW+i]
                        =(170&0xff)*0x10000
                        +(204&0xff)*0x100
                        +(255&0xff);
            }
        }
        // The image reads pixAll directly. Writing into pixAll changes the image, but assigning a
        // new array to pixAll does not.
        source=new MemoryImageSource(
            stageW,
            stageH,
            new DirectColorModel(24,0xff0000,0xff00,0xff),
            pixAll,
            0,stageW);
        // Animated with full-buffer updates, so each newPixels call resends the whole frame.
        source.setAnimated(true);
        source.setFullBufferUpdates(true); 
        m_off=	createImage(source);
        // Cleared only after the buffers and image are rebuilt.
        isSizeChange=false;
        setCookie();
    }
    
    @Override
    public void componentHidden(ComponentEvent arg0) {        
    }
    @Override
    public void componentShown(ComponentEvent arg0) {        
    }
    @Override
    public void componentMoved(ComponentEvent arg0) {        
    }
    /**
     * Enforces a minimum panel of 500x400. The stage is the panel height minus 80, which leaves
     * room for the control strip placed at stageHValue+1. For example, a 400-high panel gives a
     * 320-high stage.
     */
    @Override
    public void componentResized(ComponentEvent ce) {
        isSizeChange=true;
        if(getSize().width<500){
            // Static, so the size is shared by all instances.
            userPanelWIDTH=500;
            stageWValue=500;
        }else{
            userPanelWIDTH=getSize().width;
            stageWValue=userPanelWIDTH;
        }
        if(getSize().height<400){
            userPanelHEIGHT=400;
            stageHValue=userPanelHEIGHT-80;
        }else{
            userPanelHEIGHT=getSize().height;
            stageHValue=userPanelHEIGHT-80;
        }
        changePanelSize();        
    }
    
}
