import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

public class MainPanel extends JPanel
  implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, ComponentListener
{
  private Polygon polyScrn;
  private int[]   pixAll;
  private int     stageW;  // パネルの幅  // Panel's width
  private int     stageH;  // パネルの高さ  // Panel's height
  private int     gcx;     // 座標軸の原点のX座標値  // Coordinate of x axis's origin
  private int     gcy;     // 座標軸の原点のY座標値  // Coordinate of y axis's origin

  // 中心(cx,cy)、半径radiusの円をcolor色で塗る。中心を囲む正方形の輪を内側から順にたどり、円の内部の点だけを描く。
  // 描画色と背景色はd:(1-d)の割合で合成する。
  private void paintCircle(int cx, int cy, int radius, int color, double d)
  {
    int rr;  // rの和
    int gg;
    int bb;
    double dd;
    int x;
    int y;
    int index;

    int r2 = (color >> 16) & 0xff;  // red
    int g2 = (color >>  8) & 0xff;  // green
    int b2 =  color        & 0xff;  // blue

    double r3 = r2 * d;      // 描画する色
    double g3 = g2 * d;
    double b3 = b2 * d;
    double d0 = 1.0 - d;  // 背景色の割合(1-d)
    int color0;

    try {
    int dx = cx;  // 中心
    int dy = cy;  // 中心

    // Rings start at n = 1, so the center pixel itself is never painted. Ring n has 8n pixels, 2n
    // per side, and the last ring is n = radius - 1.
    for (int n = 1; n < radius; n++) {
    	// 中心(dx,dy)から距離nの正方形の輪、1辺あたり2n点
    	for (int p = 0; p < 2*n; p++) {
    		x = -n + 1 + p + dx;
    		y = 0 + dy - n;  // 上辺
    		// 4辺の点は対称なので、上辺の点で円の内部か判定する
    		dd = distancePP(x - cx, y - cy, 0);
    		// The bottom, left and right points below are this top point turned by 180°, 90° and
    		// 270° about the center. They share its distance, so this one test covers all four.
    		if (dd <= radius) {
    			// その点が半径radiusの円の内部にあるとき
    			// (x, y)が描画範囲に入っているか？
    			if (polyScrn.contains(x, y)) {
    				// pixAll is row-major with stageW pixels per row; polyScrn.contains must pass
    				// before indexing.
    				index = y * stageW + x;
    				// Each channel becomes color*d + background*(1-d), clamped only from above at
    				// 255. Example: d = 0.25, drawn 200, background 100 gives 50 + 75 = 125.
    				rr = (int)(r3 + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
    				gg = (int)(g3 + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
    				bb = (int)(b3 + ( pixAll[index]        & 0xff) * d0);  // bの和
    				rr = (rr > 255)? 255: rr;
    				gg = (gg > 255)? 255: gg;
    				bb = (bb > 255)? 255: bb;
    				color0 = rr << 16 | gg << 8 | bb;
    				pixAll[index] = color0;
    			}

        		x = n - 1 - p + dx;
        		y = n + dy;  // 下辺
        		// (x, y)が描画範囲に入っているか？
        		if (polyScrn.contains(x, y)) {
      				index = y * stageW + x;
          			rr = (int)(r3 + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
          			gg = (int)(g3 + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
          			bb = (int)(b3 + ( pixAll[index]        & 0xff) * d0);  // bの和
          			rr = (rr > 255)? 255: rr;
          			gg = (gg > 255)? 255: gg;
          			bb = (bb > 255)? 255: bb;
          			color0 = rr << 16 | gg << 8 | bb;
          			pixAll[index] = color0;
        		}

        		x = -n + dx;
        		y = n - 1 - p + dy;  // 左辺
        		// (x, y)が描画範囲に入っているか？
        		if (polyScrn.contains(x, y)) {
      				index = y * stageW + x;
          			rr = (int)(r3 + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
          			gg = (int)(g3 + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
          			bb = (int)(b3 + ( pixAll[index]        & 0xff) * d0);  // bの和
          			rr = (rr > 255)? 255: rr;
          			gg = (gg > 255)? 255: gg;
          			bb = (bb > 255)? 255: bb;
          			color0 = rr << 16 | gg << 8 | bb;
          			pixAll[index] = color0;
        		}

        		x = n + dx;
        		y = -n + 1 + p + dy;  // 右辺
        		// (x, y)が描画範囲に入っているか？
        		if (polyScrn.contains(x, y)) {
      				index = y * stageW + x;
          			rr = (int)(r3 + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
          			gg = (int)(g3 + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
          			bb = (int)(b3 + ( pixAll[index]        & 0xff) * d0);  // bの和
          			rr = (rr > 255)? 255: rr;
          			gg = (gg > 255)? 255: gg;
          			bb = (bb > 255)? 255: bb;
          			color0 = rr << 16 | gg << 8 | bb;
          			pixAll[index] = color0;
        		}
    		}
      	}
    }
    } catch (ArrayIndexOutOfBoundsException e) {
    	// An out-of-range index abandons the rest of the circle; pixels already blended stay
    	// changed.
    	e.printStackTrace();
    }
  }

  // 多角形polygonの内部をcolor色で塗る。描画色と背景色はd:(1-d)の割合で合成する。
  private void paintPolygon(Polygon polygon, int color, double d)
  {
    Rectangle rect = new Rectangle(polygon.getBounds());  // 多角形を囲む長方形
    if (!polyScrn.intersects(rect)) return;  // 矩形エリアと描画枠に共有部部分がないとき描画しない

    int x = (int) rect.getX();  // 描画用長方形の左上点座標、及び、長方形のサイズ
    int y = (int) rect.getY();
    int xx = (int) rect.getWidth();   // Rectangleから幅、高さの取得
    int yy = (int) rect.getHeight();

    int rr;  // rの和
    int gg;
    int bb;
    int index;

    int r2 = (color >> 16) & 0xff;  // red
    int g2 = (color >>  8) & 0xff;  // green
    int b2 =  color        & 0xff;  // blue
    double r3 = r2 * d;  // 描画する色
    double g3 = g2 * d;
    double b3 = b2 * d;
    double d0 = 1.0 - d;  // 背景色の割合(1-d)
    int cc;  // cc : color
    int ddd;

    try {
    for (int i = 0; i < yy; i++) {
    	// Rows only grow, so once one is below the panel no later row fits and the method ends;
    	// rows above the panel are skipped.
    	if ((ddd = y + i) >= stageH) return;  // 描画エリアに入らないとき抜ける
    	if (ddd < 0) continue;
    	for (int j = 0; j < xx; j++) {
    		// Likewise, the first column past the right edge ends the row.
    		if ((ddd = x + j) >= stageW) break;  // 描画エリアに入らないとき抜ける
    		if (ddd < 0) continue;
    		index = (y + i) * stageW + x + j;
    		// (x, y)が多角形の内部に入っているか？
    		if (polygon.contains(x + j, y + i)) {
    			// Same d:(1-d) blend as paintCircle, clamped at 255.
    			rr = (int)(r3 + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
    			gg = (int)(g3 + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
    			bb = (int)(b3 + ( pixAll[index]        & 0xff) * d0);  // bの和
    			rr = (rr > 255)? 255: rr;
    			gg = (gg > 255)? 255: gg;
    			bb = (bb > 255)? 255: bb;
    			cc = rr << 16 | gg << 8 | bb;
    			pixAll[index] = cc;
    		}
    	}
    }
    } catch (ArrayIndexOutOfBoundsException e) {
    	e.printStackTrace();
    }
  }

  // 点(x0,y0)から点(x1,y1)への直線を描く。描画色と背景色はd:(1-d)の割合で合成する。
  // 長い方の軸に沿って1画素ずつ進み、描画エリアの外の部分は飛ばす。
  private void drawLine(int x0, int y0, int x1, int y1, int color, double d)
  {
    int r2 = (color >> 16) & 0xff;  // 描画する色
    int g2 = (color >>  8) & 0xff;
    int b2 =  color        & 0xff;

    double r3 = r2;
    double g3 = g2;
    double b3 = b2;
    double d0 = 1.0 - d;  // 背景色(1-d)

    int x;
    int y;
    int index;
    double a;  // 傾き
    int rr;
    int gg;
    int bb;
    int abc;

    int x00, x01;  // x方向の小さい方と大きい方
    if(x0 < x1){
    	x00 = x0;
    	x01 = x1;
    } else {
    	x00 = x1;
    	x01 = x0;
    }
    int y00, y01;
    if(y0 < y1){
    	y00 = y0;
    	y01 = y1;
    } else {
    	y00 = y1;
    	y01 = y0;
    }
    int xb, yb;
    xb = 0;
    yb = 0;

    int xs = x01 - x00 + 1;  // x方向の画素数
    int ys = y01 - y00 + 1;
    // With xs > ys, xs is at least 2, so x0 != x1 and the slope has a nonzero divisor.
    if(xs > ys) {  // x方向に沿って描画
    	a = (double) (y0 - y1) / (x0  - x1);
    	if(a == 0) {
    		if (y0 < 0 || y0 >= stageH) return;  // range外
    	}

    	if (x00 < 0) xb = -x00;
    	y = (int)(a * (x00 + xb - x1) + y1);  // まず点(x00,y)
    	// Jump straight to the column where the line meets row 0 (a > 0) or row stageH (a < 0),
    	// solving a*(x - x1) + y1 = edge. Example: (0,-20) to (100,30), a = 0.5: xb = 100 - 0 -
    	// 30/0.5 = 40, and y at x = 40 is 0.
    	if (a > 0 && y < 0) {
    		xb = (int)(x1 - x00 - y1/a);
    	} else if (a < 0 && y >= stageH) {
    		xb = (int)(x1 - x00 +(stageH - y1)/a );
    	}

    	try {
    	for(int i = xb; i < xs; i++) {
    		x = x00 + i;
    		if (x < 0) continue;
    		if (x >= stageW) break;
			// y is always computed from (x1, y1), so that endpoint lies exactly on the line. (int)
			// truncates toward zero, so y between -1 and 0 lands on row 0.
			y = (int)(a * (x  - x1) + y1);
        	// For a > 0, y grows with x: rows above the panel are not reached yet (continue) and
        	// rows below never come back (break). For a < 0 the roles swap; a == 0 was
        	// range-checked above.
        	if (a > 0) {
        		if (y < 0) continue;  // range外なら
        		if (y >= stageH) break;
        	} else if (a < 0) {
        		if (y < 0) break;  // range外なら
        		if (y >= stageH) continue;
        	}
    		index = y * stageW + x;
    			rr = (int)(r3 * d  + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
    			gg = (int)(g3 * d  + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
    			bb = (int)(b3 * d  + ( pixAll[index]        & 0xff) * d0);  // bの和
    			rr = (rr > 255)? 255: rr;
    			gg = (gg > 255)? 255: gg;
    			bb = (bb > 255)? 255: bb;
    			abc = rr << 16 | gg << 8 | bb;
    			pixAll[index] = abc;
  			}
    	} catch (ArrayIndexOutOfBoundsException e) {
    		e.printStackTrace();
    	}

    } else {  // y方向に沿って描画
    	// Mirror of the x branch with x and y swapped; a is dx per row.
    	a = (double) (x0  - x1) / (y0 - y1); // 傾きの逆数
    	if(a == 0) {
    		if (x0 < 0 || x0 >= stageW) return;
    	}

    	if (y00 < 0) yb = -y00;
    	x = (int)(a * (y00 + yb - y1) + x1);
    	if (a > 0 && x < 0) {
    		yb = (int)(y1 - y00 - x1/a );
    	} else if (a < 0 && x >= stageW) {
    		yb = (int)(y1 - y00 +(stageW - x1)/a );
    	}

    	try {
    	for(int i = yb; i < ys; i++) {
    		y = y00 + i;
    		if (y < 0) continue;
    		if (y >= stageH) break;
			x = (int)(a * (y  - y1) + x1);
        	if (a > 0) {
        		if (x < 0) continue;  // range外なら着色しない
        		if (x >= stageW) break;  // x値が与えられた値を超えるとき
        	} else if (a < 0) {
        		if (x < 0) break;  // range外なら着色しない
        		if (x >= stageW) continue;  // x値が与えられた値を超えるとき
        	}
    		index = y * stageW + x;
      			rr = (int)(r3 * d  + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
      			gg = (int)(g3 * d  + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
      			bb = (int)(b3 * d  + ( pixAll[index]        & 0xff) * d0);  // bの和
      			rr = (rr > 255)? 255: rr;
      			gg = (gg > 255)? 255: gg;
      			bb = (bb > 255)? 255: bb;
      			abc = rr << 16 | gg << 8 | bb;
      			pixAll[index] = abc;
    	}
    	} catch (ArrayIndexOutOfBoundsException e) {
    		e.printStackTrace();  // 配列のインデックスが範囲外
    	}
    }
  }

  // 透視法を使った3次元空間の直線描画。画面に出ない端点は、画面に出るまで直線上を他方の端点へ向けて動かす。
  // 色は端点の奥行値(ppr)を線形に補間して明るさを変え、colorが正のときは背景に足し合わせる。
  private void drawLine(int[] p1, int[] p2, int color)
  {
    double dr;  // 差の絶対値が最大となる軸の差(符号付き)
    int i = 0;
    int j = 0;
    int k = 0;

    if (Projector.eyeY <= 0.0) return;  // 視点のy座標値

    Projector pjct1 = new Projector();
    Projector pjct2 = new Projector();
    boolean stt1 = pjct1.displayPos(p1[0], p1[1], p1[2]);
    boolean stt2 = pjct2.displayPos(p2[0], p2[1], p2[2]);

    double[] cr1 = {p1[0], p1[1], p1[2]};  // 始点
    double[] cr2 = {p2[0], p2[1], p2[2]};  // 終点
    double[] crM = {p2[0] - p1[0],   // 2点の座標軸方向の差
    				p2[1] - p1[1],
    				p2[2] - p1[2]};
    // i becomes the axis with the largest absolute difference and dr that signed difference; j and
    // k are the other two axes.
    dr = crM[0];
    for (int m = 1; m < 3; m++) {
    	if (abs(crM[m]) > abs(dr)) {  // 差の絶対値の最大値をとる軸を求める
    		dr = crM[m];
    		i = m;
    	}
    }
    if (dr == 0.0) return;  // 2点が同じ位置
    if (i == 0) {  //  i は最大値をとる 0, 1, 2 のいずれかが入っている
    	j = 1;
    	k = 2;
    } else if (i == 1) {
    	j = 0;
    	k = 2;
    } else if (i == 2) {
    	j = 0;
    	k = 1;
    }
    // Endpoints move toward each other in steps of 32 along axis i, so a clipped endpoint can lie
    // up to 32 units inside the first accepted position.
    int st = (p1[i] < p2[i]) ? 32 : -32;  // 端点を動かす1回の移動量(ワールド座標系)

    if (!stt1) {
    	// Loops until displayPos returns true for the moved point. Axes j and k are interpolated
    	// from p1, so the point stays on the segment p1-p2.
    	while (!pjct1.displayPos(cr1[0], cr1[1], cr1[2])) {
    		cr1[i] += st;
    		// st*(cr1[i] - cr2[i]) > 0 means cr1 has passed cr2 without displayPos accepting any
    		// point, so nothing is drawn.
    		if (st * (cr1[i] - cr2[i]) > 0) return;  // 端点同士が行き過ぎたら画像上にでない
    		cr1[j] = (cr1[i] - p1[i]) / dr * crM[j] + p1[j];
    		cr1[k] = (cr1[i] - p1[i]) / dr * crM[k] + p1[k];
    	}
    }
    if (!stt2) {
    	while (!pjct2.displayPos(cr2[0], cr2[1], cr2[2])) {
    		cr2[i] -= st;
    		if (st * (cr1[i] - cr2[i]) > 0) return;  // 端点同士が行き過ぎたら画像上にでない
    		cr2[j] = (cr2[i] - p2[i]) / dr * crM[j] + p2[j];
    		cr2[k] = (cr2[i] - p2[i]) / dr * crM[k] + p2[k];
    	}
    }

    // After this, the endpoints differ in dcx or dcy, which keeps both slope divisors below
    // nonzero.
    if (pjct1.dcx == pjct2.dcx && pjct1.dcy == pjct2.dcy) return;  // 2点とも同じ画素の中

	int X1, Y1, X2, Y2;  // 端点の座標値(画像座標系)
    double d1, d2;  // 端点の奥行・距離関連値
    int r2, g2, b2;  // 描画する色の成分
    int rr, gg, bb;  // 合成後の色
    int abc;

    // dcx and dcy are offsets from (gcx, gcy). A vertical or horizontal segment whose fixed column
    // or row lies off the panel draws nothing.
    if (pjct1.dcx == pjct2.dcx && (pjct1.dcx < -gcx || pjct1.dcx >= stageW - gcx)) {
    	return;
    } else if (pjct1.dcy == pjct2.dcy && (pjct1.dcy < -gcy || pjct1.dcy >= stageH - gcy)) {
    	return;
    } else {
		X1 = pjct1.dcx + gcx;
		Y1 = pjct1.dcy + gcy;
		X2 = pjct2.dcx + gcx;
		Y2 = pjct2.dcy + gcy;
    	d1 = pjct1.ppr;
    	d2 = pjct2.ppr;
    }

    r2 = (color >> 16) & 0xff;  // 描画の色
    g2 = (color >>  8) & 0xff;
    b2 =  color        & 0xff;
    int x00, x01;
    if(X1 < X2){
    	x00 = X1;
    	x01 = X2;
    } else {
    	x00 = X2;
    	x01 = X1;
    }
    int y00, y01;
    if(Y1 < Y2){
    	y00 = Y1;
    	y01 = Y2;
    } else {
    	y00 = Y2;
    	y01 = Y1;
    }
    int xb, yb;
    xb = 0;
    yb = 0;
    int x;
    int y;
    int index;
    double dp;  // 補間した奥行値

    int xs = x01 - x00 + 1;  // xs >= 1
    int ys = y01 - y00 + 1;  // ys >= 1
    double ad;  // 傾き
    double a = 0.0;  // 奥行値の傾き

    if(xs > ys) {
    	ad = (double) (Y1 - Y2) / (X1 - X2);  // 必ず分母はゼロでない
    	if(x00 == X1) {  // 点１が左側にあるとき
    		// a is the depth change per pixel from the left end, and d1 is reset to the left end's
    		// value, so dp = a*n + d1 starts there. Dividing by xs rather than xs - 1 stops one
    		// step short of the far end. Example: left 1.0, right 0.0, xs = 5 gives 1.0, 0.8, 0.6,
    		// 0.4, 0.2.
    		a = (d2 - d1) / xs;
    	} else {  // 点２が左側にあるとき
    		a = (d1 - d2) / xs;
    		d1 = d2;
    	}

    	if (x00 < 0) xb = -x00;
    	y = (int)(ad * (x00 + xb - X2) + Y2);  // まず点(x00,y)
    	// Same skip as in the two-dimensional drawLine: start at the column where the line meets
    	// row 0 or row stageH.
    	if (ad > 0 && y < 0) {  // 画面外の始点部分を飛ばす
    		xb = (int)(X2 - x00 - Y2/ad);
    	} else if (ad < 0 && y >= stageH) {
    		xb = (int)(X2 - x00 +(stageH - Y2)/ad );
    	}

      	try {
            for(int n = xb; n < xs; n++) {
                    x = x00 + n;
                    if (x < 0) continue;
                    if (x >= stageW) break;
                    y = (int)(ad * (x  - X2) + Y2);
            		if (ad > 0) {
              			if (y < 0) {
              				continue;  // range外
              			} else if (y >= stageH) {
              				break;
              			}
            		} else if (ad < 0) {
              			if (y < 0) {
              				break;  // range外
              			} else if (y >= stageH) {
              				continue;
              			}
            		}
              		index = y * stageW + x;
              		dp = a * n + d1;
              		// dr is reused here as the brightness factor. Negative depth values draw
              		// black; values above 1 may saturate at 255.
              		if (dp < 0) { dr = 0.0; } else { dr = dp; }
              		rr = (int)(r2 * dr);  // rの和
                	gg = (int)(g2 * dr);  // gの和
                	bb = (int)(b2 * dr);  // bの和
                    // A positive color is added onto the existing pixel; zero or negative color
                    // values overwrite it with the scaled color.
                    if (color > 0) {
                    	rr += (pixAll[index] >> 16) & 0xff;
                    	gg += (pixAll[index] >>  8) & 0xff;
                    	bb += (pixAll[index]        & 0xff);
                    }
                    rr = (rr > 255)? 255: rr;
                    gg = (gg > 255)? 255: gg;
                    bb = (bb > 255)? 255: bb;
                    abc = rr << 16 | gg << 8 | bb;
                    pixAll[index] = abc;
            }
      	} catch (ArrayIndexOutOfBoundsException e) {
      		e.printStackTrace();  // 配列のインデックスが範囲外
      	}

    } else {  // y方向に沿って描画
    	// Y1 != Y2 here: with ys >= xs, Y1 == Y2 would force X1 == X2, which returned above.
    	ad = (double) (X1 - X2) / (Y1 - Y2); // 傾きの逆数
    	if(y00 == Y1) {  // 点１が上側にあるとき
    		a = (d2 - d1) / ys;
    	} else {  // 点２が上側にあるとき
    		a = (d1 - d2) / ys;
    		d1 = d2;
    	}

    	if (y00 < 0) yb = -y00;
    	x = (int)(ad * (y00 + yb - Y2) + X2);
    	if (ad > 0 && x < 0) {  // 画面外の始点部分を飛ばす
    		yb = (int)(Y2 - y00 - X2/ad );
    	} else if (ad < 0 && x >= stageW) {
    		yb = (int)(Y2 - y00 +(stageW - X2)/ad );
    	}

      	try {
            for(int n = yb; n < ys; n++) {
                    y = y00 + n;
                    if (y < 0) continue;
                    if (y >= stageH) break;
                    x = (int)(ad * (y  - Y2) + X2);
            		if (ad > 0) {
              			if (x < 0) {
              				continue;  // range外
              			} else if (x >= stageW) {
              				break;
              			}
            		} else if (ad < 0) {
              			if (x < 0) {
              				break;  // range外
              			} else if (x >= stageW) {
              				continue;
              			}
            		}
              		index = y * stageW + x;
              		dp = a * n + d1;
              		if (dp < 0) { dr = 0.0; } else { dr = dp; }
              		rr = (int)(r2 * dr);  // 足し算合成用
              		gg = (int)(g2 * dr);
              		bb = (int)(b2 * dr);
                    if (color > 0) {
                    	rr += (pixAll[index] >> 16) & 0xff;
                    	gg += (pixAll[index] >>  8) & 0xff;
                    	bb += (pixAll[index]        & 0xff);
                    }
                    rr = (rr > 255)? 255: rr;
                    gg = (gg > 255)? 255: gg;
                    bb = (bb > 255)? 255: bb;
                    abc = rr << 16 | gg << 8 | bb;
                	pixAll[index] = abc;
            }
      	} catch (ArrayIndexOutOfBoundsException e) {
      		e.printStackTrace();
      	}
    }

    return;
  }
}
