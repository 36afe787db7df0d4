import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Random;
import javax.swing.JPanel;

@SuppressWarnings("serial")
//メインパネル
public class MainPanel extends JPanel implements Runnable,MouseListener,KeyListener,ActionListener,ItemListener,ComponentListener{

	//雲のモデル情報
	private int clouds;
	private int[] cloudElems;
	private int[][] cloudX;
	private int[][] cloudY;
	private int[][] cloudZ;
	private int[][] cloudR;
	private int[][] cloudCol;
	private int[][] cloudSX;	//2次元画面座標
	private int[][] cloudSY;
	private int[][] cloudSR;

	//乱数ジェネレータ
	private static final Random rand = new Random();
	
	/**
	 * Builds 18 clouds as chains of spheres, each placed one previous radius from the last along
	 * angle theta. Clouds 0-9 are small clusters near the centre at height 3400 and up; clouds
	 * 10-17 are long chains starting at the ±40000 edges at height 2000 and up.
	 */
	private void setCloud(){
		int i,j,pt,len,k,parity;
		double theta;
		clouds = 6*3;
		int pointMax = 20;
		cloudElems = new int[clouds];
		cloudSX = new int[clouds][];
		cloudSY = new int[clouds][];
		cloudSR = new int[clouds][];
		cloudX = new int[clouds][];
		cloudY = new int[clouds][];
		cloudZ = new int[clouds][];
		cloudCol = new int[clouds][];
		cloudR = new int[clouds][];
		for(i=0;i<clouds;i++){
			if(i<10){

				cloudElems[i] = intRand(10) + 10;
				cloudSX[i] = new int[cloudElems[i]];		//x座標(画面)
				cloudSY[i] = new int[cloudElems[i]];		//y座標(画面)
				cloudSR[i] = new int[cloudElems[i]];		//半径(画面)
				cloudX[i] = new int[cloudElems[i]];			//x座標(3dオブジェクト)
				cloudY[i] = new int[cloudElems[i]];			//y座標(3dオブジェクト)
				cloudZ[i] = new int[cloudElems[i]];			//z座標(3dオブジェクト)
				cloudCol[i] = new int[cloudElems[i]];		//色
				cloudR[i] = new int[cloudElems[i]];			//半径
				cloudX[i][0] = intRand(20000)-10000;
				cloudY[i][0] = intRand(400)+3400;
				cloudZ[i][0] = intRand(20000)-10000;
				cloudR[i][0] = intRand(40)+100;
				// 16777215 is 0xFFFFFF, which is white when read as packed RGB.
				cloudCol[i][0] = 16777215;
				pt = intRand(3);	//0:X軸方向成長 1:Z軸方向成長 2:Z軸反方向成長
				len = intRand(3)+1;		//同じ方向に伸ばす個数
				// Theta lies in [-π/2, π/2), so cos is never negative and sx never goes below 0;
				// case 2 is what grows the cloud toward -Z.
				theta = rand.nextDouble()*Math.PI - Math.PI/2;
				for(j=1,k=0;j<cloudElems[i];){
					int sx = (int)(cloudR[i][j-1]*Math.cos(theta));
					int sy = (int)(cloudR[i][j-1]*Math.sin(theta));
					switch(pt){
					case 0:
						// j stops at cloudElems[i], so the last run may be shorter than len.
						for(k=0;k<len&&j!=cloudElems[i];j++,k++){
							cloudX[i][j] = cloudX[i][j-1] + sx;
							cloudY[i][j] = cloudY[i][j-1] + sy;
							cloudZ[i][j] = cloudZ[i][j-1];
							cloudR[i][j] = intRand(100)+100;
							cloudCol[i][j] = 16777215;
						}
						break;
					case 1:
						for(k=0;k<len&&j!=cloudElems[i];j++,k++){
							cloudX[i][j] = cloudX[i][j-1];
							cloudY[i][j] = cloudY[i][j-1] + sy;
							cloudZ[i][j] = cloudZ[i][j-1] + sx;
							cloudR[i][j] = intRand(100)+100;
							cloudCol[i][j] = 16777215;
						}
							
						break;
					case 2:
						for(k=0;k<len&&j!=cloudElems[i];j++,k++){
							cloudX[i][j] = cloudX[i][j-1];
							cloudY[i][j] = cloudY[i][j-1] + sy;
							cloudZ[i][j] = cloudZ[i][j-1] - sx;
							cloudR[i][j] = intRand(100)+100;
							cloudCol[i][j] = 16777215;
						}
						break;
					}
					// An X run is always followed by a Z run, and a Z run by an X run.
					if(pt==0){
						pt = intRand(2)+1;
					}else{
						pt = 0;
					}
					len = intRand(3)+1;
					// Once the chain drops below the first sphere, theta ≥ 0 makes sy ≥ 0, so it
					// climbs back.
					if(cloudY[i][j-1]<cloudY[i][0]){
						theta = rand.nextDouble()*Math.PI/4;
					}else{
						theta = rand.nextDouble()*Math.PI/4 - Math.PI/8;
					}
				}
			}else{

				cloudElems[i] = pointMax;
				cloudSR[i] = new int[cloudElems[i]];
				cloudSX[i] = new int[cloudElems[i]];
				cloudSY[i] = new int[cloudElems[i]];
				cloudX[i] = new int[cloudElems[i]];
				cloudY[i] = new int[cloudElems[i]];
				cloudZ[i] = new int[cloudElems[i]];
				cloudCol[i] = new int[cloudElems[i]];
				cloudR[i] = new int[cloudElems[i]];
				switch((i-10)%4){	//始点
				case 0:
					// The offset is always 0 for i=10 and grows with (i-10) for later clouds.
					cloudX[i][0] = intRand(2000)*(i-10)/4;
					cloudZ[i][0] = -40000;
					break;
				case 1:
					cloudX[i][0] = 40000;
					cloudZ[i][0] = intRand(2000)*(i-10)/4;
					break;
				case 2:
					cloudX[i][0] = intRand(2000)*(i-10)/4;
					cloudZ[i][0] = 40000;
					break;
				case 3:
					cloudX[i][0] = -40000;
					cloudZ[i][0] = intRand(2000)*(i-10)/4;
					break;
				}
				cloudY[i][0] = intRand(200)+2000;
				cloudR[i][0] = intRand(200)+200;
				cloudCol[i][0] = 16777215;
				// Theta stays within ±π/4 here, so sx is never negative. Clouds on the z=±40000
				// edges run along +X, and those on the x=±40000 edges run along +Z.
				parity = (i-10)%2;
				len = intRand(3)+1;		//同じ方向に伸ばす個数
				theta = rand.nextDouble()*Math.PI/4 - Math.PI/8;
				for(j=1,k=0;j<cloudElems[i];){
					int sx = (int)(cloudR[i][j-1]*Math.cos(theta));
					int sy = (int)(cloudR[i][j-1]*Math.sin(theta));
					switch(parity){
					case 0:
						for(k=0;k<len&&j!=cloudElems[i];j++,k++){
							cloudX[i][j] = cloudX[i][j-1] + sx;
							cloudY[i][j] = cloudY[i][j-1] + sy;
							cloudZ[i][j] = cloudZ[i][j-1];
							cloudR[i][j] = intRand(800)+200;
							cloudCol[i][j] = 16777215;
						}
						break;
					case 1:
						for(k=0;k<len&&j!=cloudElems[i];j++,k++){
							cloudX[i][j] = cloudX[i][j-1];
							cloudY[i][j] = cloudY[i][j-1] + sy;
							cloudZ[i][j] = cloudZ[i][j-1] + sx;
							cloudR[i][j] = intRand(800)+200;
							cloudCol[i][j] = 16777215;
						}
							
						break;
					}
					len = intRand(3)+1;
					// Keeps the chain within a 400-unit band above its first sphere.
					if(cloudY[i][j-1]<cloudY[i][0]){	//下に伸びている
						theta = rand.nextDouble()*Math.PI/4;
					}else if(cloudY[i][j-1]>cloudY[i][0]+400){	//上に伸びている
						theta = rand.nextDouble()*-Math.PI/4;
					}else
						theta = rand.nextDouble()*Math.PI/4 - Math.PI/8;
				}
			}

		}
	}
}
